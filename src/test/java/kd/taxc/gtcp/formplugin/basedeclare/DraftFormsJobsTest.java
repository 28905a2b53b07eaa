/*
 * Runs the declaration, accrual and comparison draft forms through the host console and checks
 * both printed output and stored drafts. signedIn gives a fresh store from the draft example data
 * and a user for the given org with permission on that org alone. cells reads the report values
 * the form's child view holds, so asserts can check computed cells before anything is saved.
 * drafts finds stored drafts by purpose and period start: "nssb" for declarations, "sjjt" for
 * accruals and "sbjtThan" for comparisons. Several tests build on an earlier step in the same
 * script, such as a declaration saved before a comparison can load.
 */
package kd.taxc.gtcp.formplugin.basedeclare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import hostsim.HostScript;
import hostsim.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import org.junit.Test;

/** J20, J21, J24, J29, J30: declaration, accrual and comparison drafts through the host console. */
public class DraftFormsJobsTest {
    /**
     * Tax area group the declaration and accrual forms pick by default; the asserts expect it on
     * open.
     */
    private static final String FIXED_AREA = "1616686278185582592";
    /**
     * Opens the saved 2024 declaration by its bill number with every key field given. j21 reads
     * its detail cells under entryid 7001.
     */
    private static final String OPEN_SAVED_2024 = "open gtcp_normal_declare billno=GTCP-DRAFT-2024-01 org.id=101"
            + " taxationsys=1636078644810086400 taxcategory=1641488655174373376 taxareagroup=" + FIXED_AREA
            + " papers_status=A skssqq=2024-01-01 skssqz=2024-12-31";

    private static HostScript signedIn(String org) {
        HostScript s = new HostScript("examples/draftforms.json");
        s.run("user 1 " + org + " perm=" + org);
        return s;
    }

    /** The cell values the child report view of the current form keeps (page cache showData). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> cells(HostScript s) {
        // The parent form keeps the child view's page id under "declarepageid", and that view
        // keeps its cells as JSON under "showData". Values are compared as strings, so "0.25" does
        // not equal "0.250".
        IFormView form = s.host.current();
        String json = form.getView(form.getPageCache().get("declarepageid")).getPageCache().get("showData");
        return SerializationUtils.fromJsonString(json, Map.class);
    }

    /**
     * Sorted by id, so get(0) is the oldest matching draft.
     */
    private static List<DynamicObject> drafts(String purpose, String start) {
        return Query.find("tpo_declare_main_tsd", new QFilter[]{new QFilter("draftpurpose", "=", purpose),
                new QFilter("skssqq", "=", hostsim.Values.parseDate(start))}, "id");
    }

    @Test
    public void j20PrepareAndSaveADeclarationDraft() {
        HostScript s = signedIn("101");
        // A new declaration fills org, category and area group from the signed-in org, and numbers
        // the bill SB000001.
        String out = s.run("open gtcp_normal_declare", "show");
        assertTrue(out, out.contains("org = 101(") && out.contains("taxcategory = 1641488655174373376(")
                && out.contains("taxareagroup = " + FIXED_AREA + "(") && out.contains("number = SB000001"));
        // the form shows the last ended tax year that the bill number is made for
        int last = Calendar.getInstance().get(Calendar.YEAR) - 1;
        assertTrue(out, out.contains("skssqq = " + last + "-01-01") && out.contains("skssqz = " + last + "-12-31"));
        // Changing the period to 2025 recomputes the cells, which are read below before any save.
        s.run("set skssqq 2025-01-01", "set skssqz 2025-12-31");
        Map<String, String> cells = cells(s);
        assertEquals("0.25", cells.get("Apportionment_factor#Alabama_Amount"));
        assertEquals("0.4", cells.get("Apportionment_factor#Oklahoma_Amount"));
        // the org also carries USA-FT: its rules (own GL revenue of 2025, shared compensation) fill the Texas (FT) cells
        assertEquals("800000", cells.get("Total_revenue#Amount_Texas_FT"));
        assertEquals("420000", cells.get("Compensation#Amount_Texas_FT"));
        assertEquals("2850", cells.get("Total_amount_due_and_payable#Amount_Texas_FT"));
        out = s.run("click bar_save");
        assertTrue(out, out.contains("[success] 保存成功。"));
        // Exactly one nssb draft exists for 2025 after the first save.
        List<DynamicObject> mains = drafts("nssb", "2025-01-01");
        assertEquals(1, mains.size());
        DynamicObject main = mains.get(0);
        assertEquals("USA_CIT", main.getString("templatetype"));
        assertEquals("SB000001", main.getString("billno"));
        assertEquals("0.25", Query.find("tpo_declare_detail_tsd", new QFilter[]{new QFilter("entryid", "=", main.getPkValue()),
                new QFilter("cellnumber", "=", "Apportionment_factor#Alabama_Amount")}, "id").get(0).getString("value"));
        // Each tab row of the draft links the tab to its own area group, so Alabama is checked
        // separately from the form's default area group.
        List<DynamicObject> tabs = Query.find("gtcp_draft_tab", new QFilter[]{new QFilter("draftid", "=", main.getPkValue()),
                new QFilter("tab", "=", "Alabama")}, "id");
        assertEquals(1680541435730135040L, tabs.get(0).getLong("taxareagroup.id"));
        // the same period again: the bill number is reused and the saved cells are shown
        out = s.run("close", "open gtcp_normal_declare", "set skssqq 2025-01-01", "set skssqz 2025-12-31", "show");
        assertTrue(out, out.contains("number = SB000001") && out.contains("Apportionment_factor#Alabama_Amount = 0.25"));
    }

