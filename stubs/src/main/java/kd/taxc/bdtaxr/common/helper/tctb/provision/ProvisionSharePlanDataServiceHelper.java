// Stand-in for the base tax module's provision share-plan queries (tctb_provision_shareplan): only the members this project calls.
package kd.taxc.bdtaxr.common.helper.tctb.provision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * tctb_provision_shareplan: orgentity rows (org -> bos_org), ruleentity rows (rule -> tctb_provision_rule:
 * taxsystem (bd_taxationsys), taxarea (bastax_taxareagroup), taxtype (bd_taxcategory), startdate, enddate, cycle).
 */
public class ProvisionSharePlanDataServiceHelper {
    private static final String ENTITY = "tctb_provision_shareplan";

    /** The share plans with at least one of the orgs in their org entry. */
    public static TaxResult<List<DynamicObject>> queryProvisionSharePlanByOrgIds(List<Long> orgIds) {
        if (orgIds == null || orgIds.isEmpty()) {
            return TaxResult.ok(new ArrayList<DynamicObject>());
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "id,number,name,orgentity.org,ruleentity.rule",
                new QFilter[]{new QFilter("orgentity.org", "in", orgIds)});
        return TaxResult.ok(new ArrayList<>(Arrays.asList(rows)));
    }
}
