/*
 * Describes the federal group and each state tax area group as enum constants, each carrying a
 * group id, a fixed list of dynamic row entries, a display name and the serial number, item and
 * amount column names for that group. The static lookups find a constant from its group id or from
 * one of its dynamic row keys. They scan values() in declaration order and return null when
 * nothing matches. A static block, which Java runs only after every constant has been built, fills
 * an insertion-ordered map from each state group's id to a one-character formula variable, and the
 * federal group gets no entry. That map is the only static state, and each constant's values are
 * set once in the constructor and never changed by the code here.
 */
package kd.taxc.gtcp.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.common.util.string.StringUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Declaration order matters because every lookup below walks values() from the first constant to
 * the last and stops at the first match. Federation is therefore always tested first, then MAINE,
 * then the remaining states alphabetically, 46 constants in all. A new group needs a constant with
 * the six constructor arguments and, if it takes part in formulas, its own put in the static
 * block; neither step is derived automatically from the other.
 */
public enum UsaTaxAreaGroupColumnEnum {
    /**
     * The federal group carries nine row entries, more than any state. Its item and amount columns
     * ("Item_Federation", "Amount") follow a different pattern from the "<Area>_Item" and
     * "<Area>_Amount" names most states use, so callers must read column names through the getters
     * instead of building them from the display name.
     */
    Federation(
            "1681073516923009024",
            Arrays.asList(
                    UsaDynRowEnum.Federation_Income_dyn,
                    UsaDynRowEnum.Federation_Texas_dyn,
                    UsaDynRowEnum.Federation_Other_state_taxes_dyn,
                    UsaDynRowEnum.Federation_Deductions_dyn,
                    UsaDynRowEnum.Federation_GAAPAudit_adjustment_dyn,
                    UsaDynRowEnum.Federation_Tax_adjustment_dyn,
                    UsaDynRowEnum.Federation_Non_refundable_credit_fe_dyn,
                    UsaDynRowEnum.Federation_Other_levy_fe_dyn,
                    UsaDynRowEnum.Federation_Tax_paid_and_refundable_credit_fe_dyn
            ), "Federation", "Federation_serialno", "Item_Federation", "Amount"
    ),
    /**
     * MAINE is declared second, out of alphabetical order, and has three row entries instead of
     * the six the other states have. Its amount column is lower case with the area last
     * ("amount_maine"), unlike the item column beside it. In the formula map Maine still sits in
     * alphabetical position, between Louisiana and Maryland.
     */
    MAINE(
            "1681059540864547840",
            Arrays.asList(
                    UsaDynRowEnum.Maine_Income_modifications_dyn,
                    UsaDynRowEnum.Maine_Non_refundable_credit_maine_dyn,
                    UsaDynRowEnum.Maine_Tax_paid_and_refundable_credit_maine_dyn
            ), "Maine", "Maine_serialno", "Maine_Item", "amount_maine"
    ),
    /**
     * From here on every state constant has the same shape. It has six row entries listed in the
     * same order of suffixes, from the two federal income tax deduction rows through unutilised
     * losses. Its columns are named "<Area>_serialno", "<Area>_Item" and "<Area>_Amount", where
     * <Area> matches the prefix of its row entries.
     */
    ALABAMA(
            "1680541435730135040",
            Arrays.asList(
                    UsaDynRowEnum.Alabama_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Alabama_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Alabama_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Alabama_Other_levy_dyn,
                    UsaDynRowEnum.Alabama_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Alabama_Unutilised_losses_dyn
            ), "Alabama", "Alabama_serialno", "Alabama_Item", "Alabama_Amount"
    ),
    ALASKA(
            "1681041641865164800",
            Arrays.asList(
                    UsaDynRowEnum.Alaska_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Alaska_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Alaska_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Alaska_Other_levy_dyn,
                    UsaDynRowEnum.Alaska_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Alaska_Unutilised_losses_dyn
            ), "Alaska", "Alaska_serialno", "Alaska_Item", "Alaska_Amount"
    ),
    ARIZONA(
            "1681041852167568384",
            Arrays.asList(
                    UsaDynRowEnum.Arizona_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Arizona_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Arizona_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Arizona_Other_levy_dyn,
                    UsaDynRowEnum.Arizona_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Arizona_Unutilised_losses_dyn
            ), "Arizona", "Arizona_serialno", "Arizona_Item", "Arizona_Amount"
    ),
    ARKANSAS(
            "1681046142445631488",
            Arrays.asList(
                    UsaDynRowEnum.Arkansas_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Arkansas_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Arkansas_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Arkansas_Other_levy_dyn,
                    UsaDynRowEnum.Arkansas_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Arkansas_Unutilised_losses_dyn
            ), "Arkansas", "Arkansas_serialno", "Arkansas_Item", "Arkansas_Amount"
    ),
    CALIFORNIA(
            "1681046324453260288",
            Arrays.asList(
                    UsaDynRowEnum.California_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.California_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.California_Non_refundable_credit_dyn,
                    UsaDynRowEnum.California_Other_levy_dyn,
                    UsaDynRowEnum.California_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.California_Unutilised_losses_dyn
            ), "California", "California_serialno", "California_Item", "California_Amount"
    ),
    COLORADO(
            "1681052270869035008",
            Arrays.asList(
                    UsaDynRowEnum.Colorado_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Colorado_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Colorado_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Colorado_Other_levy_dyn,
                    UsaDynRowEnum.Colorado_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Colorado_Unutilised_losses_dyn
            ), "Colorado", "Colorado_serialno", "Colorado_Item", "Colorado_Amount"
    ),
    CONNECTICUT(
            "1681052456433433600",
            Arrays.asList(
                    UsaDynRowEnum.Connecticut_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Connecticut_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Connecticut_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Connecticut_Other_levy_dyn,
                    UsaDynRowEnum.Connecticut_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Connecticut_Unutilised_losses_dyn
            ), "Connecticut", "Connecticut_serialno", "Connecticut_Item", "Connecticut_Amount"
    ),
    DELAWARE(
            "1681053569752709120",
            Arrays.asList(
                    UsaDynRowEnum.Delaware_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Delaware_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Delaware_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Delaware_Other_levy_dyn,
                    UsaDynRowEnum.Delaware_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Delaware_Unutilised_losses_dyn
            ), "Delaware", "Delaware_serialno", "Delaware_Item", "Delaware_Amount"
    ),
    FLORIDA(
            "1681053733313788928",
            Arrays.asList(
                    UsaDynRowEnum.Florida_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Florida_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Florida_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Florida_Other_levy_dyn,
                    UsaDynRowEnum.Florida_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Florida_Unutilised_losses_dyn
            ), "Florida", "Florida_serialno", "Florida_Item", "Florida_Amount"
    ),
    GEORGIA(
            "1681053914012792832",
            Arrays.asList(
                    UsaDynRowEnum.Georgia_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Georgia_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Georgia_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Georgia_Other_levy_dyn,
                    UsaDynRowEnum.Georgia_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Georgia_Unutilised_losses_dyn
            ), "Georgia", "Georgia_serialno", "Georgia_Item", "Georgia_Amount"
    ),
    HAWAII(
            "1681055709661445120",
            Arrays.asList(
                    UsaDynRowEnum.Hawaii_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Hawaii_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Hawaii_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Hawaii_Other_levy_dyn,
                    UsaDynRowEnum.Hawaii_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Hawaii_Unutilised_losses_dyn
            ), "Hawaii", "Hawaii_serialno", "Hawaii_Item", "Hawaii_Amount"
    ),
    IDAHO(
            "1681056988756391936",
            Arrays.asList(
                    UsaDynRowEnum.Idaho_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Idaho_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Idaho_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Idaho_Other_levy_dyn,
                    UsaDynRowEnum.Idaho_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Idaho_Unutilised_losses_dyn
            ), "Idaho", "Idaho_serialno", "Idaho_Item", "Idaho_Amount"
    ),
    ILLINOIS(
            "1681057205073427456",
            Arrays.asList(
                    UsaDynRowEnum.Illinois_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Illinois_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Illinois_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Illinois_Other_levy_dyn,
                    UsaDynRowEnum.Illinois_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Illinois_Unutilised_losses_dyn
            ), "Illinois", "Illinois_serialno", "Illinois_Item", "Illinois_Amount"
    ),
    INDIANA(
            "1681057405686986752",
            Arrays.asList(
                    UsaDynRowEnum.Indiana_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Indiana_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Indiana_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Indiana_Other_levy_dyn,
                    UsaDynRowEnum.Indiana_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Indiana_Unutilised_losses_dyn
            ), "Indiana", "Indiana_serialno", "Indiana_Item", "Indiana_Amount"
    ),
    IOWA(
            "1681057593038158848",
            Arrays.asList(
                    UsaDynRowEnum.Iowa_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Iowa_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Iowa_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Iowa_Other_levy_dyn,
                    UsaDynRowEnum.Iowa_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Iowa_Unutilised_losses_dyn
            ), "Iowa", "Iowa_serialno", "Iowa_Item", "Iowa_Amount"
    ),
    KANSAS(
            "1681057811074856960",
            Arrays.asList(
                    UsaDynRowEnum.Kansas_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Kansas_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Kansas_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Kansas_Other_levy_dyn,
                    UsaDynRowEnum.Kansas_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Kansas_Unutilised_losses_dyn
            ), "Kansas", "Kansas_serialno", "Kansas_Item", "Kansas_Amount"
    ),
    KENTUCKY(
            "1681059194423426048",
            Arrays.asList(
                    UsaDynRowEnum.Kentucky_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Kentucky_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Kentucky_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Kentucky_Other_levy_dyn,
                    UsaDynRowEnum.Kentucky_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Kentucky_Unutilised_losses_dyn
            ), "Kentucky", "Kentucky_serialno", "Kentucky_Item", "Kentucky_Amount"
    ),
    LOUISIANA(
            "1681059373125941248",
            Arrays.asList(
                    UsaDynRowEnum.Louisiana_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Louisiana_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Louisiana_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Louisiana_Other_levy_dyn,
                    UsaDynRowEnum.Louisiana_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Louisiana_Unutilised_losses_dyn
            ), "Louisiana", "Louisiana_serialno", "Louisiana_Item", "Louisiana_Amount"
    ),
    MARYLAND(
            "1681059728937138176",
            Arrays.asList(
                    UsaDynRowEnum.Maryland_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Maryland_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Maryland_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Maryland_Other_levy_dyn,
                    UsaDynRowEnum.Maryland_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Maryland_Unutilised_losses_dyn
            ), "Maryland", "Maryland_serialno", "Maryland_Item", "Maryland_Amount"
    ),
    MASSACHUSETTS(
            "1681059902807817216",
            Arrays.asList(
                    UsaDynRowEnum.Massachusetts_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Massachusetts_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Massachusetts_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Massachusetts_Other_levy_dyn,
                    UsaDynRowEnum.Massachusetts_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Massachusetts_Unutilised_losses_dyn
            ), "Massachusetts", "Massachusetts_serialno", "Massachusetts_Item", "Massachusetts_Amount"
    ),
    MICHIGAN(
            "1681062450545506304",
            Arrays.asList(
                    UsaDynRowEnum.Michigan_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Michigan_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Michigan_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Michigan_Other_levy_dyn,
                    UsaDynRowEnum.Michigan_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Michigan_Unutilised_losses_dyn
            ), "Michigan", "Michigan_serialno", "Michigan_Item", "Michigan_Amount"
    ),
    MINNESOTA(
            "1681062769312611328",
            Arrays.asList(
                    UsaDynRowEnum.Minnesota_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Minnesota_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Minnesota_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Minnesota_Other_levy_dyn,
                    UsaDynRowEnum.Minnesota_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Minnesota_Unutilised_losses_dyn
            ), "Minnesota", "Minnesota_serialno", "Minnesota_Item", "Minnesota_Amount"
    ),
    MISSISSIPPI(
            "1681063150415460352",
            Arrays.asList(
                    UsaDynRowEnum.Mississippi_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Mississippi_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Mississippi_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Mississippi_Other_levy_dyn,
                    UsaDynRowEnum.Mississippi_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Mississippi_Unutilised_losses_dyn
            ), "Mississippi", "Mississippi_serialno", "Mississippi_Item", "Mississippi_Amount"
    ),
    MISSOURI(
            "1681063336994880512",
            Arrays.asList(
                    UsaDynRowEnum.Missouri_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Missouri_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Missouri_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Missouri_Other_levy_dyn,
                    UsaDynRowEnum.Missouri_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Missouri_Unutilised_losses_dyn
            ), "Missouri", "Missouri_serialno", "Missouri_Item", "Missouri_Amount"
    ),
    MONTANA(
            "1681063525075859456",
            Arrays.asList(
                    UsaDynRowEnum.Montana_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Montana_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Montana_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Montana_Other_levy_dyn,
                    UsaDynRowEnum.Montana_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Montana_Unutilised_losses_dyn
            ), "Montana", "Montana_serialno", "Montana_Item", "Montana_Amount"
    ),
    NEBRASKA(
            "1681063734824614912",
            Arrays.asList(
                    UsaDynRowEnum.Nebraska_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Nebraska_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Nebraska_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Nebraska_Other_levy_dyn,
                    UsaDynRowEnum.Nebraska_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Nebraska_Unutilised_losses_dyn
            ), "Nebraska", "Nebraska_serialno", "Nebraska_Item", "Nebraska_Amount"
    ),
    /**
     * The display name contains a space ("New Hampshire") while the column names and row entries
     * use an underscore ("New_Hampshire_..."), so the display name cannot become a column prefix
     * by simple concatenation. The same holds for every two-word state below.
     */
    NEWHAMPSHIRE(
            "1681064664282381312",
            Arrays.asList(
                    UsaDynRowEnum.New_Hampshire_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.New_Hampshire_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.New_Hampshire_Non_refundable_credit_dyn,
                    UsaDynRowEnum.New_Hampshire_Other_levy_dyn,
                    UsaDynRowEnum.New_Hampshire_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.New_Hampshire_Unutilised_losses_dyn
            ), "New Hampshire", "New_Hampshire_serialno", "New_Hampshire_Item", "New_Hampshire_Amount"
    ),
    NEWJERSEY(
            "1681064830259378176",
            Arrays.asList(
                    UsaDynRowEnum.New_Jersey_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.New_Jersey_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.New_Jersey_Non_refundable_credit_dyn,
                    UsaDynRowEnum.New_Jersey_Other_levy_dyn,
                    UsaDynRowEnum.New_Jersey_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.New_Jersey_Unutilised_losses_dyn
            ), "New Jersey", "New_Jersey_serialno", "New_Jersey_Item", "New_Jersey_Amount"
    ),
    NEWMEXICO(
            "1681064980935556096",
            Arrays.asList(
                    UsaDynRowEnum.New_Mexico_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.New_Mexico_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.New_Mexico_Non_refundable_credit_dyn,
                    UsaDynRowEnum.New_Mexico_Other_levy_dyn,
                    UsaDynRowEnum.New_Mexico_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.New_Mexico_Unutilised_losses_dyn
            ), "New Mexico", "New_Mexico_serialno", "New_Mexico_Item", "New_Mexico_Amount"
    ),
    NEWYORK(
            "1681065141921331200",
            Arrays.asList(
                    UsaDynRowEnum.New_York_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.New_York_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.New_York_Non_refundable_credit_dyn,
                    UsaDynRowEnum.New_York_Other_levy_dyn,
                    UsaDynRowEnum.New_York_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.New_York_Unutilised_losses_dyn
            ), "New York", "New_York_serialno", "New_York_Item", "New_York_Amount"
    ),
    NORTHCAROLINA(
            "1681065298628918272",
            Arrays.asList(
                    UsaDynRowEnum.North_Carolina_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.North_Carolina_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.North_Carolina_Non_refundable_credit_dyn,
                    UsaDynRowEnum.North_Carolina_Other_levy_dyn,
                    UsaDynRowEnum.North_Carolina_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.North_Carolina_Unutilised_losses_dyn
            ), "North Carolina", "North_Carolina_serialno", "North_Carolina_Item", "North_Carolina_Amount"
    ),
    NORTHDAKOTA(
            "1681065555102218240",
            Arrays.asList(
                    UsaDynRowEnum.North_Dakota_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.North_Dakota_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.North_Dakota_Non_refundable_credit_dyn,
                    UsaDynRowEnum.North_Dakota_Other_levy_dyn,
                    UsaDynRowEnum.North_Dakota_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.North_Dakota_Unutilised_losses_dyn
            ), "North Dakota", "North_Dakota_serialno", "North_Dakota_Item", "North_Dakota_Amount"
    ),
    OKLAHOMA(
            "1681068103276115968",
            Arrays.asList(
                    UsaDynRowEnum.Oklahoma_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Oklahoma_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Oklahoma_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Oklahoma_Other_levy_dyn,
                    UsaDynRowEnum.Oklahoma_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Oklahoma_Unutilised_losses_dyn
            ), "Oklahoma", "Oklahoma_serialno", "Oklahoma_Item", "Oklahoma_Amount"
    ),
    OREGON(
            "1681068354976300032",
            Arrays.asList(
                    UsaDynRowEnum.Oregon_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Oregon_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Oregon_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Oregon_Other_levy_dyn,
                    UsaDynRowEnum.Oregon_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Oregon_Unutilised_losses_dyn
            ), "Oregon", "Oregon_serialno", "Oregon_Item", "Oregon_Amount"
    ),
    PENNSYLVANIA(
            "1681068543594149888",
            Arrays.asList(
                    UsaDynRowEnum.Pennsylvania_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Pennsylvania_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Pennsylvania_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Pennsylvania_Other_levy_dyn,
                    UsaDynRowEnum.Pennsylvania_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Pennsylvania_Unutilised_losses_dyn
            ), "Pennsylvania", "Pennsylvania_serialno", "Pennsylvania_Item", "Pennsylvania_Amount"
    ),
    RHODEISLAND(
            "1681069687573789696",
            Arrays.asList(
                    UsaDynRowEnum.Rhode_Island_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Rhode_Island_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Rhode_Island_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Rhode_Island_Other_levy_dyn,
                    UsaDynRowEnum.Rhode_Island_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Rhode_Island_Unutilised_losses_dyn
            ), "Rhode Island", "Rhode_Island_serialno", "Rhode_Island_Item", "Rhode_Island_Amount"
    ),
    SOUTHCAROLINA(
            "1681069872945248256",
            Arrays.asList(
                    UsaDynRowEnum.South_Carolina_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.South_Carolina_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.South_Carolina_Non_refundable_credit_dyn,
                    UsaDynRowEnum.South_Carolina_Other_levy_dyn,
                    UsaDynRowEnum.South_Carolina_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.South_Carolina_Unutilised_losses_dyn
            ), "South Carolina", "South_Carolina_serialno", "South_Carolina_Item", "South_Carolina_Amount"
    ),
    TENNESSEE(
            "1681071076316231680",
            Arrays.asList(
                    UsaDynRowEnum.Tennessee_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Tennessee_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Tennessee_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Tennessee_Other_levy_dyn,
                    UsaDynRowEnum.Tennessee_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Tennessee_Unutilised_losses_dyn
            ), "Tennessee", "Tennessee_serialno", "Tennessee_Item", "Tennessee_Amount"
    ),
    UTAH(
            "1681071396693948416",
            Arrays.asList(
                    UsaDynRowEnum.Utah_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Utah_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Utah_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Utah_Other_levy_dyn,
                    UsaDynRowEnum.Utah_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Utah_Unutilised_losses_dyn
            ), "Utah", "Utah_serialno", "Utah_Item", "Utah_Amount"
    ),
    VERMONT(
            "1681071575153196032",
            Arrays.asList(
                    UsaDynRowEnum.Vermont_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Vermont_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Vermont_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Vermont_Other_levy_dyn,
                    UsaDynRowEnum.Vermont_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Vermont_Unutilised_losses_dyn
            ), "Vermont", "Vermont_serialno", "Vermont_Item", "Vermont_Amount"
    ),
    VIRGINIA(
            "1681071736524847104",
            Arrays.asList(
                    UsaDynRowEnum.Virginia_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Virginia_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Virginia_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Virginia_Other_levy_dyn,
                    UsaDynRowEnum.Virginia_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Virginia_Unutilised_losses_dyn
            ), "Virginia", "Virginia_serialno", "Virginia_Item", "Virginia_Amount"
    ),
    /**
     * The display name "Washington D.C." has both a space and periods, whereas its column prefix
     * is "Washington_DC", so display name and prefix differ by more than the space-to-underscore
     * swap of the other two-word states.
     */
    WASHINGTONDC(
            "1681073352464350208",
            Arrays.asList(
                    UsaDynRowEnum.Washington_DC_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Washington_DC_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Washington_DC_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Washington_DC_Other_levy_dyn,
                    UsaDynRowEnum.Washington_DC_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Washington_DC_Unutilised_losses_dyn
            ), "Washington D.C.", "Washington_DC_serialno", "Washington_DC_Item", "Washington_DC_Amount"
    ),
    WESTVIRGINIA(
            "1681072873650993152",
            Arrays.asList(
                    UsaDynRowEnum.West_Virginia_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.West_Virginia_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.West_Virginia_Non_refundable_credit_dyn,
                    UsaDynRowEnum.West_Virginia_Other_levy_dyn,
                    UsaDynRowEnum.West_Virginia_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.West_Virginia_Unutilised_losses_dyn
            ), "West Virginia", "West_Virginia_serialno", "West_Virginia_Item", "West_Virginia_Amount"
    ),
    /**
     * This is the last constant, and the semicolon after it ends the constant list, which Java
     * requires before the fields and methods that follow.
     */
    WISCONSIN(
            "1681073038680079360",
            Arrays.asList(
                    UsaDynRowEnum.Wisconsin_Federal_income_tax_deduction_common_dyn,
                    UsaDynRowEnum.Wisconsin_Federal_income_tax_deduction_dyn,
                    UsaDynRowEnum.Wisconsin_Non_refundable_credit_dyn,
                    UsaDynRowEnum.Wisconsin_Other_levy_dyn,
                    UsaDynRowEnum.Wisconsin_Tax_paid_and_refundable_credit_dyn,
                    UsaDynRowEnum.Wisconsin_Unutilised_losses_dyn
            ), "Wisconsin", "Wisconsin_serialno", "Wisconsin_Item", "Wisconsin_Amount"
    );
    /**
     * Key of the formula map, matched exactly with String.equals by getEnumByTaxAreaGroupId, so an
     * id with different surrounding whitespace finds nothing.
     */
    private String taxAreaGroupId;
    /**
     * Display name returned, in declaration order, by getAlltaxAreaGroupNameList. It may contain
     * spaces and periods, and nothing in this enum derives column names from it.
     */
    private String taxAreaGroupName;
    /**
     * Built with Arrays.asList, so the list is fixed-size: set works but add or remove throws
     * UnsupportedOperationException. The getter hands out this same list, not a copy.
     */
    private List<UsaDynRowEnum> usaDynRowEnumList;
    /**
     * Name of the serial number column for this group. Like the item and amount columns, it is
     * stored exactly as written in the constant and never computed.
     */
    private String serialNoColumn;
    /**
     * Item column name, whose word order varies by constant, for example "Item_Federation" versus
     * "Alabama_Item".
     */
    private String itemColumn;
    /**
     * Amount column name. Its casing is not uniform across constants ("Amount", "amount_maine",
     * "Alabama_Amount"), and it is returned exactly as written.
     */
    private String amountColumn;
    // Maps each state's tax area group id to its single-letter formula variable
    private static final Map<String, String> map = new LinkedHashMap<>(64);

