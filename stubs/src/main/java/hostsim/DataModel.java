// Host stand-in machinery: the data model of an open form (its record and entries); a changed value fires propertyChanged.
package hostsim;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DataModel implements IDataModel {
    private final FormView view;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    // entries by key, and the entry each sub-entry sits in (null: the header)
    private final Map<String, EntityMeta> entryMetas = new LinkedHashMap<>();
    private final Map<String, String> parents = new HashMap<>();
    private boolean dataChanged;

    public DataModel(FormView view, DynamicObject data) {
        this.view = view;
        this.data = data;
        index(data.hostMeta(), null);
    }

    private void index(EntityMeta m, String parent) {
        for (Map.Entry<String, EntityMeta> e : m.entries.entrySet()) {
            if (entryMetas.containsKey(e.getKey())) continue;
            entryMetas.put(e.getKey(), e.getValue());
            parents.put(e.getKey(), parent);
        }
        for (Map.Entry<String, EntityMeta> e : m.entries.entrySet()) index(e.getValue(), e.getKey());
    }

    /** The rows of an entry; a sub-entry's rows are those of its parent entry's current row. */
    private DynamicObjectCollection rows(String entryKey) {
        String parent = parents.get(entryKey);
        if (parent == null) return data.getDynamicObjectCollection(entryKey);
        DynamicObjectCollection prows = rows(parent);
        int r = getEntryCurrentRowIndex(parent);
        return r >= 0 && r < prows.size() ? prows.get(r).getDynamicObjectCollection(entryKey) : new DynamicObjectCollection(entryMetas.get(entryKey));
    }

    /** A new current row of an entry leaves its sub-entries with no current row. */
    private void clearChildren(String entryKey) {
        for (Map.Entry<String, String> e : parents.entrySet()) {
            if (entryKey.equals(e.getValue()) && currentRows.remove(e.getKey()) != null) clearChildren(e.getKey());
        }
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /** The entry (or sub-entry) that holds a field, or null for a header field. */
    public String entryOf(String key) {
        if (data.hostMeta().refs.containsKey(key) || data.hostMeta().fieldNames().contains(key)) return null;
        for (Map.Entry<String, EntityMeta> e : entryMetas.entrySet()) {
            if (e.getValue().refs.containsKey(key) || e.getValue().fieldNames().contains(key)) return e.getKey();
        }
        return null;
    }

    /** The entity a reference field points at, header or entry, or null. */
    public String refTarget(String key) {
        String entry = entryOf(key);
        EntityMeta m = entry == null ? data.hostMeta() : entryMetas.get(entry);
        return m.refs.get(key);
    }

    private DynamicObject holder(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) return data;
        DynamicObjectCollection rows = rows(entry);
        int r = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return r >= 0 && r < rows.size() ? rows.get(r) : null;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = rows(entryKey);
        DynamicObject row = rows.addNew();
        row.set("seq", rows.size());
        currentRows.put(entryKey, rows.size() - 1);
        clearChildren(entryKey);
        return rows.size() - 1;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer r = currentRows.get(entryKey);
        if (r != null) return r;
        return rows(entryKey).isEmpty() ? -1 : 0;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        Integer old = currentRows.put(entryKey, rowIndex);
        if (old == null || old != rowIndex) clearChildren(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return rows(entryKey).size();
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicObject h = holder(key, rowIndex);
        return h == null ? null : h.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject h = holder(key, rowIndex);
        if (h == null) return;
        String target = refTarget(key);
        Object v = value;
        if (target != null && v != null && !(v instanceof DynamicObject)) {
            long id = Values.toLong(v);
            v = id == 0L ? null : Store.load(target, id);
        }
        Object old = h.get(key);
        if (same(old, v)) return;
        h.set(key, v);
        dataChanged = true;
        int row = entryOf(key) == null ? 0 : (rowIndex < 0 ? getEntryCurrentRowIndex(entryOf(key)) : rowIndex);
        IDataEntityProperty prop = data.getDataEntityType().findProperty(key);
        PropertyChangedArgs args = new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(row, h, old, v)});
        for (AbstractFormPlugin p : view.plugins()) p.propertyChanged(args);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject || b instanceof DynamicObject) {
            Object ia = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
            Object ib = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
            return Objects.equals(ia, ib);
        }
        return a == null || b == null ? a == b : Values.eq(a, b);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return rows(entryKey).get(rowIndex);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey);
    }

    @Override
    public DynamicObject[] getEntryEntity(String entryKey, int start, int length) {
        List<DynamicObject> rows = rows(entryKey);
        int end = Math.min(rows.size(), start + length);
        return rows.subList(Math.min(start, end), end).toArray(new DynamicObject[0]);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) data.getDataEntityType();
    }

    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey).clear();
        currentRows.remove(entryKey);
        clearChildren(entryKey);
    }

    /**
     * Only the row is removed here: no delete-row event reaches the plugins, later rows keep their
     * seq, and the entry's current row index is left unchanged. The platform's model instead
     * raises its before and after delete-row events to form plugins.
     */
    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = rows(entryKey);
        if (rowIndex >= 0 && rowIndex < rows.size()) rows.remove(rowIndex);
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }
}
