// Stand-in for the base tax module's collection utility: only the members this project calls.
package kd.taxc.bdtaxr.common.db;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectCollectionUtil {
    /** The distinct values of a property (dotted paths allowed) over the rows; nulls skipped. */
    public static Set<Object> getPkValueSet(DynamicObjectCollection rows, String property) {
        Set<Object> set = new LinkedHashSet<>();
        if (rows == null) {
            return set;
        }
        for (DynamicObject row : rows) {
            Object v = row.get(property);
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            if (v != null) {
                set.add(v);
            }
        }
        return set;
    }
}