    @Test
    public void j24TheTexasFtAmountIsBilledToTheTexasFtArea() {
        HostScript s = signedIn("101");
        // The draft is saved, then submitted, audited, declared and confirmed as paid from the
        // list. "#2" selects by position in the list, not by id.
        s.run("open gtcp_normal_declare", "set skssqq 2025-01-01", "set skssqz 2025-12-31", "click bar_save", "close",
                "open gtcp_normal_draft_list", "select #2", "op submit", "op audit", "op confirmdeclare", "set declaredate 2026-01-15",
                "click btnok", "close", "op confirmpayrefund", "set payrefundstatus payrefund", "set payrefunddate 2026-01-20",
                "click btnok", "close");
        List<DynamicObject> bills = Query.find("gtcp_taxpay_refund_bill", new QFilter[0], "id");
        assertEquals(1, bills.size());
        // compareTo ignores scale, so a stored 2850.00 also passes.
        assertEquals(0, bills.get(0).getBigDecimal("amount").compareTo(new java.math.BigDecimal("2850")));
        // The bill goes to the Texas FT area group, not to the form's default area group.
        assertEquals(1681071243350195200L, bills.get(0).getLong("taxareagroup.id"));
    }

    @Test
    public void j20UsesAShareFactorEnteredSubmittedAndAudited() {
        HostScript s = signedIn("101");
        // The share factor counts only after save, submit and audit. The declaration then shows
        // 0.15 in the Colorado apportionment cell.
        s.run("open gtcp_usasharefactor", "set taxareagroup 1681052270869035008", "set skssqq 2025-01-01", "set skssqz 2025-12-31",
                "set sharefactor 0.15", "set datapurpose nssb", "click bar_save", "click bar_submit", "click bar_audit", "close",
                "open gtcp_normal_declare", "set skssqq 2025-01-01", "set skssqz 2025-12-31");
        assertEquals("0.15", cells(s).get("Apportionment_factor#Colorado_Amount"));
    }

    @Test
    public void j20RefusalsGiveTheirMessages() {
        HostScript s = signedIn("101");
        // A quarter is refused as not matching the tax period, and org 102 is refused because this
        // user holds permission on 101 only.
        String out = s.run("open gtcp_normal_declare", "set skssqq 2025-01-01", "set skssqz 2025-03-31", "set org 102");
        assertTrue(out, out.contains("[error] 所属税期起止与适用的纳税期间及缴纳期限不符，请修改。")
                && out.contains("[error] 组织US02不可用或无权限。"));
        // The area-group lookup asks for a tax category first, and the save is refused because org
        // 102 has no enabled tax-category record.
        out = s.run("close", "user 1 102 perm=101,102", "open gtcp_normal_declare", "f7 taxareagroup", "click bar_save");
        assertTrue(out, out.contains("[error] 请先填写税种。") && out.contains("cancelled")
                && out.contains("[error] 请前往所选税收制度下的纳税主体信息-税种信息中维护至少一条启用的数据。"));
        out = s.run("close", "user 1 103 perm=103", "open gtcp_normal_declare");
        assertTrue(out, out.contains("[error] 暂不支持USA - USA FT的计税，请重新选择税制税种。"));
        // without the save permission on the org nothing is saved and nothing is said
        s.run("close", "user 1 101 perm=101", "open gtcp_normal_declare", "set skssqq 2025-01-01", "set skssqz 2025-12-31");
        // Permissions are emptied only after the form is open, so the save runs but stores nothing
        // and prints no success.
        out = s.run("user 1 101 perm=", "click bar_save");
        assertFalse(out, out.contains("保存成功"));
        assertTrue(drafts("nssb", "2025-01-01").isEmpty());
    }

