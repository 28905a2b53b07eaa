/*
 * Holds string keys for fields, entities and parameters, such as billno, orgid, billstatus,
 * bd_taxationsys and gtcp_normal_draft_list, together with the period-type values and two fixed
 * long record ids.
 */
package kd.taxc.gtcp.common.constant;

public class DraftConstant {
	public static final String BILLNO = "billno";
	public static final String ORG_ID = "orgid";
	public static final String PERIOD = "period";
	/**
	 * These four period values equal the provisionPeriod strings that
	 * TaxPeriodBusiness.preTaxPeriod accepts. That method compares string literals rather than
	 * these constants, so a changed value here would no longer match it.
	 */
	public static final String TAX_LIMIT_YEAR = "year";
	public static final String TAX_LIMIT_HALF_YEAR = "halfyear";
	public static final String TAX_LIMIT_SEASON = "season";
	public static final String TAX_LIMIT_MONTH = "month";
	public static final String BD_TAXATION_SYS = "bd_taxationsys";
	public static final String ID = "id";
	public static final String ENABLE = "enable";
	public static final String BILLS_STATUS = "billstatus";

    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_SHEETNAME = "sheetname";
    public static final String NUMBER = "number";
	public static final String TAXATION_SYS = "taxationsys";
	public static final String TAXATION_SYS_ID = "taxationsysId";
	public static final String TAX_CATEGORY = "taxcategory";
	public static final String TAX_AREA_GROUP = "taxareagroup";
	public static final String GTCP_NORMAL_DRAFT_LIST = "gtcp_normal_draft_list";
	public static final String USA_CIT_TAX_AREA_LIST = "USA_CIT_TAX_AREA_LIST";
	
	
	public static final String TAXSYSTEM = "taxsystem";
	public static final String ORG = "org";
	public static final String READ_ONLY = "readonly";

	
	public static final String PAPERS_STATUS = "papers_status";
	public static final String DRAFT_STATUS = "draftstatus";
	public static final String COMMENT = "comment";
	public static final String REMARKS = "remarks";
	public static final String CREATE_TIME = "createtime";
	public static final String REQUEST_MODEL_ID= "requestModelId";
	public static final String REFRESH = "refresh";
	
	/**
	 * Both ids are fixed long literals; they are plain numbers and nothing checks them against
	 * stored data here.
	 */
	public static final long USA_CIT_TAX_ID = 1641488655174373376L;
	public static final long USA_CIT_DEFAULT_TAX_AREA_ID = 1616686278185582592L;

	public static final String USACITSOLVE_KEY="usacitsolve";
}
