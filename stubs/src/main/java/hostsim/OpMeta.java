// Host stand-in machinery: metadata of one operation (key, type, operation plug-in classes, entry of an entry operation).
package hostsim;

import java.util.Collections;
import java.util.List;

public final class OpMeta {
    public final String key;
    public final String type;
    public final List<String> plugins;
    /** The entry a newentry/deleteentry operation works on (null for other types). */
    public final String entry;

    public OpMeta(String key, String type, List<String> plugins, String entry) {
        this.key = key;
        this.type = type;
        this.plugins = plugins == null ? Collections.<String>emptyList() : Collections.unmodifiableList(plugins);
        this.entry = entry;
    }
}
