// Stand-in for the host platform's combo field control (kd.bos.form.field): stores the items offered.
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems;

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
