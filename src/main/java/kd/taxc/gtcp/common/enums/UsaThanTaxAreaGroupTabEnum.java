/*
 * Maps each tax area group tab of a US tax report to a group id, a display name, three column keys
 * and a list of report item enums. Most constants copy their id, name and column keys from the
 * same-named constant of UsaTaxAreaGroupColumnEnum. The Texas (FT) and state income overview tabs
 * instead carry literal ids and names, with empty column keys. Callers pass the display names of
 * the chosen tabs: getTabEnumByTabList turns those names into constants, and
 * getTabCellkeysByTabList uses that result to map each item's target value to its accrual or
 * reporting value. All data is fixed when the enum class initializes, so the lookups keep no other
 * state.
 */
package kd.taxc.gtcp.common.enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declaration order matters to callers: getTabEnumByTabList walks values(), so its result follows
 * the order below and not the order of the requested tab names.
 */
public enum UsaThanTaxAreaGroupTabEnum {

    /**
     * The argument order is id, item list, name, then the serial, item and amount column keys. The
     * name comes third here, although the field declarations list it second.
     */
    Federation(UsaTaxAreaGroupColumnEnum.Federation.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Federation"), UsaTaxAreaGroupColumnEnum.Federation.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.Federation.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.Federation.getItemColumn(), UsaTaxAreaGroupColumnEnum.Federation.getAmountColumn()),
    /**
     * Unlike the constants built from UsaTaxAreaGroupColumnEnum, this tab's id and name are
     * written inline, and all three column keys are empty strings. A caller must pass the exact
     * text "Texas (FT)" to select it, including the space and parentheses. Its item prefix
     * "TexasFT" differs from both the constant name and the display name.
     */
    TEXAS_FT("1681073516923009025", UsaThanTabReportItemEnum.getItemsByPrefix("TexasFT"), "Texas (FT)", "", "", ""),
    /**
     * Built in the same literal form as TEXAS_FT. It is selected only by the exact name "State
     * income tax overview", and its items are fetched under the shorter prefix "StateIncome".
     */
    STATE_INCOME_TAX_OVERVIEW("1681073516923009026", UsaThanTabReportItemEnum.getItemsByPrefix("StateIncome"), "State income tax overview", "", "", ""),
    MAINE(UsaTaxAreaGroupColumnEnum.MAINE.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Maine"), UsaTaxAreaGroupColumnEnum.MAINE.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.MAINE.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.MAINE.getItemColumn(), UsaTaxAreaGroupColumnEnum.MAINE.getAmountColumn()),
    ALABAMA(UsaTaxAreaGroupColumnEnum.ALABAMA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Alabama"), UsaTaxAreaGroupColumnEnum.ALABAMA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.ALABAMA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.ALABAMA.getItemColumn(), UsaTaxAreaGroupColumnEnum.ALABAMA.getAmountColumn()),
    ALASKA(UsaTaxAreaGroupColumnEnum.ALASKA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Alaska"), UsaTaxAreaGroupColumnEnum.ALASKA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.ALASKA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.ALASKA.getItemColumn(), UsaTaxAreaGroupColumnEnum.ALASKA.getAmountColumn()),
    ARIZONA(UsaTaxAreaGroupColumnEnum.ARIZONA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Arizona"), UsaTaxAreaGroupColumnEnum.ARIZONA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.ARIZONA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.ARIZONA.getItemColumn(), UsaTaxAreaGroupColumnEnum.ARIZONA.getAmountColumn()),
    ARKANSAS(UsaTaxAreaGroupColumnEnum.ARKANSAS.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Arkansas"), UsaTaxAreaGroupColumnEnum.ARKANSAS.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.ARKANSAS.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.ARKANSAS.getItemColumn(), UsaTaxAreaGroupColumnEnum.ARKANSAS.getAmountColumn()),
    CALIFORNIA(UsaTaxAreaGroupColumnEnum.CALIFORNIA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("California"), UsaTaxAreaGroupColumnEnum.CALIFORNIA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.CALIFORNIA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.CALIFORNIA.getItemColumn(), UsaTaxAreaGroupColumnEnum.CALIFORNIA.getAmountColumn()),
    COLORADO(UsaTaxAreaGroupColumnEnum.COLORADO.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Colorado"), UsaTaxAreaGroupColumnEnum.COLORADO.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.COLORADO.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.COLORADO.getItemColumn(), UsaTaxAreaGroupColumnEnum.COLORADO.getAmountColumn()),
    CONNECTICUT(UsaTaxAreaGroupColumnEnum.CONNECTICUT.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Connecticut"), UsaTaxAreaGroupColumnEnum.CONNECTICUT.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.CONNECTICUT.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.CONNECTICUT.getItemColumn(), UsaTaxAreaGroupColumnEnum.CONNECTICUT.getAmountColumn()),
    DELAWARE(UsaTaxAreaGroupColumnEnum.DELAWARE.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Delaware"), UsaTaxAreaGroupColumnEnum.DELAWARE.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.DELAWARE.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.DELAWARE.getItemColumn(), UsaTaxAreaGroupColumnEnum.DELAWARE.getAmountColumn()),
    FLORIDA(UsaTaxAreaGroupColumnEnum.FLORIDA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Florida"), UsaTaxAreaGroupColumnEnum.FLORIDA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.FLORIDA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.FLORIDA.getItemColumn(), UsaTaxAreaGroupColumnEnum.FLORIDA.getAmountColumn()),
    GEORGIA(UsaTaxAreaGroupColumnEnum.GEORGIA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Georgia"), UsaTaxAreaGroupColumnEnum.GEORGIA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.GEORGIA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.GEORGIA.getItemColumn(), UsaTaxAreaGroupColumnEnum.GEORGIA.getAmountColumn()),
    HAWAII(UsaTaxAreaGroupColumnEnum.HAWAII.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Hawaii"), UsaTaxAreaGroupColumnEnum.HAWAII.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.HAWAII.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.HAWAII.getItemColumn(), UsaTaxAreaGroupColumnEnum.HAWAII.getAmountColumn()),
    IDAHO(UsaTaxAreaGroupColumnEnum.IDAHO.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Idaho"), UsaTaxAreaGroupColumnEnum.IDAHO.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.IDAHO.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.IDAHO.getItemColumn(), UsaTaxAreaGroupColumnEnum.IDAHO.getAmountColumn()),
    ILLINOIS(UsaTaxAreaGroupColumnEnum.ILLINOIS.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Illinois"), UsaTaxAreaGroupColumnEnum.ILLINOIS.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.ILLINOIS.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.ILLINOIS.getItemColumn(), UsaTaxAreaGroupColumnEnum.ILLINOIS.getAmountColumn()),
    INDIANA(UsaTaxAreaGroupColumnEnum.INDIANA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Indiana"), UsaTaxAreaGroupColumnEnum.INDIANA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.INDIANA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.INDIANA.getItemColumn(), UsaTaxAreaGroupColumnEnum.INDIANA.getAmountColumn()),
    IOWA(UsaTaxAreaGroupColumnEnum.IOWA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Iowa"), UsaTaxAreaGroupColumnEnum.IOWA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.IOWA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.IOWA.getItemColumn(), UsaTaxAreaGroupColumnEnum.IOWA.getAmountColumn()),
    KANSAS(UsaTaxAreaGroupColumnEnum.KANSAS.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Kansas"), UsaTaxAreaGroupColumnEnum.KANSAS.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.KANSAS.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.KANSAS.getItemColumn(), UsaTaxAreaGroupColumnEnum.KANSAS.getAmountColumn()),
    KENTUCKY(UsaTaxAreaGroupColumnEnum.KENTUCKY.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Kentucky"), UsaTaxAreaGroupColumnEnum.KENTUCKY.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.KENTUCKY.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.KENTUCKY.getItemColumn(), UsaTaxAreaGroupColumnEnum.KENTUCKY.getAmountColumn()),
    LOUISIANA(UsaTaxAreaGroupColumnEnum.LOUISIANA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Louisiana"), UsaTaxAreaGroupColumnEnum.LOUISIANA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.LOUISIANA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.LOUISIANA.getItemColumn(), UsaTaxAreaGroupColumnEnum.LOUISIANA.getAmountColumn()),
    MARYLAND(UsaTaxAreaGroupColumnEnum.MARYLAND.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Maryland"), UsaTaxAreaGroupColumnEnum.MARYLAND.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.MARYLAND.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.MARYLAND.getItemColumn(), UsaTaxAreaGroupColumnEnum.MARYLAND.getAmountColumn()),
    MASSACHUSETTS(UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Massachusetts"), UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getItemColumn(), UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getAmountColumn()),
    MICHIGAN(UsaTaxAreaGroupColumnEnum.MICHIGAN.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Michigan"), UsaTaxAreaGroupColumnEnum.MICHIGAN.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.MICHIGAN.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.MICHIGAN.getItemColumn(), UsaTaxAreaGroupColumnEnum.MICHIGAN.getAmountColumn()),
    MINNESOTA(UsaTaxAreaGroupColumnEnum.MINNESOTA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Minnesota"), UsaTaxAreaGroupColumnEnum.MINNESOTA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.MINNESOTA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.MINNESOTA.getItemColumn(), UsaTaxAreaGroupColumnEnum.MINNESOTA.getAmountColumn()),
    MISSISSIPPI(UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Mississippi"), UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getItemColumn(), UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getAmountColumn()),
    MISSOURI(UsaTaxAreaGroupColumnEnum.MISSOURI.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Missouri"), UsaTaxAreaGroupColumnEnum.MISSOURI.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.MISSOURI.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.MISSOURI.getItemColumn(), UsaTaxAreaGroupColumnEnum.MISSOURI.getAmountColumn()),
    MONTANA(UsaTaxAreaGroupColumnEnum.MONTANA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Montana"), UsaTaxAreaGroupColumnEnum.MONTANA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.MONTANA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.MONTANA.getItemColumn(), UsaTaxAreaGroupColumnEnum.MONTANA.getAmountColumn()),
    NEBRASKA(UsaTaxAreaGroupColumnEnum.NEBRASKA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Nebraska"), UsaTaxAreaGroupColumnEnum.NEBRASKA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.NEBRASKA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.NEBRASKA.getItemColumn(), UsaTaxAreaGroupColumnEnum.NEBRASKA.getAmountColumn()),
    /**
     * For multi-word areas, the item prefix is camel case ("NewHampshire") while the constant name
     * is upper case with no separator. Renaming one does not rename the other, so each pair must
     * be kept in step by hand.
     */
    NEWHAMPSHIRE(UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("NewHampshire"), UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getItemColumn(), UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getAmountColumn()),
    NEWJERSEY(UsaTaxAreaGroupColumnEnum.NEWJERSEY.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("NewJersey"), UsaTaxAreaGroupColumnEnum.NEWJERSEY.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.NEWJERSEY.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.NEWJERSEY.getItemColumn(), UsaTaxAreaGroupColumnEnum.NEWJERSEY.getAmountColumn()),
    NEWMEXICO(UsaTaxAreaGroupColumnEnum.NEWMEXICO.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("NewMexico"), UsaTaxAreaGroupColumnEnum.NEWMEXICO.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.NEWMEXICO.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.NEWMEXICO.getItemColumn(), UsaTaxAreaGroupColumnEnum.NEWMEXICO.getAmountColumn()),
    NEWYORK(UsaTaxAreaGroupColumnEnum.NEWYORK.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("NewYork"), UsaTaxAreaGroupColumnEnum.NEWYORK.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.NEWYORK.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.NEWYORK.getItemColumn(), UsaTaxAreaGroupColumnEnum.NEWYORK.getAmountColumn()),
    NORTHCAROLINA(UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("NorthCarolina"), UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getItemColumn(), UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getAmountColumn()),
    NORTHDAKOTA(UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("NorthDakota"), UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getItemColumn(), UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getAmountColumn()),
    OKLAHOMA(UsaTaxAreaGroupColumnEnum.OKLAHOMA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Oklahoma"), UsaTaxAreaGroupColumnEnum.OKLAHOMA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.OKLAHOMA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.OKLAHOMA.getItemColumn(), UsaTaxAreaGroupColumnEnum.OKLAHOMA.getAmountColumn()),
    OREGON(UsaTaxAreaGroupColumnEnum.OREGON.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Oregon"), UsaTaxAreaGroupColumnEnum.OREGON.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.OREGON.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.OREGON.getItemColumn(), UsaTaxAreaGroupColumnEnum.OREGON.getAmountColumn()),
    PENNSYLVANIA(UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Pennsylvania"), UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getItemColumn(), UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getAmountColumn()),
    RHODEISLAND(UsaTaxAreaGroupColumnEnum.RHODEISLAND.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("RhodeIsland"), UsaTaxAreaGroupColumnEnum.RHODEISLAND.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.RHODEISLAND.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.RHODEISLAND.getItemColumn(), UsaTaxAreaGroupColumnEnum.RHODEISLAND.getAmountColumn()),
    SOUTHCAROLINA(UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("SouthCarolina"), UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getItemColumn(), UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getAmountColumn()),
    TENNESSEE(UsaTaxAreaGroupColumnEnum.TENNESSEE.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Tennessee"), UsaTaxAreaGroupColumnEnum.TENNESSEE.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.TENNESSEE.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.TENNESSEE.getItemColumn(), UsaTaxAreaGroupColumnEnum.TENNESSEE.getAmountColumn()),
    UTAH(UsaTaxAreaGroupColumnEnum.UTAH.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Utah"), UsaTaxAreaGroupColumnEnum.UTAH.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.UTAH.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.UTAH.getItemColumn(), UsaTaxAreaGroupColumnEnum.UTAH.getAmountColumn()),
    VERMONT(UsaTaxAreaGroupColumnEnum.VERMONT.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Vermont"), UsaTaxAreaGroupColumnEnum.VERMONT.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.VERMONT.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.VERMONT.getItemColumn(), UsaTaxAreaGroupColumnEnum.VERMONT.getAmountColumn()),
    VIRGINIA(UsaTaxAreaGroupColumnEnum.VIRGINIA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Virginia"), UsaTaxAreaGroupColumnEnum.VIRGINIA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.VIRGINIA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.VIRGINIA.getItemColumn(), UsaTaxAreaGroupColumnEnum.VIRGINIA.getAmountColumn()),
    WASHINGTONDC(UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("WashingtonDC"), UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getItemColumn(), UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getAmountColumn()),
    WESTVIRGINIA(UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("WestVirginia"), UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getItemColumn(), UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getAmountColumn()),
    WISCONSIN(UsaTaxAreaGroupColumnEnum.WISCONSIN.getTaxAreaGroupId(), UsaThanTabReportItemEnum.getItemsByPrefix("Wisconsin"), UsaTaxAreaGroupColumnEnum.WISCONSIN.getTaxAreaGroupName(), UsaTaxAreaGroupColumnEnum.WISCONSIN.getSerialNoColumn(), UsaTaxAreaGroupColumnEnum.WISCONSIN.getItemColumn(), UsaTaxAreaGroupColumnEnum.WISCONSIN.getAmountColumn());

    /**
     * Id of the tax area group. For all constants except TEXAS_FT and STATE_INCOME_TAX_OVERVIEW,
     * it comes from the same-named UsaTaxAreaGroupColumnEnum constant.
     */
    private String taxAreaGroupId;
    /**
     * Display name of the tab. getTabEnumByTabList matches against this value, so case and spacing
     * must match the caller's strings exactly.
     */
    private String taxAreaGroupName;
    /**
     * Items returned by UsaThanTabReportItemEnum.getItemsByPrefix for this tab's prefix. They are
     * fetched once while the constant is built, then shared by every caller.
     */
    private List<UsaThanTabReportItemEnum> usaDynRowEnumList;
    /**
     * Serial number, item and amount column keys. They are taken from the column enum for most
     * tabs and are empty for TEXAS_FT and STATE_INCOME_TAX_OVERVIEW.
     */
    private String serialNoColumn;
    private String itemColumn;
    private String amountColumn;

    /**
     * Stores the six values as given, without checks. The parameter order differs from the field
     * order, so a new constant must pass the item list second and the name third.
     */
    UsaThanTaxAreaGroupTabEnum(String taxAreaGroupId, List<UsaThanTabReportItemEnum> usaDynRowEnumList, String taxAreaGroupName, String serialNoColumn, String itemColumn, String amountColumn) {
        this.taxAreaGroupId = taxAreaGroupId;
        this.usaDynRowEnumList = usaDynRowEnumList;
        this.taxAreaGroupName = taxAreaGroupName;
        this.serialNoColumn = serialNoColumn;
        this.itemColumn = itemColumn;
        this.amountColumn = amountColumn;
    }

    public String getTaxAreaGroupId() {
        return taxAreaGroupId;
    }

    public String getTaxAreaGroupName() {
        return taxAreaGroupName;
    }

    /**
     * Returns the stored list itself, not a copy. Any change made through it is seen by every
     * later call, including the loops in getTabCellkeysByTabList.
     */
    public List<UsaThanTabReportItemEnum> getUsaDynRowEnumList() {
        return usaDynRowEnumList;
    }

    /**
     * Selects the constants whose display name appears in tabs. List.contains compares with
     * equals, so matching is exact and case-sensitive. An empty list yields an empty result, and a
     * name that matches no constant is ignored. A name given twice still adds its constant once,
     * because the loop runs over the constants, not over tabs. For example, tabs ["State income
     * tax overview", "Texas (FT)"] returns [TEXAS_FT, STATE_INCOME_TAX_OVERVIEW], in declaration
     * order. A null tabs throws NullPointerException at the first contains call.
     */
    public static List<UsaThanTaxAreaGroupTabEnum> getTabEnumByTabList(List<String> tabs) {
        // The capacity 12 is only a starting size; the list grows past it when more tabs match.
        List<UsaThanTaxAreaGroupTabEnum> list = new ArrayList<>(12);
        // 遍历枚举项
        for (UsaThanTaxAreaGroupTabEnum groupTabEnum : UsaThanTaxAreaGroupTabEnum.values()) {
            // 判断是否包含
            if (tabs.contains(groupTabEnum.taxAreaGroupName)){
                // Reached at most once per constant per call, since each constant is visited once
                // by the loop.
                list.add(groupTabEnum);
            }
        }
        // A new list is built on each call, so a caller may change it without affecting other
        // calls.
        return list;
    }

    /**
     * Builds a map from each selected item's target value to one of that item's two values, chosen
     * by type. Only "accural" (spelled this way) and "reporting" are recognized, ignoring case.
     * Any other type, or null, still adds every key, but each with an empty-string value. Worked
     * example: tabs ["Texas (FT)"] with type "Reporting" selects TEXAS_FT. Each item listed under
     * prefix "TexasFT" then adds getTargetValue() mapped to getReporting().
     */
    public static Map<String, String> getTabCellkeysByTabList(List<String> tabs, String type) {
        // A HashMap, so the iteration order of the result is unspecified. The 12 is only its
        // starting capacity.
        Map<String, String> resultMap = new HashMap<>(12);
        // Reuses the name matching above, so the same exact-name rules decide which tabs add
        // items.
        List<UsaThanTaxAreaGroupTabEnum> tabEnumByTabList = UsaThanTaxAreaGroupTabEnum.getTabEnumByTabList(tabs);
        for (UsaThanTaxAreaGroupTabEnum tabEnum : tabEnumByTabList) {
            // The list belongs to the constant and is shared across calls; this loop only reads
            // it.
            List<UsaThanTabReportItemEnum> usaDynRowEnumList = tabEnum.getUsaDynRowEnumList();
            for (UsaThanTabReportItemEnum itemEnum : usaDynRowEnumList) {
                // Default for an unrecognized type. The key is still written below with this empty
                // value instead of being skipped.
                String ty = "";
                // The literal is on the left of equalsIgnoreCase, so a null type does not throw
                // here. It falls through both branches and leaves the empty value.
                if ("accural".equalsIgnoreCase(type)) {
                    // Only the accessor matching the type is read; the other value of the item is
                    // not used in this call.
                    ty = itemEnum.getAccrual();
                } else if ("reporting".equalsIgnoreCase(type)) {
                    ty = itemEnum.getReporting();
                }
                // A later put overwrites an earlier one. If two selected items share a target
                // value, the one processed last wins, which follows tab declaration order and then
                // item list order.
                resultMap.put(itemEnum.getTargetValue(), ty);
            }
        }
        // A new map is built on each call; an empty or unmatched tab selection gives an empty map.
        return resultMap;
    }
}
