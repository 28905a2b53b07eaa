package kd.taxc.gtcp.formplugin.jtysbthan;

import static org.junit.Assert.assertTrue;

import hostsim.HostScript;
import org.junit.Test;

/** J31-J34: comparison parameters and rows (accrual vs declaration) of a comparison draft. */
public class ComparisonJobsTest {

    private static String comparison(String org, String category, String from, String to) {
        HostScript s = new HostScript("examples/templates.json");
        s.run("user 1 " + org + " perm=201,202", "open gtcp_jt_declare_than");
        if (category != null) {
            s.run("set taxcategory " + category, "set taxareagroup 1700000000000000021");
        }
        String out = s.run("set skssqq " + from, "set skssqz " + to, "show");
        assertTrue(out, !out.contains("loadErrors"));
        return out;
    }

    private static void has(String out, String... lines) {
        for (String l : lines) {
            assertTrue(l + "\n" + out, out.contains(l + "\n"));
        }
    }

    @Test
    public void j31j32CitComparisonOfTheYearsDrafts() {
        String out = comparison("201", "1700000000000000011", "2024-01-01", "2024-12-31");
        has(out, "income_fetch_item#1#generalincome_rta_item = 401", "income_fetch_item#1#generalincome_rta_accrual = 1300.00",
                "income_fetch_item#1#generalincome_rta_reporting = 1400.00", "income_fetch_item#2#generalincome_rta_accrual = 250.00",
                "income_fetch_item#2#generalincome_rta_reporting = 200.00");
    }

    @Test
    public void j33UsaComparison() {
        String out = comparison("202", null, "2024-01-01", "2024-12-31");
        has(out, "Income_dyn#1#RTA_Federation_Item = 421", "Income_dyn#1#RTA_Federation_Accrual = 9000.00",
                "Income_dyn#1#RTA_Federation_Reporting = 10000.00");
    }

    @Test
    public void j31j34VatComparisonOfTheMonthsDrafts() {
        String out = comparison("201", null, "2025-02-01", "2025-02-28");
        has(out, "vat_Gtc_Sales_Fatch_Item#1#vat_rta_Item = 411", "vat_Gtc_Sales_Fatch_Item#1#vat_rta_accrual = 380.00",
                "vat_Gtc_Sales_Fatch_Item#1#vat_rta_reporting = 400.00", "vat_Gtc_Sales_Fatch_Item#2#vat_rta_accrual = 90.00",
                "vat_Gtc_Sales_Fatch_Item#1#common_levy_sequence_number = 1.1");
        // no declaration draft in the month: no comparison rows
        out = comparison("201", null, "2025-04-01", "2025-04-30");
        assertTrue(out, !out.contains("vat_rta_Item"));
    }
}
