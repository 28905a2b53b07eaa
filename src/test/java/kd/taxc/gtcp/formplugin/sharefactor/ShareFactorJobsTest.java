/*
 * Exercises the US share factor form and its list (gtcp_usasharefactor) through the host console,
 * loading a JSON example file and signing in with a chosen org and permission list. The tests
 * check that the org and tax area default from the user's org and follow later picks, which orgs
 * and rows the list shows for a given permission, and how an import-style save checks each record
 * against the org's taxpayer data.
 */
package kd.taxc.gtcp.formplugin.sharefactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hostsim.HostScript;
import hostsim.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import org.junit.Test;

/** J1-J3: US share factors through the host console. */
public class ShareFactorJobsTest {
    /**
     * Tax area ids from the example data, named as the list's area filter prints them.
     */
    private static final String ALABAMA = "1680541435730135040";
    private static final String ALASKA = "1681041641865164800";
    private static final String FEDERATION = "1681073516923009024";

    /**
     * The permission text is a comma-separated list of org ids; an empty list grants no org.
     */
    private HostScript signedIn(String org, String perm) {
        HostScript s = new HostScript("examples/sharefactor.json");
        s.run("user 1 " + org + " perm=" + perm);
        return s;
    }

    @Test
    public void j1NewFactorDefaultsOrgAndAreaAndFollowsTheOrgPick() {
        HostScript s = signedIn("101", "101,102");
        String out = s.run("open gtcp_usasharefactor", "show");
        assertTrue(out, out.contains("org = 101(") && out.contains("taxareagroup = " + ALABAMA + "("));
        // Picking org 102 from the 2 permitted candidates moves the area from Alabama to Alaska.
        out = s.run("f7 org pick=102", "show");
        assertTrue(out, out.contains("2 candidates") && out.contains("taxareagroup = " + ALASKA + "("));
    }

    @Test
    public void j1OrgOutsideTheTaxpayersFallsBackToTheFirstPermittedOne() {
        // The user's org 103 is not a permitted taxpayer choice, so the form falls back to 102.
        // The area lookup then offers only Alaska and never Federation.
        HostScript s = signedIn("103", "102,103");
        String out = s.run("open gtcp_usasharefactor", "show", "f7 taxareagroup");
        assertTrue(out, out.contains("org = 102(") && out.contains("1 candidates") && out.contains(ALASKA + "("));
        assertFalse(out, out.contains(FEDERATION + "("));
    }

    @Test
    public void j1AreaLookupWithoutOrgIsRefused() {
        HostScript s = signedIn("101", "101");
        String out = s.run("open gtcp_usasharefactor", "set org null", "f7 taxareagroup");
        assertTrue(out, out.contains("[tip] 请先选择税务组织。") && out.contains("cancelled"));
    }

    @Test
    public void j2ListShowsPermittedOrgsWithThePeriodColumn() {
        HostScript s = signedIn("101", "101,102");
        String out = s.run("open bos_list billFormId=gtcp_usasharefactor");
        assertTrue(out, out.contains("[filter] org.id default=101 items=101(US Sub A) 102(US Sub B)\n")
                && out.contains("[filter] taxareagroup.id default=null items=1680541435730135040(Alabama) " + FEDERATION + "(Federation) " + ALASKA + "(Alaska)\n"));
        assertTrue(out, out.contains("1 rows") && out.contains("9001 | ") && out.contains("2025年01月01日-2025年12月31日"));
        // Filtering on org 103 shows nothing, and so does reopening the list with an empty
        // permission list.
        out = s.run("set org.id 103");
        assertTrue(out, out.contains("0 rows"));
        s.run("close", "user 1 101 perm=");
        out = s.run("open bos_list billFormId=gtcp_usasharefactor");
        assertTrue(out, out.contains("0 rows"));
    }

    @Test
    public void j3ImportSaveChecksEachRowAgainstTheTaxMain() {
        HostScript s = signedIn("101", "101,102,103");
        // With importtype=new, each save is checked against the org's tax data. Federation fails
        // for org 101, org 103 has no taxpayer data, and org 102 does not cover Alabama. Only org
        // 101 with Alabama succeeds, and exactly one record is stored with datasource 1.
        String out = s.run("open gtcp_usasharefactor", "set taxareagroup " + FEDERATION, "op save importtype=new");
        assertTrue(out, out.contains("US01维护的税收辖区Federation不满足条件"));
        out = s.run("set org 103", "op save importtype=new");
        assertTrue(out, out.contains("CN01未维护符合要求的税务组织信息/纳税主体信息。"));
        out = s.run("set org 102", "set taxareagroup " + ALABAMA, "op save importtype=new");
        assertTrue(out, out.contains("US02未维护税收辖区是Alabama的税务组织信息。"));
        out = s.run("set org 101", "op save importtype=new");
        assertTrue(out, out.contains("[result] success"));
        java.util.List<DynamicObject> saved = Query.find("gtcp_usasharefactor", new QFilter[]{new QFilter("datasource", "=", "1")}, null);
        assertEquals(1, saved.size());
        out = s.run("set org 102", "op save");
        assertTrue(out, out.contains("[result] success"));
    }
}