    /**
     * The parameter order (id, row list, name, serial, item, amount) differs from the field
     * declaration order, with the row list second. The four trailing arguments are all String, so
     * passing them in the wrong order still compiles and silently stores a value in the wrong
     * field. Every constant above follows this constructor order.
     */
    private UsaTaxAreaGroupColumnEnum(String taxAreaGroupId, List<UsaDynRowEnum> usaDynRowEnumList, String taxAreaGroupName, String serialNoColumn, String itemColumn, String amountColumn) {
        this.taxAreaGroupId = taxAreaGroupId;
        this.usaDynRowEnumList = usaDynRowEnumList;
        this.taxAreaGroupName = taxAreaGroupName;
        this.serialNoColumn = serialNoColumn;
        this.itemColumn = itemColumn;
        this.amountColumn = amountColumn;
    }

    /**
     * Returns the id literal given at construction. It is non-null for every declared constant,
     * which is why getEnumByTaxAreaGroupId can call equals on it without a null check.
     */
    public String getTaxAreaGroupId() {
        return this.taxAreaGroupId;
    }

    /**
     * Returns the display name, for example "New Hampshire" for NEWHAMPSHIRE, not the underscored
     * column prefix.
     */
    public String getTaxAreaGroupName() {
        return this.taxAreaGroupName;
    }

