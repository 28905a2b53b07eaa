/*
 * Drives the access-rule form and its list through the host console, checking printed console text
 * and the records left in the store. Each test starts from signedIn, which loads a fresh store
 * from the example data and runs a user command for 102 with perm=102,103. Commands then act on
 * whichever form the script has open, so each step relies on the ones before it, for example a set
 * before the f7 that depends on it. Most checks are substring matches on the output. rule and
 * Query.find read saved records back to confirm what a save or list operation stored.
 */
package kd.taxc.gtcp.formplugin.accessconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hostsim.HostScript;
import hostsim.Query;
import hostsim.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import org.junit.Test;

/** J4-J8: data-access rules through the host console. */
public class AccessConfigJobsTest {

    /**
     * HostScript's constructor clears the shared Store, so no test sees another's saves. j8 calls
     * this again partway through to restart from the example data.
     */
    private static HostScript signedIn() {
        HostScript s = new HostScript("examples/accessconfig.json");
        s.run("user 1 102 perm=102,103");
        return s;
    }

    /**
     * Reads the stored record rather than the form's copy, so only what a save or list operation
     * wrote is visible. The first match is taken without checking for an empty result.
     */
    private static DynamicObject rule(Object id) {
        return Query.find("gtcp_accessconfig", new QFilter[]{new QFilter("id", "=", id)}, null).get(0);
    }

    @Test
    public void j4EditRuleLookupsClearsVisibilityAndPurposeLock() {
        HostScript s = signedIn();
        // table1 and amountfield1 belong to entry rows, so they need row=0. Each f7 prints its
        // entity and candidate count, which the asserts match.
        String out = s.run("open gtcp_accessconfig pk=201", "f7 org", "f7 taxareagroup", "f7 accessproject", "f7 taxrate", "f7 table1 row=0", "f7 amountfield1 row=0");
        assertTrue(out, out.contains("[f7] org (bos_org): 1 candidates") && out.contains("[f7] taxareagroup (bastax_taxareagroup): 2 candidates"));
        assertTrue(out, out.contains("[f7] accessproject (gtcp_fetchitem): 2 candidates") && out.contains("[f7] taxrate (bd_taxrate): 2 candidates"));
        assertTrue(out, out.contains("[f7] table1 (tctb_datasource): 1 candidates\n  91(") && out.contains("[f7] amountfield1 (tctb_datasource_field): 2 candidates"));
        // Changing the tax area group from the loaded value to 22 widens the tax-rate lookup from
        // 2 to 3 candidates, one of them 53.
        out = s.run("set taxareagroup 22", "f7 taxrate");
        assertTrue(out, out.contains("[f7] taxrate (bd_taxrate): 3 candidates") && out.contains("53(FR20"));
        // Changing the tax category resets what depends on it. The tax rate is hidden, the area
        // group falls back to 21, the fetch item is emptied and entryentity1 loses its rows. After
        // that, table1 offers source 92 instead of 91.
        out = s.run("set taxcategory 42", "show", "f7 table1 row=0");
        assertTrue(out, out.contains("[visible=false] taxrate") && out.contains("taxareagroup = 21(") && out.contains("accessproject = \n"));
        assertTrue(out, out.contains("entryentity1: 0 rows") && out.contains("[f7] table1 (tctb_datasource): 1 candidates\n  92("));
        // Category 44 is refused as unsupported. Changing the taxation system then clears the
        // category, so the fetch-item lookup asks for a category first.
        out = s.run("set taxcategory 44", "f7 table1", "set taxationsys 11", "f7 accessproject");
        assertTrue(out, out.contains("[error] 暂不支持该税种。") && out.contains("[error] 请先填写税种。"));
        // On rule 203, fetch item 76 locks the rule purpose to nssb, 75 locks it to sjjt, and 73
        // unlocks it.
        out = s.run("close", "open gtcp_accessconfig pk=203", "set accessproject 76", "show");
        assertTrue(out, out.contains("[enable=false] rulepurpose") && out.contains("rulepurpose = nssb"));
        out = s.run("set accessproject 75", "show");
        assertTrue(out, out.contains("[enable=false] rulepurpose") && out.contains("rulepurpose = sjjt"));
        assertTrue(s.run("set accessproject 73").contains("[enable=true] rulepurpose"));
        // lookups refused until what they depend on is filled
        out = s.run("close", "open gtcp_accessconfig", "f7 taxcategory", "f7 taxareagroup", "f7 taxrate", "click newentry1",
                "f7 amountfield1 row=0", "f7 table1 row=0", "set org null", "f7 accessproject");
        // Each expected string joins a message and a cancel line with "\n". This proves the
        // message was printed right before that same lookup was cancelled, not by a neighbouring
        // command.
        assertTrue(out, out.contains("[error] 请先填写税收制度。\n[f7] taxcategory cancelled") && out.contains("[error] 请先填写税种。\n[f7] taxareagroup cancelled")
                && out.contains("[error] 请先填写税种。\n[f7] taxrate cancelled") && out.contains("[tip] 请先选择数据源。\n[f7] amountfield1 cancelled")
                && out.contains("[error] 请先填写税收制度。\n[f7] table1 cancelled") && out.contains("[error] 请先填写创建组织。\n[f7] accessproject cancelled"));
    }

