package kd.taxc.gtcp.formplugin.declare;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import hostsim.HostScript;
import org.junit.Test;

/** J20, J22-J26, J28-J31, J44: drafts prepared in the console feed the bills, comparisons and provision bills of the later jobs. */
public class DraftChainJobsTest {

    @Test
    public void draftsMadeInTheConsoleGiveBillsAndProvisionsWithTheirOwnAmounts() throws Exception {
        // A null template means all data comes from the commands of examples/chain.txt. The same
        // host `s` is reused below, so the later lists see what the script stored.
        HostScript s = new HostScript(null);
        // The whole script runs in one call, so `out` concatenates the output of every step.
        String out = s.run(Files.readAllLines(Paths.get("examples/chain.txt")).toArray(new String[0]));
        // the payable figure of each saved declaration: CIT tax, VAT output less input, federal tax
        for (String shown : new String[]{"bqybtse=10000}", "bqybtse=3500}", "bqybtse=2065.88}",
                // the comparisons: CIT rows (income less expenses), VAT rows (sales less purchases), USA values of both drafts
                "    Accrual#Amount = 60750\n    Reporting#Amount = 60450\n    Difference#Amount = -300\n",
                "    Accrual#Amount = 330\n    Reporting#Amount = 350\n    Difference#Amount = 20\n",
                "    Amount_to_be_accrued#RTA_Federation_Accrual = 2100\n    Amount_dueto_be_refunded#RTA_Federation_Reporting = 2065.88\n",
                "Amount_dueto_be_refunded_common#RTA_Alabama_Reporting = 162.5\n", "    Difference#Amount = 128.38\n",
                "difference=-300}", "difference=20}", "difference=128.38}"}) {
            // Each fragment ends in "}" or a newline, so a shorter amount cannot match a longer
            // one, e.g. 10000 against 100000.
            assertTrue(shown + "\n" + out, out.contains(shown));
        }
        // checkjtd lists the provision bills of the selected declaration only
        assertTrue(out, out.contains("entitynumber=SB000003, orgId=202}\n[list] itp_proviston_taxes: 2 rows"));
        // opened from the all-orgs list as another org, the accrual draft keeps its org; typed, its loss is recomputed
        // and a typed formula cell keeps its value
        String reopened = out.substring(out.lastIndexOf("> link billno #6"));
        // `typed` marks the typed Tax_base cell. The loss must read -20000 before it and 0 after
        // it, while Tax_base keeps the typed 999 and is not recomputed.
        int typed = reopened.indexOf("[cell] Tax_base#Amount = 999");
        assertTrue(reopened, reopened.contains("org = 201(") && reopened.lastIndexOf("general_dyn#1#loss = -20000\n", typed) > 0
                && reopened.indexOf("general_dyn#1#loss = 0\n", typed) > 0 && reopened.indexOf("Tax_base#Amount = 999\n", typed) > 0);
        out = s.run("list gtcp_taxpay_refund_bill", "list itp_proviston_taxes");
        // each bill has its own number, also each of one draft's several taxes (DEU CIT, solidarity surcharge, trade tax)
        String bills = out.substring(out.indexOf("gtcp_taxpay_refund_bill: 6 records"), out.indexOf("> list itp_proviston_taxes"));
        for (int i = 1; i <= 6; i++) {
            // One number per bill, 000001 to 000006. The "00000" prefix only fits while i stays
            // below 10.
            assertTrue(bills, bills.contains("billno=00000" + i + ", creator="));
        }
        // These three bills share draft, area and period and differ only in category and amount;
        // each must appear with its own amount.
        for (String[] deu : new String[][]{{"1641486689354421248", "15000"}, {"1809480893786516480", "825"}, {"1809481079233472512", "8400"}}) {
            assertTrue(bills, bills.contains("taxcategory=" + deu[0] + ", taxareagroup=1700000000000000022, skssqq=2025-01-01, "
                    + "skssqz=2025-12-31, taxestype=pay, payrefstatus=pay, payrefunddate=2026-01-20, coin=, amount=" + deu[1] + ","));
        }
        for (String amount : new String[]{"taxcategory=1700000000000000011, taxareagroup=1700000000000000021, skssqq=2025-01-01, "
                + "skssqz=2025-12-31, taxestype=pay, payrefstatus=pay, payrefunddate=2026-01-20, coin=21, amount=10000",
                "skssqz=2025-03-31, taxestype=pay, payrefstatus=pay, payrefunddate=2026-01-20, coin=21, amount=3500",
                "taxareagroup=1681073516923009024, skssqq=2025-01-01, skssqz=2025-12-31, taxestype=pay, payrefstatus=pay, "
                        + "payrefunddate=2026-01-20, coin=23, amount=2065.88",
                // provision bills: CIT declaration, federal and Alabama of the USA declaration, CIT accrual draft
                "taxtype=1700000000000000011, total=10000", "taxtype=1641488655174373376, total=2065.88",
                "total=162.5, enddate=2025-12-31, provistonitem=9812, entitytype=tpo_declare_main_tsd, entrydate=2025-12-31, taxorg=202, "
                        + "taxarea=1680541435730135040", "taxtype=1700000000000000011, total=7500",
                // the declaration and the accrual draft of one org and period keep their own bills
                "entitynumber=SB000003, startdate=2025-01-01, taxtype=1641488655174373376, total=2065.88",
                "entitynumber=JT000003, startdate=2025-01-01, taxtype=1641488655174373376, total=2100",
                // ... and from the comparisons: their differences
                "total=-300, enddate=2025-12-31, provistonitem=9814", "total=20, enddate=2025-03-31, provistonitem=9816",
                "total=-34.12, enddate=2025-12-31, provistonitem=9817", "total=162.5, enddate=2025-12-31, provistonitem=9817"}) {
            // Worked numbers: the CIT difference is 60450 - 60750 = -300 and the VAT difference is
            // 350 - 330 = 20. For the USA, 2065.88 - 2100 = -34.12, and with Alabama's 162.5 the
            // two 9817 bills sum to 128.38.
            assertTrue(amount + "\n" + out, out.contains(amount));
        }
    }
}
