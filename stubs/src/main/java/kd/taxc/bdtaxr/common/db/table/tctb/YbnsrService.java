// Stand-in for the base tax module's declaration-main lookup (e.g. tpo_declare_main_tsd): only the members this project calls.
package kd.taxc.bdtaxr.common.db.table.tctb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/** Declaration main: org, templatetype (its id is the template type code), skssqq, skssqz, billno, ... */
public class YbnsrService {
    private static final String FIELDS = "id,billno,org,templatetype,templateid,skssqq,skssqz,taxsystem,taxtype,"
            + "taxareagroup,draftpurpose,billstatus,remarks";

    /** The declaration main of org + template type + exact period + extra filter; null if none. */
    public static DynamicObject queryMultiDeclareMain(String mainTable, Long orgId, String templateType, String skssqq,
                                                      String skssqz, QFilter extendFilter) {
        List<DynamicObject> rows = queryMultiDeclareMainList(mainTable, orgId, templateType, skssqq, skssqz, extendFilter);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** All declaration mains of org + template type (+ period bounds when given) + extra filter; a mutable list. */
    public static List<DynamicObject> queryMultiDeclareMainList(String mainTable, Long orgId, String templateType, String skssqq,
                                                                String skssqz, QFilter extendFilter) {
        QFilter f = new QFilter("org", "=", orgId).and(new QFilter("templatetype", "=", templateType));
        if (skssqq != null && !skssqq.trim().isEmpty()) {
            f.and(new QFilter("skssqq", "=", DateUtils.getDayFirst(DateUtils.stringToDate2(skssqq))));
        }
        if (skssqz != null && !skssqz.trim().isEmpty()) {
            f.and(new QFilter("skssqz", "=", DateUtils.getDayFirst(DateUtils.stringToDate2(skssqz))));
        }
        QFilter[] filters = extendFilter == null ? new QFilter[]{f} : new QFilter[]{f, extendFilter};
        return new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(mainTable, FIELDS, filters)));
    }
}
