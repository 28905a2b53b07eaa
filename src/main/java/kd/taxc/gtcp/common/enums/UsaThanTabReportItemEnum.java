/*
 * Maps each comparison-tab report item to three cell keys: the cell read from a USA_CIT draft, the
 * comparison cell filled from the accrual side, and the comparison cell filled from the
 * declaration side. A tab is defined only by the text its constant names start with, so
 * getItemsByPrefix rebuilds a tab's item list on each call by scanning every constant. Callers
 * then read the three keys through the getters. Every key is a "<row>#<column>" string, and an
 * empty string marks a side with no cell, so a caller holding an empty key has nothing to read or
 * write on that side.
 */
package kd.taxc.gtcp.common.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed report items of the accrual-vs-declaration comparison (USA CIT), one tab at a time. Each
 * constant is named "<tab prefix>_<item>" and holds the cell key read from a USA_CIT draft
 * (targetValue) with the comparison cell that takes it from the accrual draft (accrual) and from
 * the declaration draft (reporting). The comparison cells follow UsaTaxAreaGroupThanTaxesEnum, the
 * draft cells UsaTaxAreaGroupProvisionEnum; "" means the item has no cell on that side.
 */
public enum UsaThanTabReportItemEnum {

    /**
     * The row differs between sides: the accrual key uses Amount_to_be_accrued and the declaration
     * key uses Amount_dueto_be_refunded. A constant added with a name starting with an existing
     * prefix plus "_" joins that tab's list.
     */
    Federation_Amount_to_be_accrued("Amount_to_be_accrued#Amount", "Amount_to_be_accrued#RTA_Federation_Accrual", "Amount_dueto_be_refunded#RTA_Federation_Reporting"),
    /**
     * The Texas FT tab is split over two items, and each one has a cell on only one side, so
     * getItemsByPrefix("TexasFT") returns both and a caller must skip the empty key of each.
     */
    TexasFT_Amount_to_be_accrued("Amount_to_be_accrued#Amount_Texas_FT", "Amount_to_be_accrued#RTA_Texas_FT_Accrual", ""),
    /**
     * This item has no accrual cell, only a declaration cell, and its draft cell is the amount due
     * rather than the accrued amount.
     */
    TexasFT_Total_amount_due_and_payable("Total_amount_due_and_payable#Amount_Texas_FT", "", "Total_amount_due_and_payable#RTA_Texas_FT_Reporting"),
    StateIncome_State_income_tax("State_income_tax#Amount", "State_income_tax#RTA_State_income_tax_Accrual", "State_income_tax#RTA_State_income_tax_Reporting"),
    /**
     * Maine keeps its own declaration row, Amount_dueto_be_refunded_maine, while the states from
     * Alabama on share the Amount_dueto_be_refunded_common row.
     */
    Maine_Amount_to_be_accrued("Amount_to_be_accrued#amount_maine", "Amount_to_be_accrued#RTA_Maine_Accrual", "Amount_dueto_be_refunded_maine#RTA_Maine_Reporting"),
    /**
     * From here on each state follows one pattern: the draft key
     * "Amount_to_be_accrued#<State>_Amount", the accrual key "RTA_<State>_Accrual" and the
     * declaration key "Amount_dueto_be_refunded_common#RTA_<State>_Reporting".
     */
    Alabama_Amount_to_be_accrued("Amount_to_be_accrued#Alabama_Amount", "Amount_to_be_accrued#RTA_Alabama_Accrual", "Amount_dueto_be_refunded_common#RTA_Alabama_Reporting"),
    Alaska_Amount_to_be_accrued("Amount_to_be_accrued#Alaska_Amount", "Amount_to_be_accrued#RTA_Alaska_Accrual", "Amount_dueto_be_refunded_common#RTA_Alaska_Reporting"),
    Arizona_Amount_to_be_accrued("Amount_to_be_accrued#Arizona_Amount", "Amount_to_be_accrued#RTA_Arizona_Accrual", "Amount_dueto_be_refunded_common#RTA_Arizona_Reporting"),
    Arkansas_Amount_to_be_accrued("Amount_to_be_accrued#Arkansas_Amount", "Amount_to_be_accrued#RTA_Arkansas_Accrual", "Amount_dueto_be_refunded_common#RTA_Arkansas_Reporting"),
    California_Amount_to_be_accrued("Amount_to_be_accrued#California_Amount", "Amount_to_be_accrued#RTA_California_Accrual", "Amount_dueto_be_refunded_common#RTA_California_Reporting"),
    Colorado_Amount_to_be_accrued("Amount_to_be_accrued#Colorado_Amount", "Amount_to_be_accrued#RTA_Colorado_Accrual", "Amount_dueto_be_refunded_common#RTA_Colorado_Reporting"),
    Connecticut_Amount_to_be_accrued("Amount_to_be_accrued#Connecticut_Amount", "Amount_to_be_accrued#RTA_Connecticut_Accrual", "Amount_dueto_be_refunded_common#RTA_Connecticut_Reporting"),
    Delaware_Amount_to_be_accrued("Amount_to_be_accrued#Delaware_Amount", "Amount_to_be_accrued#RTA_Delaware_Accrual", "Amount_dueto_be_refunded_common#RTA_Delaware_Reporting"),
    Florida_Amount_to_be_accrued("Amount_to_be_accrued#Florida_Amount", "Amount_to_be_accrued#RTA_Florida_Accrual", "Amount_dueto_be_refunded_common#RTA_Florida_Reporting"),
    Georgia_Amount_to_be_accrued("Amount_to_be_accrued#Georgia_Amount", "Amount_to_be_accrued#RTA_Georgia_Accrual", "Amount_dueto_be_refunded_common#RTA_Georgia_Reporting"),
    Hawaii_Amount_to_be_accrued("Amount_to_be_accrued#Hawaii_Amount", "Amount_to_be_accrued#RTA_Hawaii_Accrual", "Amount_dueto_be_refunded_common#RTA_Hawaii_Reporting"),
    Idaho_Amount_to_be_accrued("Amount_to_be_accrued#Idaho_Amount", "Amount_to_be_accrued#RTA_Idaho_Accrual", "Amount_dueto_be_refunded_common#RTA_Idaho_Reporting"),
    Illinois_Amount_to_be_accrued("Amount_to_be_accrued#Illinois_Amount", "Amount_to_be_accrued#RTA_Illinois_Accrual", "Amount_dueto_be_refunded_common#RTA_Illinois_Reporting"),
    Indiana_Amount_to_be_accrued("Amount_to_be_accrued#Indiana_Amount", "Amount_to_be_accrued#RTA_Indiana_Accrual", "Amount_dueto_be_refunded_common#RTA_Indiana_Reporting"),
    Iowa_Amount_to_be_accrued("Amount_to_be_accrued#Iowa_Amount", "Amount_to_be_accrued#RTA_Iowa_Accrual", "Amount_dueto_be_refunded_common#RTA_Iowa_Reporting"),
    Kansas_Amount_to_be_accrued("Amount_to_be_accrued#Kansas_Amount", "Amount_to_be_accrued#RTA_Kansas_Accrual", "Amount_dueto_be_refunded_common#RTA_Kansas_Reporting"),
    Kentucky_Amount_to_be_accrued("Amount_to_be_accrued#Kentucky_Amount", "Amount_to_be_accrued#RTA_Kentucky_Accrual", "Amount_dueto_be_refunded_common#RTA_Kentucky_Reporting"),
    Louisiana_Amount_to_be_accrued("Amount_to_be_accrued#Louisiana_Amount", "Amount_to_be_accrued#RTA_Louisiana_Accrual", "Amount_dueto_be_refunded_common#RTA_Louisiana_Reporting"),
    Maryland_Amount_to_be_accrued("Amount_to_be_accrued#Maryland_Amount", "Amount_to_be_accrued#RTA_Maryland_Accrual", "Amount_dueto_be_refunded_common#RTA_Maryland_Reporting"),
    Massachusetts_Amount_to_be_accrued("Amount_to_be_accrued#Massachusetts_Amount", "Amount_to_be_accrued#RTA_Massachusetts_Accrual", "Amount_dueto_be_refunded_common#RTA_Massachusetts_Reporting"),
    Michigan_Amount_to_be_accrued("Amount_to_be_accrued#Michigan_Amount", "Amount_to_be_accrued#RTA_Michigan_Accrual", "Amount_dueto_be_refunded_common#RTA_Michigan_Reporting"),
    Minnesota_Amount_to_be_accrued("Amount_to_be_accrued#Minnesota_Amount", "Amount_to_be_accrued#RTA_Minnesota_Accrual", "Amount_dueto_be_refunded_common#RTA_Minnesota_Reporting"),
    Mississippi_Amount_to_be_accrued("Amount_to_be_accrued#Mississippi_Amount", "Amount_to_be_accrued#RTA_Mississippi_Accrual", "Amount_dueto_be_refunded_common#RTA_Mississippi_Reporting"),
    Missouri_Amount_to_be_accrued("Amount_to_be_accrued#Missouri_Amount", "Amount_to_be_accrued#RTA_Missouri_Accrual", "Amount_dueto_be_refunded_common#RTA_Missouri_Reporting"),
    Montana_Amount_to_be_accrued("Amount_to_be_accrued#Montana_Amount", "Amount_to_be_accrued#RTA_Montana_Accrual", "Amount_dueto_be_refunded_common#RTA_Montana_Reporting"),
    Nebraska_Amount_to_be_accrued("Amount_to_be_accrued#Nebraska_Amount", "Amount_to_be_accrued#RTA_Nebraska_Accrual", "Amount_dueto_be_refunded_common#RTA_Nebraska_Reporting"),
    /**
     * For multi-word states the constant prefix is joined (NewHampshire) while the cell keys use
     * underscores (New_Hampshire). A caller must therefore pass "NewHampshire": "New_Hampshire"
     * plus "_" matches no name and gives an empty list.
     */
    NewHampshire_Amount_to_be_accrued("Amount_to_be_accrued#New_Hampshire_Amount", "Amount_to_be_accrued#RTA_New_Hampshire_Accrual", "Amount_dueto_be_refunded_common#RTA_New_Hampshire_Reporting"),
    NewJersey_Amount_to_be_accrued("Amount_to_be_accrued#New_Jersey_Amount", "Amount_to_be_accrued#RTA_New_Jersey_Accrual", "Amount_dueto_be_refunded_common#RTA_New_Jersey_Reporting"),
    NewMexico_Amount_to_be_accrued("Amount_to_be_accrued#New_Mexico_Amount", "Amount_to_be_accrued#RTA_New_Mexico_Accrual", "Amount_dueto_be_refunded_common#RTA_New_Mexico_Reporting"),
    NewYork_Amount_to_be_accrued("Amount_to_be_accrued#New_York_Amount", "Amount_to_be_accrued#RTA_New_York_Accrual", "Amount_dueto_be_refunded_common#RTA_New_York_Reporting"),
    NorthCarolina_Amount_to_be_accrued("Amount_to_be_accrued#North_Carolina_Amount", "Amount_to_be_accrued#RTA_North_Carolina_Accrual", "Amount_dueto_be_refunded_common#RTA_North_Carolina_Reporting"),
    NorthDakota_Amount_to_be_accrued("Amount_to_be_accrued#North_Dakota_Amount", "Amount_to_be_accrued#RTA_North_Dakota_Accrual", "Amount_dueto_be_refunded_common#RTA_North_Dakota_Reporting"),
    Oklahoma_Amount_to_be_accrued("Amount_to_be_accrued#Oklahoma_Amount", "Amount_to_be_accrued#RTA_Oklahoma_Accrual", "Amount_dueto_be_refunded_common#RTA_Oklahoma_Reporting"),
    Oregon_Amount_to_be_accrued("Amount_to_be_accrued#Oregon_Amount", "Amount_to_be_accrued#RTA_Oregon_Accrual", "Amount_dueto_be_refunded_common#RTA_Oregon_Reporting"),
    Pennsylvania_Amount_to_be_accrued("Amount_to_be_accrued#Pennsylvania_Amount", "Amount_to_be_accrued#RTA_Pennsylvania_Accrual", "Amount_dueto_be_refunded_common#RTA_Pennsylvania_Reporting"),
    RhodeIsland_Amount_to_be_accrued("Amount_to_be_accrued#Rhode_Island_Amount", "Amount_to_be_accrued#RTA_Rhode_Island_Accrual", "Amount_dueto_be_refunded_common#RTA_Rhode_Island_Reporting"),
    SouthCarolina_Amount_to_be_accrued("Amount_to_be_accrued#South_Carolina_Amount", "Amount_to_be_accrued#RTA_South_Carolina_Accrual", "Amount_dueto_be_refunded_common#RTA_South_Carolina_Reporting"),
    Tennessee_Amount_to_be_accrued("Amount_to_be_accrued#Tennessee_Amount", "Amount_to_be_accrued#RTA_Tennessee_Accrual", "Amount_dueto_be_refunded_common#RTA_Tennessee_Reporting"),
    Utah_Amount_to_be_accrued("Amount_to_be_accrued#Utah_Amount", "Amount_to_be_accrued#RTA_Utah_Accrual", "Amount_dueto_be_refunded_common#RTA_Utah_Reporting"),
    Vermont_Amount_to_be_accrued("Amount_to_be_accrued#Vermont_Amount", "Amount_to_be_accrued#RTA_Vermont_Accrual", "Amount_dueto_be_refunded_common#RTA_Vermont_Reporting"),
    Virginia_Amount_to_be_accrued("Amount_to_be_accrued#Virginia_Amount", "Amount_to_be_accrued#RTA_Virginia_Accrual", "Amount_dueto_be_refunded_common#RTA_Virginia_Reporting"),
    WashingtonDC_Amount_to_be_accrued("Amount_to_be_accrued#Washington_DC_Amount", "Amount_to_be_accrued#RTA_Washington_DC_Accrual", "Amount_dueto_be_refunded_common#RTA_Washington_DC_Reporting"),
    WestVirginia_Amount_to_be_accrued("Amount_to_be_accrued#West_Virginia_Amount", "Amount_to_be_accrued#RTA_West_Virginia_Accrual", "Amount_dueto_be_refunded_common#RTA_West_Virginia_Reporting"),
    Wisconsin_Amount_to_be_accrued("Amount_to_be_accrued#Wisconsin_Amount", "Amount_to_be_accrued#RTA_Wisconsin_Accrual", "Amount_dueto_be_refunded_common#RTA_Wisconsin_Reporting");

