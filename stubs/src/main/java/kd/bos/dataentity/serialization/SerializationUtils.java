// Stand-in for the host platform's JSON serialization (kd.bos.dataentity.serialization), over gson.
package kd.bos.dataentity.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;
import kd.bos.dataentity.entity.DynamicObject;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SerializationUtils {
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(SerializationUtils::number)
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> j.getAsJsonPrimitive().isNumber()
                    ? new Date(j.getAsLong()) : hostsim.Values.parseDate(j.getAsString()))
            .registerTypeHierarchyAdapter(DynamicObject.class, (JsonSerializer<DynamicObject>) (d, t, c) -> {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : d.hostValues().entrySet()) {
                    Object v = e.getValue();
                    m.put(e.getKey(), v instanceof DynamicObject || v instanceof hostsim.Ref ? hostsim.Values.plain(v) : v);
                }
                return c.serialize(m);
            })
            .serializeNulls()
            .create();

    /** Untyped numbers as a JSON mapper gives them: Integer when it fits, else Long, decimals as Double. */
    private static Number number(JsonReader in) throws IOException {
        String s = in.nextString();
        // Only a plain run of digits with an optional minus counts as an integer here; one beyond
        // the long range makes Long.parseLong throw, where a Jackson mapper would return a
        // BigInteger.
        if (s.matches("-?\\d+")) {
            long l = Long.parseLong(s);
            return l == (int) l ? (Number) (int) l : (Number) l;
        }
        return Double.valueOf(s);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJsonString(Object obj) {
        return GSON.toJson(obj);
    }
}
