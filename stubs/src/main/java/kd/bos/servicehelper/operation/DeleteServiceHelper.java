// Stand-in for the host platform's delete service (kd.bos.servicehelper.operation): removes records from the in-memory store.
package kd.bos.servicehelper.operation;

import hostsim.Query;
import hostsim.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    /** Deletes the matching records; returns how many. */
    public static int delete(String entityName, QFilter[] filters) {
        int n = 0;
        for (DynamicObject d : Query.find(entityName, filters, null)) if (Store.delete(entityName, d.getPkValue())) n++;
        return n;
    }

    public static void delete(DynamicObjectType type, Object[] pks) {
        if (pks != null) for (Object pk : pks) Store.delete(type.getName(), pk);
    }
}
