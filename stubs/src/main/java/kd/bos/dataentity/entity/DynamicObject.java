// Stand-in for the host platform's record (kd.bos.dataentity.entity): a property map with its entity meta, coercing getters,
// dotted paths through references, references resolved from the in-memory store, entries as row collections.
package kd.bos.dataentity.entity;

import hostsim.EntityMeta;
import hostsim.Ref;
import hostsim.Store;
import hostsim.Values;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObject extends DataEntityBase {
    private final EntityMeta meta;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(EntityMeta meta) {
        this.meta = meta;
    }

    /** Host: the meta of this record (entity, or entry rows). */
    public EntityMeta hostMeta() {
        return meta;
    }

    /** Host: the live property map (references may hold a record, a raw id or a stored Ref). */
    public Map<String, Object> hostValues() {
        return values;
    }

    public DynamicObjectType getDataEntityType() {
        // This stub builds a new MainEntityType on every call and treats any record that holds a
        // seq value as an entry row, whereas the host platform's record keeps the one type it was
        // created with.
        return new MainEntityType(meta, values.containsKey("seq"));
    }

    public DynamicObjectType getDynamicObjectType() {
        return getDataEntityType();
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || meta.refs.containsKey(name) || meta.entries.containsKey(name)
                || meta.fieldNames().contains(name);
    }

    public Object get(String name) {
        if (values.containsKey(name)) return read(name);
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot), rest = name.substring(dot + 1);
            if ("id".equals(rest) && isRef(head)) return refId(head);
            Object h = get(head);
            return h instanceof DynamicObject ? ((DynamicObject) h).get(rest) : null;
        }
        if (name.endsWith("_id") && isRef(name.substring(0, name.length() - 3))) return refId(name.substring(0, name.length() - 3));
        if (meta.entries.containsKey(name)) return read(name);
        return null;
    }

    public void set(String name, Object value) {
        if (!values.containsKey(name)) {
            int dot = name.indexOf('.');
            if (dot > 0) {
                Object h = get(name.substring(0, dot));
                if (h instanceof DynamicObject) {
                    ((DynamicObject) h).set(name.substring(dot + 1), value);
                    return;
                }
            } else if (name.endsWith("_id") && isRef(name.substring(0, name.length() - 3))) {
                values.put(name.substring(0, name.length() - 3), value);
                return;
            }
        }
        if (value instanceof Collection && !(value instanceof DynamicObjectCollection) && meta.entries.containsKey(name)) {
            DynamicObjectCollection c = new DynamicObjectCollection(meta.entries.get(name));
            for (Object o : (Collection<?>) value) c.add((DynamicObject) o);
            value = c;
        }
        values.put(name, value);
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    /** Value of the property at an index of the type's property list (entry rows: 0 id, 1 seq). */
    public int getInt(int index) {
        List<IDataEntityProperty> props = getDataEntityType().getProperties();
        return getInt(props.get(index).getName());
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal b = Values.toDecimal(get(name));
        return b == null ? BigDecimal.ZERO : b;
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    public String getString(String name) {
        return Values.toText(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) return (DynamicObjectCollection) v;
        DynamicObjectCollection c = new DynamicObjectCollection(meta.entries.containsKey(name) ? meta.entries.get(name) : EntityMeta.empty(name));
        if ((v == null || (v instanceof List && ((List<?>) v).isEmpty())) && !name.contains(".")) values.put(name, c);
        return c;
    }

    private boolean isRef(String name) {
        Object v = values.get(name);
        return meta.refs.containsKey(name) || v instanceof DynamicObject || v instanceof Ref;
    }

    private Object refId(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObject) return ((DynamicObject) v).getPkValue();
        if (v instanceof Ref) return ((Ref) v).id;
        // an unset reference has no id: "org.id" reads null (getLong gives 0)
        if (v == null || "".equals(v)) return null;
        return Values.toLong(v);
    }

    /** Reads a stored value, resolving references (from the store, a copy) and creating empty entries. */
    private Object read(String name) {
        Object v = values.get(name);
        if (v instanceof Ref || (v != null && !(v instanceof DynamicObject) && meta.refs.containsKey(name))) {
            String target = v instanceof Ref ? ((Ref) v).entity : meta.refs.get(name);
            long id = v instanceof Ref ? ((Ref) v).id : Values.toLong(v);
            DynamicObject r = id == 0L ? null : Store.load(target, id);
            if (r != null) values.put(name, r);
            return r;
        }
        if (v == null && meta.entries.containsKey(name)) {
            DynamicObjectCollection c = new DynamicObjectCollection(meta.entries.get(name));
            values.put(name, c);
            return c;
        }
        return v;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(meta.name).append('{');
        boolean first = true;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!first) sb.append(", ");
            first = false;
            Object v = e.getValue();
            sb.append(e.getKey()).append('=').append(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue()
                    : v instanceof Date ? Values.toText(v) : v);
        }
        return sb.append('}').toString();
    }
}
