// Stand-in for the host platform's business data service (kd.bos.servicehelper): loads full records from the in-memory store.
package kd.bos.servicehelper;

import hostsim.Meta;
import hostsim.Query;
import hostsim.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

import java.util.ArrayList;
import java.util.List;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    /**
     * In this stub the selectProperties argument is ignored, here and in the other overloads that
     * take it, so every field of the record comes back; the platform's helper loads only the
     * listed properties.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return Store.load(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return Store.load(type.getName(), pk);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> l = Query.find(entityName, filters, null);
        return l.isEmpty() ? null : l.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return Store.load(entityName, pk);
    }

    /** A new empty record of the entity (pk 0 until saved). */
    public static DynamicObject newDynamicObject(String entityName) {
        DynamicObject d = new DynamicObject(Meta.entity(entityName));
        d.set("id", 0L);
        return d;
    }

    /** The records found, in the order of the pks (absent pks are skipped). */
    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        List<DynamicObject> out = new ArrayList<>();
        if (pkArray != null) for (Object pk : pkArray) {
            DynamicObject d = Store.load(type.getName(), pk);
            if (d != null) out.add(d);
        }
        return out.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Query.find(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return Query.find(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }
}
