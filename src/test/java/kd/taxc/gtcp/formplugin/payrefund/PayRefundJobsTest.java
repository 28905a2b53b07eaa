/*
 * Exercises the tax payment/refund bill form and its list through the console from the
 * examples/payrefund.json fixture. signedIn clears OverSeaMQSender's recorded messages before
 * signing in, so lastMq and the empty check in j19 see only the current test's sends. bill and
 * draftRow read stored state: a bill by id, and the first entry row of a gtcp_normal_draft_list
 * record. The tests cover a new bill's defaults and lookup limits, save validation, list filters
 * and links to the source draft, confirm and cancel of payment, and delete. Period expectations
 * are computed from the current date, so they hold on any run date.
 */
package kd.taxc.gtcp.formplugin.payrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import hostsim.HostScript;
import hostsim.Records;
import hostsim.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.mq.oversea.OverSeaMQSender;
import org.junit.Test;

/** J14-J19: tax payment/refund bills through the host console. */
public class PayRefundJobsTest {
    /**
     * Opens the generic list for the bill form; tests append parameters such as isFromDraft and
     * draftid to it.
     */
    private static final String LIST = "open bos_list billFormId=gtcp_taxpay_refund_bill";
    /**
     * Ids of the fixture's tax system, tax categories and tax area groups, used in set commands
     * and expected output under these names.
     */
    private static final String USA = "1636078644810086400";
    private static final String USA_ST = "1700000000000000101";
    private static final String USA_CIT = "1641488655174373376";
    private static final String USA_FT = "1682650334692126720";
    private static final String ALABAMA = "1680541435730135040";
    private static final String FEDERATION = "1681073516923009024";

    /**
     * The sent-message list is static and outlives a test, so it is cleared here before anything
     * can send.
     */
    private HostScript signedIn(String perm) {
        HostScript s = new HostScript("examples/payrefund.json");
        OverSeaMQSender.getSentMessages().clear();
        s.run("user 1 101 perm=" + perm);
        return s;
    }

    private static DynamicObject bill(long id) {
        return Store.load("gtcp_taxpay_refund_bill", id);
    }

    /**
     * The draft's pay/refund status and date are read from the first entryentity row, where
     * confirm, cancel and delete write them.
     */
    private static DynamicObject draftRow(long id) {
        return Store.load("gtcp_normal_draft_list", id).getDynamicObjectCollection("entryentity").get(0);
    }

