// Host stand-in machinery: loads records into the store from one plain JSON file { "<entity>": [ {record}, ... ] }.
package hostsim;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DataLoader {
    private DataLoader() {
    }

    /** Loads the file; returns the number of records stored. */
    public static int loadFile(String path) {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            return load(r);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read data file " + path + ": " + e.getMessage(), e);
        }
    }

    /** References by id (numbers), entries as arrays of row objects, "yyyy-MM-dd[ HH:mm:ss]" strings as dates,
     *  integers as Long, decimals as BigDecimal, booleans as Boolean. Returns the number of records stored. */
    @SuppressWarnings("unchecked")
    public static int load(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        int n = 0;
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            for (JsonElement rec : e.getValue().getAsJsonArray()) {
                Store.putRaw(e.getKey(), (Map<String, Object>) convert(rec));
                n++;
            }
        }
        return n;
    }

    private static Object convert(JsonElement el) {
        if (el == null || el.isJsonNull()) return null;
        if (el.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) el).entrySet()) m.put(e.getKey(), convert(e.getValue()));
            return m;
        }
        if (el.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : (JsonArray) el) l.add(convert(x));
            return l;
        }
        JsonPrimitive p = el.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            BigDecimal b = p.getAsBigDecimal();
            return b.scale() <= 0 && b.toPlainString().indexOf('.') < 0 ? (Object) b.longValueExact() : b;
        }
        String s = p.getAsString();
        return Values.isDateText(s) ? Values.parseDate(s) : s;
    }
}
