// Stand-in for the base tax module's tax-category queries (bd_taxcategory): only the members this project calls.
package kd.taxc.bdtaxr.common.helper.bd.taxcategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Loads bd_taxcategory rows by number list, id list or one id through one shared query; a null
 * list becomes an empty in-filter, and every result is a success.
 */
public class TaxCategoryDataServiceHelper {
    private static final String ENTITY = "bd_taxcategory";
    private static final String FIELDS = "id,number,name,taxationsys";

    public static TaxResult<List<DynamicObject>> queryTaxCategoryByNums(List<String> numbers) {
        return query(new QFilter("number", "in", numbers == null ? new ArrayList<String>() : numbers));
    }

    public static TaxResult<List<DynamicObject>> queryTaxCategoryByIds(List<Long> ids) {
        return query(new QFilter("id", "in", ids == null ? new ArrayList<Long>() : ids));
    }

    /** One tax category, or a success result with null data when absent. */
    public static TaxResult<DynamicObject> querySingleTaxCategoryById(Long id) {
        List<DynamicObject> rows = query(new QFilter("id", "=", id)).getData();
        return TaxResult.ok(rows.isEmpty() ? null : rows.get(0));
    }

    private static TaxResult<List<DynamicObject>> query(QFilter filter) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{filter});
        return TaxResult.ok(new ArrayList<>(Arrays.asList(rows)));
    }
}