    /**
     * Returns an empty string when nothing was sent, so an equality check fails with a readable
     * message instead of an index error.
     */
    private static String lastMq() {
        List<Map<String, Object>> sent = OverSeaMQSender.getSentMessages();
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1).toString();
    }

    /**
     * Formats as yyyy-MM-dd, the form in which the console prints dates, so expected text can be
     * built with contains.
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * A new bill takes its org, tax system, currency, category, area and period from the taxpayer
     * data of org 101. Its lookups offer only the permitted orgs and the matching system,
     * categories and area.
     */
    @Test
    public void j14NewBillDefaultsFromTheTaxpayerDataAndLimitsTheLookups() {
        HostScript s = signedIn("101,102,103,104");
        // last finished quarter (the org's shortest payment term is "season", tax year from January)
        Calendar start = Calendar.getInstance();
        // Example: today 2025-05-10 minus three months is 2025-02-10; month index 1 / 3 * 3 = 0
        // gives start 2025-01-01. Adding three months and subtracting one day gives end
        // 2025-03-31, the last finished quarter. In January the subtraction moves into the
        // previous year before the year is read.
        start.add(Calendar.MONTH, -3);
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH) / 3 * 3, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 3);
        end.add(Calendar.DAY_OF_MONTH, -1);
        String out = s.run("open gtcp_taxpay_refund_bill", "show");
        assertTrue(out, out.contains("org = 101(") && out.contains("taxationsys = " + USA + "(") && out.contains("coin = 11(USD")
                && out.contains("taxcategory = " + USA_ST + "(") && out.contains("taxareagroup = " + ALABAMA + "(")
                && out.contains("skssqq = " + day(start)) && out.contains("skssqz = " + day(end)));
        out = s.run("f7 org", "f7 taxationsys", "f7 taxcategory", "f7 taxareagroup");
        assertTrue(out, out.contains("org (bos_org): 3 candidates") && out.contains("taxationsys (bd_taxationsys): 1 candidates")
                && out.contains("taxcategory (bd_taxcategory): 3 candidates") && out.contains("taxareagroup (bastax_taxareagroup): 1 candidates"));
        // Switching the category to USA_CIT clears the area and the period, and the area lookup
        // then offers only FEDERATION.
        out = s.run("set taxcategory " + USA_CIT, "show", "f7 taxareagroup");
        assertTrue(out, out.contains("taxareagroup = \n") && out.contains("skssqq = \n") && out.contains("1 candidates\n  " + FEDERATION));
        // Changing the org clears the tax system and category, and the category lookup is refused
        // until a tax system is set.
        out = s.run("set org 102", "show", "f7 taxcategory");
        assertTrue(out, out.contains("taxationsys = \n") && out.contains("taxcategory = \n")
                && out.contains("[error] 请先填写税收制度。") && out.contains("[f7] taxcategory cancelled"));
        // The area lookup needs a tax system first and then also a category; each missing field
        // gives its own error.
        out = s.run("f7 taxareagroup", "set taxationsys 1641474108371800064", "f7 taxareagroup");
        assertTrue(out, out.contains("[error] 请先填写税收制度。\n[f7] taxareagroup cancelled") && out.contains("[error] 请先填写税种。\n[f7] taxareagroup cancelled"));
        // With an empty permission list no org is filled in, so the tax system lookup is refused.
        out = s.run("close", "user 1 101 perm=", "open gtcp_taxpay_refund_bill", "f7 taxationsys");
        assertTrue(out, out.contains("[error] 请先填写税务组织。") && out.contains("[f7] taxationsys cancelled"));
    }

    @Test
    public void j14DisabledCurrencyTipAndPeriodMessages() {
        HostScript s = signedIn("101,102,103,104");
        Calendar now = Calendar.getInstance();
        // Org 104's default period is an April to March year. Calendar months are zero-based, so
        // from April onwards the latest finished year ends this March, otherwise last March.
        // Example: on 2026-02-10, endYear is 2025 and the expected period is 2024-04-01 to
        // 2025-03-31.
        int endYear = now.get(Calendar.MONTH) >= Calendar.APRIL ? now.get(Calendar.YEAR) : now.get(Calendar.YEAR) - 1;
        String out = s.run("open gtcp_taxpay_refund_bill orgId=104", "show");
        assertTrue(out, out.contains("[tip] 请前往币别界面启用所选税收制度对应的申报币别。") && out.contains("org = 104(")
                && out.contains("skssqq = " + (endYear - 1) + "-04-01") && out.contains("skssqz = " + endYear + "-03-31"));
        s.run("close", "open gtcp_taxpay_refund_bill");
        // USA_FT has no payment term for this period, and org 102 with the other tax system has no
        // tax period for a single month. Org 103 is unavailable or lacks permission.
        out = s.run("set taxcategory " + USA_FT, "set skssqq 2025-01-01", "set skssqz 2025-03-31");
        assertTrue(out, out.contains("[error] 未找到可用的缴纳期限。"));
        out = s.run("set org 102", "set taxationsys 1641474108371800064", "set skssqq 2025-01-01", "set skssqz 2025-01-31");
        assertTrue(out, out.contains("[error] 未找到可用的纳税期间。"));
        out = s.run("set org 103");
        assertTrue(out, out.contains("[error] 组织CN01不可用或无权限。"));
    }

    /**
     * Save validation is walked one fault at a time: missing taxpayer data for org 103, missing
     * category data for USA_CIT in ALABAMA, a currency not matching the tax system, no payment
     * term, a period that is not a whole term, and an overlap with PR-0001's period. Only October
     * to December 2025 saves.
     */
    @Test
    public void j15SaveChecksTheTaxpayerDataCurrencyPeriodAndOverlap() {
        HostScript s = signedIn("101,102,103,104");
        s.run("open gtcp_taxpay_refund_bill", "set billno PR-0009", "set taxestype pay", "set amount 90");
        assertTrue(s.run("set org 103", "op save").contains("  - 未维护合要求的税务组织信息/纳税主体信息。"));
        String out = s.run("set org 101", "set taxationsys " + USA, "set taxcategory " + USA_CIT, "set taxareagroup " + ALABAMA,
                "set skssqq 2025-01-01", "set skssqz 2025-12-31", "op save");
        assertTrue(out, out.contains("  - 未维护合要求的纳税主体信息-税种信息。"));
        out = s.run("set taxareagroup " + FEDERATION, "set coin 12", "op save");
        assertTrue(out, out.contains("  - 该币别与此税收制度下的币别不相符。"));
        out = s.run("set coin 11", "set taxcategory " + USA_FT, "set taxareagroup " + FEDERATION,
                "set skssqq 2025-01-01", "set skssqz 2025-12-31", "op save");
        assertTrue(out, out.contains("  - 未找到可用的缴纳期限。"));
        out = s.run("set taxcategory " + USA_ST, "set taxareagroup " + ALABAMA, "set skssqq 2025-01-01", "set skssqz 2025-02-28", "op save");
        assertTrue(out, out.contains("  - 所属税期起止与适用的纳税期间及缴纳期限不符，请修改。"));
        out = s.run("set skssqz 2025-03-31", "op save");
        assertTrue(out, out.contains("  - 所属税期与同一税务组织、税收制度、税种、税收辖区数据：PR-0001的所属税期存在交集，请修改。"));
        out = s.run("set skssqq 2025-10-01", "set skssqz 2025-12-31", "op save");
        assertTrue(out, out.contains("[result] success"));
        // The id is taken from the open form's data entity, because the bill was saved through the
        // form and not found by number.
        long id = s.host.current().model().getDataEntity().getLong("id");
        assertEquals("nopay", bill(id).getString("payrefstatus"));
        // A save without payrefunddate stores nopay and sends a save event listing only the new
        // bill id.
        assertEquals("{type=payrefund, billIds=[" + id + "], event=save}", lastMq());
        // Saving again with a pay date turns the same bill to pay.
        s.run("set payrefunddate 2026-01-10", "op save");
        assertEquals("pay", bill(id).getString("payrefstatus"));
        s.run("close", "open gtcp_taxpay_refund_bill", "set org 102", "set taxationsys 1641474108371800064",
                "set taxcategory 1641486689354421248", "set taxareagroup 1700000000000000201", "set coin 12");
        out = s.run("set skssqq 2025-01-01", "set skssqz 2025-01-31", "op save");
        assertTrue(out, out.contains("  - 未找到可用的纳税期间。"));
    }

    @Test
    public void j15PeriodMustBeAWholeSeasonOfAJulyTaxYear() {
        // For org 104 this category and area only accept seasons counted from July: August to
        // October is refused and July to September saves.
        HostScript s = signedIn("104");
        s.run("open gtcp_taxpay_refund_bill orgId=104", "set taxestype pay", "set amount 30",
                "set taxcategory 1700000000000000104", "set taxareagroup 1700000000000000202");
        String out = s.run("set skssqq 2025-08-01", "set skssqz 2025-10-31", "op save");
        assertTrue(out, out.contains("  - 所属税期起止与适用的纳税期间及缴纳期限不符，请修改。"));
        out = s.run("set skssqq 2025-07-01", "set skssqz 2025-09-30", "op save");
        assertTrue(out, out.contains("[result] success"));
        // no number typed: the code rule numbers the bill
        assertEquals("000001", bill(s.host.current().model().getDataEntity().getLong("id")).getString("billno"));
        // the org's CIT year starts in April: a whole April-March year is saved
        out = s.run("close", "open gtcp_taxpay_refund_bill orgId=104", "set taxestype pay", "set amount 30",
                "set skssqq 2024-04-01", "set skssqz 2025-03-31", "op save");
        assertTrue(out, out.contains("[result] success"));
    }

    @Test
    public void j16ListFiltersByOrgAndDraftAndOpensTheSourceDraft() {
        HostScript s = signedIn("101,102,103,104");
        // The org filter defaults to 101 and omits org 1, and the period column is printed as a
        // Chinese date range.
        String out = s.run(LIST);
        assertTrue(out, out.contains("[filter] org.name default=101 items=101(US Sub A) 102(DE GmbH) 104(JP KK)")
                && !out.contains("1(China)") && out.contains("5 rows") && out.contains("7001 | PR-0001 | 101(US01")
                && out.contains("2024年12月01日-2025年02月28日"));
        out = s.run("set org.name 102");
        assertTrue(out, out.contains("1 rows") && out.contains("7007 | PR-0007"));
        // op new passes the filtered org as orgId, so the new bill opens on org 102.
        out = s.run("op new", "show");
        assertTrue(out, out.contains("[open] gtcp_taxpay_refund_bill {orgId=102}") && out.contains("org = 102("));
        // Clearing the org filter and filtering by tax system still finds PR-0007, and the org
        // lookup in the list offers three orgs.
        out = s.run("close", "set org.name null", "set taxationsys.name 1641474108371800064", "f7 org.id");
        assertTrue(out, out.contains("1 rows") && out.contains("7007 | PR-0007") && out.contains("org.id (bos_org): 3 candidates"));
        s.run("close");
        // Opened from a draft, the list has no org default and shows only draft 8001's bills, 7003
        // and 7004.
        out = s.run(LIST + " isFromDraft=true draftid=8001");
        assertTrue(out, out.contains("[filter] org.name default=null") && out.contains("2 rows")
                && out.contains("7003 | PR-0003") && out.contains("7004 | PR-0004"));
        // Bill 7001's draft does not exist, so the link reports that the draft was not found.
        assertTrue(s.run("link draftid.billno 7001").contains("[error] 您要读取的申报底稿任务数据在系统中不存在，可能已经被删除。"));
        // Perm 102 alone lacks query rights on the draft form, and an empty perm lacks the bill's
        // view-draft right. Only perm 101 opens the draft with its number, purpose and period.
        out = s.run("user 1 101 perm=102", "link draftid.billno 7003");
        assertTrue(out, out.contains("[error] 无“通用申报底稿编制”的“查询”权限，请联系管理员。"));
        out = s.run("user 1 101 perm=", "link draftid.billno 7003");
        assertTrue(out, out.contains("[error] 无“税金缴纳/退还单”的“查看底稿”权限，请联系管理员。"));
        out = s.run("user 1 101 perm=101", "link draftid.billno 7003", "show");
        assertTrue(out, out.contains("[open] gtcp_normal_declare {") && out.contains("billno=DG-0001") && out.contains("draftpurpose=nssb")
                && out.contains("number = DG-0001") && out.contains("skssqq = 2025-07-01") && out.contains("skssqz = 2025-09-30"));
    }

    /**
     * Batch confirm and an already paid bill (7006) are refused. For 7003 the dialog receives the
     * draft's declare date as text, hides the status field and refuses earlier pay dates.
     */
    @Test
    public void j17ConfirmPaymentUpdatesTheBillAndItsDraft() {
        HostScript s = signedIn("101");
        s.run(LIST);
        assertTrue(s.run("select 7003,7004", "op payrefund").contains("[error] 不支持批量确认缴/退税，请重新选择。"));
        assertTrue(s.run("select 7006", "op payrefund").contains("[error] 仅状态为未缴税/未退税的数据可确认缴/退税，当前数据不符合条件。"));
        String out = s.run("select 7003", "op payrefund");
        assertTrue(out, out.contains("[open] gtcp_taxpay_refund_confim") && out.contains("declaredate=2025-10-10")
                && out.contains("[visible=false] payrefundstatus"));
        // the declare date crossed as text and became the dialog's earliest pay date
        assertTrue(s.run("set payrefunddate 2025-10-01").contains("[refused] payrefunddate 2025-10-01 is outside 2025-10-10.."));
        // Confirming updates the bill, the list row and draft 8001's row, sends a payrefund event
        // for 7003 and writes an app log entry named for the operation.
        out = s.run("set payrefunddate 2025-10-20", "set remark paid", "click btnok");
        assertTrue(out, out.contains("[success] 确认缴/退税成功。") && out.contains("[closed] gtcp_taxpay_refund_confim")
                && out.contains("7003 | PR-0003 | ") && out.contains("| pay | 2025-10-20 | DG-0001"));
        DynamicObject b = bill(7003);
        assertEquals("pay", b.getString("payrefstatus"));
        assertEquals("paid", b.getString("remark"));
        assertEquals("payrefund", draftRow(8001).getString("payrefundstatus"));
        assertEquals("2025-10-20", new SimpleDateFormat("yyyy-MM-dd").format(draftRow(8001).getDate("payrefunddate")));
        assertEquals("{type=payrefund, billIds=[7003], event=payrefund}", lastMq());
        assertEquals("确认缴/退税", Records.appLogs().get(Records.appLogs().size() - 1).getOpName());
    }

    @Test
    public void j17NoNeedStatusThatLeavesTheSpecialTaxDraftWithoutPaymentIsRefused() {
        // For 7005 the dialog shows the status field, defaulting to pay.
        HostScript s = signedIn("101");
        String out = s.run(LIST, "select 7005", "op payrefund", "show");
        assertTrue(out, out.contains("payrefundstatus = pay") && !out.contains("[visible=false] payrefundstatus"));
        // noneedpay hides the pay date, and the save is refused because every bill of draft
        // DG-0002 would then need no payment, so bill 7005 stays nopay.
        out = s.run("set payrefundstatus noneedpay", "click btnok");
        assertTrue(out, out.contains("[visible=false] payrefunddate")
                && out.contains("[error] 所选状态将导致底稿：DG-0002所有相关的税金缴纳/退还单均无需缴税，请修改。"));
        assertEquals("nopay", bill(7005).getString("payrefstatus"));
        // Choosing pay with a date succeeds and moves draft 8002's row to payrefund.
        out = s.run("set payrefundstatus pay", "set payrefunddate 2026-03-01", "click btnok");
        assertTrue(out, out.contains("[success] 确认缴/退税成功。"));
        assertEquals("pay", bill(7005).getString("payrefstatus"));
        assertEquals("payrefund", draftRow(8002).getString("payrefundstatus"));
    }

    @Test
    public void j18CancelResetsConfirmedBillsAndTheirDraft() {
        HostScript s = signedIn("101");
        // An unconfirmed bill (7001) only gets a message and no success line.
        String out = s.run(LIST, "select 7001", "op unpayrefund");
        assertTrue(out, out.contains("  - 当前数据尚未确认缴/退税。") && !out.contains("取消缴/退税成功"));
        // Cancelling 7006 returns it to nopay without a date, resets draft 8003's row and sends an
        // unpayrefund event.
        out = s.run("select 7006", "op unpayrefund");
        assertTrue(out, out.contains("[result] success pks=[7006]") && out.contains("[success] 取消缴/退税成功。"));
        assertEquals("nopay", bill(7006).getString("payrefstatus"));
        assertNull(bill(7006).getDate("payrefunddate"));
        assertEquals("unpayrefund", draftRow(8003).getString("payrefundstatus"));
        assertNull(draftRow(8003).getDate("payrefunddate"));
        assertEquals("{type=payrefund, billIds=[7006], event=unpayrefund}", lastMq());
    }

    @Test
    public void j19DeletingADraftBillDeletesEveryBillOfThatDraft() {
        HostScript s = signedIn("101");
        // Deleting 7004 also removes 7003, the other bill of draft 8001, and resets that draft's
        // row. No MQ message is recorded for this delete.
        String out = s.run(LIST, "select 7004", "op delete");
        assertTrue(out, out.contains("[result] success pks=[7004]"));
        assertNull(bill(7003));
        assertNull(bill(7004));
        assertEquals("unpayrefund", draftRow(8001).getString("payrefundstatus"));
        assertTrue(OverSeaMQSender.getSentMessages().isEmpty());
        // Deleting 7006 resets draft 8003's status and date and sends a delete event. Bill 7001,
        // which belongs to no existing draft, is left in place.
        s.run("select 7006", "op delete");
        assertNull(bill(7006));
        assertEquals("unpayrefund", draftRow(8003).getString("payrefundstatus"));
        assertNull(draftRow(8003).getDate("payrefunddate"));
        assertEquals("{type=payrefund, billIds=[7006], event=delete}", lastMq());
        assertFalse(bill(7001) == null);
    }
}
