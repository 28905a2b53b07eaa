/*
 * Names the entity gtcp_usasharefactor and its fields. Dotted names such as org.number point to a
 * property of the referenced org or taxareagroup record. SELECT_FIELDS and SELECT_FIELDS1 are
 * comma-separated field lists, so a renamed field has to change both in its own constant and in
 * these lists.
 */
package kd.taxc.gtcp.common.constant;

/**
 * 分摊系数常量类
 */
public class UsaShareFactorConstant {

	public static final String ENTITYNAME = "gtcp_usasharefactor";

	public static final String FIELD_ID = "id";
	
	public static final String FIELD_ORG = "org";
	
	public static final String FIELD_ORG_ID = "org.id";
	
	public static final String FIELD_ORG_NUMBER = "org.number";
	
	public static final String FIELD_ORG_NAME = "org.name";

	public static final String FIELD_TAXAREAGROUP = "taxareagroup";
	
	public static final String FIELD_TAXAREAGROUP_NUMBER = "taxareagroup.number";
	
	public static final String FIELD_TAXAREAGROUP_NAME = "taxareagroup.name";
	
	public static final String FIELD_SKSSQQ = "skssqq";
	
	public static final String FIELD_SKSSQZ = "skssqz";
	
	public static final String FIELD_SHAREFACTOR = "sharefactor";
	
	public static final String FIELD_DATASOURCE = "datasource";
	
	public static final String FIELD_ENABLE = "enable";
	
	public static final String FIELD_STATUS = "status";
	
	public static final String FIELD_DATAPURPOSE = "datapurpose";
	
	public static final String SELECT_FIELDS = "org.number,skssqq,skssqz,sharefactor";
	
	public static final String SELECT_FIELDS1 = "taxareagroup,sharefactor";
}
