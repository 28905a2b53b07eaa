/*
 * Drives the host console over the examples/drafts.json fixture to exercise the declaration draft
 * lists. Each test builds its own HostScript, signs in, opens a list, selects drafts by id and
 * runs an operation, then checks both the console text and the stored records. The helpers row and
 * bills read state back from the store, so assertions see what an operation persisted and not only
 * what it printed. Within one test the script keeps the selection and the signed-in user between
 * run calls, and later steps build on earlier ones.
 */
package kd.taxc.gtcp.formplugin.declare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import hostsim.HostScript;
import hostsim.Query;
import hostsim.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.mq.oversea.OverSeaMQSender;
import org.junit.Test;

/** J22-J28: declaration draft lists, confirm/cancel operations, draft delete and provision bills. */
public class DraftListJobsTest {

    /**
     * Signs in user 1 on org 101 with the given comma-separated permission list, then opens the
     * named list. It returns the script so the caller can chain further run calls against that
     * list.
     */
    private HostScript onList(String list, String perm) {
        HostScript s = new HostScript("examples/drafts.json");
        s.run("user 1 101 perm=" + perm, "open " + list);
        return s;
    }

    /**
     * Loads the stored tpo_declare_main_tsd draft and returns only the first row of its
     * entryentity collection, where declarestatus, declaredate, payrefundstatus and payrefunddate
     * are read. Store.load gives null for a deleted draft (see j27), so this helper is only usable
     * while the draft exists.
     */
    private static DynamicObject row(long draftId) {
        return Store.load("tpo_declare_main_tsd", draftId).getDynamicObjectCollection("entryentity").get(0);
    }

    /**
     * Finds the pay/refund bills whose draftid equals the given draft id. Tests use the list size
     * to count the bills a draft owns and its first element to read status, date and primary key.
     */
    private static List<DynamicObject> bills(long draftId) {
        return Query.find("gtcp_taxpay_refund_bill", new QFilter[]{new QFilter("draftid", "=", draftId)}, "id");
    }

    /**
     * The org filter defaults to 101 even though 101 to 103 are permitted, so only org 101's
     * declaration drafts show. Switching the filter to 102 swaps the rows. Linking a bill number
     * opens the declare form carrying the draft's org, status, tax system and period.
     */
    @Test
    public void j22BrowseOpenAndViewPayRefundBills() {
        HostScript s = new HostScript("examples/drafts.json");
        String out = s.run("user 1 101 perm=101,102,103", "open gtcp_normal_draft_list");
        assertTrue(out, out.contains("org.name default=101 items=101(UK Ltd) 102(UK Two Ltd) 103(FR SAS)"));
        // Three rows, with SB-2025-001 but neither SB-2025-002 nor any JT number, show the list is
        // limited both to org 101 and to declaration drafts.
        assertTrue(out, out.contains("3 rows") && out.contains("SB-2025-001") && !out.contains("SB-2025-002") && !out.contains("JT-2025"));
        out = s.run("set org.name 102");
        assertTrue(out, out.contains("2 rows") && out.contains("SB-2025-002") && out.contains("SB-2024-002"));
        s.run("set org.name 101");
        out = s.run("link billno 8101", "show");
        assertTrue(out, out.contains("[open] gtcp_normal_declare") && out.contains("orgid=101") && out.contains("org.id=101")
                && out.contains("papers_status=C") && out.contains("taxationsys=1700000000000000001") && out.contains("skssqz=2025-12-31") && out.contains("number = SB-2025-001"));
        // Draft 8101 has no bills, so viewpayrefund reports an error; 8103 opens a bill list
        // filtered by its draftid; selecting both is cancelled before any lookup.
        out = s.run("close", "select 8101", "op viewpayrefund");
        assertTrue(out, out.contains("[error] 未查到下游缴/退单。"));
        out = s.run("select 8103", "op viewpayrefund");
        assertTrue(out, out.contains("[open] list gtcp_taxpay_refund_bill {draftid=8103, isFromDraft=true}") && out.contains("PR-2024-001"));
        out = s.run("close", "select 8101,8103", "op viewpayrefund");
        assertTrue(out, out.contains("不支持批量查看缴/退单，请重新选择。") && out.contains("[op viewpayrefund] cancelled"));
        // Each list gets a fresh script from onList. The accrual list shows only JT drafts and the
        // comparison list shows its single BD draft.
        out = onList("gtcp_normal_jt_list", "101").run("show");
        assertTrue(out, out.contains("2 rows") && out.contains("JT-2025-003") && !out.contains("SB-2025"));
        out = onList("gtcp_jt_declare_than_list", "101").run("show");
        assertTrue(out, out.contains("1 rows") && out.contains("BD-2025-001"));
    }

