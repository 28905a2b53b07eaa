// Stand-in for the host platform's after-F7 event (kd.bos.form.field.events): source is the field control.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;

public class AfterF7SelectEvent extends EventObject {

    private final ListSelectedRow listSelectedRow;
    private final Object inputValue;

    public AfterF7SelectEvent(Object source, ListSelectedRow listSelectedRow, Object inputValue) {
        super(source);
        this.listSelectedRow = listSelectedRow;
        this.inputValue = inputValue;
    }

    public ListSelectedRow getListSelectedRow() {
        return listSelectedRow;
    }

    public Object getInputValue() {
        return inputValue;
    }
}
