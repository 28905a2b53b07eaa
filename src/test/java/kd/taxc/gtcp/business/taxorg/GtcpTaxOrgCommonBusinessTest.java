package kd.taxc.gtcp.business.taxorg;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import hostsim.HostScript;
import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.gtcp.business.sharefactor.UsaShareFactorBusiness;
import org.junit.Test;

public class GtcpTaxOrgCommonBusinessTest {

    @Test
    public void taxMainQueriesKeepPermittedTaxpayersOfTheSystemAndCategory() {
        new HostScript("examples/sharefactor.json").run("user 1 101 perm=101,103");
        List<DynamicObject> mains = GtcpTaxOrgCommonBusiness.queryTaxcMainCategoryByOrgIdsAndIsTaxpayerForHwsWithPerm(
                1L, "gtcp", "gtcp_usasharefactor", "p", 1636078644810086400L, UsaShareFactorBusiness.usaCitId);
        assertEquals(1, mains.size());
        assertEquals(101L, mains.get(0).getLong("taxorg.org.id"));
        assertEquals(Arrays.asList(101L), GtcpTaxOrgCommonBusiness.queryTaxcMainOrgIdsByIsTaxpayerForHwsWithPerm(
                1L, "gtcp", "gtcp_usasharefactor", "p", 1636078644810086400L, UsaShareFactorBusiness.usaCitId));
    }
}
