/*
 * Opens the comparison draft form from the examples/templates.json fixture and checks the rows it
 * builds from a period's accrual and declaration drafts. Each row carries an item, an accrual
 * amount and a reporting amount, and the sheets of other tax systems are hidden. comparison signs
 * in as the given org, optionally sets the tax category and area, sets the period and returns the
 * show output, failing on loadErrors. has asserts each expected line and is reused by every test.
 * One test saves a comparison and reopens it from its list to check that the saved tab visibility
 * is restored.
 */
package kd.taxc.gtcp.formplugin.jtysbthan;

import static org.junit.Assert.assertTrue;

import hostsim.HostScript;
import org.junit.Test;

/** J31-J34: comparison parameters and rows (accrual vs declaration) of a comparison draft. */
public class ComparisonJobsTest {

    /**
     * Uses area 1700000000000000021 by default. When category is null the other overload sets
     * neither category nor area, so the default then has no effect.
     */
    private static String comparison(String org, String category, String from, String to) {
        return comparison(org, category, "1700000000000000021", from, to);
    }

    private static String comparison(String org, String category, String area, String from, String to) {
        HostScript s = new HostScript("examples/templates.json");
        // The same permission set 201, 202, 204 and 205 is used whichever org signs in, so the org
        // argument alone selects whose drafts are compared.
        s.run("user 1 " + org + " perm=201,202,204,205", "open gtcp_jt_declare_than");
        if (category != null) {
            s.run("set taxcategory " + category, "set taxareagroup " + area);
        }
        String out = s.run("set skssqq " + from, "set skssqz " + to, "show");
        assertTrue(out, !out.contains("loadErrors"));
        return out;
    }

    /**
     * Appending a newline anchors each match at the line end, so "accrual = 250.00" cannot pass on
     * a line reading "accrual = 250.005".
     */
    private static void has(String out, String... lines) {
        for (String l : lines) {
            assertTrue(l + "\n" + out, out.contains(l + "\n"));
        }
    }

    @Test
    public void j31j32CitComparisonOfTheYearsDrafts() {
        // CIT org 201 over 2024: rows of item 401 and a second row carry accrual and reporting
        // amounts with two decimals, and the DEU and JAP sheets are hidden.
        String out = comparison("201", "1700000000000000011", "2024-01-01", "2024-12-31");
        has(out, "income_fetch_item#1#generalincome_rta_item = 401", "income_fetch_item#1#generalincome_rta_accrual = 1300.00",
                "income_fetch_item#1#generalincome_rta_reporting = 1400.00", "income_fetch_item#2#generalincome_rta_accrual = 250.00",
                "income_fetch_item#2#generalincome_rta_reporting = 200.00",
                "[visible=false] Solidarity surcharge,Trade tax,Local income tax,Inhabitants tax proportional,Inhabitants tax normquota,"
                        + "Enterprise tax,Special enterprise tax");
        // DEU: trade tax (paid, additions) and solidarity surcharge rows; the JAP sheets hidden
        out = comparison("204", "1641486689354421248", "1700000000000000022", "2024-01-01", "2024-12-31");
        has(out, "taxpaid_trade_tax_dyn#1#trade_tax_rta_item = 431", "taxpaid_trade_tax_dyn#1#trade_tax_rta_accrual = 650.00",
                "taxpaid_trade_tax_dyn#1#trade_tax_rta_reporting = 700.00", "taxpaid_trade_tax_dyn#1#common_levy_sequence_number = 15.1",
                "addition_dyn#1#trade_tax_rta_accrual = 100.00", "addition_dyn#1#trade_tax_rta_reporting = 120.00",
                "taxpaid_solidarity_surcharge_dyn#1#solidarity_surcharge_rta_accrual = 50.00",
                "taxpaid_solidarity_surcharge_dyn#1#solidarity_surcharge_rta_reporting = 55.00",
                "[visible=false] Local income tax,Inhabitants tax proportional,Inhabitants tax normquota,Enterprise tax,Special enterprise tax",
                "    visible: {Local income tax=false, Inhabitants tax proportional=false, Inhabitants tax normquota=false, "
                        + "Enterprise tax=false, Special enterprise tax=false}");
        // JAP: local income, inhabitants (proportional, per capita), enterprise and special enterprise tax rows; DEU sheets hidden
        out = comparison("205", "1641493001807107072", "1700000000000000023", "2024-01-01", "2024-12-31");
        has(out, "taxpaid_local_income_tax_dyn#1#Local_income_tax_rta_accrual = 300.00",
                "taxpaid_local_income_tax_dyn#1#Local_income_tax_rta_reporting = 310.00",
                "taxpaid_inhabitants_taxprop_dyn#1#Inhabitants_tax_propo_rta_accrual = 200.00",
                "taxpaid_inhabitants_taxprop_dyn#1#Inhabitants_tax_propo_rta_reporting = 210.00",
                "taxpaid_inhabitants_taxnorm_dyn#1#Inhabitants_tax_norm_accrual = 70.00",
                "taxpaid_inhabitants_taxnorm_dyn#1#Inhabitants_tax_norm_reporting = 70.00",
                "taxpaid_enterprise_tax_dyn#1#enterprise_tax_rta_accrual = 450.00", "taxpaid_enterprise_tax_dyn#1#enterprise_tax_rta_reporting = 480.00",
                "taxpaid_special_enter_tax_dyn#1#special_enterprise_tax_rta_accrual = 180.00",
                "taxpaid_special_enter_tax_dyn#1#special_enterprise_tax_rta_reporting = 190.00",
                "[visible=false] Solidarity surcharge,Trade tax", "    visible: {Solidarity surcharge=false, Trade tax=false}");
    }

