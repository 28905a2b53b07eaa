// Stand-in for the host platform's save service (kd.bos.servicehelper.operation): stores records in the in-memory store.
package kd.bos.servicehelper.operation;

import hostsim.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    /** Saves each record (ids assigned in place); returns the records. */
    public static Object[] save(DynamicObject[] dataEntities) {
        if (dataEntities == null) return new Object[0];
        for (DynamicObject d : dataEntities) Store.save(d);
        return dataEntities;
    }

    public static void update(DynamicObject dataEntity) {
        Store.save(dataEntity);
    }
}
