// Stand-in for the host platform's entry grid state (kd.bos.form.control): only the members this project calls.
package kd.bos.form.control;

public class EntryState {

    private final int focusRow;

    public EntryState(int focusRow) {
        this.focusRow = focusRow;
    }

    public int getFocusRow() {
        return focusRow;
    }
}
