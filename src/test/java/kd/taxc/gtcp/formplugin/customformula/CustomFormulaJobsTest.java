package kd.taxc.gtcp.formplugin.customformula;

import static org.junit.Assert.assertTrue;

import hostsim.HostScript;
import org.junit.Test;

/** J44-J45: custom formulas of the loss and VAT dynamic rows. */
public class CustomFormulaJobsTest {

    /**
     * Opens a new declaration as org 201 with the UK area. The category is set only when given, so
     * null keeps the form's own. The `then` commands run after the first show, so the output holds
     * the loaded values followed by the recalculated ones. Any "loadErrors" fails the test.
     */
    private static String draft(String category, String from, String to, String... then) {
        HostScript s = new HostScript("examples/templates.json");
        s.run("user 1 201 perm=201", "open gtcp_normal_declare");
        if (category != null) {
            s.run("set taxcategory " + category);
        }
        String out = s.run("set taxareagroup 1700000000000000021", "set skssqq " + from, "set skssqz " + to, "show");
        out += s.run(then);
        assertTrue(out, !out.contains("loadErrors"));
        return out;
    }

    @Test
    public void j44CarriedLossKeptCurrentYearLossFromTaxableIncome() {
        String out = draft("1700000000000000011", "2025-01-01", "2025-12-31");
        assertTrue(out, out.contains("general_dyn#1#loss = -5000\n") && out.contains("general_dyn#2#loss = 0\n"));
        // typed income/expenses: a taxable loss is this year's loss, a taxable income none
        out = draft("1700000000000000011", "2025-01-01", "2025-12-31", "cell Expenses#Amount 1200", "show", "cell Income#Amount 2000", "show");
        // `at` splits the output: values before the typed Income cell belong to the expenses-only
        // state, values after it to the state with income 2000.
        int at = out.indexOf("[cell] Income#Amount = 2000");
        // Worked number: 2000 income less 1200 expenses gives taxable income 800, so the
        // current-year loss drops from -1200 to 0.
        assertTrue(out, at > 0 && out.lastIndexOf("general_dyn#2#loss = -1200\n", at) > 0 && out.indexOf("Taxable_income#Amount = -1200\n") > 0
                && out.indexOf("general_dyn#2#loss = 0\n", at) > 0 && out.indexOf("Taxable_income#Amount = 800\n", at) > 0);
        // USA: the current-year federal loss is the taxable income before the NOL deduction (income block + state tax)
        HostScript s = new HostScript("examples/templates.json");
        out = s.run("user 1 202 perm=202", "open gtcp_normal_declare", "set skssqq 2025-01-01", "set skssqz 2025-12-31",
                "cell State_income_tax#Amount -25000", "show");
        // Worked number: income before tax 10000 plus state tax -25000 gives the federal loss of
        // -15000.
        assertTrue(out, out.contains("Federation_dyn#1#loss = -15000\n") && out.contains("Income_before_tax#Amount = 10000\n"));
    }

    @Test
    public void j45StcSalesAmountFromTheTaxAlsoWhenTyped() {
        // tax-only stc rule: amount = tax / rate (fetched tax 60, then typed 80)
        String out = draft(null, "2025-03-01", "2025-03-31", "cell vat_stc_Sales_Fatch_Item#1#vat_Tax 80", "show");
        // `at` separates the fetched state from the typed one. Tax 60 gave amount 300 and typed
        // tax 80 gives 400, both at a rate of 0.2.
        int at = out.indexOf("[cell] vat_stc_Sales_Fatch_Item#1#vat_Tax = 80");
        assertTrue(out, at > 0 && out.lastIndexOf("vat_stc_Sales_Fatch_Item#1#vat_Amount = 300\n", at) > 0
                && out.indexOf("vat_stc_Sales_Fatch_Item#1#vat_Amount = 400\n", at) > 0);
    }
}