    /**
     * Returns the fixed-size list itself, so an element replaced through set here changes what
     * getEnumByDynRow and getEnumByusaDynRowEnum see for every later caller.
     */
    public List<UsaDynRowEnum> getUsaDynRowEnumList() {
        return this.usaDynRowEnumList;
    }

    /**
     * Returns the serial number column name as stored, for example "Federation_serialno" for
     * Federation.
     */
    public String getSerialNoColumn() {
        return this.serialNoColumn;
    }

    public String getItemColumn() {
        return this.itemColumn;
    }

    public String getAmountColumn() {
        return this.amountColumn;
    }

    /**
     * Scans all 46 constants with exact, case-sensitive equality. Because equals is called on the
     * stored id rather than on the argument, a null argument fails every comparison and yields
     * null instead of throwing. For example, passing MAINE's id returns MAINE after two
     * comparisons, since Federation is checked first.
     */
    public static UsaTaxAreaGroupColumnEnum getEnumByTaxAreaGroupId(String taxAreaGroupId) {
        for (UsaTaxAreaGroupColumnEnum usaTaxAreaGroupColumnEnum : UsaTaxAreaGroupColumnEnum.values()) {
            if (usaTaxAreaGroupColumnEnum.getTaxAreaGroupId().equals(taxAreaGroupId)) {
                return usaTaxAreaGroupColumnEnum;
            }
        }
        // Reached when no constant's id equals the argument, including for null or an id with
        // extra whitespace, so callers have to handle a null result.
        return null;
    }

