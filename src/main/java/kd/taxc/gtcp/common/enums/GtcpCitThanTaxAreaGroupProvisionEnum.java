/*
 * Pairs each sub-tax of the local adjustment table with one accrual cell under
 * generalincome_amount_tobe_accrued and one reporting cell under generalincome_amount_due_overp,
 * plus a tax-area-group name and a group id. The static lookups go from an accrual cell to its
 * group id or to its reporting cells. The two name-based lookups gather cells from
 * UsaTaxAreaGroupThanTaxesEnum rather than from these constants. The group id is the only field
 * with a setter, so it is mutable state shared by every caller of the enum.
 */
package kd.taxc.gtcp.common.enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description: 本地调整表 子税种计提缴纳报送项目枚举
 */
public enum GtcpCitThanTaxAreaGroupProvisionEnum {


    /**
     * Each list is an immutable singleton, so callers that receive one from the getters or lookups
     * cannot add to it.
     */
    General_income_tax("", "General_income tax", Collections.singletonList("generalincome_amount_tobe_accrued#generalincome_rta_accrual"), Collections.singletonList("generalincome_amount_due_overp#generalincome_rta_reporting")),
    Solidarity_surcharge("", "Solidarity surcharge", Collections.singletonList("generalincome_amount_tobe_accrued#solidarity_surcharge_rta_accrual"), Collections.singletonList("generalincome_amount_due_overp#solidarity_surcharge_rta_reporting")),
    Trade_tax("", "Trade tax", Collections.singletonList("generalincome_amount_tobe_accrued#trade_tax_rta_accrual"), Collections.singletonList("generalincome_amount_due_overp#trade_tax_rta_reporting")),


    /**
     * These keys start with a capital L or I, and the lookups compare with List.contains, which is
     * case-sensitive. A lowercase "generalincome_amount_tobe_accrued#local_income_tax_rta_accrual"
     * therefore finds nothing.
     */
    Local_income_tax("", "Local income tax", Collections.singletonList("generalincome_amount_tobe_accrued#Local_income_tax_rta_accrual"), Collections.singletonList("generalincome_amount_due_overp#Local_income_tax_rta_reporting")),
    Inhabitants_tax_proportional("", "Inhabitants tax proportional", Collections.singletonList("generalincome_amount_tobe_accrued#Inhabitants_tax_propo_rta_accrual"), Collections.singletonList("generalincome_amount_due_overp#Inhabitants_tax_propo_rta_reporting")),
    Inhabitants_tax_normquota("", "Inhabitants tax normquota", Collections.singletonList("generalincome_amount_tobe_accrued#Inhabitants_tax_norm_accrual"), Collections.singletonList("generalincome_amount_due_overp#Inhabitants_tax_norm_reporting")),
    Enterprise_tax("", "Enterprise tax", Collections.singletonList("generalincome_amount_tobe_accrued#enterprise_tax_rta_accrual"), Collections.singletonList("generalincome_amount_due_overp#enterprise_tax_rta_reporting")),
    Special_enterprise_tax("", "Special enterprise tax", Collections.singletonList("generalincome_amount_tobe_accrued#special_enterprise_tax_rta_accrual"), Collections.singletonList("generalincome_amount_due_overp#special_enterprise_tax_rta_reporting")),

    ;
    private String taxAreaGroupId;
    private String taxAreaGroupName;
    private List<String> AccrualItemList;
    private List<String> ReportItemList;


    GtcpCitThanTaxAreaGroupProvisionEnum(String taxAreaGroupId, String taxAreaGroupName, List<String> AccrualItemList, List<String> ReportItemList) {
        this.taxAreaGroupId = taxAreaGroupId;
        this.taxAreaGroupName = taxAreaGroupName;
        this.AccrualItemList = AccrualItemList;
        this.ReportItemList = ReportItemList;

    }

    public String getTaxAreaGroupId() {
        return taxAreaGroupId;
    }

