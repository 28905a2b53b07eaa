// Stand-in for the host platform's entry grid control (kd.bos.form.control): only the members this project calls.
package kd.bos.form.control;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Selects rows; the first becomes the entry's current row in the view's model (sub-entries follow it). */
    public void setSelectRows(int[] selectRows) {
        this.selectRows = selectRows;
        if (selectRows.length > 0 && getView() != null) getView().getModel().setEntryCurrentRowIndex(getKey(), selectRows[0]);
    }

    /** Focus row = the entry's current row in the view's model. */
    public EntryState getEntryState() {
        return new EntryState(getView().getModel().getEntryCurrentRowIndex(getKey()));
    }
}
