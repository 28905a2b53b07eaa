// Host stand-in machinery: in-memory evaluation of QFilter over records, path values through references and entries,
// and flat query rows (one per entry row when entry fields are selected).
package hostsim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

public final class Query {
    private Query() {
    }

    /** All values at a dotted path (fanning out through entries; a reference at the end gives its id). */
    public static List<Object> values(DynamicObject rec, String path) {
        List<Object> out = new ArrayList<>();
        walk(rec, path.split("\\."), 0, out);
        return out;
    }

    private static void walk(Object cur, String[] segs, int i, List<Object> out) {
        if (cur instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) cur).isEmpty()) out.add(null);
            for (DynamicObject row : (DynamicObjectCollection) cur) walk(row, segs, i, out);
            return;
        }
        if (i == segs.length || !(cur instanceof DynamicObject)) {
            out.add(i == segs.length ? Values.plain(cur) : null);
            return;
        }
        DynamicObject d = (DynamicObject) cur;
        String rest = String.join(".", Arrays.copyOfRange(segs, i, segs.length));
        String s = segs[i];
        if (i < segs.length - 1 && d.hostValues().containsKey(rest)) {
            out.add(Values.plain(d.get(rest)));
        } else if ("id".equals(s)) {
            walk(d.getPkValue(), segs, i + 1, out);
        } else if ((i + 1 == segs.length || (i + 2 == segs.length && "id".equals(segs[i + 1])))
                && (d.hostMeta().refs.containsKey(s) || d.hostValues().get(s) instanceof Ref)) {
            out.add(d.get(s + ".id"));
        } else if (!d.containsProperty(s) && entryHolding(d, s) != null) {
            walk(d.getDynamicObjectCollection(entryHolding(d, s)), segs, i, out);
        } else {
            walk(d.get(s), segs, i + 1, out);
        }
    }

    /** The entry whose rows have the field (entry fields may be named without their entry key). */
    private static String entryHolding(DynamicObject d, String field) {
        for (String e : d.hostMeta().entries.keySet()) {
            EntityMeta m = d.hostMeta().entries.get(e);
            if (m.refs.containsKey(field) || m.entries.containsKey(field) || m.fieldNames().contains(field)) return e;
            Object c = d.hostValues().get(e);
            if (c instanceof DynamicObjectCollection && !((DynamicObjectCollection) c).isEmpty()
                    && ((DynamicObjectCollection) c).get(0).hostValues().containsKey(field)) return e;
        }
        return null;
    }

    /** True when the record matches every filter (null filters are ignored). */
    public static boolean matches(final DynamicObject rec, QFilter... filters) {
        return test(path -> values(rec, path), filters);
    }

    public static boolean test(Function<String, List<Object>> valuesAt, QFilter... filters) {
        if (filters == null) return true;
        for (QFilter f : filters) if (f != null && !test(f, valuesAt)) return false;
        return true;
    }

    private static boolean test(QFilter f, Function<String, List<Object>> valuesAt) {
        boolean r = leaf(f, valuesAt);
        for (Object[] n : f.hostNests()) {
            if ("AND".equals(n[0])) r = r && test((QFilter) n[1], valuesAt);
            else r = r || test((QFilter) n[1], valuesAt);
        }
        return r;
    }

    private static boolean leaf(QFilter f, Function<String, List<Object>> valuesAt) {
        String p = f.getProperty().trim(), cp = f.getCP();
        Object value = Values.plain(f.getValue());
        if ("ftlike".equals(cp)) {
            for (String field : p.split(",")) for (Object v : valuesAt.apply(field.trim())) {
                String t = Values.toText(v);
                if (t != null) for (String word : t.split("[,;\\s]+")) for (Object w : list(value)) if (word.equals(Values.toText(w))) return true;
            }
            return false;
        }
        List<Object> vals = p.matches("-?\\d+") ? Collections.<Object>singletonList(new BigDecimal(p)) : valuesAt.apply(p);
        if (vals.isEmpty()) vals = Collections.singletonList(null);
        for (Object v : vals) if (one(v, cp, value)) return true;
        return false;
    }

    private static boolean one(Object v, String cp, Object value) {
        switch (cp) {
            case "=": return Values.eq(v, value);
            case "!=": case "<>": return !Values.eq(v, value);
            case ">": return v != null && Values.compare(v, value) > 0;
            case ">=": return v != null && Values.compare(v, value) >= 0;
            case "<": return v != null && Values.compare(v, value) < 0;
            case "<=": return v != null && Values.compare(v, value) <= 0;
            case "in": for (Object x : list(value)) if (Values.eq(v, x)) return true; return false;
            case "not in": for (Object x : list(value)) if (Values.eq(v, x)) return false; return true;
            case "like": return Values.like(v, value);
            case "not like": return !Values.like(v, value);
            case "is null": return v == null || "".equals(v);
            case "is not null": return v != null && !"".equals(v);
            default: throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private static List<Object> list(Object value) {
        List<Object> out = new ArrayList<>();
        if (value instanceof Collection) for (Object o : (Collection<?>) value) out.add(Values.plain(o));
        else if (value != null && value.getClass().isArray()) for (int i = 0; i < Array.getLength(value); i++) out.add(Values.plain(Array.get(value, i)));
        else out.add(value);
        return out;
    }

    /** Copies of the records of an entity that match the filters, ordered by "field [asc|desc], ...". */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject d : Store.loadAll(entity)) if (matches(d, filters)) out.add(d);
        sort(out, orderBy, (d, path) -> first(values(d, path)));
        return out;
    }

    private static Object first(List<Object> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    private interface Getter<T> {
        Object get(T item, String path);
    }

    private static <T> void sort(List<T> items, String orderBy, final Getter<T> getter) {
        if (orderBy == null || orderBy.trim().isEmpty()) return;
        Comparator<T> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            final String path = w[0];
            Comparator<T> c = (a, b) -> Values.compare(getter.get(a, path), getter.get(b, path));
            if (w.length > 1 && "desc".equalsIgnoreCase(w[1])) c = c.reversed();
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) items.sort(cmp);
    }

    /** Selected fields "a,b.c,x as y,x y": [path, key] pairs as written. */
    public static List<String[]> fields(String selectFields) {
        List<String[]> out = new ArrayList<>();
        if (selectFields == null) return out;
        for (String part : selectFields.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            String key = w.length >= 3 && "as".equalsIgnoreCase(w[1]) ? w[2] : w.length == 2 ? w[1] : w[0];
            out.add(new String[]{w[0], key});
        }
        return out;
    }

    /** Flat query rows keyed by the selected names as written; one row per entry row when entry fields are selected. */
    public static DynamicObjectCollection select(String entity, String selectFields, final QFilter[] filters, String orderBy) {
        EntityMeta meta = Meta.entity(entity);
        List<String[]> fields = fields(selectFields);
        List<Object[]> rows = new ArrayList<>();
        for (final DynamicObject rec : Store.loadAll(entity)) {
            if (!matches(rec, filters)) continue;
            String entry = null;
            for (String[] f : fields) {
                String head = f[0].split("\\.")[0];
                if (meta.entries.containsKey(head)) { entry = head; break; }
                if (!rec.containsProperty(head) && entryHolding(rec, head) != null) { entry = entryHolding(rec, head); break; }
            }
            if (entry == null) {
                rows.add(new Object[]{row(meta, fields, rec, null, null), rec});
                continue;
            }
            DynamicObjectCollection entryRows = rec.getDynamicObjectCollection(entry);
            if (entryRows.isEmpty()) rows.add(new Object[]{row(meta, fields, rec, entry, null), rec});
            for (final DynamicObject er : entryRows) {
                final String e = entry;
                Function<String, List<Object>> at = path -> path.startsWith(e + ".") ? values(er, path.substring(e.length() + 1))
                        : er.hostValues().containsKey(path) && !rec.containsProperty(path) ? values(er, path) : values(rec, path);
                if (test(at, filters)) rows.add(new Object[]{row(meta, fields, rec, entry, er), rec});
            }
        }
        sort(rows, orderBy, (r, path) -> {
            DynamicObject row = (DynamicObject) r[0];
            return row.hostValues().containsKey(path) ? row.hostValues().get(path) : first(values((DynamicObject) r[1], path));
        });
        DynamicObjectCollection out = new DynamicObjectCollection(EntityMeta.empty(entity));
        for (Object[] r : rows) out.add((DynamicObject) r[0]);
        return out;
    }

    private static DynamicObject row(EntityMeta meta, List<String[]> fields, DynamicObject rec, String entry, DynamicObject er) {
        DynamicObject row = new DynamicObject(EntityMeta.empty(meta.name));
        for (String[] f : fields) {
            String path = f[0];
            Object v;
            if (entry != null && path.startsWith(entry + ".")) v = er == null ? null : first(values(er, path.substring(entry.length() + 1)));
            else if (entry != null && er != null && er.hostValues().containsKey(path.split("\\.")[0]) && !rec.containsProperty(path.split("\\.")[0])) v = first(values(er, path));
            else v = first(values(rec, path));
            row.hostValues().put(f[1], v);
        }
        return row;
    }
}
