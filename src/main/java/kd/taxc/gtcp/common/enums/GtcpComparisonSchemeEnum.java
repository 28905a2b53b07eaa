/*
 * Maps each comparison-scheme code, "1" to "9", to three period strings (jtPlan, taxperiod and
 * thanPlan), and offers lookups by code or by all three periods. In every row taxperiod is the
 * longer of jtPlan and thanPlan; for example, JTS_BDM pairs season with month and has season.
 */
package kd.taxc.gtcp.common.enums;

/**
 * @Description:  差异方案枚举
 */
public enum GtcpComparisonSchemeEnum {

    JTM_BDM("1","month","month", "month") ,
    JTM_BDS("2","month","season", "season") ,
    JTM_BDY("6","month","year", "year") ,

    JTY_BDY("3","year","year", "year") ,
    JTS_BDS("4","season","season", "season") ,
    JTS_BDM("5","season","month", "season") ,
    JTS_BDY("7","season","year", "year") ,
    JTY_BDM("8","year","month", "year") ,
    JTY_BDS("9","year","season", "year")

    ;


    private String bdtype;

    /**
     * 季度 月度 年度
     */
    private String jtPlan;
    private String taxperiod;

    /**
     * Compares the code ignoring case and returns null for an unknown or null code, since
     * equalsIgnoreCase(null) is false.
     */
    public static GtcpComparisonSchemeEnum getComparisonSchemeEnumByType(String bdtype) {
        GtcpComparisonSchemeEnum[] values = GtcpComparisonSchemeEnum.values();
        for (GtcpComparisonSchemeEnum value : values) {
            if (value.getBdtype().equalsIgnoreCase(bdtype)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Matches all three periods ignoring case, with arguments ordered differently from the
     * constructor, which takes the code first. ("season","season","month") gives JTS_BDM, but a
     * taxperiod that is not the longer of the other two, such as ("season","month","month"), gives
     * null.
     */
    public static GtcpComparisonSchemeEnum getComparisonSchemeEnumByJtAndBdplan(String jt,String taxperiod, String bd) {
        GtcpComparisonSchemeEnum[] values = GtcpComparisonSchemeEnum.values();
        for (GtcpComparisonSchemeEnum value : values) {
            if (value.getJtPlan().equalsIgnoreCase(jt) && value.getTaxperiod().equalsIgnoreCase(taxperiod) && value.getThanPlan().equalsIgnoreCase(bd)) {
                return value;
            }
        }
        return null;
    }

    public String getJtPlan() {
        return jtPlan;
    }

    /**
     * The setters change the shared constant for every caller, so later lookups match the new
     * value.
     */
    public void setJtPlan(String jtPlan) {
        this.jtPlan = jtPlan;
    }

    public String getThanPlan() {
        return thanPlan;
    }

    public void setThanPlan(String thanPlan) {
        this.thanPlan = thanPlan;
    }

    private String thanPlan;

    GtcpComparisonSchemeEnum(String bdtype,String jt, String taxperiod,String bd) {
        this.bdtype = bdtype;
        this.jtPlan = jt;
        this.taxperiod = taxperiod;
        this.thanPlan = bd;
    }

    public String getBdtype() {
        return bdtype;
    }

    public void setBdtype(String bdtype) {
        this.bdtype = bdtype;
    }

    public String getTaxperiod() {
        return taxperiod;
    }

    public void setTaxperiod(String taxperiod) {
        this.taxperiod = taxperiod;
    }


}
