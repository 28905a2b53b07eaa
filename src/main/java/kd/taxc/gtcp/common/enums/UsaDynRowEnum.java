/*
 * Defines a fixed catalogue of dynamic-row descriptors for federal, Maine and per-state tax work.
 * Each descriptor pairs a row key string with a business type number taken from GtcpBizTypeEnum, a
 * serial string and a start number string. Callers resolve a descriptor from its row key through
 * getEnumByDynRow, or ask getBiztypeAndDynRelation for every row key grouped under its business
 * type. Both static methods walk values() in declaration order, so the order of the constants
 * below decides which constant a lookup returns first and the order of keys inside each group. No
 * state is kept beyond the constants themselves, and the grouping map is rebuilt on every call.
 */
package kd.taxc.gtcp.common.enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * Each constant is built once, when the enum class initialises. The GtcpBizTypeEnum getNumber()
 * calls in its arguments run at that moment, so each constant's business type number is fixed for
 * the life of the class. Constants declared with three arguments get the start number "1", and
 * those declared with four carry their own value. Adding a constant here automatically adds it to
 * both static lookups below, placed by its position in this list.
 */
public enum UsaDynRowEnum {

    /**
     * 联邦
     **/
    Federation_Income_dyn("Income_dyn#1", GtcpBizTypeEnum.WP_00001.getNumber(), "1"),
    /**
     * The fourth argument overrides the default start number, so getStartNumber() returns "2" for
     * this row. The neighbouring Other_state_taxes row is declared with three arguments and
     * returns "1". The serial "6.2" is stored exactly as written, because nothing in this enum
     * parses or compares serials.
     */
    Federation_Texas_dyn("Texas_dyn#1",GtcpBizTypeEnum.WP_00015.getNumber(), "6.2", "2"),
    Federation_Other_state_taxes_dyn("Other_state_taxes_dyn#1",GtcpBizTypeEnum.WP_00016.getNumber(), "6.3"),
    /**
     * Passing "1" explicitly gives the same start number the three-argument constructor would set,
     * so this row behaves exactly as if it had been declared with three arguments.
     */
    Federation_Deductions_dyn("Deductions_dyn#1",GtcpBizTypeEnum.WP_00014.getNumber(), "2", "1"),
    Federation_GAAPAudit_adjustment_dyn("GAAPAudit_adjustment_dyn#1",GtcpBizTypeEnum.WP_00003.getNumber(), "4"),
    /**
     * The start number here is "4", the largest used anywhere in this list. Callers of
     * getStartNumber() receive it as the string "4", not as a number, and must convert it
     * themselves before doing any arithmetic.
     */
    Federation_Tax_adjustment_dyn("Tax_adjustment_dyn#1",GtcpBizTypeEnum.WP_00004.getNumber(), "6", "4"),
    /**
     * WP_00017 is also referenced by the Maine row and by every per-state Non_refundable_credit
     * row below. getBiztypeAndDynRelation therefore collects all of their keys in one list, and
     * this row, being declared first, puts "Non_refundable_credit_fe_dyn#1" at the head of that
     * list.
     */
    Federation_Non_refundable_credit_fe_dyn("Non_refundable_credit_fe_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "14"), // 可抵免款项--不可退还抵免额
    /**
     * WP_00018 is shared with each state's Other_levy row further down, so their keys are appended
     * after "Other_levy_fe_dyn#1" in the same grouped list.
     */
    Federation_Other_levy_fe_dyn("Other_levy_fe_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "16"), // 其他征收项目
    /**
     * WP_00019 is shared with the Maine row and every state's Tax_paid_and_refundable_credit row.
     * This federal key is the first entry in that group, and the Maine key follows it.
     */
    Federation_Tax_paid_and_refundable_credit_fe_dyn("Tax_paid_and_refundable_credit_fe_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "19"), // 已付税款及可退还抵免合计


    /**
     * 45个州
     **/
    Maine_Income_modifications_dyn("Income_modifications_dyn#1", GtcpBizTypeEnum.WP_00022.getNumber(), "3"), // 收入修正事项
    /**
     * The Maine and federal row keys carry no state prefix, unlike the per-state keys further
     * down. getEnumByDynRow can therefore reach this constant only through the bare key
     * "Non_refundable_credit_maine_dyn#1".
     */
    Maine_Non_refundable_credit_maine_dyn("Non_refundable_credit_maine_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "9"), // 不可退还抵免额
    Maine_Tax_paid_and_refundable_credit_maine_dyn("Tax_paid_and_refundable_credit_maine_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "11"), // 已付税款及可退还抵免合计


    /**
     * The common and non-common federal income tax deduction rows use different business types,
     * WP_00021 and WP_00020, and different serials, "7" and "3". They share the start number "2".
     * getBiztypeAndDynRelation files them in separate lists even though they belong to the same
     * state.
     */
    Alabama_Federal_income_tax_deduction_common_dyn("Alabama_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"), // 联邦所得税扣除
    Alabama_Federal_income_tax_deduction_dyn("Alabama_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"), // 联邦所得税扣除
    Alabama_Non_refundable_credit_dyn("Alabama_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Alabama_Other_levy_dyn("Alabama_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Alabama_Tax_paid_and_refundable_credit_dyn("Alabama_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    /**
     * Alabama's row is the first in the list to reference WP_00005. Among the rows that reference
     * it, this key therefore comes first in the grouped list built for that number, and later
     * states' Unutilised_losses keys follow in declaration order.
     */
    Alabama_Unutilised_losses_dyn("Alabama_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Keys in this block include the state name. getEnumByDynRow("Alaska_Other_levy_dyn#1")
     * therefore returns the Alaska constant and never the Alabama one, even though both have the
     * same business type, serial "19" and start number "1".
     */
    Alaska_Federal_income_tax_deduction_common_dyn("Alaska_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Alaska_Federal_income_tax_deduction_dyn("Alaska_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Alaska_Non_refundable_credit_dyn("Alaska_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Alaska_Other_levy_dyn("Alaska_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Alaska_Tax_paid_and_refundable_credit_dyn("Alaska_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Alaska_Unutilised_losses_dyn("Alaska_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Each state block repeats the same six shapes. The first two are serial "7" with start "2"
     * under WP_00021, and serial "3" with start "2" under WP_00020. The other four are serials
     * "17", "19", "21" and "9" with the default start "1". Arizona differs from Alabama and Alaska
     * only in its row keys.
     */
    Arizona_Federal_income_tax_deduction_common_dyn("Arizona_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Arizona_Federal_income_tax_deduction_dyn("Arizona_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Arizona_Non_refundable_credit_dyn("Arizona_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Arizona_Other_levy_dyn("Arizona_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Arizona_Tax_paid_and_refundable_credit_dyn("Arizona_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Arizona_Unutilised_losses_dyn("Arizona_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * A lookup for "Arkansas_Unutilised_losses_dyn#1" walks values() past every federal, Maine,
     * Alabama, Alaska and Arizona constant before it matches here. The cost of a lookup grows with
     * a row's position in this list.
     */
    Arkansas_Federal_income_tax_deduction_common_dyn("Arkansas_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Arkansas_Federal_income_tax_deduction_dyn("Arkansas_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Arkansas_Non_refundable_credit_dyn("Arkansas_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Arkansas_Other_levy_dyn("Arkansas_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Arkansas_Tax_paid_and_refundable_credit_dyn("Arkansas_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Arkansas_Unutilised_losses_dyn("Arkansas_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * California's keys are appended to each of the six per-state lists after the keys of the
     * states above. For example, the WP_00020 list reads Alabama, Alaska, Arizona and Arkansas,
     * and then "California_Federal_income_tax_deduction_dyn#1".
     */
    California_Federal_income_tax_deduction_common_dyn("California_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    California_Federal_income_tax_deduction_dyn("California_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    California_Non_refundable_credit_dyn("California_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    California_Other_levy_dyn("California_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    California_Tax_paid_and_refundable_credit_dyn("California_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    California_Unutilised_losses_dyn("California_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * The getters return the serial and start number exactly as written, so "7" and "2" reach
     * callers unchanged. The extra spaces in some later declarations sit outside the string
     * literals and have no effect on the stored values.
     */
    Colorado_Federal_income_tax_deduction_common_dyn("Colorado_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Colorado_Federal_income_tax_deduction_dyn("Colorado_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Colorado_Non_refundable_credit_dyn("Colorado_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Colorado_Other_levy_dyn("Colorado_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Colorado_Tax_paid_and_refundable_credit_dyn("Colorado_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Colorado_Unutilised_losses_dyn("Colorado_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * getEnumByDynRow returns the first match. If a key here were changed to one that already
     * exists above, this constant could no longer be reached by lookup, while
     * getBiztypeAndDynRelation would still list that key twice in its group.
     */
    Connecticut_Federal_income_tax_deduction_common_dyn("Connecticut_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Connecticut_Federal_income_tax_deduction_dyn("Connecticut_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Connecticut_Non_refundable_credit_dyn("Connecticut_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Connecticut_Other_levy_dyn("Connecticut_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Connecticut_Tax_paid_and_refundable_credit_dyn("Connecticut_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Connecticut_Unutilised_losses_dyn("Connecticut_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * The three-argument constructor leaves Delaware's credit, levy, paid-and-refundable and
     * losses rows with start number "1". Only the two income tax deduction rows set "2".
     */
    Delaware_Federal_income_tax_deduction_common_dyn("Delaware_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Delaware_Federal_income_tax_deduction_dyn("Delaware_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Delaware_Non_refundable_credit_dyn("Delaware_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Delaware_Other_levy_dyn("Delaware_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Delaware_Tax_paid_and_refundable_credit_dyn("Delaware_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Delaware_Unutilised_losses_dyn("Delaware_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Florida's WP_00017 key joins the same list as the federal and Maine non-refundable credit
     * keys. Its serial "17" differs from their "14" and "9", so code that groups rows by business
     * type cannot assume a group shares one serial.
     */
    Florida_Federal_income_tax_deduction_common_dyn("Florida_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Florida_Federal_income_tax_deduction_dyn("Florida_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Florida_Non_refundable_credit_dyn("Florida_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Florida_Other_levy_dyn("Florida_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Florida_Tax_paid_and_refundable_credit_dyn("Florida_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Florida_Unutilised_losses_dyn("Florida_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Removing Georgia's block would shift the position of every later state's key inside each
     * grouped list. It would not change the fields of any other constant.
     */
    Georgia_Federal_income_tax_deduction_common_dyn("Georgia_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Georgia_Federal_income_tax_deduction_dyn("Georgia_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Georgia_Non_refundable_credit_dyn("Georgia_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Georgia_Other_levy_dyn("Georgia_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Georgia_Tax_paid_and_refundable_credit_dyn("Georgia_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Georgia_Unutilised_losses_dyn("Georgia_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),


    /**
     * Hawaii's constants keep the same serials and start numbers as the other state blocks. Only
     * the state name inside each row key differs, and the row key is the only field
     * getEnumByDynRow compares.
     */
    Hawaii_Federal_income_tax_deduction_common_dyn("Hawaii_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Hawaii_Federal_income_tax_deduction_dyn("Hawaii_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Hawaii_Non_refundable_credit_dyn("Hawaii_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Hawaii_Other_levy_dyn("Hawaii_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Hawaii_Tax_paid_and_refundable_credit_dyn("Hawaii_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Hawaii_Unutilised_losses_dyn("Hawaii_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * When the grouping loop reaches Idaho_Other_levy_dyn, the WP_00018 list already holds the
     * federal key and every earlier state's Other_levy key. This row's key is then appended to
     * that same list object through map.get(biztype).add.
     */
    Idaho_Federal_income_tax_deduction_common_dyn("Idaho_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Idaho_Federal_income_tax_deduction_dyn("Idaho_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Idaho_Non_refundable_credit_dyn("Idaho_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Idaho_Other_levy_dyn("Idaho_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Idaho_Tax_paid_and_refundable_credit_dyn("Idaho_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Idaho_Unutilised_losses_dyn("Idaho_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Illinois_Federal_income_tax_deduction_common_dyn("Illinois_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Illinois_Federal_income_tax_deduction_dyn("Illinois_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Illinois_Non_refundable_credit_dyn("Illinois_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Illinois_Other_levy_dyn("Illinois_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Illinois_Tax_paid_and_refundable_credit_dyn("Illinois_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Illinois_Unutilised_losses_dyn("Illinois_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Indiana's two income tax deduction rows pass "2" as the fourth argument, so they go through
     * the four-argument constructor. Its other four rows go through the three-argument one.
     */
    Indiana_Federal_income_tax_deduction_common_dyn("Indiana_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Indiana_Federal_income_tax_deduction_dyn("Indiana_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Indiana_Non_refundable_credit_dyn("Indiana_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Indiana_Other_levy_dyn("Indiana_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Indiana_Tax_paid_and_refundable_credit_dyn("Indiana_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Indiana_Unutilised_losses_dyn("Indiana_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Iowa_Federal_income_tax_deduction_common_dyn("Iowa_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Iowa_Federal_income_tax_deduction_dyn("Iowa_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Iowa_Non_refundable_credit_dyn("Iowa_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Iowa_Other_levy_dyn("Iowa_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Iowa_Tax_paid_and_refundable_credit_dyn("Iowa_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Iowa_Unutilised_losses_dyn("Iowa_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Because start numbers and serials are plain strings, a typo such as "17 " with a trailing
     * space would be stored as written. Such a row would silently differ from its siblings, since
     * nothing in this enum validates the values.
     */
    Kansas_Federal_income_tax_deduction_common_dyn("Kansas_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Kansas_Federal_income_tax_deduction_dyn("Kansas_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Kansas_Non_refundable_credit_dyn("Kansas_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Kansas_Other_levy_dyn("Kansas_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Kansas_Tax_paid_and_refundable_credit_dyn("Kansas_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Kansas_Unutilised_losses_dyn("Kansas_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Kentucky_Federal_income_tax_deduction_common_dyn("Kentucky_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Kentucky_Federal_income_tax_deduction_dyn("Kentucky_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Kentucky_Non_refundable_credit_dyn("Kentucky_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Kentucky_Other_levy_dyn("Kentucky_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Kentucky_Tax_paid_and_refundable_credit_dyn("Kentucky_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Kentucky_Unutilised_losses_dyn("Kentucky_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Louisiana_Federal_income_tax_deduction_common_dyn("Louisiana_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Louisiana_Federal_income_tax_deduction_dyn("Louisiana_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Louisiana_Non_refundable_credit_dyn("Louisiana_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Louisiana_Other_levy_dyn("Louisiana_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Louisiana_Tax_paid_and_refundable_credit_dyn("Louisiana_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Louisiana_Unutilised_losses_dyn("Louisiana_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * The double space before "2" lies between arguments and does not change the stored start
     * number, which is still "2".
     */
    Maryland_Federal_income_tax_deduction_common_dyn("Maryland_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7",  "2"),
    Maryland_Federal_income_tax_deduction_dyn("Maryland_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3",  "2"),
    Maryland_Non_refundable_credit_dyn("Maryland_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Maryland_Other_levy_dyn("Maryland_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Maryland_Tax_paid_and_refundable_credit_dyn("Maryland_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Maryland_Unutilised_losses_dyn("Maryland_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Massachusetts_Federal_income_tax_deduction_common_dyn("Massachusetts_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Massachusetts_Federal_income_tax_deduction_dyn("Massachusetts_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Massachusetts_Non_refundable_credit_dyn("Massachusetts_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Massachusetts_Other_levy_dyn("Massachusetts_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Massachusetts_Tax_paid_and_refundable_credit_dyn("Massachusetts_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Massachusetts_Unutilised_losses_dyn("Massachusetts_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Michigan's block follows the same order as the states above: the two deduction rows first,
     * then credit, levy, paid-and-refundable and losses. That order is the order in which its keys
     * land in each grouped list.
     */
    Michigan_Federal_income_tax_deduction_common_dyn("Michigan_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Michigan_Federal_income_tax_deduction_dyn("Michigan_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Michigan_Non_refundable_credit_dyn("Michigan_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(),  "17"),
    Michigan_Other_levy_dyn("Michigan_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Michigan_Tax_paid_and_refundable_credit_dyn("Michigan_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Michigan_Unutilised_losses_dyn("Michigan_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Minnesota_Federal_income_tax_deduction_common_dyn("Minnesota_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Minnesota_Federal_income_tax_deduction_dyn("Minnesota_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Minnesota_Non_refundable_credit_dyn("Minnesota_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Minnesota_Other_levy_dyn("Minnesota_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Minnesota_Tax_paid_and_refundable_credit_dyn("Minnesota_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Minnesota_Unutilised_losses_dyn("Minnesota_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Mississippi_Federal_income_tax_deduction_common_dyn("Mississippi_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Mississippi_Federal_income_tax_deduction_dyn("Mississippi_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Mississippi_Non_refundable_credit_dyn("Mississippi_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    /**
     * Mississippi's Other_levy row lands in the same WP_00018 group as every other state's levy
     * row. The extra space before "19" is outside the literal, so the serial is "19".
     */
    Mississippi_Other_levy_dyn("Mississippi_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(),  "19"),
    Mississippi_Tax_paid_and_refundable_credit_dyn("Mississippi_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Mississippi_Unutilised_losses_dyn("Mississippi_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Missouri_Federal_income_tax_deduction_common_dyn("Missouri_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Missouri_Federal_income_tax_deduction_dyn("Missouri_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Missouri_Non_refundable_credit_dyn("Missouri_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Missouri_Other_levy_dyn("Missouri_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(),  "19"),
    Missouri_Tax_paid_and_refundable_credit_dyn("Missouri_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Missouri_Unutilised_losses_dyn("Missouri_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Montana_Federal_income_tax_deduction_common_dyn("Montana_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Montana_Federal_income_tax_deduction_dyn("Montana_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Montana_Non_refundable_credit_dyn("Montana_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Montana_Other_levy_dyn("Montana_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Montana_Tax_paid_and_refundable_credit_dyn("Montana_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Montana_Unutilised_losses_dyn("Montana_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Nebraska's six rows occupy consecutive positions in values(). Its keys therefore appear in
     * the grouped lists directly after Montana's and before New Hampshire's.
     */
    Nebraska_Federal_income_tax_deduction_common_dyn("Nebraska_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Nebraska_Federal_income_tax_deduction_dyn("Nebraska_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Nebraska_Non_refundable_credit_dyn("Nebraska_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Nebraska_Other_levy_dyn("Nebraska_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Nebraska_Tax_paid_and_refundable_credit_dyn("Nebraska_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Nebraska_Unutilised_losses_dyn("Nebraska_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(),  "9"),


    /**
     * Multi-word state names are joined with underscores inside the key. A lookup must supply
     * "New_Hampshire_..." with the underscore, because getEnumByDynRow compares the whole key
     * string.
     */
    New_Hampshire_Federal_income_tax_deduction_common_dyn("New_Hampshire_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    New_Hampshire_Federal_income_tax_deduction_dyn("New_Hampshire_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    New_Hampshire_Non_refundable_credit_dyn("New_Hampshire_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    New_Hampshire_Other_levy_dyn("New_Hampshire_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    New_Hampshire_Tax_paid_and_refundable_credit_dyn("New_Hampshire_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    New_Hampshire_Unutilised_losses_dyn("New_Hampshire_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    New_Jersey_Federal_income_tax_deduction_common_dyn("New_Jersey_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    New_Jersey_Federal_income_tax_deduction_dyn("New_Jersey_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    New_Jersey_Non_refundable_credit_dyn("New_Jersey_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    New_Jersey_Other_levy_dyn("New_Jersey_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    New_Jersey_Tax_paid_and_refundable_credit_dyn("New_Jersey_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    New_Jersey_Unutilised_losses_dyn("New_Jersey_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    New_Mexico_Federal_income_tax_deduction_common_dyn("New_Mexico_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    New_Mexico_Federal_income_tax_deduction_dyn("New_Mexico_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    New_Mexico_Non_refundable_credit_dyn("New_Mexico_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    New_Mexico_Other_levy_dyn("New_Mexico_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    New_Mexico_Tax_paid_and_refundable_credit_dyn("New_Mexico_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    New_Mexico_Unutilised_losses_dyn("New_Mexico_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Like every state row, New York's keys end in the same "#1" suffix used throughout this list.
     * A caller must include that suffix for getEnumByDynRow to match.
     */
    New_York_Federal_income_tax_deduction_common_dyn("New_York_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    New_York_Federal_income_tax_deduction_dyn("New_York_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    New_York_Non_refundable_credit_dyn("New_York_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    New_York_Other_levy_dyn("New_York_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(),  "19"),
    New_York_Tax_paid_and_refundable_credit_dyn("New_York_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    New_York_Unutilised_losses_dyn("New_York_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    North_Carolina_Federal_income_tax_deduction_common_dyn("North_Carolina_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    North_Carolina_Federal_income_tax_deduction_dyn("North_Carolina_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    North_Carolina_Non_refundable_credit_dyn("North_Carolina_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    North_Carolina_Other_levy_dyn("North_Carolina_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    North_Carolina_Tax_paid_and_refundable_credit_dyn("North_Carolina_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    North_Carolina_Unutilised_losses_dyn("North_Carolina_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    North_Dakota_Federal_income_tax_deduction_common_dyn("North_Dakota_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    North_Dakota_Federal_income_tax_deduction_dyn("North_Dakota_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    North_Dakota_Non_refundable_credit_dyn("North_Dakota_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    North_Dakota_Other_levy_dyn("North_Dakota_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    North_Dakota_Tax_paid_and_refundable_credit_dyn("North_Dakota_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    North_Dakota_Unutilised_losses_dyn("North_Dakota_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Oklahoma's credit, levy, paid-and-refundable and losses rows use the three-argument
     * constructor, so getStartNumber() returns "1" for each of them.
     */
    Oklahoma_Federal_income_tax_deduction_common_dyn("Oklahoma_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Oklahoma_Federal_income_tax_deduction_dyn("Oklahoma_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Oklahoma_Non_refundable_credit_dyn("Oklahoma_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Oklahoma_Other_levy_dyn("Oklahoma_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(),  "19"),
    Oklahoma_Tax_paid_and_refundable_credit_dyn("Oklahoma_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Oklahoma_Unutilised_losses_dyn("Oklahoma_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Oregon_Federal_income_tax_deduction_common_dyn("Oregon_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Oregon_Federal_income_tax_deduction_dyn("Oregon_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(),  "3", "2"),
    Oregon_Non_refundable_credit_dyn("Oregon_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Oregon_Other_levy_dyn("Oregon_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Oregon_Tax_paid_and_refundable_credit_dyn("Oregon_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Oregon_Unutilised_losses_dyn("Oregon_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Pennsylvania_Federal_income_tax_deduction_common_dyn("Pennsylvania_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Pennsylvania_Federal_income_tax_deduction_dyn("Pennsylvania_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Pennsylvania_Non_refundable_credit_dyn("Pennsylvania_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Pennsylvania_Other_levy_dyn("Pennsylvania_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Pennsylvania_Tax_paid_and_refundable_credit_dyn("Pennsylvania_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Pennsylvania_Unutilised_losses_dyn("Pennsylvania_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Rhode Island's Unutilised_losses key is added to the WP_00005 group near the end of that
     * list, because only the states declared after it are appended later.
     */
    Rhode_Island_Federal_income_tax_deduction_common_dyn("Rhode_Island_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Rhode_Island_Federal_income_tax_deduction_dyn("Rhode_Island_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Rhode_Island_Non_refundable_credit_dyn("Rhode_Island_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Rhode_Island_Other_levy_dyn("Rhode_Island_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Rhode_Island_Tax_paid_and_refundable_credit_dyn("Rhode_Island_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Rhode_Island_Unutilised_losses_dyn("Rhode_Island_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    South_Carolina_Federal_income_tax_deduction_common_dyn("South_Carolina_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    South_Carolina_Federal_income_tax_deduction_dyn("South_Carolina_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    South_Carolina_Non_refundable_credit_dyn("South_Carolina_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    South_Carolina_Other_levy_dyn("South_Carolina_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    South_Carolina_Tax_paid_and_refundable_credit_dyn("South_Carolina_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    South_Carolina_Unutilised_losses_dyn("South_Carolina_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Tennessee's deduction rows reference WP_00021 and WP_00020, which appear in no federal or
     * Maine row. Their grouped lists therefore contain per-state keys only.
     */
    Tennessee_Federal_income_tax_deduction_common_dyn("Tennessee_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Tennessee_Federal_income_tax_deduction_dyn("Tennessee_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(),  "3", "2"),
    Tennessee_Non_refundable_credit_dyn("Tennessee_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(),  "17"),
    Tennessee_Other_levy_dyn("Tennessee_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Tennessee_Tax_paid_and_refundable_credit_dyn("Tennessee_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Tennessee_Unutilised_losses_dyn("Tennessee_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Utah's rows mirror the other state blocks field for field, apart from the state name in each
     * key.
     */
    Utah_Federal_income_tax_deduction_common_dyn("Utah_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Utah_Federal_income_tax_deduction_dyn("Utah_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Utah_Non_refundable_credit_dyn("Utah_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Utah_Other_levy_dyn("Utah_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(),  "19"),
    Utah_Tax_paid_and_refundable_credit_dyn("Utah_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Utah_Unutilised_losses_dyn("Utah_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    Vermont_Federal_income_tax_deduction_common_dyn("Vermont_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Vermont_Federal_income_tax_deduction_dyn("Vermont_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Vermont_Non_refundable_credit_dyn("Vermont_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Vermont_Other_levy_dyn("Vermont_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Vermont_Tax_paid_and_refundable_credit_dyn("Vermont_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Vermont_Unutilised_losses_dyn("Vermont_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(),  "9"),

    /**
     * Virginia's credit, levy, paid-and-refundable and losses rows pass their serial as the last
     * argument, so they use the three-argument constructor and keep start number "1".
     */
    Virginia_Federal_income_tax_deduction_common_dyn("Virginia_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Virginia_Federal_income_tax_deduction_dyn("Virginia_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Virginia_Non_refundable_credit_dyn("Virginia_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Virginia_Other_levy_dyn("Virginia_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(),  "19"),
    Virginia_Tax_paid_and_refundable_credit_dyn("Virginia_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(),  "21"),
    Virginia_Unutilised_losses_dyn("Virginia_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(),  "9"),

    /**
     * This block prefixes its keys with "Washington_DC". Lookups must use that exact prefix,
     * because no other key in the list matches it.
     */
    Washington_DC_Federal_income_tax_deduction_common_dyn("Washington_DC_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Washington_DC_Federal_income_tax_deduction_dyn("Washington_DC_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Washington_DC_Non_refundable_credit_dyn("Washington_DC_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Washington_DC_Other_levy_dyn("Washington_DC_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Washington_DC_Tax_paid_and_refundable_credit_dyn("Washington_DC_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    Washington_DC_Unutilised_losses_dyn("Washington_DC_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * West Virginia's keys start with "West_Virginia_", and Virginia's start with "Virginia_".
     * Since getEnumByDynRow compares whole keys, the two blocks never resolve to each other.
     */
    West_Virginia_Federal_income_tax_deduction_common_dyn("West_Virginia_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    West_Virginia_Federal_income_tax_deduction_dyn("West_Virginia_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    West_Virginia_Non_refundable_credit_dyn("West_Virginia_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    West_Virginia_Other_levy_dyn("West_Virginia_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    West_Virginia_Tax_paid_and_refundable_credit_dyn("West_Virginia_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    West_Virginia_Unutilised_losses_dyn("West_Virginia_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9"),

    /**
     * Wisconsin is the last block. Its keys are therefore the final entries in each of the six
     * per-state grouped lists.
     */
    Wisconsin_Federal_income_tax_deduction_common_dyn("Wisconsin_Federal_income_tax_deduction_common_dyn#1",GtcpBizTypeEnum.WP_00021.getNumber(), "7", "2"),
    Wisconsin_Federal_income_tax_deduction_dyn("Wisconsin_Federal_income_tax_deduction_dyn#1",GtcpBizTypeEnum.WP_00020.getNumber(), "3", "2"),
    Wisconsin_Non_refundable_credit_dyn("Wisconsin_Non_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00017.getNumber(), "17"),
    Wisconsin_Other_levy_dyn("Wisconsin_Other_levy_dyn#1",GtcpBizTypeEnum.WP_00018.getNumber(), "19"),
    Wisconsin_Tax_paid_and_refundable_credit_dyn("Wisconsin_Tax_paid_and_refundable_credit_dyn#1",GtcpBizTypeEnum.WP_00019.getNumber(), "21"),
    /**
     * The semicolon ends the constant list. Any new row must be declared before it, and adding one
     * after Wisconsin would append its key to the end of the matching group.
     */
    Wisconsin_Unutilised_losses_dyn("Wisconsin_Unutilised_losses_dyn#1",GtcpBizTypeEnum.WP_00005.getNumber(), "9");



    /**
     * Row key matched by getEnumByDynRow and collected as list values by getBiztypeAndDynRelation.
     * It is the only field either lookup reads besides the business type.
     */
    private String dynRow;

    /**
     * Business type number copied from GtcpBizTypeEnum when the class initialises.
     * getBiztypeAndDynRelation uses it as the map key that groups row keys together.
     */
    private String bizType;

    /**
     * Serial string kept as declared. No method in this enum reads it except its getter.
     */
    private String dynSerialNo;

    /**
     * Start number string. It is "1" unless a constant is declared with the four-argument form.
     */
    private String startNumber;

    /**
     * Three-argument form used by most rows. It takes the key, business type and serial, and fills
     * in the default start number.
     */
    UsaDynRowEnum(String dynRow, String bizType, String dynSerialNo) {
        this.dynRow = dynRow;
        this.bizType = bizType;
        this.dynSerialNo = dynSerialNo;
        // This default is what lets the three-argument rows report a start number without
        // declaring one. Changing it here would change every such row at once, while four-argument
        // rows would keep their own values.
        this.startNumber = "1";
    }

    /**
     * Four-argument form for rows whose start number differs from the default, such as the Texas
     * row with "2" and the Tax_adjustment row with "4".
     */
    UsaDynRowEnum(String dynRow, String bizType, String dynSerialNo, String startNumber) {
        this.dynRow = dynRow;
        this.bizType = bizType;
        this.dynSerialNo = dynSerialNo;
        this.startNumber = startNumber;
    }

    public String getDynRow() {
        return dynRow;
    }

    public String getBizType() {
        return bizType;
    }

    public String getDynSerialNo() {
        return dynSerialNo;
    }

    /**
     * Returns the start number string, either the default "1" or the value given to the
     * four-argument constructor.
     */
    public String getStartNumber() {
        return startNumber;
    }

    /**
     * Finds the constant whose row key matches the given string, using
     * StringUtil.equalsIgnoreCase. It scans values() from the first constant declared, so if two
     * constants ever shared a key, the earlier one would always be returned.
     */
    public static UsaDynRowEnum getEnumByDynRow(String dynRow){
        // values() returns a fresh array on each call, so every lookup iterates the whole
        // catalogue again. The cost is linear in the number of constants.
        for (UsaDynRowEnum usaDynRowEnum : UsaDynRowEnum.values()){
            if (StringUtil.equalsIgnoreCase(usaDynRowEnum.getDynRow(), dynRow)){
                return usaDynRowEnum;
            }
        }
        // Reached only when no constant matched. Callers receive null rather than an exception and
        // must check for it before using the result.
        return null;
    }


    /**
     * Builds a map from each business type number to the row keys that reference it. Keys inside
     * each list keep declaration order, for example the WP_00019 list starts with
     * "Tax_paid_and_refundable_credit_fe_dyn#1", then the Maine key, then Alabama's. The HashMap
     * gives no ordering among the business types themselves.
     */
    public static Map<String, List<String>> getBiztypeAndDynRelation(){
        // A new map is created on every call, so callers may modify the returned map and lists
        // without affecting later calls. The 16 is only an initial capacity hint, and the map
        // grows past it as more business types are added.
        Map<String, List<String>> map = new HashMap<>(16);
        for (UsaDynRowEnum usaDynRowEnum : UsaDynRowEnum.values()){
            String biztype = usaDynRowEnum.getBizType();
            // The first row seen for a business type creates its list, and every later row with
            // the same type is appended to that list. This is why the first declared row heads
            // each group.
            if (map.containsKey(usaDynRowEnum.getBizType())){
                map.get(biztype).add(usaDynRowEnum.getDynRow());
            } else {
                // The 12 is an initial capacity hint only. Groups larger than that, such as a
                // per-state group holding one key per state, grow automatically.
                List<String> list = new ArrayList<>(12);
                list.add(usaDynRowEnum.getDynRow());
                map.put(biztype, list);
            }
        }
        // The returned map holds every constant's key exactly once, under that constant's business
        // type.
        return map;
    }
}
