// Stand-in for the base tax module's tax-code queries (bastax_taxcode): only the members this project calls.
package kd.taxc.bdtaxr.common.helper.bastax.taxccode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/** bastax_taxcode: number, name, taxrate (bd_taxrate), minimumtax (bd_minimumtax). */
public class TaxcCodeDataServiceHelper {
    public static final String ENTITY = "bastax_taxcode";

    /** The tax code with that number; success with null data when absent. */
    public static TaxResult<DynamicObject> loadTaxcCodeByNumber(String number) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "id,number,name,taxrate,minimumtax",
                new QFilter[]{new QFilter("number", "=", number)});
        return TaxResult.ok(rows.length == 0 ? null : rows[0]);
    }
}
