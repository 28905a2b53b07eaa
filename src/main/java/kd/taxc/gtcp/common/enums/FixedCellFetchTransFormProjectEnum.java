/*
 * Holds a fixed table that ties each accrued-amount report cell, written as "sheet#field", to a
 * project code, a project id, a taxation-system id, a tax-category id and the WP-00031 business
 * number taken from GtcpBizTypeEnum. Several rows share the same report cell and differ only by
 * their two ids, so both static lookups filter on the taxationSys and taxcategory pair. One lists
 * the cells for a pair, and the other resolves one cell of a pair to its project id. Neither
 * lookup keeps state, and both scan the constants in declaration order.
 */
package kd.taxc.gtcp.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 描述：采集规则变动单元格枚举
 */
public enum FixedCellFetchTransFormProjectEnum {

    /**
     * The six JAP rows share one taxation-system id and differ only by tax category, so each
     * category yields exactly one report cell.
     */
    JAP_amount_accrued("generalincome_amount_accrued#generalincome_amount", "ITEM-JAP-CIT-0001_S", "1729739441700133888", 1639891185130547200L , 1641493001807107072L,GtcpBizTypeEnum.WP_00031.getNumber()),
    JAP_amount_accrued_ET("generalincome_amount_accrued#enterprise_tax_amount", "ITEM-JAP-CIT-0005_S", "1813941640587430912", 1639891185130547200L , 1809480431255448576L,GtcpBizTypeEnum.WP_00031.getNumber()),
    JAP_amount_accrued_IT1("generalincome_amount_accrued#inhabitants_taxprop_amount", "ITEM-JAP-CIT-0003_S", "1813941307861683200", 1639891185130547200L , 1809479939372640256L,GtcpBizTypeEnum.WP_00031.getNumber()),
    JAP_amount_accrued_IT2("generalincome_amount_accrued#inhabitants_taxnorm_amount", "ITEM-JAP-CIT-0004_S", "1813941457975822336", 1639891185130547200L , 1809480249910520832L,GtcpBizTypeEnum.WP_00031.getNumber()),
    JAP_amount_accrued_LCIT("generalincome_amount_accrued#local_income_tax_amount", "ITEM-JAP-CIT-0002_S", "1813941013488651264", 1639891185130547200L , 1809479652222199808L,GtcpBizTypeEnum.WP_00031.getNumber()),
    JAP_amount_accrued_SET("generalincome_amount_accrued#special_enter_tax_amount", "ITEM-JAP-CIT-0006_S", "1813941810205083648", 1639891185130547200L , 1809480669449971712L,GtcpBizTypeEnum.WP_00031.getNumber()),


    /**
     * The generalincome_amount cell also appears under JAP, GBR, SGP, AUS and HKG, and only the
     * taxation-system and tax-category ids tell these rows apart.
     */
    DEU_amount_accrued("generalincome_amount_accrued#generalincome_amount", "ITEM-DEU-CIT-0001_S", "1729739197851687936", 1641474108371800064L , 1641486689354421248L,GtcpBizTypeEnum.WP_00031.getNumber()),
    DEU_SS_amount_accrued("generalincome_amount_accrued#solidarity_surcharge_amount", "ITEM-DEU-CIT-0002_S", "1813940503050243072", 1641474108371800064L , 1809480893786516480L,GtcpBizTypeEnum.WP_00031.getNumber()),
    DEU_TT_amount_accrued("generalincome_amount_accrued#trade_tax_amount", "ITEM-DEU-CIT-0003_S", "1813940737729939456", 1641474108371800064L , 1809481079233472512L,GtcpBizTypeEnum.WP_00031.getNumber()),

    GBR_amount_accrued("generalincome_amount_accrued#generalincome_amount", "ITEM-GBR-CIT-0001_S", "1729738960546356224", 1641473561812045824L , 1641485734361732096L,GtcpBizTypeEnum.WP_00031.getNumber()),

    SGP_amount_accrued("generalincome_amount_accrued#generalincome_amount", "ITEM-SGP-CIT-0001_S", "1729738617729111040", 1641472878945800192L , 1641484697529783296L,GtcpBizTypeEnum.WP_00031.getNumber()),

    AUS_amount_accrued("generalincome_amount_accrued#generalincome_amount", "ITEM-AUS-CIT-0001_S", "1729738291454202880", 1641472332713202688L , 1641483232962712576L,GtcpBizTypeEnum.WP_00031.getNumber()),

    HKG_amount_accrued("generalincome_amount_accrued#generalincome_amount", "ITEM-HKG-CIT-0001_S", "1729737549330830336", 1682720296203064320L , 1682724604583620608L,GtcpBizTypeEnum.WP_00031.getNumber()),
    ;
    private String reportItem;
    private String project;
    private String projectId;
    private Long taxationSys;

    private Long taxcategory;

    private String bizType;

    FixedCellFetchTransFormProjectEnum(String reportItem, String project, String projectId, Long taxationSys, Long taxcategory, String bizType) {
        this.reportItem = reportItem;
        this.project = project;
        this.projectId = projectId;
        this.taxationSys = taxationSys;
        this.taxcategory = taxcategory;
        this.bizType = bizType;
    }

    public String getReportItem() {
        return reportItem;
    }

    public String getProjectId() {
        return projectId;
    }

    public Long getTaxationSys() {
        return taxationSys;
    }
    public Long getTaxcategory() {
        return taxcategory;
    }

    /**
     * Collects the report cells of every row that matches both ids, using Long.equals so boxed
     * values compare by number rather than by identity. For instance, the two ids of
     * DEU_SS_amount_accrued give a one-element list holding its solidarity surcharge cell. A null
     * or unknown id gives an empty list, never null.
     */
    public static List getReportItemList(Long taxationSys,Long taxcategory) {
        List<String> reportItemList = new ArrayList<>();
        for (FixedCellFetchTransFormProjectEnum cellEnum : FixedCellFetchTransFormProjectEnum.values()) {
            if(cellEnum.getTaxationSys().equals(taxationSys)&&cellEnum.getTaxcategory().equals(taxcategory)){
                reportItemList.add(cellEnum.getReportItem());
            }
        }
        return reportItemList;
    }

    /**
     * Returns the project id of the first row whose report cell matches ignoring case and whose
     * two ids both match, or null when none does. Both ids are needed because a cell such as
     * generalincome_amount_accrued#generalincome_amount alone would match six rows.
     */
    public static String getProjectId(String reportItem,Long taxationSys,Long taxcategory) {
        for (FixedCellFetchTransFormProjectEnum cellEnum : FixedCellFetchTransFormProjectEnum.values()) {
            if(StringUtil.equalsIgnoreCase(reportItem, cellEnum.getReportItem())&&cellEnum.getTaxationSys().equals(taxationSys)&&cellEnum.getTaxcategory().equals(taxcategory)){
                return cellEnum.getProjectId();
            }
        }
        return null;
    }
}