    /**
     * confirmdeclare requires a single selection, an audited draft (8102 fails) and an undeclared
     * one (8103 fails). The dialog receives the period end and the id and refuses 2025-12-30, a
     * date before the period end 2025-12-31.
     */
    @Test
    public void j23ConfirmDeclarationTakesTheDeclareDate() {
        HostScript s = onList("gtcp_normal_draft_list", "101,102");
        String out = s.run("select 8101,8102", "op confirmdeclare");
        assertTrue(out, out.contains("不支持批量确认申报，请重新选择。") && out.contains("[op confirmdeclare] cancelled"));
        out = s.run("select 8102", "op confirmdeclare");
        assertTrue(out, out.contains("[error] 仅单据状态为已审核的数据可确认申报，当前数据不符合条件： SB-2025-002。"));
        out = s.run("select 8103", "op confirmdeclare");
        assertTrue(out, out.contains("[error] 仅申报状态为未申报的数据可确认申报，当前数据不符合条件： SB-2024-001。"));
        out = s.run("select 8101", "op confirmdeclare", "set declaredate 2025-12-30");
        assertTrue(out, out.contains("[open] gtcp_declare_apply_confim {skssqz=2025-12-31, id=8101}") && out.contains("[refused] declaredate"));
        out = s.run("set declaredate 2026-01-15", "click btnok", "close");
        assertTrue(out, out.contains("[success] 操作成功。"));
        // After confirming, the entry row holds the declared status and the typed date, and its
        // pay/refund status starts as unpayrefund.
        DynamicObject r = row(8101);
        assertEquals("declared", r.getString("declarestatus"));
        assertEquals("2026-01-15", r.getString("declaredate"));
        assertEquals("unpayrefund", r.getString("payrefundstatus"));
        // Draft 8110 ends as nopayrefund instead, so the status set on confirm depends on the
        // draft and is not fixed.
        s.run("select 8110", "op confirmdeclare", "set declaredate 2025-07-10", "click btnok", "close");
        assertEquals("nopayrefund", row(8110).getString("payrefundstatus"));
    }

