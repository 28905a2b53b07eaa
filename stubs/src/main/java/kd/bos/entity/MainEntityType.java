// Stand-in for the host platform's main entity type (kd.bos.entity): built from hostsim metadata.
package kd.bos.entity;

import hostsim.EntityMeta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(EntityMeta meta, boolean entryRow) {
        super(meta, entryRow);
    }

    /** The app id from the metadata's "appId" (null when absent). */
    public String getAppId() {
        Object a = meta.props.get("appId");
        return a == null ? null : String.valueOf(a);
    }

    /** All fields of the entity and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> m = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) m.put(p.getName(), p);
        for (EntityMeta e : meta.entries.values()) {
            for (IDataEntityProperty p : new DynamicObjectType(e, true).getProperties()) if (!m.containsKey(p.getName())) m.put(p.getName(), p);
        }
        return m;
    }
}