    /**
     * Finds the group that owns a dynamic row key, comparing case-insensitively through
     * StringUtil.equalsIgnoreCase. The outer loop visits constants and the inner loop visits each
     * constant's rows, so a miss costs 9 + 3 + 44 × 6 = 276 comparisons.
     */
    public static UsaTaxAreaGroupColumnEnum getEnumByDynRow(String dynRow) {
        for (UsaTaxAreaGroupColumnEnum usaTaxAreaGroupColumnEnum : UsaTaxAreaGroupColumnEnum.values()) {
            for (UsaDynRowEnum usaDynRowEnum : usaTaxAreaGroupColumnEnum.getUsaDynRowEnumList()) {
                // The first match in declaration order wins. If the same key appeared in two
                // groups' lists, the earlier group would be returned and the later one never
                // reached.
                if (StringUtil.equalsIgnoreCase(usaDynRowEnum.getDynRow(), dynRow)) {
                    return usaTaxAreaGroupColumnEnum;
                }
            }
        }
        // Returned only after every row of every constant has been compared without a match.
        return null;
    }

    /**
     * Answers the same question as getEnumByDynRow but with exact, case-sensitive matching,
     * because List.contains compares with equals. A key differing only in letter case from a row's
     * getDynRow value is found by getEnumByDynRow but returns null here. The parameter is a row
     * key string, matched against getDynRow values.
     */
    public static UsaTaxAreaGroupColumnEnum getEnumByusaDynRowEnum(String usaDynRowEnum) {
        UsaTaxAreaGroupColumnEnum[] usaTaxAreaGroupColumnEnums = UsaTaxAreaGroupColumnEnum.values();
        for (UsaTaxAreaGroupColumnEnum usaTaxAreaGroupColumnEnum : usaTaxAreaGroupColumnEnums) {
            if (ObjectUtils.isNotEmpty(usaTaxAreaGroupColumnEnum.getUsaDynRowEnumList())) {
                // A new list of this constant's row keys is built on every call, so one lookup can
                // allocate up to 46 lists, where getEnumByDynRow allocates none.
                List<String> collect = usaTaxAreaGroupColumnEnum.getUsaDynRowEnumList().stream().map(o -> o.getDynRow()).collect(Collectors.toList());
                // Only an exact match counts, and the first constant in declaration order whose
                // keys contain the argument is returned.
                if (ObjectUtils.isNotEmpty(collect) && collect.contains(usaDynRowEnum)) {
                    return usaTaxAreaGroupColumnEnum;
                }
            }
        }
        // Returned when no constant's row keys contain the argument.
        return null;
    }

