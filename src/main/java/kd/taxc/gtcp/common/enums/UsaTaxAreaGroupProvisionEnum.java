/*
 * Maps each tax area group (a Federation entry plus one per state-level area) to its id and
 * display name, both taken from the same-named UsaTaxAreaGroupColumnEnum constant, and to the
 * report item keys that hold its accrued amount. Three static helpers scan values() in declaration
 * order. One gathers keys for a chosen set of group names, one gathers every key, and one maps a
 * key back to its group id. Keys join a shared prefix and a field name with '#', and the field
 * part follows no single pattern, so every lookup compares whole strings exactly.
 */
package kd.taxc.gtcp.common.enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Each constant reads its id and name from the same-named UsaTaxAreaGroupColumnEnum constant when
 * this enum is initialized. The two enums must keep matching constant names, and the strings are
 * stored once here rather than read again later.
 */
public enum UsaTaxAreaGroupProvisionEnum {
    /**
     * Federation's key ends in "Amount" and Maine's in "amount_maine", unlike the "<Name>_Amount"
     * form of the others. Callers must pass keys exactly as written here because matching uses
     * String equality.
     */
    Federation(UsaTaxAreaGroupColumnEnum.Federation.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.Federation.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Amount")),
    MAINE(UsaTaxAreaGroupColumnEnum.MAINE.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.MAINE.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#amount_maine")),
    ALABAMA(UsaTaxAreaGroupColumnEnum.ALABAMA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.ALABAMA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Alabama_Amount")),
    ALASKA(UsaTaxAreaGroupColumnEnum.ALASKA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.ALASKA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Alaska_Amount")),
    ARIZONA(UsaTaxAreaGroupColumnEnum.ARIZONA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.ARIZONA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Arizona_Amount")),
    ARKANSAS(UsaTaxAreaGroupColumnEnum.ARKANSAS.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.ARKANSAS.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Arkansas_Amount")),
    CALIFORNIA(UsaTaxAreaGroupColumnEnum.CALIFORNIA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.CALIFORNIA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#California_Amount")),
    COLORADO(UsaTaxAreaGroupColumnEnum.COLORADO.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.COLORADO.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Colorado_Amount")),
    CONNECTICUT(UsaTaxAreaGroupColumnEnum.CONNECTICUT.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.CONNECTICUT.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Connecticut_Amount")),
    DELAWARE(UsaTaxAreaGroupColumnEnum.DELAWARE.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.DELAWARE.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Delaware_Amount")),
    FLORIDA(UsaTaxAreaGroupColumnEnum.FLORIDA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.FLORIDA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Florida_Amount")),
    GEORGIA(UsaTaxAreaGroupColumnEnum.GEORGIA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.GEORGIA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Georgia_Amount")),
    HAWAII(UsaTaxAreaGroupColumnEnum.HAWAII.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.HAWAII.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Hawaii_Amount")),
    IDAHO(UsaTaxAreaGroupColumnEnum.IDAHO.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.IDAHO.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Idaho_Amount")),
    ILLINOIS(UsaTaxAreaGroupColumnEnum.ILLINOIS.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.ILLINOIS.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Illinois_Amount")),
    INDIANA(UsaTaxAreaGroupColumnEnum.INDIANA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.INDIANA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Indiana_Amount")),
    IOWA(UsaTaxAreaGroupColumnEnum.IOWA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.IOWA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Iowa_Amount")),
    KANSAS(UsaTaxAreaGroupColumnEnum.KANSAS.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.KANSAS.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Kansas_Amount")),
    KENTUCKY(UsaTaxAreaGroupColumnEnum.KENTUCKY.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.KENTUCKY.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Kentucky_Amount")),
    LOUISIANA(UsaTaxAreaGroupColumnEnum.LOUISIANA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.LOUISIANA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Louisiana_Amount")),
    MARYLAND(UsaTaxAreaGroupColumnEnum.MARYLAND.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.MARYLAND.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Maryland_Amount")),
    MASSACHUSETTS(UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Massachusetts_Amount")),
    MICHIGAN(UsaTaxAreaGroupColumnEnum.MICHIGAN.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.MICHIGAN.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Michigan_Amount")),
    MINNESOTA(UsaTaxAreaGroupColumnEnum.MINNESOTA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.MINNESOTA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Minnesota_Amount")),
    MISSISSIPPI(UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Mississippi_Amount")),
    MISSOURI(UsaTaxAreaGroupColumnEnum.MISSOURI.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.MISSOURI.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Missouri_Amount")),
    MONTANA(UsaTaxAreaGroupColumnEnum.MONTANA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.MONTANA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Montana_Amount")),
    NEBRASKA(UsaTaxAreaGroupColumnEnum.NEBRASKA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.NEBRASKA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Nebraska_Amount")),
    NEWHAMPSHIRE(UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#New_Hampshire_Amount")),
    NEWJERSEY(UsaTaxAreaGroupColumnEnum.NEWJERSEY.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.NEWJERSEY.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#New_Jersey_Amount")),
    NEWMEXICO(UsaTaxAreaGroupColumnEnum.NEWMEXICO.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.NEWMEXICO.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#New_Mexico_Amount")),
    NEWYORK(UsaTaxAreaGroupColumnEnum.NEWYORK.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.NEWYORK.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#New_York_Amount")),
    NORTHCAROLINA(UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#North_Carolina_Amount")),
    NORTHDAKOTA(UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#North_Dakota_Amount")),
    OKLAHOMA(UsaTaxAreaGroupColumnEnum.OKLAHOMA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.OKLAHOMA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Oklahoma_Amount")),
    OREGON(UsaTaxAreaGroupColumnEnum.OREGON.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.OREGON.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Oregon_Amount")),
    PENNSYLVANIA(UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Pennsylvania_Amount")),
    RHODEISLAND(UsaTaxAreaGroupColumnEnum.RHODEISLAND.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.RHODEISLAND.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Rhode_Island_Amount")),
    SOUTHCAROLINA(UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#South_Carolina_Amount")),
    TENNESSEE(UsaTaxAreaGroupColumnEnum.TENNESSEE.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.TENNESSEE.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Tennessee_Amount")),
    UTAH(UsaTaxAreaGroupColumnEnum.UTAH.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.UTAH.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Utah_Amount")),
    VERMONT(UsaTaxAreaGroupColumnEnum.VERMONT.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.VERMONT.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Vermont_Amount")),
    VIRGINIA(UsaTaxAreaGroupColumnEnum.VIRGINIA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.VIRGINIA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Virginia_Amount")),
    WASHINGTONDC(UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Washington_DC_Amount")),
    WESTVIRGINIA(UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#West_Virginia_Amount")),
    WISCONSIN(UsaTaxAreaGroupColumnEnum.WISCONSIN.getTaxAreaGroupId(), UsaTaxAreaGroupColumnEnum.WISCONSIN.getTaxAreaGroupName(),Collections.singletonList("Amount_to_be_accrued#Wisconsin_Amount"));


    /**
     * Group id returned by getTaxAreaGroupIdByReportItem. It is not final, so setTaxAreaGroupId
     * can replace it.
     */
    private String taxAreaGroupId;
    /**
     * Group name that the filtered getAllReportItemList compares against the caller's tab names.
     */
    private String taxAreaGroupName;
    /**
     * Report item keys for this group. Every constant here passes an immutable singletonList
     * holding exactly one key.
     */
    private List<String> reportItemList;

    /**
     * Stores the list reference as passed, without copying it.
     */
    UsaTaxAreaGroupProvisionEnum(String taxAreaGroupId, String taxAreaGroupName,List<String> reportItemList) {
        this.taxAreaGroupId = taxAreaGroupId;
        this.taxAreaGroupName = taxAreaGroupName;
        this.reportItemList = reportItemList;
    }

    public String getTaxAreaGroupId() {
        return taxAreaGroupId;
    }

    /**
     * Enum constants are single JVM-wide instances, so a change made here is seen by every caller.
     * It also changes the id the reverse lookup returns for this group's key.
     */
    public void setTaxAreaGroupId(String taxAreaGroupId) {
        this.taxAreaGroupId = taxAreaGroupId;
    }

    public String getTaxAreaGroupName() {
        return taxAreaGroupName;
    }

    /**
     * Returns the stored list itself. For the singleton lists used here, add or remove throws
     * UnsupportedOperationException, so callers that need to modify it must copy it first.
     */
    public List<String> getReportItemList() {
        return reportItemList;
    }



    /**
     * 获取指定页签对应的申报表相关科目
     */
    public static List<String> getAllReportItemList(List<String> usaCitDraftTabList) {
        // 32 is only the starting capacity; the list grows if more keys match.
        List<String> resultList = new ArrayList<>(32);
        for (UsaTaxAreaGroupProvisionEnum usaTaxAreaGroupProvisionEnum : UsaTaxAreaGroupProvisionEnum.values()) {
                // The isNotEmpty check skips constants whose list is null or empty. contains then
                // uses equals on the group name, so the tab list must be non-null and hold names
                // exactly as UsaTaxAreaGroupColumnEnum supplies them. Example: a tab list holding
                // only CALIFORNIA's name yields ["Amount_to_be_accrued#California_Amount"], and an
                // empty tab list yields an empty result.
                if(ObjectUtils.isNotEmpty(usaTaxAreaGroupProvisionEnum.getReportItemList()) && usaCitDraftTabList.contains(usaTaxAreaGroupProvisionEnum.taxAreaGroupName)){
                // Keys are appended in enum declaration order, not in the order of the tab list. A
                // name repeated in the tab list still adds its keys only once.
                resultList.addAll(usaTaxAreaGroupProvisionEnum.getReportItemList());
            }
        }
        return resultList;
    }

    /**
     * 获取所有申报表相关科目
     */
    public static List<String> getAllReportItemList() {
        // With all 46 constants holding one key each, the result has 46 entries. That passes the
        // starting capacity of 32, so the backing array grows once (to 48).
        List<String> resultList = new ArrayList<>(32);
        for (UsaTaxAreaGroupProvisionEnum usaTaxAreaGroupProvisionEnum : UsaTaxAreaGroupProvisionEnum.values()) {
            // Same emptiness guard as the filtered variant, with no name filter, so every constant
            // contributes its keys.
            if(ObjectUtils.isNotEmpty(usaTaxAreaGroupProvisionEnum.getReportItemList())){
                resultList.addAll(usaTaxAreaGroupProvisionEnum.getReportItemList());
            }
        }
        // Builds a new mutable list on each call, so callers may change it without affecting the
        // enum's own lists.
        return resultList;
    }

    /**
     * 获取科目对应的税种分组id，未匹配时返回"0"
     */
    public static String getTaxAreaGroupIdByReportItem(String reportItem){
        // Scans in declaration order and returns at the first constant whose list contains the
        // key. All the keys declared here are distinct, so at most one constant can match.
        for (UsaTaxAreaGroupProvisionEnum usaTaxAreaGroupProvisionEnum : UsaTaxAreaGroupProvisionEnum.values()) {
            List<String> reportItemList = usaTaxAreaGroupProvisionEnum.getReportItemList();
            // A null reportItem matches nothing, since no stored list holds null, and so falls
            // through to the "0" result.
            if(ObjectUtils.isNotEmpty(reportItemList) && reportItemList.contains(reportItem)){
                return usaTaxAreaGroupProvisionEnum.getTaxAreaGroupId();
            }
        }
        // Unknown keys get "0" instead of null. Callers must test for "0" to detect a miss, and no
        // group's real id should equal "0" or a hit would look like a miss.
        return "0";
    }

}
