// Stand-in for the base tax module's draft -> tax payable/refundable cell mapping: only the members this project calls.
package kd.taxc.bdtaxr.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyed by the draft's template type id (the template type code), taxation system id and tax category id
 * ("*" = any). The first matching constant wins, so specific rows come before generic ones.
 * Cell keys follow the declaration cells the project reads ("generalincome_amount_due_overp#..."):
 * for JAP positions 1..5 and for DEU positions 1..2 are the special categories of the pay/refund strategies.
 */
public enum GtcpDeclarePayRefundEnum {
    JAP_CIT("Overseas_CIT", "1639891185130547200", "1641493001807107072", Arrays.asList(
            "generalincome_amount_due_overp#generalincome_amount",
            "generalincome_amount_due_overp#local_income_tax_amount",
            "generalincome_amount_due_overp#inhabitants_taxprop_amount",
            "generalincome_amount_due_overp#inhabitants_taxnorm_amount",
            "generalincome_amount_due_overp#enterprise_tax_amount",
            "generalincome_amount_due_overp#special_enter_tax_amount")),
    DEU_CIT("Overseas_CIT", "1641474108371800064", "1641486689354421248", Arrays.asList(
            "generalincome_amount_due_overp#generalincome_amount",
            "generalincome_amount_due_overp#solidarity_surcharge_amount",
            "generalincome_amount_due_overp#trade_tax_amount")),
    USA_CIT("USA_CIT", "1636078644810086400", "1641488655174373376", Arrays.asList(
            "Total_amount_due_and_payable#Amount",
            "Total_amount_due_and_payable#Amount_Texas_FT")),
    OVERSEAS_CIT("Overseas_CIT", "*", "*", Collections.singletonList(
            "generalincome_amount_due_overp#generalincome_amount")),
    OVERSEAS_VAT("Overseas_VAT", "*", "*", Collections.singletonList("Total#vat_total_TaxPaid"));

    private static final Map<String, String> USA_TAB_TAX_AREA_GROUP = new LinkedHashMap<>();
    private static final Map<String, String> USA_TAX_AMOUNT_ROW_COLUMN = new LinkedHashMap<>();

    static {
        USA_TAB_TAX_AREA_GROUP.put("Federation", "1681073516923009024");
        USA_TAB_TAX_AREA_GROUP.put("Texas_FT", "1681071243350195200");
        USA_TAX_AMOUNT_ROW_COLUMN.put("Federation", "Total_amount_due_and_payable#Amount");
        USA_TAX_AMOUNT_ROW_COLUMN.put("Texas_FT", "Total_amount_due_and_payable#Amount_Texas_FT");
    }

    private final String templateTypeId;
    private final String taxSystemId;
    private final String taxTypeId;
    private final List<String> rowColumn;

    GtcpDeclarePayRefundEnum(String templateTypeId, String taxSystemId, String taxTypeId, List<String> rowColumn) {
        this.templateTypeId = templateTypeId;
        this.taxSystemId = taxSystemId;
        this.taxTypeId = taxTypeId;
        this.rowColumn = rowColumn;
    }

    public static GtcpDeclarePayRefundEnum getGtcpDeclarePayEnumByMultiCondition(String templateTypeId, String taxSystemId, String taxTypeId) {
        for (GtcpDeclarePayRefundEnum e : values()) {
            if (e.templateTypeId.equals(templateTypeId) && matches(e.taxSystemId, taxSystemId) && matches(e.taxTypeId, taxTypeId)) {
                return e;
            }
        }
        return null;
    }

    private static boolean matches(String pattern, String value) {
        return "*".equals(pattern) || pattern.equals(value);
    }

    public List<String> getRowColumn() { return rowColumn; }

    public static Map<String, String> getUsaTabTaxAreaGroupMap() { return USA_TAB_TAX_AREA_GROUP; }

    public static Map<String, String> getUsaTaxAmountRowColumnMap() { return USA_TAX_AMOUNT_ROW_COLUMN; }
}
