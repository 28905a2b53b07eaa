// Stand-in for the host platform's field editor control (kd.bos.form.field): bound property and must-input flag.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private IDataEntityProperty property;
    private boolean mustInput;

    public IDataEntityProperty getProperty() {
        return property;
    }

    public void setProperty(IDataEntityProperty property) {
        this.property = property;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