    /**
     * Builds a new list of all display names in declaration order, so the first two entries are
     * "Federation" and "Maine" and the states follow alphabetically. There are 46 names against an
     * initial capacity of 32, so the ArrayList grows once, to 48, while filling. The list is
     * rebuilt on each call, so a caller's changes to it do not reach other callers.
     */
    public static List<String> getAlltaxAreaGroupNameList() {
        List<String> resultList = new ArrayList<>(32);
        UsaTaxAreaGroupColumnEnum[] usaTaxAreaGroupColumnEnums = UsaTaxAreaGroupColumnEnum.values();
        for (UsaTaxAreaGroupColumnEnum usaTaxAreaGroupColumnEnum : usaTaxAreaGroupColumnEnums) {
            resultList.add(usaTaxAreaGroupColumnEnum.getTaxAreaGroupName());
        }
        return resultList;
    }

    /**
     * Returns the same map instance every time, not a copy, so a put or remove made through it
     * changes what every other caller sees. The static block has filled it by the time any caller
     * can reach this method. Iteration follows insertion order, Alabama with "a" first and
     * Wisconsin with "S" last, and a lookup with the Federation id gives null because Federation
     * has no entry.
     */
    public static Map<String, String> getformulaMap() {
        return map;
    }

    static {
        // Java runs this block after every enum constant is constructed and after the map field,
        // declared earlier in the text, is initialized, so both are ready here. Letters go from a
        // to z and then A to S, in alphabetical order of display name, giving 26 + 19 = 45
        // entries, one for each constant except Federation. With capacity 64 and the default load
        // factor 0.75 the resize threshold is 48, so these puts never rehash. If two constants
        // shared an id, the later put would replace the earlier letter.
        map.put(UsaTaxAreaGroupColumnEnum.ALABAMA.getTaxAreaGroupId(), "a");
        map.put(UsaTaxAreaGroupColumnEnum.ALASKA.getTaxAreaGroupId(), "b");
        map.put(UsaTaxAreaGroupColumnEnum.ARIZONA.getTaxAreaGroupId(), "c");
        map.put(UsaTaxAreaGroupColumnEnum.ARKANSAS.getTaxAreaGroupId(), "d");
        map.put(UsaTaxAreaGroupColumnEnum.CALIFORNIA.getTaxAreaGroupId(), "e");
        map.put(UsaTaxAreaGroupColumnEnum.COLORADO.getTaxAreaGroupId(), "f");
        map.put(UsaTaxAreaGroupColumnEnum.CONNECTICUT.getTaxAreaGroupId(), "g");
        map.put(UsaTaxAreaGroupColumnEnum.DELAWARE.getTaxAreaGroupId(), "h");
        map.put(UsaTaxAreaGroupColumnEnum.FLORIDA.getTaxAreaGroupId(), "i");
        map.put(UsaTaxAreaGroupColumnEnum.GEORGIA.getTaxAreaGroupId(), "j");
        map.put(UsaTaxAreaGroupColumnEnum.HAWAII.getTaxAreaGroupId(), "k");
        map.put(UsaTaxAreaGroupColumnEnum.IDAHO.getTaxAreaGroupId(), "l");
        map.put(UsaTaxAreaGroupColumnEnum.ILLINOIS.getTaxAreaGroupId(), "m");
        map.put(UsaTaxAreaGroupColumnEnum.INDIANA.getTaxAreaGroupId(), "n");
        map.put(UsaTaxAreaGroupColumnEnum.IOWA.getTaxAreaGroupId(), "o");
        map.put(UsaTaxAreaGroupColumnEnum.KANSAS.getTaxAreaGroupId(), "p");
        map.put(UsaTaxAreaGroupColumnEnum.KENTUCKY.getTaxAreaGroupId(), "q");
        map.put(UsaTaxAreaGroupColumnEnum.LOUISIANA.getTaxAreaGroupId(), "r");
        // MAINE is inserted here rather than second, so the map's order follows the alphabet even
        // though the enum declares MAINE right after Federation.
        map.put(UsaTaxAreaGroupColumnEnum.MAINE.getTaxAreaGroupId(), "s");
        map.put(UsaTaxAreaGroupColumnEnum.MARYLAND.getTaxAreaGroupId(), "t");
        map.put(UsaTaxAreaGroupColumnEnum.MASSACHUSETTS.getTaxAreaGroupId(), "u");
        map.put(UsaTaxAreaGroupColumnEnum.MICHIGAN.getTaxAreaGroupId(), "v");
        map.put(UsaTaxAreaGroupColumnEnum.MINNESOTA.getTaxAreaGroupId(), "w");
        map.put(UsaTaxAreaGroupColumnEnum.MISSISSIPPI.getTaxAreaGroupId(), "x");
        map.put(UsaTaxAreaGroupColumnEnum.MISSOURI.getTaxAreaGroupId(), "y");
        // "z" is the last lowercase letter, and the next entry switches to uppercase.
        map.put(UsaTaxAreaGroupColumnEnum.MONTANA.getTaxAreaGroupId(), "z");
        // From here the variables are uppercase, so "a" (Alabama) and "A" (Nebraska) are different
        // variables, and anything reading these values must treat letter case as significant.
        map.put(UsaTaxAreaGroupColumnEnum.NEBRASKA.getTaxAreaGroupId(), "A");
        map.put(UsaTaxAreaGroupColumnEnum.NEWHAMPSHIRE.getTaxAreaGroupId(), "B");
        map.put(UsaTaxAreaGroupColumnEnum.NEWJERSEY.getTaxAreaGroupId(), "C");
        map.put(UsaTaxAreaGroupColumnEnum.NEWMEXICO.getTaxAreaGroupId(), "D");
        map.put(UsaTaxAreaGroupColumnEnum.NEWYORK.getTaxAreaGroupId(), "E");
        map.put(UsaTaxAreaGroupColumnEnum.NORTHCAROLINA.getTaxAreaGroupId(), "F");
        map.put(UsaTaxAreaGroupColumnEnum.NORTHDAKOTA.getTaxAreaGroupId(), "G");
        map.put(UsaTaxAreaGroupColumnEnum.OKLAHOMA.getTaxAreaGroupId(), "H");
        map.put(UsaTaxAreaGroupColumnEnum.OREGON.getTaxAreaGroupId(), "I");
        map.put(UsaTaxAreaGroupColumnEnum.PENNSYLVANIA.getTaxAreaGroupId(), "J");
        map.put(UsaTaxAreaGroupColumnEnum.RHODEISLAND.getTaxAreaGroupId(), "K");
        map.put(UsaTaxAreaGroupColumnEnum.SOUTHCAROLINA.getTaxAreaGroupId(), "L");
        map.put(UsaTaxAreaGroupColumnEnum.TENNESSEE.getTaxAreaGroupId(), "M");
        map.put(UsaTaxAreaGroupColumnEnum.UTAH.getTaxAreaGroupId(), "N");
        map.put(UsaTaxAreaGroupColumnEnum.VERMONT.getTaxAreaGroupId(), "O");
        map.put(UsaTaxAreaGroupColumnEnum.VIRGINIA.getTaxAreaGroupId(), "P");
        // WASHINGTONDC gets "Q", placed between Virginia and West Virginia by its display name.
        map.put(UsaTaxAreaGroupColumnEnum.WASHINGTONDC.getTaxAreaGroupId(), "Q");
        map.put(UsaTaxAreaGroupColumnEnum.WESTVIRGINIA.getTaxAreaGroupId(), "R");
        // This is the last entry, "S". A new state group would need its own put here with a
        // character not already used before it could appear in the formula map.
        map.put(UsaTaxAreaGroupColumnEnum.WISCONSIN.getTaxAreaGroupId(), "S");
    }
}