    /**
     * Changes the id for the whole application, since each constant is a single shared instance,
     * and getTaxAreaGroupIdByAccrualItem returns whatever was last set here.
     */
    public void setTaxAreaGroupId(String taxAreaGroupId) {
        this.taxAreaGroupId = taxAreaGroupId;
    }

    public String getTaxAreaGroupName() {
        return taxAreaGroupName;
    }

    public List<String> getAccrualItemList() {
        return AccrualItemList;
    }

    public List<String> getReportItemList() {
        return ReportItemList;
    }



    /**
     * Appends the accrual lists of every UsaTaxAreaGroupThanTaxesEnum constant whose group name is
     * in the given list, in that enum's declaration order. A name repeated in the argument still
     * adds its items only once, and no match gives an empty list.
     */
    public static List<String> getAccrualItemListByTaxAreaGroupName(List<String> taxAreaGroupNameList) {
        //取多个税种
        List<String> resultList = new ArrayList<>(12);
        UsaTaxAreaGroupThanTaxesEnum[] values = UsaTaxAreaGroupThanTaxesEnum.values();
        for (UsaTaxAreaGroupThanTaxesEnum taxesEnum : values) {
            if (taxAreaGroupNameList.contains(taxesEnum.getTaxAreaGroupName())) {
                resultList.addAll(taxesEnum.getAccrualItemList());
            }
        }
        return resultList;
    }
    /**
     * Does the same scan as getAccrualItemListByTaxAreaGroupName, but gathers reporting lists
     * instead of accrual lists.
     */
    public static List<String> getReportingItemListByTaxAreaGroupName(List<String> taxAreaGroupNameList) {
        //取多个税种
        List<String> resultList = new ArrayList<>(12);
        UsaTaxAreaGroupThanTaxesEnum[] values = UsaTaxAreaGroupThanTaxesEnum.values();
        for (UsaTaxAreaGroupThanTaxesEnum taxesEnum : values) {
            if (taxAreaGroupNameList.contains(taxesEnum.getTaxAreaGroupName())) {
                resultList.addAll(taxesEnum.getReportItemList());
            }
        }
        return resultList;
    }

    /**
     * @param reportItem 应计金额枚举
     */
    public static String getTaxAreaGroupIdByAccrualItem(String reportItem) {
        for (GtcpCitThanTaxAreaGroupProvisionEnum usaTaxAreaGroupThanTaxesEnum : GtcpCitThanTaxAreaGroupProvisionEnum.values()) {
            List<String> reportItemList = usaTaxAreaGroupThanTaxesEnum.getAccrualItemList();
            // ObjectUtils.isNotEmpty rejects a null or empty list before contains is called.
            if(ObjectUtils.isNotEmpty(reportItemList)&&reportItemList.contains(reportItem)){
                return usaTaxAreaGroupThanTaxesEnum.getTaxAreaGroupId();
            }
        }
        return "0" ;
    }
    /**
     * Maps an accrual cell to its reporting cells, so
     * "generalincome_amount_tobe_accrued#trade_tax_rta_accrual" gives
     * ["generalincome_amount_due_overp#trade_tax_rta_reporting"]. An unknown cell gives null
     * rather than an empty list, so callers must check for it.
     */
    public static List<String>  getReportItemListByAccrualItem(String accrualItem) {
        for (GtcpCitThanTaxAreaGroupProvisionEnum usaTaxAreaGroupThanTaxesEnum : GtcpCitThanTaxAreaGroupProvisionEnum.values()) {
            List<String> reportItemList = usaTaxAreaGroupThanTaxesEnum.getAccrualItemList();
            if(ObjectUtils.isNotEmpty(reportItemList)&&reportItemList.contains(accrualItem)){
                return usaTaxAreaGroupThanTaxesEnum.getReportItemList();
            }
        }
        return null ;
    }

}
