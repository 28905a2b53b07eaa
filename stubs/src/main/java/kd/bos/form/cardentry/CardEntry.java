// Stand-in for the host platform's card entry control (kd.bos.form.cardentry): selected cards and select-rows listeners.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;

public class CardEntry extends EntryGrid {

    private final List<SelectRowsEventListener> selectRowsListeners = new ArrayList<>();

    public void addSelectRowsListener(SelectRowsEventListener listener) {
        selectRowsListeners.add(listener);
    }

    /** Marks one card as selected (no event). */
    public void selectCard(int row) {
        setSelectRows(new int[]{row});
    }

    /** Selects {@code newRows} and tells the listeners the selection moved from {@code oldRows}. */
    public void selectRowsChanged(List<Integer> newRows, List<Integer> oldRows) {
        int[] rows = new int[newRows.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = newRows.get(i);
        }
        setSelectRows(rows);
        if (getView() instanceof hostsim.FormView) ((hostsim.FormView) getView()).print("[selected] " + getKey() + " row=" + newRows);
        SelectRowsEvent evt = new SelectRowsEvent(this, newRows, oldRows);
        for (SelectRowsEventListener l : new ArrayList<>(selectRowsListeners)) {
            l.selectRowsChange(evt);
        }
    }
}
