// Stand-in for the base tax module's tax-code calculation results: only the members this project calls.
package kd.taxc.bdtaxr.business.taxcode;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Tax-code detail rows (bdtaxr_tax_details) carry datastatus "0" (working rows, rewritten by the cell
 * plug-ins) or "1" (the rows kept with a saved declaration).
 */
public class TaxCodeResultBussiness {
    private static final String DETAILS = "bdtaxr_tax_details";

    /** Working copy of a declaration's kept rows: its "0" rows are replaced by copies of its "1" rows. */
    public static void buildCopyData(Long declarationId) {
        if (declarationId == null) {
            return;
        }
        QFilter draft = new QFilter("draftid", "=", declarationId);
        DynamicObject[] kept = BusinessDataServiceHelper.load(DETAILS, "id", new QFilter[]{draft, new QFilter("datastatus", "=", "1")});
        if (kept.length == 0) {
            return;
        }
        DeleteServiceHelper.delete(DETAILS, new QFilter[]{draft, new QFilter("datastatus", "=", "0")});
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject row : kept) {
            DynamicObject copy = BusinessDataServiceHelper.newDynamicObject(DETAILS);
            for (String field : FIELDS) {
                copy.set(field, row.get(field));
            }
            copy.set("datastatus", "0");
            copies.add(copy);
        }
        SaveServiceHelper.save(copies.toArray(new DynamicObject[0]));
    }

    private static final String[] FIELDS = {"orgid", "draftid", "intervalamount", "intervalrateamount", "range", "reportkey", "skssqq",
            "skssqz", "taxareagroup", "taxationsys", "taxcodetype", "taxrate", "taxtype", "templateid", "taxratetype", "draftpurpose"};
}
