// Host stand-in machinery: the code rules. Each entity numbers from its own counter; an entity's metadata may name
// its rule ("codeRule": {"field": number field, default billno; "prefix": text before the six digits}).
package hostsim;

import kd.bos.dataentity.entity.DynamicObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CodeRules {
    /** Last number taken per entity. */
    private static final Map<String, Long> TAKEN = new HashMap<>();
    /** Entities whose next number was previewed. */
    private static final Set<String> READ = new LinkedHashSet<>();

    private CodeRules() {
    }

    /** The entity's next number, not taken. */
    public static synchronized String read(String entity) {
        READ.add(entity);
        return next(entity);
    }

    /** Takes the entity's next number. */
    public static synchronized String take(String entity) {
        String number = next(entity);
        TAKEN.put(entity, TAKEN.getOrDefault(entity, 0L) + 1);
        return number;
    }

    private static String next(String entity) {
        return format(entity, TAKEN.getOrDefault(entity, 0L) + 1);
    }

    /**
     * Before a record is stored: with no number, a record of an entity with a code rule gets one; a record holding
     * the previewed number of a rule of its table takes that number, so the next preview moves on.
     */
    static synchronized void saving(DynamicObject obj) {
        EntityMeta meta = obj.hostMeta();
        Map<String, Object> values = obj.hostValues();
        String ownField = field(meta.name);
        Object own = values.get(ownField);
        if (rule(meta.name) != null && (own == null || own.toString().trim().isEmpty())) {
            values.put(ownField, take(meta.name));
        }
        for (String entity : READ) {
            if (Meta.entity(entity).table.equals(meta.table) && next(entity).equals(values.get(field(entity)))) {
                take(entity);
            }
        }
    }

    static synchronized void clear() {
        TAKEN.clear();
        READ.clear();
    }

    private static Map<?, ?> rule(String entity) {
        Object r = Meta.entity(entity).props.get("codeRule");
        return r instanceof Map ? (Map<?, ?>) r : null;
    }

    private static String field(String entity) {
        Map<?, ?> r = rule(entity);
        return r == null || r.get("field") == null ? "billno" : String.valueOf(r.get("field"));
    }

    private static String format(String entity, long n) {
        Map<?, ?> r = rule(entity);
        return (r == null || r.get("prefix") == null ? "" : String.valueOf(r.get("prefix"))) + String.format("%06d", n);
    }
}