    @Test
    public void j4FilterAndAdvancedDialogsWriteTheirReturnedValuesIntoTheRow() {
        HostScript s = signedIn();
        // The filter dialog is opened with the row's data source (91) and its entity number as
        // parameters.
        String out = s.run("open gtcp_accessconfig pk=201", "click setting1");
        assertTrue(out, out.contains("[open] bdtaxr_filtercondition {entityId=91, entityNumber=gtcp_demo_sales"));
        // The key=value pairs after close are passed back as the dialog's returned data.
        s.run("close filterdescription=amount>0 filtervalue=[{\"field\":\"amount\",\"cp\":\">\",\"value\":0}]");
        out = s.run("click setadvancedconf1");
        // The advanced dialog is seeded from the row's current VAT rate and exchange-rate JSON.
        assertTrue(out, out.contains("[open] bdtaxr_advancedconf") && out.contains("vatrate=0.19") && out.contains("convert_rate_json={\"currency\":\"EUR\"}"));
        // The returned keys land in differently named row fields: vatrate→vatrate1,
        // convert_rate_json→exratejson1, advancedconf→advancedconf1, and the filter's description
        // and value→filtercondition1 and conditionjson1.
        out = s.run("close advancedconf=EUR->USD advancedconfjson={\"rate\":1.1} convert_rate_json={\"currency\":\"USD\"} vatrate=0.07", "show");
        assertTrue(out, out.contains("vatrate1=0.07") && out.contains("exratejson1={\"currency\":\"USD\"}") && out.contains("filtercondition1=amount>0")
                && out.contains("advancedconf1=EUR->USD") && out.contains("conditionjson1=[{\"field\":\"amount\""));
        // Once the row is deleted there is no data source, so setting1 is cancelled with a tip
        // instead of opening a dialog.
        out = s.run("click deleteentry1", "click setting1");
        assertTrue(out, out.contains("[tip] 请先选择数据源。") && out.contains("[op setting1] cancelled"));
    }

    @Test
    public void j5SaveRefusesEachFaultAndStoresAGoodRule() {
        HostScript s = signedIn();
        // With fetch item 73 the save asks for the tax-amount detail. With 72 it asks for either
        // the amount detail or the tax-amount detail.
        String out = s.run("open gtcp_accessconfig", "set org 102", "set taxationsys 12", "set taxcategory 41", "set accessproject 73", "op save");
        assertTrue(out, out.contains("  - 请填写“税额取数明细”。"));
        out = s.run("set accessproject 72", "op save");
        assertTrue(out, out.contains("  - 请填写“金额取数明细”或“税额取数明细”。"));
        // A row is added in each entry without a VAT rate, so both are refused. Row numbers in the
        // messages count from 1.
        out = s.run("f7 taxrate pick=51", "set number R-VAT-09", "set ruletype private", "set rulepurpose sjjt", "click newentry", "set datatype jsflqs row=0",
                "click newentry1", "f7 table1 pick=91 row=0", "f7 amountfield1 pick=95 row=0", "set datatype1 jsflqs row=0", "op save");
        assertTrue(out, out.contains("金额取数明细第1行增值税税率需大于0。") && out.contains("税额取数明细第1行增值税税率需大于0。"));
        // Deleting the amount-detail row and giving the tax-amount row a rate of 0.19 lets the
        // save succeed. The stored rule keeps tax rate 51 and one entryentity1 row.
        out = s.run("click deleteentry", "set vatrate1 0.19 row=0", "op save");
        assertTrue(out, out.contains("[result] success"));
        DynamicObject saved = Query.find("gtcp_accessconfig", new QFilter[]{new QFilter("number", "=", "R-VAT-09")}, null).get(0);
        assertEquals(51L, saved.getLong("taxrate.id"));
        assertEquals(1, saved.getDynamicObjectCollection("entryentity1").size());
        // Rule 202 clashes with another enabled private rule of the same org, fetch item and
        // purpose.
        out = s.run("close", "open gtcp_accessconfig pk=202", "op save");
        assertTrue(out, out.contains("  - 创建组织和取数项目和规则用途相同时，自用规则不允许同时启用多条，请修改。"));
        // Only the stored value is checked: after this save, rule 204 still has no tax rate.
        s.run("close", "open gtcp_accessconfig pk=204", "set taxrate 51", "op save");
        assertNull(rule(204).get("taxrate"));
    }

