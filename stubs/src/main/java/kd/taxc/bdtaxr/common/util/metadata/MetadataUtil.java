// Stand-in for the base tax module's metadata utility (util.metadata): only the members this project calls.
package kd.taxc.bdtaxr.common.util.metadata;

import java.util.LinkedHashSet;
import java.util.Set;

import hostsim.EntityMeta;
import hostsim.Meta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.MetadataServiceHelper;

public class MetadataUtil {
    /** "id,<header fields>,<entry>.id,<entry>.<field>,..." over the entity's metadata. */
    public static String getAllSubFieldString(String entityNumber) {
        Set<String> names = new LinkedHashSet<>();
        names.add("id");
        EntityMeta meta = Meta.entity(entityNumber);
        for (IDataEntityProperty p : MetadataServiceHelper.getDataEntityType(entityNumber).getProperties()) {
            if (p instanceof EntryProp) {
                String entry = p.getName();
                names.add(entry + ".id");
                EntityMeta rowMeta = meta.entries.get(entry);
                if (rowMeta != null) {
                    for (String f : fieldNames(rowMeta)) {
                        names.add(entry + "." + f);
                    }
                }
            } else {
                names.add(p.getName());
            }
        }
        return String.join(",", names);
    }

    /** Field names of an entry's rows: its reference fields plus the plain "fields" of its metadata. */
    private static Set<String> fieldNames(EntityMeta rowMeta) {
        Set<String> names = new LinkedHashSet<>(rowMeta.refs.keySet());
        names.addAll(rowMeta.fieldNames());
        names.remove("id");
        return names;
    }
}
