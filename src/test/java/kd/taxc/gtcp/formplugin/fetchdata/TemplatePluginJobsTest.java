/*
 * Checks the report-template plug-ins by driving a HostScript built from examples/templates.json
 * with text commands and reading the rendered draft it returns. Each test opens a draft through
 * draft() and then asserts "key = value" lines with has(). Some tests keep the same script for
 * later "list" or "cell" commands, so the draft must be opened first. Tests that need a second
 * draft start a new HostScript instead of reusing the first.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hostsim.DataLoader;
import hostsim.HostScript;
import java.io.StringReader;
import org.junit.Test;

/** J35-J43: the report-template plug-ins, run by the template flow when a declaration draft loads. */
public class TemplatePluginJobsTest {
    /**
     * Tax category id passed to "set taxcategory" in the drafts that expect income, band and
     * surcharge rows; UK is the tax area group id sent with it.
     */
    private static final String CIT = "1700000000000000011";
    private static final String UK = "1700000000000000021";

    /** A new nssb draft of the org for the period; the category and area are set when given. */
    static String draft(HostScript s, String org, String category, String area, String from, String to) {
        // The user line takes the org and a perm list; org 205 in j39 is granted only because it
        // is listed here.
        s.run("user 1 " + org + " perm=201,202,204,205", "open gtcp_normal_declare");
        // A null category or area sends no set command, so the form keeps whatever it starts with;
        // j37 and j38 rely on this.
        if (category != null) {
            s.run("set taxcategory " + category);
        }
        if (area != null) {
            s.run("set taxareagroup " + area);
        }
        // Both period dates and "show" go in one run, so the returned text is the draft after the
        // whole period is set.
        String out = s.run("set skssqq " + from, "set skssqz " + to, "show");
        // The full output is the assertion message, so a failure shows what the draft actually
        // rendered.
        assertTrue(out, !out.contains("loadErrors"));
        return out;
    }

    /**
     * Only the end of each line is anchored by the appended newline, so "= 250.00" cannot match "=
     * 250.001", but a longer key ending in the same text could still match.
     */
    static void has(String out, String... lines) {
        for (String l : lines) {
            assertTrue(l + "\n" + out, out.contains(l + "\n"));
        }
    }

    @Test
    public void j35j36CitRowsTakeRuleAmountsAndZeroWithoutRule() {
        HostScript s = new HostScript("examples/templates.json");
        String out = draft(s, "201", CIT, UK, "2025-01-01", "2025-12-31");
        // own rule (2024 record outside the period), shared rule via the sharing plan, no rule
        has(out, "income_fetch_item#1#generalincome_item = 401", "income_fetch_item#1#generalincome_amount = 60000.00",
                "income_fetch_item#2#generalincome_amount = 250.00", "income_fetch_item#3#generalincome_item = 403",
                "income_fetch_item#3#generalincome_amount = 0", "expenses_fetch_item#1#generalincome_amount = 300.00",
                "income_fetch_item#1#common_levy_sequence_number = 1.1");
        // Cross-checks the stored rule-fetch cell for rule item 402 against row 2's amount shown
        // in the draft.
        out = s.run("list bdtaxr_rulefetch_cell ruleitem=402");
        assertTrue(out, out.contains("reportitem=income_fetch_item#2#generalincome_amount, amount=250.00"));
        // DEU: the tax-paid rows of the additional taxes take items and rules of the trade tax / solidarity categories
        s = new HostScript("examples/templates.json");
        // Org 204 with a different category and area id gives the draft with the trade tax and
        // solidarity rows.
        out = draft(s, "204", "1641486689354421248", "1700000000000000022", "2025-01-01", "2025-12-31");
        has(out, "taxpaid_trade_tax_dyn#1#generalincome_item = 431", "taxpaid_trade_tax_dyn#1#trade_tax_amount = 640.00",
                "taxpaid_solidarity_surcharge_dyn#1#generalincome_item = 433");
    }

