/*
 * Holds one entity name, the same string as UsaShareFactorConstant.ENTITYNAME.
 */
package kd.taxc.gtcp.common.constant;

public class GtpEntityConstant {
	
	
	public static final String GTCP_USASHAREFACTOR = "gtcp_usasharefactor";//USA分摊系数表

}
