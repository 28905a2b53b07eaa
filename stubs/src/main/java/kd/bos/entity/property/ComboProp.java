// Stand-in for the host platform's combo (drop-down) property (kd.bos.entity.property): its value/caption items.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;

import java.util.List;

public class ComboProp implements IDataEntityProperty {
    private final String name;
    private final List<ValueMapItem> items;

    public ComboProp(String name, List<ValueMapItem> items) {
        this.name = name;
        this.items = items;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<ValueMapItem> getComboItems() {
        return items;
    }
}