    @Test
    public void j36AccrualDraftSkipsRulesMeantForDeclarationsOnly() {
        HostScript s = new HostScript("examples/templates.json");
        // The accrual form is opened directly rather than through draft(), so no loadErrors check
        // runs here.
        s.run("user 1 201 perm=201", "open gtcp_accrual_declare_than", "set taxcategory " + CIT, "set taxareagroup " + UK);
        String out = s.run("set skssqq 2025-01-01", "set skssqz 2025-12-31", "show");
        // Expenses row 1 is 0 here but 300.00 in the nssb draft of j35, while income row 1 stays
        // 60000.00.
        has(out, "income_fetch_item#1#generalincome_amount = 60000.00", "expenses_fetch_item#1#generalincome_amount = 0");
    }

    @Test
    public void j37VatRowsFromAmountOnlyTaxOnlyAndFullRules() {
        String out = draft(new HostScript("examples/templates.json"), "201", null, UK, "2025-03-01", "2025-03-31");
        // Row 1's tax of 400 equals 2000.00 × 0.2, and row 2's amount of 500 equals 100.00 / 0.2.
        // Each of these rows has only one stored value; purchases row 1 carries both stored
        // values.
        has(out, "vat_Gtc_Sales_Fatch_Item#1#vat_Tax_rate = 0.20000", "vat_Gtc_Sales_Fatch_Item#1#vat_Amount = 2000.00",
                "vat_Gtc_Sales_Fatch_Item#1#vat_Tax = 400", "vat_Gtc_Sales_Fatch_Item#2#vat_Amount = 500",
                "vat_Gtc_Sales_Fatch_Item#2#vat_Tax = 100.00", "vat_Gtc_Purchases_Fatch_Item#1#vat_Amount = 800.00",
                "vat_Gtc_Purchases_Fatch_Item#1#vat_Tax = 150.00");
    }

    @Test
    public void j38j43UsaStateRowsAndStateTaxTotal() {
        String out = draft(new HostScript("examples/templates.json"), "202", null, null, "2025-01-01", "2025-12-31");
        // The same state tax shows as 162.5 in Total_tax_common and as 162.50 in Total#Total_Tax,
        // so the two cells are formatted differently.
        has(out, "Income_dyn#1#Item_Federation = 421", "Income_dyn#1#Amount = 10000.00",
                "Alabama_Federal_income_tax_deduction_dyn#1#Alabama_Item = 422",
                "Alabama_Federal_income_tax_deduction_dyn#1#Alabama_Amount = 700.00",
                "Apportionment_factor#Alabama_Amount = 0.25", "Total_tax_common#Alabama_Amount = 162.5",
                "Total#Total_Tax = 162.50");
    }

    @Test
    public void j39LossesCarriedFromLastYearPlusCurrentYearRow() {
        // a JAP tax year runs April-March: the rows come from the draft of 2024/25
        String out = draft(new HostScript("examples/templates.json"), "205", "1641493001807107072", "1700000000000000023",
                "2025-04-01", "2026-03-31");
        // 2022 and 2023 rows carried (prior use 3000 + 2000, this year reset); the 2021 row had nothing left
        has(out, "general_dyn#1#years_losses_incurred = 2022", "general_dyn#1#loss_used_prior_tothisyear = 5000",
                "general_dyn#1#loss_used_this_year = 0.00", "general_dyn#1#loss_carryforward = 4000",
                "general_dyn#2#years_losses_incurred = 2023", "general_dyn#2#loss_carryforward = 1500",
                "general_dyn#3#years_losses_incurred = 2025", "general_dyn#3#years_losses_expire = 2099");
        // Exactly three rows are expected: nothing for 2021 and no fourth row.
        assertTrue(out, !out.contains("= 2021\n") && !out.contains("general_dyn#4#"));
    }

