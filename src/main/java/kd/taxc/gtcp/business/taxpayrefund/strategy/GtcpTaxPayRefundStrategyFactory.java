/*
 * Picks the pay/refund strategy for a tax system and tax category by joining their numbers as
 * system_category and scanning the enum for an equal type string. A key with no entry yields null,
 * so callers must handle that case.
 */
package kd.taxc.gtcp.business.taxpayrefund.strategy;

/**
 * 代缴申报调用缴退库归档策略工厂
 */
public class GtcpTaxPayRefundStrategyFactory {
		
	public static AbstractGtcpTaxPayRefundStrategy getGtcpTaxPayRefundStrategyEnumByType(String taxationSysNumber,String taxCategoryNumber) {
		for (GtcpTaxPayRefundStrategyEnum gtcpTaxPayRefundStrategyEnum : GtcpTaxPayRefundStrategyEnum.values()) {
			// The match is exact and case-sensitive: "JAP" and "JAP-CIT" give "JAP_JAP-CIT".
			if(gtcpTaxPayRefundStrategyEnum.type.equals(taxationSysNumber+"_"+taxCategoryNumber)) {
				return gtcpTaxPayRefundStrategyEnum.abstractGtcpTaxPayRefundStrategy;
			}
		}
		return null;
	}
	
	/**
	 * Each constant builds its own strategy instance when the enum initialises. Repeated lookups
	 * of one key return that same shared object, and keys using the same class still hold separate
	 * instances.
	 */
	enum GtcpTaxPayRefundStrategyEnum {
		
		USA_USA_CIT("USA_USA-CIT",new GtcpUsaCitTaxPayRefundStrategy()),
		USA_USA_FT("USA_USA-FT",new GtcpUsaCitTaxPayRefundStrategy()),
		USA_DEU_CIT("DEU_DEU-CIT",new GtcpDeuCitTaxPayRefundStrategy()),
		DEU_DEU_SS("DEU_DEU-SS",new GtcpDeuCitTaxPayRefundStrategy()),
		DEU_DEU_TT("DEU_DEU-TT",new GtcpDeuCitTaxPayRefundStrategy()),
		JAP_JAP_CIT("JAP_JAP-CIT",new GtcpJpaCitTaxPayRefundStrategy()),
		JAP_JAP_LCIT("JAP_JAP-LCIT",new GtcpJpaCitTaxPayRefundStrategy()),
		JAP_JAP_IT_1("JAP_JAP-IT-1",new GtcpJpaCitTaxPayRefundStrategy()),
		JAP_JAP_IT_2("JAP_JAP-IT-2",new GtcpJpaCitTaxPayRefundStrategy()),
		JAP_JAP_SET("JAP_JAP-SET",new GtcpJpaCitTaxPayRefundStrategy()),
		JAP_JAP_ET("JAP_JAP-ET",new GtcpJpaCitTaxPayRefundStrategy()),


		;
		
		private String type;
		private AbstractGtcpTaxPayRefundStrategy abstractGtcpTaxPayRefundStrategy;
		
		GtcpTaxPayRefundStrategyEnum(String type,AbstractGtcpTaxPayRefundStrategy abstractGtcpTaxPayRefundStrategy){
			this.type = type;
			this.abstractGtcpTaxPayRefundStrategy = abstractGtcpTaxPayRefundStrategy;
		}
		
	}
	
}
