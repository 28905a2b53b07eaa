// Stand-in for the host platform's base data service (kd.bos.servicehelper.basedata): in this host all base data is
// shared by every org, so the org's base-data filter matches every record.
package kd.bos.servicehelper.basedata;

import hostsim.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

import java.util.HashMap;
import java.util.Map;

public class BaseDataServiceHelper {
    /** The accounting org's main accounting system (bd_accountingsys_base: baseacctorg, basecurrrency): baseCurrencyID; null if none. */
    public static Map<String, Long> getBaseAccountingInfo(Long orgId) {
        for (DynamicObject row : Query.select("bd_accountingsys_base", "basecurrrency.id",
                new QFilter[]{new QFilter("baseacctorg", "=", orgId)}, "id")) {
            Map<String, Long> info = new HashMap<>();
            info.put("baseCurrencyID", row.getLong("basecurrrency.id"));
            return info;
        }
        return null;
    }

    public static DynamicObjectCollection queryBaseData(String entityName, Long orgId, QFilter filter, String selectFields) {
        return Query.select(entityName, selectFields, new QFilter[]{filter, getBaseDataFilter(entityName, orgId)}, null);
    }

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return QFilter.of("1=1");
    }
}
