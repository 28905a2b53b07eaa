// Stand-in for the base tax module's taxation-system queries (bd_taxationsys): only the members this project calls.
package kd.taxc.bdtaxr.common.helper.bd.taxationsys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxAtionsysDataServiceHelper {
    /** Taxation systems by id (null = all): id, number, name. */
    public static TaxResult<List<DynamicObject>> queryTaxAtionsysByIds(List<Long> ids) {
        QFilter[] filters = ids == null ? new QFilter[0] : new QFilter[]{new QFilter("id", "in", ids)};
        DynamicObject[] rows = BusinessDataServiceHelper.load("bd_taxationsys", "id,number,name", filters);
        return TaxResult.ok(new ArrayList<>(Arrays.asList(rows)));
    }
}