    @Test
    public void j40RateBandsMinimumTaxAndRelief() {
        HostScript s = new HostScript("examples/templates.json");
        String out = draft(s, "201", CIT, UK, "2025-01-01", "2025-12-31");
        // the tax base takes every income row, the fourth too, less the expenses
        has(out, "income_fetch_item#4#generalincome_amount = 500.00", "Tax_base#Amount = 60450", "Tax_bands#Code = UK corporation tax|GBR-CIT-STD", "Tax_bands#Amount = 12112.50",
                "Minimum_tax#Amount = 1000", "Inhabitants_norm#Code = UK inhabitants tax norm|GBR-ITN-STD",
                // 10 % of the banded tax
                "Inhabitants_norm#To_be_accrued = 1211.25");
        out = s.run("list bdtaxr_tax_details reportkey=Tax_bands#Code");
        // The stored band details carry draftid=0, and the second band's range label is the host's
        // own text.
        assertTrue(out, out.contains("2 records") && out.contains("intervalamount=50000.00, draftid=0, intervalrateamount=9500.00, range=0-50000")
                && out.contains("intervalamount=10450.00, draftid=0, intervalrateamount=2612.50, range=大于50000"));
        out = s.run("list bdtaxr_tax_details reportkey=Minimum_tax#Amount");
        assertTrue(out, out.contains("2 records") && out.contains("range=大于10000"));
        // relief: the VAT code's SLLX-03 rate
        out = draft(new HostScript("examples/templates.json"), "201", null, UK, "2025-03-01", "2025-03-31");
        has(out, "Relief_ratio#Rate = 0.2500000000");
    }

    @Test
    public void j41AdditionalTaxBandsTradeTaxRateExemptionAndDiscount() {
        HostScript s = new HostScript("examples/templates.json");
        String out = draft(s, "201", CIT, UK, "2025-01-01", "2025-12-31");
        // Trade tax of 6045.00 matches a tenth of the 60450 base.
        has(out, "Surcharge#Code = UK surcharge|GBR-SUR-STD", "Surcharge#Amount = 4211.50", "Trade_tax#Amount = 6045.00",
                "Trade_tax_exemption#Amount = 5000", "Trade_tax_discount#Rate = 0.250000");
        // the band, trade tax and surcharge rates lose their rate type: the cells fail, the saved details stay
        String[] lists = {"list bdtaxr_tax_details reportkey=Tax_bands#Code", "list bdtaxr_tax_details reportkey=taxrate#trade_tax_taxrate",
                "list bdtaxr_tax_details reportkey=Surcharge#Code"};
        // Details are captured before the rates change, so they can be compared afterwards.
        String details = s.run(lists);
        // Reloads rates 711, 714 and 716 as records holding only an id.
        DataLoader.load(new StringReader("{\"bd_taxrate\": [{\"id\": 711}, {\"id\": 714}, {\"id\": 716}]}"));
        // Retyping the base re-evaluates the cells; each failed cell then appears as a quoted
        // message starting with its code.
        out = s.run("cell Tax_base#Amount 60450", "show");
        assertTrue(out, out.contains("\"Tax_bands#Code: ") && out.contains("\"Trade_tax#Code: ") && out.contains("\"Surcharge#Code: "));
        // The failed evaluation leaves the stored details unchanged.
        assertEquals(details, s.run(lists));
    }

    @Test
    public void j42TaxCodeAndRateCellsFromTheCallServices() {
        HostScript s = new HostScript("examples/templates.json");
        String out = draft(s, "201", null, UK, "2025-03-01", "2025-03-31");
        // Both relief results follow from the 0.25 relief ratio: 0.2 × 0.75 = 0.15 and 50.00 ×
        // 0.75 = 37.50.
        has(out, "Tax_code#Name = UK VAT standard|GBR-VAT-STD", "Tax_rate#Standard = 0.2", "Tax_rate#After_relief = 0.15",
                "Sales_tax_total#Amount = 500", "Surcharge#Before_relief = 50.00", "Surcharge#Amount = 37.50");
        // a typed cell re-evaluates the tax-code cells on the same (Long) template and report ids
        has(s.run("cell Output_vat#Amount 10", "show"), "taxrate#vat_taxrate = UK VAT standard|GBR-VAT-STD", "Relief_ratio#Rate = 0.2500000000");
    }
}