    @Test
    public void j33UsaComparison() {
        // USA org 202 without a category gives federal income rows, Alabama and Colorado federal
        // deduction rows and Maine modification rows, and hides the listed state tabs.
        String out = comparison("202", null, "2024-01-01", "2024-12-31");
        has(out, "Income_dyn#1#RTA_Federation_Item = 421", "Income_dyn#1#RTA_Federation_Accrual = 9000.00",
                "Income_dyn#1#RTA_Federation_Reporting = 10000.00",
                "Alabama_Federal_income_tax_deduction_dyn#1#RTA_Alabama_Accrual = 750.00",
                "Alabama_Federal_income_tax_deduction_dyn#1#RTA_Alabama_Reporting = 800.00",
                "Alabama_Federal_income_tax_deduction_dyn#1#Alabama_serialno = 3.2",
                "Colorado_Federal_income_tax_deduction_dyn#1#RTA_Colorado_Accrual = 420.00",
                "Colorado_Federal_income_tax_deduction_dyn#1#RTA_Colorado_Reporting = 400.00",
                "Income_modifications_dyn#1#RTA_Maine_Item = 424", "Income_modifications_dyn#1#RTA_Maine_Accrual = 240.00",
                "Income_modifications_dyn#1#RTA_Maine_Reporting = 260.00",
                // the tabs of neither draft are hidden (tabList)
                "[visible=false] Alaska,Arkansas,Georgia,Illinois,Iowa,Louisiana,Oklahoma,Rhode Island,Tennessee,Texas (FT),"
                        + "State income tax overview");
    }

    @Test
    public void j30j31SavedUsaComparisonReopensWithItsTabs() {
        // Saves a USA comparison for 2024 and closes it, then reopens it through link billno #1 on
        // the comparison list.
        HostScript s = new HostScript("examples/templates.json");
        s.run("user 1 202 perm=202", "open gtcp_jt_declare_than", "set skssqq 2024-01-01", "set skssqz 2024-12-31", "click bar_save", "close");
        String out = s.run("open gtcp_jt_declare_than_list", "link billno #1", "show");
        // the tabs shown when saved (gtcp_jtandbd_tab), not every tab hidden
        has(out, "    visible: {Alaska=false, Arkansas=false, Georgia=false, Illinois=false, Iowa=false, Louisiana=false, Oklahoma=false, "
                + "Rhode Island=false, Tennessee=false, Texas (FT)=false, State income tax overview=false}",
                "Income_modifications_dyn#1#RTA_Maine_Accrual = 240.00");
        // The reopened draft must load without loadErrors and without any failure text.
        assertTrue(out, !out.contains("loadErrors") && !out.contains("failure"));
    }

    @Test
    public void j31j34VatComparisonOfTheMonthsDrafts() {
        // VAT org 201 for February 2025 gives sales rows with accrual and reporting amounts and a
        // levy sequence number.
        String out = comparison("201", null, "2025-02-01", "2025-02-28");
        has(out, "vat_Gtc_Sales_Fatch_Item#1#vat_rta_Item = 411", "vat_Gtc_Sales_Fatch_Item#1#vat_rta_accrual = 380.00",
                "vat_Gtc_Sales_Fatch_Item#1#vat_rta_reporting = 400.00", "vat_Gtc_Sales_Fatch_Item#2#vat_rta_accrual = 90.00",
                "vat_Gtc_Sales_Fatch_Item#1#common_levy_sequence_number = 1.1");
        // no declaration draft in the month: no comparison rows
        out = comparison("201", null, "2025-04-01", "2025-04-30");
        assertTrue(out, !out.contains("vat_rta_Item"));
    }
}
