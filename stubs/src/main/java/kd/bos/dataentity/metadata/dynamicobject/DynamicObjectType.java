// Stand-in for the host platform's record type (kd.bos.dataentity.metadata.dynamicobject): name and properties from hostsim metadata.
package kd.bos.dataentity.metadata.dynamicobject;

import hostsim.EntityMeta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ValueMapItem;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObjectType {
    protected final EntityMeta meta;
    private final boolean entryRow;

    public DynamicObjectType(EntityMeta meta, boolean entryRow) {
        this.meta = meta;
        this.entryRow = entryRow;
    }

    public String getName() {
        return meta.name;
    }

    /** id (and seq for entry rows), then the declared fields, combos, references and entries. */
    public DataEntityPropertyCollection getProperties() {
        // This stub builds a fresh property collection from hostsim metadata on each call, whereas
        // the host platform's type holds a fixed property collection.
        Map<String, IDataEntityProperty> m = new LinkedHashMap<>();
        add(m, "id");
        if (entryRow) add(m, "seq");
        for (String f : meta.fieldNames()) add(m, f);
        Object combos = meta.props.get("combos");
        if (combos instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) combos).entrySet()) {
                String name = String.valueOf(e.getKey());
                m.put(name, new ComboProp(name, items(e.getValue())));
            }
        }
        for (String r : meta.refs.keySet()) add(m, r);
        for (String e : meta.entries.keySet()) m.put(e, new EntryProp(e));
        DataEntityPropertyCollection c = new DataEntityPropertyCollection();
        c.addAll(m.values());
        return c;
    }

    public IDataEntityProperty findProperty(String name) {
        for (IDataEntityProperty p : getProperties()) if (p.getName().equals(name)) return p;
        for (Map.Entry<String, EntityMeta> e : meta.entries.entrySet()) {
            IDataEntityProperty p = new DynamicObjectType(e.getValue(), true).findProperty(name);
            if (p != null) return p;
        }
        return null;
    }

    private static void add(Map<String, IDataEntityProperty> m, final String name) {
        if (!m.containsKey(name)) m.put(name, new IDataEntityProperty() {
            @Override
            public String getName() {
                return name;
            }
        });
    }

    /** Combo items from {"value": "caption", ...} or [{"value":..,"name":..}, ...]. */
    private static List<ValueMapItem> items(Object spec) {
        List<ValueMapItem> out = new ArrayList<>();
        if (spec instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) spec).entrySet()) out.add(new ValueMapItem(String.valueOf(e.getKey()), new LocaleString(String.valueOf(e.getValue()))));
        } else if (spec instanceof List) {
            for (Object o : (List<?>) spec) {
                Map<?, ?> it = (Map<?, ?>) o;
                Object cap = it.containsKey("name") ? it.get("name") : it.get("caption");
                out.add(new ValueMapItem(String.valueOf(it.get("value")), new LocaleString(String.valueOf(cap))));
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return meta.name;
    }
}
