// Host stand-in machinery: the in-memory record store (records per table keyed by long id; deep copies in and out).
package hostsim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private static final Map<String, LinkedHashMap<Long, Map<String, Object>>> TABLES = new LinkedHashMap<>();
    private static long seq = 100000L;
    /** While a transaction is open: each table changed in it, with its content from before the first change. */
    private static Map<LinkedHashMap<Long, Map<String, Object>>, LinkedHashMap<Long, Map<String, Object>>> before;
    private static int depth;

    private Store() {
    }

    /** Removes every record (and the recorded app logs, the code-rule counters). */
    public static synchronized void clear() {
        TABLES.clear();
        Records.clear();
        CodeRules.clear();
    }

    /** A new unique id. */
    public static synchronized long newId() {
        return ++seq;
    }

    private static synchronized void seen(long id) {
        if (id > seq) seq = id;
    }

    /** A transaction begins; a nested one joins the outermost. */
    public static synchronized void begin() {
        if (depth++ == 0) before = new IdentityHashMap<>();
    }

    /** A transaction ends; on rollback each table changed since the outermost one began gets its content back. */
    public static synchronized void end(boolean rollback) {
        if (rollback) {
            for (Map.Entry<LinkedHashMap<Long, Map<String, Object>>, LinkedHashMap<Long, Map<String, Object>>> e : before.entrySet()) {
                e.getKey().clear();
                e.getKey().putAll(e.getValue());
            }
            before.clear();
        }
        if (--depth == 0) before = null;
    }

    private static LinkedHashMap<Long, Map<String, Object>> changing(String entity) {
        LinkedHashMap<Long, Map<String, Object>> t = table(entity);
        if (before != null && !before.containsKey(t)) before.put(t, new LinkedHashMap<>(t));
        return t;
    }

    private static LinkedHashMap<Long, Map<String, Object>> table(String entity) {
        String t = Meta.entity(entity).table;
        LinkedHashMap<Long, Map<String, Object>> m = TABLES.get(t);
        if (m == null) {
            m = new LinkedHashMap<>();
            TABLES.put(t, m);
        }
        return m;
    }

    /** Saves a deep copy of the record under its entity's table; ids (record and entry rows) and a code-rule number are
     *  assigned in place. */
    public static synchronized Object save(DynamicObject obj) {
        CodeRules.saving(obj);
        Map<String, Object> stored = toStored(obj);
        long id = (Long) stored.get("id");
        changing(obj.hostMeta().name).put(id, stored);
        return obj.getPkValue();
    }

    /** A copy of the stored record, or null. */
    public static synchronized DynamicObject load(String entity, Object pk) {
        long id;
        try {
            id = Values.toLong(pk);
        } catch (NumberFormatException e) {
            return null;
        }
        Map<String, Object> s = table(entity).get(id);
        return s == null ? null : fromStored(Meta.entity(entity), s);
    }

    /** Copies of all records of the entity's table, in insertion order. */
    public static synchronized List<DynamicObject> loadAll(String entity) {
        EntityMeta meta = Meta.entity(entity);
        List<DynamicObject> out = new ArrayList<>();
        for (Map<String, Object> s : table(entity).values()) out.add(fromStored(meta, s));
        return out;
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return changing(entity).remove(Values.toLong(pk)) != null;
    }

    /** Stores a record given as plain values (loader form: references by id, entries as lists of row maps). */
    @SuppressWarnings("unchecked")
    public static synchronized Object putRaw(String entity, Map<String, Object> record) {
        DynamicObject obj = new DynamicObject(Meta.entity(entity));
        fill(obj, record);
        return save(obj);
    }

    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject obj, Map<String, Object> record) {
        EntityMeta meta = obj.hostMeta();
        for (Map.Entry<String, Object> e : record.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List && (meta.entries.containsKey(e.getKey()) || isRows((List<?>) v))) {
                DynamicObjectCollection c = obj.getDynamicObjectCollection(e.getKey());
                for (Object row : (List<?>) v) {
                    DynamicObject r = new DynamicObject(c.hostRowMeta());
                    fill(r, (Map<String, Object>) row);
                    c.add(r);
                }
            } else {
                obj.hostValues().put(e.getKey(), v);
            }
        }
    }

    private static Map<String, Object> toStored(DynamicObject obj) {
        EntityMeta meta = obj.hostMeta();
        Map<String, Object> vals = obj.hostValues();
        long id = Values.toLong(vals.get("id"));
        if (id == 0L) {
            id = newId();
            vals.put("id", id);
        } else {
            seen(id);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        for (Map.Entry<String, Object> e : vals.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if ("id".equals(k)) continue;
            if (v instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                int i = 0;
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    i++;
                    if (Values.toLong(row.hostValues().get("seq")) == 0L) row.hostValues().put("seq", i);
                    rows.add(toStored(row));
                }
                out.put(k, rows);
            } else if (v instanceof DynamicObject) {
                long rid = Values.toLong(((DynamicObject) v).getPkValue());
                out.put(k, rid == 0L ? null : new Ref(((DynamicObject) v).hostMeta().name, rid));
            } else if (v != null && meta.refs.containsKey(k) && !(v instanceof Ref)) {
                long rid = "".equals(v) ? 0L : Values.toLong(v);
                out.put(k, rid == 0L ? null : new Ref(meta.refs.get(k), rid));
            } else if (v instanceof Date) {
                out.put(k, new Date(((Date) v).getTime()));
            } else {
                out.put(k, v);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fromStored(EntityMeta meta, Map<String, Object> s) {
        DynamicObject obj = new DynamicObject(meta);
        for (Map.Entry<String, Object> e : s.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List && (meta.entries.containsKey(e.getKey()) || isRows((List<?>) v))) {
                EntityMeta rm = meta.entries.containsKey(e.getKey()) ? meta.entries.get(e.getKey()) : EntityMeta.empty(e.getKey());
                DynamicObjectCollection c = new DynamicObjectCollection(rm);
                for (Object row : (List<?>) v) c.add(fromStored(rm, (Map<String, Object>) row));
                obj.hostValues().put(e.getKey(), c);
            } else {
                obj.hostValues().put(e.getKey(), v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        return obj;
    }

    private static boolean isRows(List<?> l) {
        return !l.isEmpty() && l.get(0) instanceof Map;
    }
}
