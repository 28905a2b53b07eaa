// Host stand-in machinery: metadata of one operation (key, type, operation plug-in classes).
package hostsim;

import java.util.Collections;
import java.util.List;

public final class OpMeta {
    public final String key;
    public final String type;
    public final List<String> plugins;

    public OpMeta(String key, String type, List<String> plugins) {
        this.key = key;
        this.type = type;
        this.plugins = plugins == null ? Collections.<String>emptyList() : Collections.unmodifiableList(plugins);
    }
}
