/*
 * Drives the sharing-plan card editor (gtcp_shardingplan) through a scripted host console loaded
 * from a JSON example file, then checks the console's printed log, the open form's model and the
 * stored records. Each test starts from a fresh console made by opened() and runs commands in
 * order through run, which returns the printed output. Commands act on whichever card is current,
 * so each step builds on the edits left by the steps before it. saveFails wraps the common pattern
 * of setup lines followed by a save that must be refused with a given message.
 */
package kd.taxc.gtcp.formplugin.sharedplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hostsim.DataModel;
import hostsim.HostScript;
import hostsim.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import org.junit.Test;

/** J12-J13: sharing plans in the card editor and their save validation, through the host console. */
public class SharingPlanJobsTest {

    /**
     * Signs in user 1 at org 101 with permission on orgs 101 and 102, then opens the editor, so
     * the first card (SP-0001) is current.
     */
    private HostScript opened() {
        HostScript s = new HostScript("examples/sharingplan.json");
        s.run("user 1 101 perm=101,102", "open gtcp_shardingplan");
        return s;
    }

    private static DataModel model(HostScript s) {
        return s.host.current().model();
    }

    /**
     * The setup output and the save output are joined before matching, so the expected error may
     * come from either step. The edits stay on the form afterwards, so a later saveFails call
     * continues from the state this one leaves.
     */
    private static void saveFails(HostScript s, String message, String... lines) {
        String out = s.run(lines);
        out += s.run("click save_sharding");
        assertTrue(out, out.contains("[error] 保存失败：" + message));
    }

    @Test
    public void j12CardsSearchAddWithFilteredLookupsAndSave() {
        HostScript s = opened();
        assertEquals(4, model(s).getEntryRowCount("planentity"));
        assertEquals("SP-0001", model(s).getValue("number"));
        // The same search runs three times: the first finds row 1, the second row 3, and the third
        // reports that the last row was reached.
        String out = s.run("search searchap Alaska", "search searchap Alaska", "search searchap Alaska");
        assertTrue(out, out.contains("row=[1]") && out.contains("row=[3]") && out.contains("[tip] 已搜索到最后一行!"));
        // Each lookup is tried before the field it depends on is set, so it is refused and its F7
        // is cancelled. Tax category needs a tax system, org needs the system and then the
        // category, rule needs the category, and org finally needs the tax area.
        out = s.run("click planadd", "set name \"Alabama CIT (US02)\"", "f7 taxcategory", "f7 org row=0", "set taxationsys 11",
                "f7 rule row=0", "set taxcategory 21", "f7 org row=0");
        assertTrue(out, out.contains("[error] 请先填写税收制度。\n[f7] taxcategory cancelled") && out.contains("[error] 请先选择税收制度。\n[f7] org cancelled")
                && out.contains("[error] 请先选择税收税种。\n[f7] rule cancelled") && out.contains("[error] 请先选择税收辖区。\n[f7] org cancelled"));
        // Once the area is set the lookups open. The new card already shows 000001, the next
        // number of the code rule.
        out = s.run("set taxareagroup 31", "f7 org pick=102 row=0", "f7 rule pick=51 row=0", "op newruleentry", "f7 rule pick=52 row=1");
        assertEquals("000001", model(s).getValue("number"));
        // org 101 is already in plan SP-0001 (same system, category and area); rule R01 and R03 (same fetch item) are out
        assertTrue(out, out.contains("org (bos_org): 1 candidates\n  102(") && out.contains("rule (gtcp_accessconfig): 5 candidates")
                && out.contains("rule (gtcp_accessconfig): 3 candidates\n  52(R02 Cost rule)\n  54("));
        // Adding a card while this one has unsaved changes only prompts to save first. Saving then
        // stores the card and refreshes the list to 5 cards: the 4 loaded plus the new one.
        out = s.run("click planadd", "click save_sharding");
        assertTrue(out, out.contains("[tip] 检测到您有更改内容，请先保存后再新增共享方案。") && out.contains("[success] 保存成功")
                && out.contains("[refresh] gtcp_shardingplan"));
        // The stored plan keeps both rule rows (51 and 52) and org 102.
        DynamicObject saved = Query.find("gtcp_shardingplan", new QFilter[]{new QFilter("number", "=", "000001")}, null).get(0);
        assertEquals(2, saved.getDynamicObjectCollection("ruleentity").size());
        assertEquals(102L, saved.getDynamicObjectCollection("orgentity").get(0).getLong("org.id"));
        assertEquals(5, model(s).getEntryRowCount("planentity"));
    }

    @Test
    public void j12ConfirmsOnHeaderChangeAndOnLeavingAChangedCard() {
        HostScript s = opened();
        // Answering no leaves the area at 31 and rule 51 in place. Answering yes to the system
        // change clears the category and leaves one empty rule row.
        String out = s.run("set taxareagroup 32", "answer no");
        assertTrue(out, out.contains("[confirm] 修改税收区域，将会清空共享规则与共享组织，确定要修改吗？"));
        assertEquals(31L, ((DynamicObject) model(s).getValue("taxareagroup")).getPkValue());
        assertEquals(51L, ((DynamicObject) model(s).getValue("rule", 0)).getPkValue());
        s.run("set taxationsys 12", "answer yes");
        assertEquals(null, model(s).getValue("taxcategory"));
        assertEquals(1, model(s).getEntryRowCount("ruleentity"));
        assertEquals(null, model(s).getValue("rule", 0));
        // When leaving a changed card is declined, row 0 stays selected, so the output ends on
        // row=[0].
        out = s.run("selectrow planentity 1", "answer no");
        assertTrue(out, out.contains("[confirm] 检测到您有更改内容") && out.endsWith("row=[0]\n"));
        s.run("selectrow planentity 1", "answer yes");
        assertEquals("SP-0002", model(s).getValue("number"));
        // After the discarded switch, card 0 in the list still holds its stored category 21 and
        // rule 51, so the unsaved edits were not written into it.
        DynamicObject first = model(s).getEntryEntity("planentity").get(0);
        assertEquals(21L, first.getLong("cardtaxcategory.id"));
        assertEquals(51L, first.getDynamicObjectCollection("ruleentity").get(0).getLong("rule.id"));
    }

