// Stand-in for the host platform's show-form helper (kd.bos.form): only the members this project calls.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    private ShowFormHelper() {
    }

    /** A show parameter for the list of {@code formId}; {@code isLookUp} = opened for picking rows. */
    public static ListShowParameter createShowListForm(String formId, boolean isLookUp) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(formId);
        p.setLookUp(isLookUp);
        return p;
    }
}