    /**
     * confirmpayrefund first needs a declared draft (8101 is not yet declared) and an unpayrefund
     * status (8103 already has another). It also needs permission: with only perm 102 the
     * operation is cancelled for SB-2024-001.
     */
    @Test
    public void j24ConfirmPayRefundCreatesUpdatesOrDeletesBills() {
        HostScript s = onList("gtcp_normal_draft_list", "101,102");
        String out = s.run("select 8101", "op confirmpayrefund");
        assertTrue(out, out.contains("仅申报状态为已申报的数据可确认缴/退税，当前数据不符合条件： SB-2025-001。"));
        out = s.run("select 8103", "op confirmpayrefund");
        assertTrue(out, out.contains("仅缴/退税状态为未缴退的数据可确认缴/退税，当前数据不符合条件： SB-2024-001。"));
        // The selection of 8103 is made before the permission change, so the next op runs on it
        // under the reduced rights.
        s.run("user 1 101 perm=102", "select 8103");
        out = s.run("op confirmpayrefund");
        assertTrue(out, out.contains("编号SB-2024-001,当前用户无'确认缴/退税'的权限，请联系管理员。") && out.contains("[op confirmpayrefund] cancelled"));
        s.run("user 1 101 perm=101,102", "select 8101", "op confirmdeclare", "set declaredate 2026-01-15", "click btnok", "close");
        // Toggling the status to nopayrefund hides payrefunddate and remark, and payrefund shows
        // them again; the asserted visibility lines prove both directions.
        out = s.run("op confirmpayrefund", "set payrefundstatus nopayrefund", "set payrefundstatus payrefund", "set payrefunddate 2026-01-20",
                "set remark paid", "click btnok", "close");
        assertTrue(out, out.contains("[open] gtcp_declare_payre_confim {declaredate=2026-01-15") && out.contains("[success] 操作成功。")
                && out.contains("[visible=false] payrefunddate\n[visible=false] remark") && out.contains("[visible=true] remark\n[visible=true] payrefunddate"));
        List<DynamicObject> bills = bills(8101);
        assertEquals(1, bills.size());
        assertEquals("pay", bills.get(0).getString("payrefstatus"));
        // compareTo is used because BigDecimal.equals also compares scale, so 1200 and 1200.00
        // would differ.
        assertEquals(0, bills.get(0).getBigDecimal("amount").compareTo(new java.math.BigDecimal("1200")));
        assertEquals("payrefund", row(8101).getString("payrefundstatus"));
        assertEquals("2026-01-20", row(8101).getString("payrefunddate"));
        // Reads the newest entry of OverSeaMQSender's recorded messages, so only the last send is
        // checked.
        assertEquals("payrefund", OverSeaMQSender.getSentMessages().get(OverSeaMQSender.getSentMessages().size() - 1).get("event"));
        // an existing bill goes nopay -> pay; nopayrefund deletes the draft's bills
        s.run("op unpayrefund", "op confirmpayrefund", "set payrefundstatus payrefund", "set payrefunddate 2026-02-01", "click btnok", "close");
        // The same primary key after a cancel and a second confirm shows the existing bill was
        // updated from nopay to pay rather than replaced by a new one.
        assertEquals(bills.get(0).getPkValue(), bills(8101).get(0).getPkValue());
        assertEquals("pay", bills(8101).get(0).getString("payrefstatus"));
        // Choosing nopayrefund removes every bill of the draft, unlike unpayrefund, which keeps
        // them as nopay (see j26).
        s.run("op unpayrefund", "op confirmpayrefund", "set payrefundstatus nopayrefund", "click btnok", "close");
        assertEquals(0, bills(8101).size());
        assertEquals("nopayrefund", row(8101).getString("payrefundstatus"));
    }

    /**
     * canceldeclare handles each selected draft separately. 8103, whose pay/refund is already
     * confirmed, is reported and stays declared, while 8104 is reverted to editing with no declare
     * date and no bills.
     */
    @Test
    public void j25CancelDeclarationRevertsEligibleDraftsAndReportsTheOthers() {
        HostScript s = onList("gtcp_normal_draft_list", "101,102");
        String out = s.run("select 8103,8104", "op canceldeclare");
        assertTrue(out, out.contains("[error] 仅未确认缴/退税状态的数据可取消申报，当前数据不符合条件： SB-2024-001。"));
        assertEquals("editing", row(8104).getString("declarestatus"));
        assertNull(row(8104).getDate("declaredate"));
        assertEquals(0, bills(8104).size());
        assertEquals("declared", row(8103).getString("declarestatus"));
        out = s.run("select 8101", "op canceldeclare");
        assertTrue(out, out.contains("仅申报状态为已申报的数据可取消申报，当前数据不符合条件： SB-2025-001。"));
    }

