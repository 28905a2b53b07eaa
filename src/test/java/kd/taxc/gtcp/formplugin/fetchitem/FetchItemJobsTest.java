/*
 * Drives the fetch item form through the console from the examples/accessconfig.json fixture.
 * signedIn signs user 1 in on org 102 with permissions 102 and 103, and count queries stored fetch
 * items by number so a test can see whether a save or delete reached the store. The tests cover
 * new-item rules and lookup dependencies, save validation against the parent item, and delete.
 */
package kd.taxc.gtcp.formplugin.fetchitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hostsim.HostScript;
import hostsim.Query;
import kd.bos.orm.query.QFilter;
import org.junit.Test;

/** J9-J11: fetch items through the host console. */
public class FetchItemJobsTest {

    private static HostScript signedIn() {
        HostScript s = new HostScript("examples/accessconfig.json");
        s.run("user 1 102 perm=102,103");
        return s;
    }

    /**
     * Returns how many stored gtcp_fetchitem records have the given number; 0 after a refused save
     * proves nothing was written.
     */
    private static int count(String number) {
        return Query.find("gtcp_fetchitem", new QFilter[]{new QFilter("number", "=", number)}, null).size();
    }

    @Test
    public void j9EditFetchItemLookupsAndClears() {
        HostScript s = signedIn();
        // Opening with a tree parent other than the whole-tree node is refused and leaves no
        // current form, while an empty tree_parent_id object opens normally.
        String out = s.run("open gtcp_fetchitem tree_parent_id={\"id\":\"71\"}");
        assertTrue(out, out.contains("[error] 只允许选择全部进行新增。") && s.host.current() == null);
        // Signed in on org 103 the create org shows empty; the user is switched back to 102
        // afterwards so the later steps run as 102.
        out = s.run("user 1 103 perm=102,103", "open gtcp_fetchitem", "show", "close", "user 1 102 perm=102,103");
        assertTrue(out, out.contains("createorg = \n"));
        out = s.run("open gtcp_fetchitem tree_parent_id={}", "show", "f7 taxcategory", "f7 taxareagroup", "f7 createorg");
        assertTrue(out, out.contains("createorg = 102("));
        // The tax category and tax area lookups are cancelled until a tax system is set, and the
        // create org lookup offers only 102.
        assertTrue(out, out.contains("必须先选择税收制度才能选择税种。\n[f7] taxcategory cancelled") && out.contains("必须先选择税收制度才能选择税收辖区。\n[f7] taxareagroup cancelled")
                && out.contains("[f7] createorg (bos_org): 1 candidates\n  102("));
        out = s.run("set taxationsys 12", "f7 taxcategory", "f7 taxareagroup pick=21");
        assertTrue(out, out.contains("[f7] taxcategory (bd_taxcategory): 3 candidates") && out.contains("[f7] taxareagroup (bastax_taxareagroup): 1 candidates\n  21("));
        s.run("set biztype 64", "set taxcategory 41");
        assertEquals(null, s.host.current().model().getValue("biztype"));
        // Setting taxationsys to 11 clears taxareagroup, taxcategory, parent and biztype, even
        // though parent and biztype were just set.
        out = s.run("set parent 71", "set biztype 64", "set taxationsys 11", "show");
        assertTrue(out, out.contains("taxareagroup = \n") && out.contains("taxcategory = \n") && out.contains("parent = \n") && out.contains("biztype = \n"));
        out = s.run("f7 taxareagroup");
        assertTrue(out, out.contains("1 candidates\n  23(Federation"));
    }

    @Test
    public void j10SaveRefusesEachFaultAndStoresAGoodItem() {
        // Every refused save must leave the count for DE-VAT-R at 0. Only the final set of values,
        // consistent with parent 71 and with each other, is stored.
        HostScript s = signedIn();
        s.run("open gtcp_fetchitem", "set number DE-VAT-R", "set taxationsys 12", "set taxcategory 41", "set taxareagroup 21", "set parent 71", "set biztype 64");
        String out = s.run("set createorg 103", "op save");
        assertTrue(out, out.contains("  - 该组织不满足校验，无法操作数据，请检查。"));
        // Area 22 and category 42 differ from parent 71's, so both mismatch messages appear in one
        // refused save.
        out = s.run("set createorg 102", "set taxareagroup 22", "set taxcategory 42", "op save");
        assertTrue(out, out.contains("当前取数项目税收辖区与上级不一致，请先修改上级。") && out.contains("当前取数项目税种与上级不一致，请先修改上级。"));
        out = s.run("set taxationsys 11", "set taxcategory 41", "set taxareagroup 23", "set parent 71", "op save");
        assertTrue(out, out.contains("当前取数项目税收制度与上级不一致，请先修改上级。") && out.contains("当前税种与税收制度不匹配。"));
        assertEquals(0, count("DE-VAT-R"));
        out = s.run("set taxationsys 12", "set taxcategory 41", "set taxareagroup 21", "set parent 71", "set biztype 64", "op save");
        assertTrue(out, out.contains("[result] success"));
        assertEquals(1, count("DE-VAT-R"));
    }

    @Test
    public void j11DeleteRemovesTheItem() {
        HostScript s = signedIn();
        // Opening pk 74 and deleting it leaves no item numbered DE-VAT-X, read back through count.
        String out = s.run("open gtcp_fetchitem pk=74", "op delete");
        assertTrue(out, out.contains("[result] success pks=[74]"));
        assertEquals(0, count("DE-VAT-X"));
    }
}
