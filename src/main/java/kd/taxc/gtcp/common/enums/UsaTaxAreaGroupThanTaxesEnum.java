/*
 * Maps each US tax area group to the accrual items and reporting items that belong to it, and
 * answers lookups in both directions. Every constant copies its group id and name from the
 * like-named constant of UsaTaxAreaGroupColumnEnum when the class initializes. Each constant also
 * holds one accrual item and one reporting item, each a string with a part before and a part after
 * a '#'. The two name-based methods collect items for a set of group names, while the two
 * accrual-based methods look for the constant whose accrual list holds a given item and return its
 * group id or its reporting list. Nothing is cached; each call walks values() in declaration
 * order.
 */
package kd.taxc.gtcp.common.enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Federation is declared first, then MAINE, then the other constants in alphabetical order. This
 * is the order in which every lookup method visits constants, so it fixes the order of their
 * results.
 */
public enum  UsaTaxAreaGroupThanTaxesEnum {
    /**
     * Federation's reporting item uses the prefix Amount_dueto_be_refunded with no suffix, unlike
     * every state. The accrual prefix Amount_to_be_accrued is the same for all constants, so only
     * the text after the '#' tells accrual items apart and makes each one unique.
     */
    Federation(UsaTaxAreaGroupColumnEnum.Federation.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.Federation.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Federation_Accrual"), Collections.singletonList("Amount_dueto_be_refunded#RTA_Federation_Reporting")),
    /**
     * MAINE is the only constant whose reporting prefix ends in _maine. Each row from ALABAMA
     * onward shares the _common prefix and differs only after the '#'.
     */
    MAINE(UsaTaxAreaGroupColumnEnum.MAINE.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.MAINE.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Maine_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_maine#RTA_Maine_Reporting")),
    ALABAMA(UsaTaxAreaGroupColumnEnum.ALABAMA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.ALABAMA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Alabama_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Alabama_Reporting")),
    ALASKA(UsaTaxAreaGroupColumnEnum.ALASKA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.ALASKA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Alaska_Accrual"),Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Alaska_Reporting")),
    ARIZONA(UsaTaxAreaGroupColumnEnum.ARIZONA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.ARIZONA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Arizona_Accrual"),Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Arizona_Reporting")),
    ARKANSAS(UsaTaxAreaGroupColumnEnum.ARKANSAS.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.ARKANSAS.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Arkansas_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Arkansas_Reporting")),
    CALIFORNIA(UsaTaxAreaGroupColumnEnum.CALIFORNIA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.CALIFORNIA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_California_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_California_Reporting")),
    COLORADO(UsaTaxAreaGroupColumnEnum.COLORADO.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.COLORADO.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Colorado_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Colorado_Reporting")),
    CONNECTICUT(UsaTaxAreaGroupColumnEnum.CONNECTICUT.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.CONNECTICUT.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Connecticut_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Connecticut_Reporting")),
    DELAWARE(UsaTaxAreaGroupColumnEnum.DELAWARE.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.DELAWARE.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Delaware_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Delaware_Reporting")),
    FLORIDA(UsaTaxAreaGroupColumnEnum.FLORIDA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.FLORIDA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Florida_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Florida_Reporting")),
    GEORGIA(UsaTaxAreaGroupColumnEnum.GEORGIA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.GEORGIA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Georgia_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Georgia_Reporting")),
    HAWAII(UsaTaxAreaGroupColumnEnum.HAWAII.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.HAWAII.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Hawaii_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Hawaii_Reporting")),
    IDAHO(UsaTaxAreaGroupColumnEnum.IDAHO.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.IDAHO.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Idaho_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Idaho_Reporting")),
    ILLINOIS(UsaTaxAreaGroupColumnEnum.ILLINOIS.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.ILLINOIS.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Illinois_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Illinois_Reporting")),
    INDIANA(UsaTaxAreaGroupColumnEnum.INDIANA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.INDIANA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Indiana_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Indiana_Reporting")),
    IOWA(UsaTaxAreaGroupColumnEnum.IOWA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.IOWA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Iowa_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Iowa_Reporting")),
    KANSAS(UsaTaxAreaGroupColumnEnum.KANSAS.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.KANSAS.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Kansas_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Kansas_Reporting")),
    KENTUCKY(UsaTaxAreaGroupColumnEnum.KENTUCKY.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.KENTUCKY.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Kentucky_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Kentucky_Reporting")),
    LOUISIANA(UsaTaxAreaGroupColumnEnum.LOUISIANA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.LOUISIANA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Louisiana_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Louisiana_Reporting")),
    MARYLAND(UsaTaxAreaGroupColumnEnum.MARYLAND.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.MARYLAND.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Maryland_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Maryland_Reporting")),
    MASSACHUSETTS(UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Massachusetts_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Massachusetts_Reporting")),
    MICHIGAN(UsaTaxAreaGroupColumnEnum.MICHIGAN.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.MICHIGAN.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Michigan_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Michigan_Reporting")),
    MINNESOTA(UsaTaxAreaGroupColumnEnum.MINNESOTA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.MINNESOTA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Minnesota_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Minnesota_Reporting")),
    MISSISSIPPI(UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Mississippi_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Mississippi_Reporting")),
    MISSOURI(UsaTaxAreaGroupColumnEnum.MISSOURI.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.MISSOURI.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Missouri_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Missouri_Reporting")),
    MONTANA(UsaTaxAreaGroupColumnEnum.MONTANA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.MONTANA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Montana_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Montana_Reporting")),
    NEBRASKA(UsaTaxAreaGroupColumnEnum.NEBRASKA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.NEBRASKA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Nebraska_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Nebraska_Reporting")),
    NEWHAMPSHIRE(UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_New_Hampshire_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_New_Hampshire_Reporting")),
    NEWJERSEY(UsaTaxAreaGroupColumnEnum.NEWJERSEY.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.NEWJERSEY.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_New_Jersey_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_New_Jersey_Reporting")),
    NEWMEXICO(UsaTaxAreaGroupColumnEnum.NEWMEXICO.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.NEWMEXICO.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_New_Mexico_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_New_Mexico_Reporting")),
    NEWYORK(UsaTaxAreaGroupColumnEnum.NEWYORK.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.NEWYORK.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_New_York_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_New_York_Reporting")),
    NORTHCAROLINA(UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_North_Carolina_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_North_Carolina_Reporting")),
    NORTHDAKOTA(UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_North_Dakota_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_North_Dakota_Reporting")),
    OKLAHOMA(UsaTaxAreaGroupColumnEnum.OKLAHOMA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.OKLAHOMA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Oklahoma_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Oklahoma_Reporting")),
    OREGON(UsaTaxAreaGroupColumnEnum.OREGON.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.OREGON.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Oregon_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Oregon_Reporting")),
    PENNSYLVANIA(UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Pennsylvania_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Pennsylvania_Reporting")),
    RHODEISLAND(UsaTaxAreaGroupColumnEnum.RHODEISLAND.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.RHODEISLAND.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Rhode_Island_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Rhode_Island_Reporting")),
    SOUTHCAROLINA(UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_South_Carolina_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_South_Carolina_Reporting")),
    TENNESSEE(UsaTaxAreaGroupColumnEnum.TENNESSEE.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.TENNESSEE.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Tennessee_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Tennessee_Reporting")),
    UTAH(UsaTaxAreaGroupColumnEnum.UTAH.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.UTAH.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Utah_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Utah_Reporting")),
    VERMONT(UsaTaxAreaGroupColumnEnum.VERMONT.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.VERMONT.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Vermont_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Vermont_Reporting")),
    VIRGINIA(UsaTaxAreaGroupColumnEnum.VIRGINIA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.VIRGINIA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Virginia_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Virginia_Reporting")),
    WASHINGTONDC(UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Washington_DC_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Washington_DC_Reporting")),
    WESTVIRGINIA(UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_West_Virginia_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_West_Virginia_Reporting")),
    WISCONSIN(UsaTaxAreaGroupColumnEnum.WISCONSIN.getTaxAreaGroupId(),UsaTaxAreaGroupColumnEnum.WISCONSIN.getTaxAreaGroupName(), Collections.singletonList("Amount_to_be_accrued#RTA_Wisconsin_Accrual"), Collections.singletonList("Amount_dueto_be_refunded_common#RTA_Wisconsin_Reporting")),
    /**
     * The lone semicolon ends the constant list so the fields and methods can follow. A new
     * constant goes above it, and its position there decides where its items appear in the results
     * of the name-based lookups.
     */
    ;
    /**
     * 适用税区组id
     */
    private String taxAreaGroupId;
    /**
     * 适用税区组名称
     */
    private String taxAreaGroupName;




    /**
     * 计提项目
     */
    private List<String> AccrualItemList;
    /**
     * 申报项目
     */
    private List<String> ReportItemList;

    /**
     * Stores the lists as given, without copying. With Collections.singletonList arguments they
     * are immutable, so every caller sees the same one-element list for as long as the program
     * runs.
     */
    UsaTaxAreaGroupThanTaxesEnum(String taxAreaGroupId, String taxAreaGroupName, List<String> AccrualItemList, List<String> ReportItemList) {
        this.taxAreaGroupId = taxAreaGroupId;
        this.taxAreaGroupName = taxAreaGroupName;
        this.AccrualItemList =AccrualItemList;
        this.ReportItemList = ReportItemList;
    }


    /**
     * Returns the id taken from UsaTaxAreaGroupColumnEnum at initialization, or whatever the
     * setter below last stored.
     */
    public String getTaxAreaGroupId() {
        return taxAreaGroupId;
    }

    /**
     * Overwrites the id on the enum constant itself, which is shared across the whole program.
     * Every later getTaxAreaGroupId call sees the new value, and getTaxAreaGroupIdByAccrualItem
     * returns it for that constant.
     */
    public void setTaxAreaGroupId(String taxAreaGroupId) {
        this.taxAreaGroupId = taxAreaGroupId;
    }

    /**
     * This is the name compared against the caller's list in both name-based lookups. It has no
     * setter, so those matches depend only on the values read from UsaTaxAreaGroupColumnEnum.
     */
    public String getTaxAreaGroupName() {
        return taxAreaGroupName;
    }

    /**
     * Returns the stored list itself. Because it is a singleton list, calling add or remove on it
     * throws UnsupportedOperationException.
     */
    public List<String> getAccrualItemList() {
        return AccrualItemList;
    }

    /**
     * Like the accrual getter, this returns the shared one-element reporting list, which
     * getReportItemListByAccrualItem hands out unchanged.
     */
    public List<String> getReportItemList() {
        return ReportItemList;
    }

    /**
     * 通过适用税区组名称查询计提项目
     * @param taxAreaGroupNameList
     * @return
     */
    public static List<String> getAccrualItemListByTaxAreaGroupName(List<String> taxAreaGroupNameList) {
        // A fresh ArrayList is made on each call, so the caller may modify the result. The value
        // 12 is only the starting capacity, and the list grows if more groups match.
        List<String> resultList = new ArrayList<>(12);
        // Iterating values() rather than the input list means results follow declaration order,
        // not the caller's order. For example, passing the names of MAINE and Federation in that
        // order yields Federation's accrual item first, then Maine's.
        UsaTaxAreaGroupThanTaxesEnum[] values = values();
        for (UsaTaxAreaGroupThanTaxesEnum taxesEnum : values) {
            // Each constant is visited once, so a name repeated in the input adds its items only
            // once. Names that match no constant are ignored, an empty input gives an empty list,
            // and a null input list throws NullPointerException on this call.
            if (taxAreaGroupNameList.contains(taxesEnum.getTaxAreaGroupName())) {
                // addAll copies the string reference into the result, leaving the constant's
                // immutable list untouched.
                resultList.addAll(taxesEnum.getAccrualItemList());
            }
        }
        // Returns an empty list, never null, when no name matched.
        return resultList;
    }
    /**
     * 通过适用税区组名称查询申报项目
     * @param taxAreaGroupNameList
     * @return
     */
    public static List<String> getReportingItemListByTaxAreaGroupName(List<String> taxAreaGroupNameList) {
        // Mirrors the accrual lookup above with the same ordering, duplicate and empty-input
        // rules; only the list being collected differs.
        List<String> resultList = new ArrayList<>(12);
        UsaTaxAreaGroupThanTaxesEnum[] values = values();
        for (UsaTaxAreaGroupThanTaxesEnum taxesEnum : values) {
            // For example, the names of ALASKA and ARIZONA give two reporting strings that share
            // the _common prefix but differ after the '#', so the result has two distinct entries.
            if (taxAreaGroupNameList.contains(taxesEnum.getTaxAreaGroupName())) {
                resultList.addAll(taxesEnum.getReportItemList());
            }
        }
        return resultList;
    }

    /*
     * 根据计提项名称获取适用税区组id
     * @param reportItem
     * @return
     * **/
    public static String getTaxAreaGroupIdByAccrualItem(String reportItem) {
        // The parameter is named reportItem, but it is matched against each constant's accrual
        // list. Callers must therefore pass an accrual string such as
        // Amount_to_be_accrued#RTA_Alabama_Accrual.
        for (UsaTaxAreaGroupThanTaxesEnum usaTaxAreaGroupThanTaxesEnum : UsaTaxAreaGroupThanTaxesEnum.values()) {
            List<String> reportItemList = usaTaxAreaGroupThanTaxesEnum.getAccrualItemList();
            // isNotEmpty skips a null or empty accrual list before contains is called. A null
            // argument matches no singleton entry here and falls through to the default.
            if(ObjectUtils.isNotEmpty(reportItemList)&&reportItemList.contains(reportItem)){
                // Because all accrual strings are distinct, at most one constant can match, and
                // its id is returned as soon as it is found.
                return usaTaxAreaGroupThanTaxesEnum.getTaxAreaGroupId();
            }
        }
        // The string "0", rather than null, marks no match, so callers must compare against it
        // instead of checking for null.
        return "0";
    }

    /**
     *根据计提项名称获取申报项名称
     * @param accrualItem
     * @return
     */
    public static List getReportItemListByAccrualItem(String accrualItem) {
        // This is the same scan as in getTaxAreaGroupIdByAccrualItem. The local is named
        // reportItemList, but it holds the accrual list being searched.
        for (UsaTaxAreaGroupThanTaxesEnum usaTaxAreaGroupThanTaxesEnum : UsaTaxAreaGroupThanTaxesEnum.values()) {
            List<String> reportItemList = usaTaxAreaGroupThanTaxesEnum.getAccrualItemList();
            // For example, Amount_to_be_accrued#RTA_Alaska_Accrual matches only ALASKA, so the
            // method returns the list holding
            // Amount_dueto_be_refunded_common#RTA_Alaska_Reporting.
            if(ObjectUtils.isNotEmpty(reportItemList)&&reportItemList.contains(accrualItem)){
                // The constant's own immutable list is returned, not a copy. Because the return
                // type is the raw List, the compiler gives callers no String typing.
                return usaTaxAreaGroupThanTaxesEnum.getReportItemList();
            }
        }
        // Null, not an empty list, signals an unknown or null accrual item, so callers must check
        // for null before iterating.
        return null;
    }
}