    @Test
    public void j21StateIncomeTaxIsCalibratedAndTheSaveWarnsBefore() {
        HostScript s = signedIn("101");
        // Editing the saved 2024 draft shows the solve button, and saving asks for confirmation.
        // Answering no leaves the stored total at 25000.
        String out = s.run(OPEN_SAVED_2024, "click bar_edit", "click bar_save");
        assertTrue(out, out.contains("[visible=true] usacitsolve") && out.contains("[confirm] State income tax overview"));
        s.run("answer no");
        assertEquals("25000", Query.find("tpo_declare_detail_tsd", new QFilter[]{new QFilter("entryid", "=", 7001L),
                new QFilter("cellnumber", "=", "Total#Total_Tax")}, "id").get(0).getString("value"));
        // Solving recomputes the cells: State_income_tax#Amount becomes the negative of the total.
        // For example, a total of 21000 gives -21000. The Arkansas state-tax cell is -(total minus
        // Arkansas total tax), within 0.01.
        s.run("click usacitsolve");
        Map<String, String> cells = cells(s);
        double total = Double.parseDouble(cells.get("Total#Total_Tax"));
        assertTrue(cells.toString(), total > 20000);
        assertEquals(0d, total + Double.parseDouble(cells.get("State_income_tax#Amount")), 1e-6);
        assertEquals(-(total - Double.parseDouble(cells.get("Total_tax_common#Arkansas_Amount"))),
                Double.parseDouble(cells.get("State_income_tax_#Arkansas_Amount")), 0.01);
        // After solving, the save no longer asks, and the stored total equals the solved one.
        out = s.run("click bar_save");
        assertTrue(out, out.contains("[success] 保存成功。") && !out.contains("[confirm]"));
        assertEquals(cells.get("Total#Total_Tax"), Query.find("tpo_declare_detail_tsd", new QFilter[]{new QFilter("entryid", "=", 7001L),
                new QFilter("cellnumber", "=", "Total#Total_Tax")}, "id").get(0).getString("value"));
    }

    @Test
    public void j29PrepareAnAccrualDraft() {
        HostScript s = signedIn("101");
        // The remark entered before the period end is empty afterwards, so setting skssqz clears
        // it.
        String out = s.run("open gtcp_accrual_declare_than", "set skssqq 2025-01-01", "set remarks note", "set skssqz 2025-12-31", "show");
        assertTrue(out, out.contains("taxareagroup = " + FIXED_AREA + "(") && out.contains("number = JT000001")
                && out.contains("remarks = \n"));
        Map<String, String> cells = cells(s);
        assertEquals("0.35", cells.get("Apportionment_factor#Arkansas_Amount"));
        assertEquals("800000", cells.get("Total_revenue#Amount_Texas_FT"));
        assertEquals("350000", cells.get("Cost_of_goods_sold#Amount_Texas_FT"));
        out = s.run("click bar_save");
        assertTrue(out, out.contains("[success] 保存成功。"));
        assertEquals("USA_CIT", drafts("sjjt", "2025-01-01").get(0).getString("templatetype"));
        // A quarter is refused as not matching the provision cycle, and 2023 has no provision
        // plan.
        out = s.run("close", "open gtcp_accrual_declare_than", "set skssqq 2025-01-01", "set skssqz 2025-03-31",
                "set skssqq 2023-01-01", "set skssqz 2023-12-31");
        assertTrue(out, out.contains("[error] 计提期间与适用的计提周期不符，请修改。") && out.contains("[error] 未找到可用的计提方案。"));
    }

    @Test
    public void j30PrepareAComparisonDraftAndItsRefusals() {
        HostScript s = signedIn("101");
        // opened new without a period no provision plan is found: the period stays empty and save is refused
        String out = s.run("open gtcp_jt_declare_than", "show", "click bar_save");
        assertTrue(out, out.contains("skssqq = \n") && out.contains("[error] 未找到可用的计提方案。"));
        // a period in the custom params finds the plan's cycle (year): the period defaults to the last full year
        int last = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // The period passed in is replaced by last year, which has no declaration draft, so the
        // natural-year error is printed.
        out = s.run("close", "open gtcp_jt_declare_than skssqq=2024-01-01 skssqz=2024-12-31", "show");
        assertTrue(out, out.contains("skssqq = " + last + "-01-01") && out.contains("skssqz = " + last + "-12-31")
                && out.contains("[error] 当前只支持自然年份比对，请检查是否有可用的申报底稿。"));
        // The start must be the first of a month and the span must be a year; this sequence prints
        // both messages.
        out = s.run("set skssqq 2025-01-02", "set skssqq 2025-01-01", "set skssqz 2025-11-30", "set skssqz 2025-03-31");
        assertTrue(out, out.contains("[error] 起始比对期间止必须为月份的第一天。") && out.contains("[error] 当前比对周期为年，请修改比对期间。"));
        // with a declaration draft of the period the comparison loads and saves
        s.run("close", "open gtcp_normal_declare", "set skssqq 2025-01-01", "set skssqz 2025-12-31", "click bar_save", "close");
        s.run("open gtcp_jt_declare_than skssqq=2025-01-01 skssqz=2025-12-31", "set skssqq 2025-01-01", "set skssqz 2025-12-31");
        out = s.run("click bar_save");
        assertFalse(out, out.contains("[error]"));
        assertTrue(out, out.contains("[success] 保存成功。"));
        DynamicObject main = drafts("sbjtThan", "2025-01-01").get(0);
        assertEquals("USA_CIT_RTA", main.getString("templatetype"));
        // The assert passes whether remarks is stored as null or as an empty string.
        assertNull(main.get("remarks") == null ? null : main.getString("remarks").isEmpty() ? null : main.getString("remarks"));
        // opened from its list the saved comparison shows its own period and number
        out = s.run("close", "open gtcp_jt_declare_than_list", "link billno " + main.getPkValue(), "show");
        assertTrue(out, out.contains("skssqq = 2025-01-01") && out.contains("skssqz = 2025-12-31")
                && out.contains("number = " + main.getString("billno")));
    }
}
