// Stand-in for the host platform's base data service (kd.bos.servicehelper.basedata): in this host all base data is
// shared by every org, so the org's base-data filter matches every record.
package kd.bos.servicehelper.basedata;

import hostsim.Query;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

import java.util.Map;

public class BaseDataServiceHelper {
    public static Map<String, Long> getBaseAccountingInfo(Long orgId) {
        throw new UnsupportedOperationException("BaseDataServiceHelper.getBaseAccountingInfo");
    }

    public static DynamicObjectCollection queryBaseData(String entityName, Long orgId, QFilter filter, String selectFields) {
        return Query.select(entityName, selectFields, new QFilter[]{filter, getBaseDataFilter(entityName, orgId)}, null);
    }

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return QFilter.of("1=1");
    }
}