    /**
     * unpayrefund on 8104 only reports that it was never confirmed. On 8103, perm 102 alone is
     * refused, and with perm 101 the draft row returns to unpayrefund with no date.
     */
    @Test
    public void j26CancelPayRefundResetsRowsAndBills() {
        HostScript s = onList("gtcp_normal_draft_list", "101,102");
        String out = s.run("select 8104", "op unpayrefund");
        assertTrue(out, out.contains("当前数据尚未确认缴/退税：SB-2024-002。"));
        s.run("user 1 101 perm=102");
        out = s.run("select 8103", "op unpayrefund");
        assertTrue(out, out.contains("编号SB-2024-001,当前用户无'取消缴/退税'的权限，请联系管理员。"));
        s.run("user 1 101 perm=101");
        out = s.run("op unpayrefund");
        assertTrue(out, out.contains("[success] 操作成功。"));
        assertEquals("unpayrefund", row(8103).getString("payrefundstatus"));
        assertNull(row(8103).getDate("payrefunddate"));
        // The draft's bill is kept but set back to nopay with its payrefunddate cleared.
        assertEquals("nopay", bills(8103).get(0).getString("payrefstatus"));
        assertNull(bills(8103).get(0).getDate("payrefunddate"));
    }

    /**
     * Deleting draft 8102 also leaves no gtcp_draft_tab rows at all in the store, no bills with
     * draftid 8102 and no tpo_declare_detail_tsd rows whose entryid is 8102.
     */
    @Test
    public void j27DeleteDraftsWithTheirTabRowsAndCells() {
        HostScript s = onList("gtcp_normal_draft_list", "101,102");
        String out = s.run("select 8102", "op delete");
        assertTrue(out, out.contains("[result] success pks=[8102]"));
        assertNull(Store.load("tpo_declare_main_tsd", 8102L));
        assertEquals(0, Store.loadAll("gtcp_draft_tab").size());
        assertEquals(0, Query.find("gtcp_taxpay_refund_bill", new QFilter[]{new QFilter("draftid", "=", 8102L)}, null).size());
        assertEquals(0, Query.find("tpo_declare_detail_tsd", new QFilter[]{new QFilter("entryid", "=", 8102L)}, null).size());
    }

    /**
     * newjtd over four accrual drafts reports each failing draft with its own message (no single
     * accounting org, zero tax, no preset provision item) and succeeds only for 8105. The one
     * provision bill carries the draft number, accounting org 201, currency 21 and total 2000.
     */
    @Test
    public void j28ProvisionBillsGeneratedCheckedAndDeleted() {
        HostScript s = onList("gtcp_normal_jt_list", "101,102,103");
        String out = s.run("select 8105,8106,8107,8108", "op newjtd");
        assertTrue(out, out.contains("JT-2025-002：找不到或存在多个委托的核算组织，请检查。")
                && out.contains("JT-2025-003：税金为0，不用生成税金计提单。")
                && out.contains("JT-2025-004： 税收制度不支持或找不到可用的系统预置的计提事项，请检查。") && out.contains("pks=[8105]"));
        List<DynamicObject> provisions = Store.loadAll("itp_proviston_taxes");
        assertEquals(1, provisions.size());
        DynamicObject p = provisions.get(0);
        assertEquals("JT-2025-001", p.getString("entitynumber"));
        assertEquals(201L, p.getLong("accountorg.id"));
        assertEquals(21L, p.getLong("coins.id"));
        assertEquals(0, p.getBigDecimal("total").compareTo(new java.math.BigDecimal("2000")));
        // Generating again for 8105 reports success but the store still holds one provision bill,
        // so no duplicate is created.
        out = s.run("select 8105", "op newjtd");
        assertTrue(out, out.contains("[success] 生成计提单成功。"));
        assertEquals(1, Store.loadAll("itp_proviston_taxes").size());
        // checkjtd needs exactly one selected draft. deletejtd removes its bill, and a second
        // delete reports that there is none.
        out = s.run("select 8105,8106", "op checkjtd");
        assertTrue(out, out.contains("请选择一条数据。"));
        out = s.run("select 8105", "op checkjtd");
        assertTrue(out, out.contains("[open] list itp_proviston_taxes") && out.contains("entitynumber=JT-2025-001"));
        out = s.run("close", "op deletejtd");
        assertTrue(out, out.contains("[success] 删除计提单成功。"));
        assertEquals(0, Store.loadAll("itp_proviston_taxes").size());
        out = s.run("op deletejtd");
        assertTrue(out, out.contains("没有计提单"));
    }
}