    /**
     * Key of the cell read from the USA_CIT draft. Like the two fields below, it is set only by
     * the constructor.
     */
    private String targetValue;
    /**
     * Comparison cell that takes the value from the accrual draft; "" when the accrual side has no
     * cell.
     */
    private String accrual;
    /**
     * Comparison cell that takes the value from the declaration draft; "" when the declaration
     * side has no cell.
     */
    private String reporting;

    /**
     * The argument order is draft key, accrual cell, declaration cell. Swapping the last two in a
     * constant would compile but send the value to the wrong comparison column.
     */
    UsaThanTabReportItemEnum(String targetValue, String accrual, String reporting) {
        this.targetValue = targetValue;
        this.accrual = accrual;
        this.reporting = reporting;
    }

    /**
     * May not be empty for the shown constants, but the accrual and reporting getters can return
     * "".
     */
    public String getTargetValue() {
        return targetValue;
    }

    /**
     * Returns "" for TexasFT_Total_amount_due_and_payable.
     */
    public String getAccrual() {
        return accrual;
    }

    /**
     * Returns "" for TexasFT_Amount_to_be_accrued.
     */
    public String getReporting() {
        return reporting;
    }

    /**
     * Returns the items of one tab, in declaration order: the constants whose name is the prefix
     * followed by "_". Each call builds a new list.
     */
    public static List<UsaThanTabReportItemEnum> getItemsByPrefix(String prefix) {
        // The 4 is only a starting capacity; the list grows if a tab has more items.
        List<UsaThanTabReportItemEnum> list = new ArrayList<>(4);
        // values() lists constants in declaration order, so "TexasFT" yields
        // [TexasFT_Amount_to_be_accrued, TexasFT_Total_amount_due_and_payable] in that order.
        for (UsaThanTabReportItemEnum itemEnum : UsaThanTabReportItemEnum.values()) {
            // The appended "_" keeps a short prefix from matching longer tab names: "New" gives no
            // items, because "NewYork_..." does not start with "New_". A null prefix concatenates
            // to "null_" and an empty prefix to "_", and neither matches a constant.
            if (itemEnum.name().startsWith(prefix + "_")) {
                list.add(itemEnum);
            }
        }
        // An unknown prefix gives an empty list, not null.
        return list;
    }
}
