// Stand-in for the base tax module's tax-year queries (tctb_taxyear) over the in-memory store: only the members this project calls.
package kd.taxc.bdtaxr.common.helper.tctb.taxcyear;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * tctb_taxyear: taxationsys (bd_taxationsys), org (bos_org, empty = every org of the system),
 * taxcategory (bd_taxcategory, empty = every category), startdate (tax-year start; its month/day matter).
 */
public class TaxcYearDataServiceHelper {
    private static final String ENTITY = "tctb_taxyear";
    private static final String FIELDS = "id,number,taxationsys,org,taxcategory,startdate";

    /**
     * Per input map (key_orgId, key_taxationsysId, key_taxcategoryId) the best tax year under key_taxyear:
     * org+category, then org, then category, then the system's general one. Maps without a match have no key_taxyear.
     */
    public static TaxResult<List<Map<String, Object>>> queryTaxcyearsByPriority(List<Map<String, Object>> params) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (params == null) {
            return TaxResult.ok(result);
        }
        for (Map<String, Object> p : params) {
            Map<String, Object> row = new HashMap<>(p);
            Long orgId = toLong(p.get("key_orgId"));
            Long categoryId = toLong(p.get("key_taxcategoryId"));
            DynamicObject best = null;
            int bestScore = -1;
            for (DynamicObject year : years(toLong(p.get("key_taxationsysId")))) {
                int score = score(year, orgId, categoryId);
                if (score > bestScore) {
                    best = year;
                    bestScore = score;
                }
            }
            if (best != null) {
                row.put("key_taxyear", best);
            }
            result.add(row);
        }
        return TaxResult.ok(result);
    }

    /** Tax years of the system for the orgs; flag = also the system's general ones (no org). Org-specific first. */
    public static TaxResult<List<DynamicObject>> queryTaxcyearByTaxationsysIdAndOrgIds(List<Long> orgIds, Long taxationsysId, boolean flag) {
        List<DynamicObject> specific = new ArrayList<>();
        List<DynamicObject> general = new ArrayList<>();
        for (DynamicObject year : years(taxationsysId)) {
            long org = year.getLong("org.id");
            if (org != 0L && orgIds != null && orgIds.contains(org)) {
                specific.add(year);
            } else if (org == 0L && flag) {
                general.add(year);
            }
        }
        specific.addAll(general);
        return TaxResult.ok(specific);
    }

    private static List<DynamicObject> years(Long taxationsysId) {
        QFilter[] filters = new QFilter[]{new QFilter("taxationsys", "=", taxationsysId)};
        return Arrays.asList(BusinessDataServiceHelper.load(ENTITY, FIELDS, filters));
    }

    /** -1 = not applicable; otherwise higher is more specific. */
    private static int score(DynamicObject year, Long orgId, Long categoryId) {
        long org = year.getLong("org.id");
        long category = year.getLong("taxcategory.id");
        if ((org != 0L && !Long.valueOf(org).equals(orgId)) || (category != 0L && !Long.valueOf(category).equals(categoryId))) {
            return -1;
        }
        return (org != 0L ? 2 : 0) + (category != 0L ? 1 : 0);
    }

    private static Long toLong(Object o) {
        if (o == null || o.toString().trim().isEmpty()) {
            return null;
        }
        return o instanceof Number ? ((Number) o).longValue() : Long.valueOf(o.toString().trim());
    }
}