    @Test
    public void j12DeleteRefreshImportExportAndClose() {
        HostScript s = opened();
        // Deleting a saved card (id 64) asks for no confirmation and removes it from the store.
        String out = s.run("selectrow planentity 3", "click plandel");
        assertTrue(out, out.contains("[success] 删除成功") && out.contains("[refresh] gtcp_shardingplan") && !out.contains("[confirm]"));
        assertTrue(Query.find("gtcp_shardingplan", new QFilter[]{new QFilter("id", "=", 64L)}, null).isEmpty());
        assertEquals(3, model(s).getEntryRowCount("planentity"));
        // a card added and deleted before it is saved just goes
        out = s.run("click planadd", "click plandel");
        assertFalse(out, out.contains("[error]"));
        assertEquals(3, model(s).getEntryRowCount("planentity"));
        // Nothing has changed, so refresh, import and export open without a confirmation.
        out = s.run("click refresh", "click importdata", "close", "click exportdata", "close");
        assertFalse(out, out.contains("[confirm]"));
        assertTrue(out, out.contains("[open] bos_importstart {BillFormId=gtcp_shardingplan, ListName=共享方案")
                && out.contains("[open] list gtcp_shardingplan") && out.contains("[list] gtcp_shardingplan: 3 rows"));
        out = s.run("set name Renamed", "click bar_close", "answer no", "click bar_close", "answer yes");
        assertTrue(out, out.contains("[confirm] 检测到您有更改内容") && out.endsWith("[closed] gtcp_shardingplan\n"));
    }

    @Test
    public void j13PlanAndRuleChecks() {
        HostScript s = opened();
        // Card 2 has no rules and card 3 has no orgs, so each save fails on its empty range.
        saveFails(s, "共享规则范围不能为空。", "selectrow planentity 2");
        saveFails(s, "共享组织范围不能为空。", "selectrow planentity 3");
        // Card 0 gets a second rule row. Rules 51 and 53 share a fetch item with R01 and R03, and
        // the message names the clashing rule followed by a trailing space.
        s.run("selectrow planentity 0", "op newruleentry");
        saveFails(s, "存在取数项目相同的取数规则：R01 ", "set rule 51 row=1");
        saveFails(s, "存在取数项目相同的取数规则：R03 ", "set rule 53 row=1");
        // With the second row deleted, each of rules 54 to 58 trips one single check in turn.
        s.run("op deleteruleentry");
        saveFails(s, "此取数规则未启用。", "set rule 54 row=0");
        saveFails(s, "只有可分配规则可以共享。", "set rule 55 row=0");
        saveFails(s, "税收制度不一致。", "set rule 56 row=0");
        saveFails(s, "税种不一致。", "set rule 57 row=0");
        saveFails(s, "税收区域不一致。", "set rule 58 row=0");
        saveFails(s, "当前税种与税收制度不匹配。", "set taxcategory 23", "answer yes", "set rule 59 row=0", "set org 101 row=0");
    }

    @Test
    public void j13OrgChecksAndAGoodPlan() {
        HostScript s = opened();
        // Each org in turn fails one org check. Org 101 twice is a duplicate, and the extra row is
        // dropped afterwards.
        saveFails(s, "组织编码不能为空。", "set org 106 row=0");
        saveFails(s, "US01 存在重复的共享组织。", "op neworgentry", "set org 101 row=0", "set org 101 row=1");
        s.run("op deleteorgentry");
        saveFails(s, "CN01 ：组织为非税务组织。", "set org 103 row=0");
        saveFails(s, "US04 ：组织被禁用。", "set org 104 row=0");
        saveFails(s, "该组织不满足校验，请检查。", "set org 105 row=0");
        String out = s.run("set org 102 row=0", "click save_sharding");
        assertTrue(out, out.contains("[success] 保存成功"));
        // A new card with the same system, category and area may not reuse org 102, which the
        // saved card 61 now holds.
        saveFails(s, "US02 ：组织已配置共享方案。", "click planadd", "set taxationsys 11", "set taxcategory 21",
                "set taxareagroup 31", "set rule 52 row=0", "set org 102 row=0");
        // The org row keeps its id 612, so saving changed the existing row rather than replacing
        // it.
        DynamicObject plan = Query.find("gtcp_shardingplan", new QFilter[]{new QFilter("id", "=", 61L)}, null).get(0);
        assertEquals(102L, plan.getDynamicObjectCollection("orgentity").get(0).getLong("org.id"));
        assertEquals(612L, plan.getDynamicObjectCollection("orgentity").get(0).getLong("id"));
    }
}
