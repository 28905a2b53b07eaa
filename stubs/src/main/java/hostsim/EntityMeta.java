// Host stand-in machinery: metadata of one entity, form or entry (references, entries, plug-ins, operations).
package hostsim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EntityMeta {
    public final String name;
    public final String table;
    public final Map<String, String> refs;
    public final Map<String, EntityMeta> entries;
    public final List<String> plugins;
    public final List<String> listPlugins;
    public final Map<String, OpMeta> operations;
    public final Map<String, String> items;
    public final Map<String, Object> props;

    public EntityMeta(String name, String table, Map<String, String> refs, Map<String, EntityMeta> entries,
                      List<String> plugins, List<String> listPlugins, Map<String, OpMeta> operations,
                      Map<String, String> items, Map<String, Object> props) {
        this.name = name;
        this.table = table == null ? name : table;
        this.refs = refs == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(refs);
        this.entries = entries == null ? Collections.<String, EntityMeta>emptyMap() : Collections.unmodifiableMap(entries);
        this.plugins = plugins == null ? Collections.<String>emptyList() : Collections.unmodifiableList(plugins);
        this.listPlugins = listPlugins == null ? Collections.<String>emptyList() : Collections.unmodifiableList(listPlugins);
        this.operations = operations == null ? Collections.<String, OpMeta>emptyMap() : Collections.unmodifiableMap(operations);
        this.items = items == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(items);
        this.props = props == null ? Collections.<String, Object>emptyMap() : Collections.unmodifiableMap(props);
    }

    /** A meta with nothing but a name (its table is the name). */
    public static EntityMeta empty(String name) {
        return new EntityMeta(name, null, null, null, null, null, null, null, null);
    }

    /** Builds a meta from the parsed JSON object of a metadata file (or of an entry inside one). */
    @SuppressWarnings("unchecked")
    public static EntityMeta fromJson(String name, Map<String, Object> json) {
        Map<String, Object> j = json == null ? Collections.<String, Object>emptyMap() : json;
        Map<String, String> refs = new LinkedHashMap<>();
        Map<String, EntityMeta> entries = new LinkedHashMap<>();
        Map<String, OpMeta> ops = new LinkedHashMap<>();
        Map<String, String> items = new LinkedHashMap<>();
        Map<String, Object> props = new LinkedHashMap<>();
        String table = null;
        List<String> plugins = null, listPlugins = null;
        for (Map.Entry<String, Object> e : j.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case "table": table = (String) v; break;
                case "refs": for (Map.Entry<String, Object> r : ((Map<String, Object>) v).entrySet()) refs.put(r.getKey(), String.valueOf(r.getValue())); break;
                case "entries": for (Map.Entry<String, Object> r : ((Map<String, Object>) v).entrySet()) entries.put(r.getKey(), fromJson(r.getKey(), (Map<String, Object>) r.getValue())); break;
                case "plugins": plugins = strings(v); break;
                case "listPlugins": listPlugins = strings(v); break;
                case "operations":
                    for (Map.Entry<String, Object> r : ((Map<String, Object>) v).entrySet()) {
                        Map<String, Object> op = (Map<String, Object>) r.getValue();
                        ops.put(r.getKey(), new OpMeta(r.getKey(), op.get("type") == null ? r.getKey() : String.valueOf(op.get("type")), strings(op.get("plugins")),
                                (String) op.get("entry")));
                    }
                    break;
                case "items": for (Map.Entry<String, Object> r : ((Map<String, Object>) v).entrySet()) items.put(r.getKey(), String.valueOf(r.getValue())); break;
                default: props.put(e.getKey(), v);
            }
        }
        return new EntityMeta(name, table, refs, entries, plugins, listPlugins, ops, items, props);
    }

    private static List<String> strings(Object v) {
        List<String> out = new ArrayList<>();
        if (v instanceof List) for (Object o : (List<?>) v) out.add(String.valueOf(o));
        return out;
    }

    /** Names of the plain fields declared in props "fields" (a list of names or a map name -> type). */
    public List<String> fieldNames() {
        Object f = props.get("fields");
        List<String> out = new ArrayList<>();
        if (f instanceof Map) for (Object k : ((Map<?, ?>) f).keySet()) out.add(String.valueOf(k));
        else if (f instanceof List) for (Object k : (List<?>) f) out.add(String.valueOf(k));
        return out;
    }
}
