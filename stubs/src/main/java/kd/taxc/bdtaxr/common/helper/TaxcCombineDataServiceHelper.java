// Stand-in for the base tax module's permission-aware tax-org / tax-main queries: only the members this project calls.
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;

/** Permissions come from the session's permitted orgs (PermissionUtils); userId/appId/entity/permItem are not distinguished. */
public class TaxcCombineDataServiceHelper {
    private static final String TAXORG = "bastax_taxorg";
    private static final String TAXORG_FIELDS = "id,number,name,org,istaxpayer,status,entryentity.entry_taxationsys,entryentity.entry_applytaxtype";

    /** Permitted, enabled taxpayer tax orgs (bastax_taxorg) with an entry row of the taxation system. */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByIsTaxpayerWithPerm(Long userId, Long taxationSysId) {
        return TaxResult.ok(taxOrgs(new QFilter("entryentity.entry_taxationsys", "=", taxationSysId)));
    }

    /** Org ids of the above; flag false = orgs with a row of any other taxation system than the one given. */
    public static TaxResult<List<Long>> queryTaxcOrgIdByIsTaxpayerWithPerm(Long userId, Long taxationSysId, boolean flag) {
        QFilter sys = new QFilter("entryentity.entry_taxationsys", flag ? "=" : "!=", taxationSysId);
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject taxOrg : taxOrgs(sys)) {
            ids.add(taxOrg.getLong("org.id"));
        }
        return TaxResult.ok(new ArrayList<>(ids));
    }

    /** Valid tax-main records (tctb_tax_main) of permitted taxpayer orgs of the system (category null = any). */
    public static TaxResult<List<DynamicObject>> queryTaxcMainCategoryByOrgIdsAndIsTaxpayerForHwsWithPerm(Long userId, String appId,
            String entityNum, String permItemId, Long taxationsysId, Long categoryId) {
        return TaxcMainDataServiceHelper.queryTaxcMainCategoryByOrgIdsAndIsTaxpayerForHws(PermissionUtils.permOrgIds(), taxationsysId, categoryId);
    }

    /** Org ids (orgid.id) of the above. */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdsByIsTaxpayerForHwsWithPerm(Long userId, String appId,
            String entityNum, String permItemId, Long taxationsysId, Long categoryId) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject main : queryTaxcMainCategoryByOrgIdsAndIsTaxpayerForHwsWithPerm(userId, appId, entityNum, permItemId, taxationsysId, categoryId).getData()) {
            ids.add(main.getLong("orgid.id"));
        }
        return TaxResult.ok(new ArrayList<>(ids));
    }

    private static List<DynamicObject> taxOrgs(QFilter extra) {
        QFilter f = new QFilter("istaxpayer", "=", "1").and(new QFilter("status", "=", "1"))
                .and(new QFilter("org", "in", PermissionUtils.permOrgIds())).and(extra);
        return new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(TAXORG, TAXORG_FIELDS, new QFilter[]{f})));
    }
}