    @Test
    public void j6NewOrCopiedRuleFromTheListOpensAsClicked() {
        HostScript s = signedIn();
        // The list passes the chosen org to the new form as orgid. tblshare opens a public rule
        // and tblpriuse opens a private one.
        String out = s.run("open bos_list billFormId=gtcp_accessconfig", "set org.id 102", "click tblshare", "show");
        assertTrue(out, out.contains("[open] gtcp_accessconfig {tblshare=1, orgid=102}") && out.contains("ruletype = public"));
        out = s.run("close", "click tblpriuse", "show");
        assertTrue(out, out.contains("{tblpriuse=1, orgid=102}") && out.contains("ruletype = private"));
        // A copy of rule 204 opens as ADDNEW with its fetch item 76 and saves under a new number.
        // The count of R-CIT rules afterwards includes that copy.
        out = s.run("close", "select 204", "click tblcopy", "show", "set number R-CIT-05", "op save");
        assertTrue(out, out.contains("{orgid=102}") && out.contains("status=ADDNEW") && out.contains("accessproject = 76(") && out.contains("[result] success"));
        assertEquals(5, Query.find("gtcp_accessconfig", new QFilter[]{new QFilter("number", "like", "R-CIT%")}, null).size());
    }

    @Test
    public void j7EnablingTwoPrivateRulesOfTheSameProjectIsRefused() {
        HostScript s = signedIn();
        String msg = "[error] 创建组织和取数项目和规则用途相同时，自用规则不允许同时启用多条，请重新选择。";
        // Enabling 201 and 202 together is refused. 202 alone is refused too and prints no result
        // line, so its enable flag stays "0"; 205 is enabled.
        String out = s.run("open bos_list billFormId=gtcp_accessconfig", "select 201,202", "click tblenable");
        assertTrue(out, out.contains(msg));
        out = s.run("select 202", "click tblenable");
        assertTrue(out, out.contains(msg) && !out.contains("[result]"));
        assertEquals("0", rule(202).getString("enable"));
        out = s.run("select 205", "click tblenable");
        assertTrue(out, out.contains("[result] success pks=[205]"));
        assertEquals("1", rule(205).getString("enable"));
    }

    @Test
    public void j8AssignRulesToSharingPlans() {
        HostScript s = signedIn();
        // With nothing selected there is only a tip. Rule 205 is refused by number because it is
        // not usable.
        String out = s.run("open bos_list billFormId=gtcp_accessconfig", "click specifiedsharing", "select 205", "click specifiedsharing");
        assertTrue(out, out.contains("[tip] 请选择要执行的数据。") && out.contains("[error] R-CIT-03: 只有可用的数据才能指定共享方案，请重新选择。"));
        // A mixed selection lists every mismatch at once, one per line. Rule 202 is refused
        // separately as not assignable.
        out = s.run("select 203,206,202", "click specifiedsharing");
        assertTrue(out, out.contains("税收制度不同无法批量指定共享方案。\n税种不同") && out.contains("税收辖区不同") && out.contains("创建组织不同")
                && out.contains("R-VAT-02: 只有可分配规则才能指定共享方案"));
        // Rule 204 opens the plan list (2 plans). Picking 302 and closing assigns it, and the
        // assignment is written to the app log.
        out = s.run("select 204", "click specifiedsharing");
        assertTrue(out, out.contains("[list] gtcp_shardingplan: 2 rows"));
        out = s.run("select 302", "close");
        assertTrue(out, out.contains("[success] 指定共享方案成功。"));
        out = s.run("applog");
        assertTrue(out, out.contains("[applog] [19KIWPPM7UT=/gtcp_accessconfig] 指定共享方案: 编号R-CIT-02 指定共享方案成功。"));
        // Assigning 204 and 207 to plans 301 and 302 reports each conflict by plan name. This
        // second run adds one log entry, for two in total. Plan 301 ends with two rule rows, and
        // 207 is stored in a plan.
        out = s.run("select 204,207", "click specifiedsharing", "select 301,302", "close");
        assertTrue(out, out.contains("共享方案:DE CIT plan 存在相同的取数项目:CIT accrued。") && out.contains("共享方案:DE CIT plan 2 已配置规则:R-CIT-02。"));
        assertEquals(2, Records.appLogs().size());
        DynamicObject plan = Query.find("gtcp_shardingplan", new QFilter[]{new QFilter("id", "=", 301L)}, null).get(0);
        assertEquals(2, plan.getDynamicObjectCollection("ruleentity").size());
        assertFalse(Query.find("gtcp_shardingplan", new QFilter[]{new QFilter("ruleentity.rule", "=", 207L)}, null).isEmpty());
        // two selected rules of one fetch item and purpose: only the first goes into a plan without that item
        out = signedIn().run("open bos_list billFormId=gtcp_accessconfig", "select 203,207", "click specifiedsharing", "select 302", "close");
        assertTrue(out, out.contains("共享方案:DE CIT plan 2 存在相同的取数项目:CIT accrued。"));
        plan = Query.find("gtcp_shardingplan", new QFilter[]{new QFilter("id", "=", 302L)}, null).get(0);
        assertEquals(1, plan.getDynamicObjectCollection("ruleentity").size());
    }
}
