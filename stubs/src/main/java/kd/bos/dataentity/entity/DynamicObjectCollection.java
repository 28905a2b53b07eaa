// Stand-in for the host platform's entry/row collection (kd.bos.dataentity.entity): a list of records bound to a row meta.
package kd.bos.dataentity.entity;

import hostsim.EntityMeta;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final EntityMeta rowMeta;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(EntityMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    /** Host: the meta of the rows (null when unbound). */
    public EntityMeta hostRowMeta() {
        return rowMeta;
    }

    /** Appends a new empty row with id 0 and the next seq. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowMeta == null ? EntityMeta.empty("entryentity") : rowMeta);
        row.set("id", 0L);
        row.set("seq", size() + 1);
        add(row);
        return row;
    }
}
