// Stand-in for the base tax module's metadata utility (utils.metadata): only the members this project calls.
package kd.taxc.bdtaxr.common.utils.metadata;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.MetadataServiceHelper;

public class MetadataUtil {
    /** "id,<header fields>" (entries left out) over the entity's metadata. */
    public static String getAllFieldString(String entityNumber) {
        Set<String> names = new LinkedHashSet<>();
        names.add("id");
        for (IDataEntityProperty p : MetadataServiceHelper.getDataEntityType(entityNumber).getProperties()) {
            if (!(p instanceof EntryProp)) {
                names.add(p.getName());
            }
        }
        return String.join(",", names);
    }
}
