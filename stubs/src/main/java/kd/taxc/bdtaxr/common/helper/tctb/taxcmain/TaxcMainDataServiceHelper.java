// Stand-in for the base tax module's tax-main queries (tctb_tax_main) over the in-memory store: only the members this project calls.
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;

/**
 * tctb_tax_main (one per org and taxation system; valid when billstatus = "C"): orgid (bos_org),
 * taxorg (bastax_taxorg), taxationsys (bd_taxationsys), billstatus,
 * hwsentryentity rows: hwstaxtype (bd_taxcategory), hwstaxarea (bastax_taxareagroup), hwsenable (boolean),
 * hwsdeadline (comma list of period codes: month,season,halfyear,year).
 */
public class TaxcMainDataServiceHelper {
    public static final String ENTITY = "tctb_tax_main";
    public static final String FIELDS = "id,billstatus,orgid,taxorg,taxationsys,hwsentryentity.hwstaxtype,"
            + "hwsentryentity.hwstaxarea,hwsentryentity.hwsenable,hwsentryentity.hwsdeadline";

    /** The org's period codes for that category: the deadlines of its enabled rows joined by ",". */
    public static TaxResult<String> queryTaxcMainCategoryByOrgId(Long orgId, Long taxationsysId, Long categoryId) {
        List<String> limits = deadlines(orgId, taxationsysId, categoryId, null);
        return TaxResult.ok(limits.isEmpty() ? null : String.join(",", limits));
    }

    /** Payment deadlines of the org's enabled (flag) rows for category and area (null = any area); one string per row. */
    public static TaxResult<List<String>> queryHwsTaxlimitByOrgId(Long orgId, Long taxationsysId, Long categoryId, Long taxAreaId, boolean flag) {
        List<String> result = new ArrayList<>();
        for (DynamicObject main : queryTaxMains(orgId == null ? null : Arrays.asList(orgId), taxationsysId, null)) {
            for (DynamicObject row : main.getDynamicObjectCollection("hwsentryentity")) {
                if ((!flag || row.getBoolean("hwsenable")) && same(categoryId, row.getLong("hwstaxtype.id"))
                        && (taxAreaId == null || same(taxAreaId, row.getLong("hwstaxarea.id")))) {
                    String d = row.getString("hwsdeadline");
                    if (d != null && !d.isEmpty()) {
                        result.add(d);
                    }
                }
            }
        }
        return TaxResult.ok(result);
    }

    /** Valid tax-main records of the taxpayer orgs among orgIds (system null = any; category given = has an enabled row of it). */
    public static TaxResult<List<DynamicObject>> queryTaxcMainCategoryByOrgIdsAndIsTaxpayerForHws(List<Long> orgIds, Long taxationsysId, Long categoryId) {
        List<Long> taxpayers = TaxcOrgDataServiceHelper.queryTaxcOrgIdByIsTaxpayer(orgIds).getData();
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject main : queryTaxMains(taxpayers, taxationsysId, categoryId)) {
            result.add(main);
        }
        return TaxResult.ok(result);
    }

    /** The org's valid tax-main record of that system; success with null data when none. */
    public static TaxResult<DynamicObject> queryHwsCategoryByOrgId(Long orgId, Long taxationsysId) {
        List<DynamicObject> mains = queryTaxMains(Arrays.asList(orgId), taxationsysId, null);
        return TaxResult.ok(mains.isEmpty() ? null : mains.get(0));
    }

    /**
     * Valid (billstatus "C") tax-main records of the orgs (null = all), of the system (null = any), having an enabled
     * goods-and-services row of the category (null = any). Shared by the combine helpers.
     */
    public static List<DynamicObject> queryTaxMains(List<Long> orgIds, Long taxationsysId, Long categoryId) {
        QFilter f = new QFilter("billstatus", "=", "C");
        if (orgIds != null) {
            f.and(new QFilter("orgid", "in", orgIds));
        }
        if (taxationsysId != null) {
            f.and(new QFilter("taxationsys", "=", taxationsysId));
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject main : BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{f})) {
            if (categoryId == null || hasEnabledRow(main, categoryId)) {
                result.add(main);
            }
        }
        return result;
    }

    private static boolean hasEnabledRow(DynamicObject main, Long categoryId) {
        for (DynamicObject row : main.getDynamicObjectCollection("hwsentryentity")) {
            if (row.getBoolean("hwsenable") && same(categoryId, row.getLong("hwstaxtype.id"))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> deadlines(Long orgId, Long taxationsysId, Long categoryId, Long taxAreaId) {
        Set<String> codes = new LinkedHashSet<>();
        for (String d : queryHwsTaxlimitByOrgId(orgId, taxationsysId, categoryId, taxAreaId, true).getData()) {
            for (String c : d.split(",")) {
                if (!c.trim().isEmpty()) {
                    codes.add(c.trim());
                }
            }
        }
        return new ArrayList<>(codes);
    }

    private static boolean same(Long expected, long actual) {
        return expected == null || expected.longValue() == actual;
    }
}
