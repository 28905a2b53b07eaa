// Host stand-in machinery: metadata registry, read from classpath meta/<name>.json.
package hostsim;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Meta {
    private static final Map<String, EntityMeta> CACHE = new ConcurrentHashMap<>();

    private Meta() {
    }

    /** The meta of an entity or form; never null (an empty meta whose table is its name when no file exists). */
    public static EntityMeta entity(String name) {
        EntityMeta m = CACHE.get(name);
        if (m == null) {
            m = read(name);
            CACHE.put(name, m);
        }
        return m;
    }

    private static EntityMeta read(String name) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = Meta.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream("meta/" + name + ".json")) {
            if (in == null) return EntityMeta.fromJson(name, null);
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            Map<String, Object> json = new Gson().fromJson(r, new TypeToken<Map<String, Object>>() { }.getType());
            return EntityMeta.fromJson(name, json);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read metadata of " + name, e);
        }
    }
}
