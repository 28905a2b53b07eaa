// Stand-in for the base tax module's combined tax-main / tax-code queries: only the members this project calls.
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxccode.TaxcCodeDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

public class TaxcCombineBusinessDataServiceHelper {
    /** Distinct taxation-system ids of the orgs' valid tax-main records (mutable list). */
    public static TaxResult<List<Long>> queryTaxcMaintaxationsysIdsByOrgIds(List<Long> orgIds) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject main : TaxcMainDataServiceHelper.queryTaxMains(orgIds == null ? new ArrayList<Long>() : orgIds, null, null)) {
            ids.add(main.getLong("taxationsys.id"));
        }
        return TaxResult.ok(new ArrayList<>(ids));
    }

    /** The tax codes' extension records: their bd_taxrate (taxrate, and the rate rows entryentity1.taxrate) and bd_minimumtax (minimumtax), fully loaded. */
    public static TaxResult<List<DynamicObject>> loadExtentByTaxcCodeNumbers(List<String> taxCodeNumbers) {
        List<DynamicObject> result = new ArrayList<>();
        if (taxCodeNumbers == null || taxCodeNumbers.isEmpty()) {
            return TaxResult.ok(result);
        }
        DynamicObject[] codes = BusinessDataServiceHelper.load(TaxcCodeDataServiceHelper.ENTITY, "id,number,name,taxrate,minimumtax",
                new QFilter[]{new QFilter("number", "in", taxCodeNumbers)});
        for (DynamicObject code : codes) {
            addRef(result, code.getDynamicObject("taxrate"), "bd_taxrate");
            addRef(result, code.getDynamicObject("minimumtax"), "bd_minimumtax");
            for (DynamicObject row : code.getDynamicObjectCollection("entryentity1")) {
                addRef(result, row.getDynamicObject("taxrate"), "bd_taxrate");
            }
        }
        return TaxResult.ok(result);
    }

    private static void addRef(List<DynamicObject> result, DynamicObject ref, String entity) {
        if (ref != null) {
            DynamicObject full = BusinessDataServiceHelper.loadSingle(ref.getPkValue(), entity);
            result.add(full == null ? ref : full);
        }
    }
}
