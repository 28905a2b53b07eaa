// Stand-in for the base tax module's page-cache JSON reader: only the members this project calls.
package kd.taxc.bdtaxr.common.tctb.common.util;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;

public class TreeUtils {
    /** The JSON cached under key, deserialised to type; null when absent. */
    public static <T> T getCache(IPageCache pageCache, String key, Class<T> type) {
        String json = pageCache == null ? null : pageCache.get(key);
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return SerializationUtils.fromJsonString(json, type);
    }
}
