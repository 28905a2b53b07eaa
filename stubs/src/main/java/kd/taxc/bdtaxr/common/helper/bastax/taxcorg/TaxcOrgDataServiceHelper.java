// Stand-in for the base tax module's tax-org queries (bastax_taxorg) over the in-memory store: only the members this project calls.
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * bastax_taxorg: org (bos_org), istaxpayer ("1" = taxpayer), status ("1" = enabled),
 * entryentity rows: entry_taxationsys (bd_taxationsys), entry_applytaxtype (multi bd_taxcategory).
 */
public class TaxcOrgDataServiceHelper {
    static final String ENTITY = "bastax_taxorg";
    static final String FIELDS = "id,number,name,org,istaxpayer,status,entryentity.entry_taxationsys,entryentity.entry_applytaxtype";

    /** Tax-org records of the orgs. */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIds(List<Long> orgIds) {
        if (orgIds == null || orgIds.isEmpty()) {
            return TaxResult.ok(new ArrayList<DynamicObject>());
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{new QFilter("org", "in", orgIds)});
        return TaxResult.ok(new ArrayList<>(Arrays.asList(rows)));
    }

    /** Org ids of enabled taxpayer tax orgs (among orgIds; null = all). */
    public static TaxResult<List<Long>> queryTaxcOrgIdByIsTaxpayer(List<Long> orgIds) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "org.id as id", taxpayerFilters(orgIds))) {
            ids.add(row.getLong("id"));
        }
        return TaxResult.ok(new ArrayList<>(ids));
    }

    /** Enabled taxpayer tax orgs among orgIds; rows carry "id" = the org id, "name", "number". */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIdsAndIsTaxpayerForHws(List<Long> orgIds) {
        if (orgIds == null || orgIds.isEmpty()) {
            return TaxResult.ok(new ArrayList<DynamicObject>());
        }
        return TaxResult.ok(new ArrayList<DynamicObject>(QueryServiceHelper.query(ENTITY,
                "org.id as id,org.name as name,org.number as number", taxpayerFilters(orgIds))));
    }

    static QFilter[] taxpayerFilters(List<Long> orgIds) {
        QFilter f = new QFilter("istaxpayer", "=", "1").and(new QFilter("status", "=", "1"));
        if (orgIds != null) {
            f.and(new QFilter("org", "in", orgIds));
        }
        return new QFilter[]{f};
    }
}
