// Stand-in for the host platform's form control base (kd.bos.form.control): key, owning view and click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

public class Control {

    private String key;
    private IFormView view;
    private final List<Object> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** Registers a plug-in to be told when this control is clicked. */
    public void addClickListener(Object listener) {
        clickListeners.add(listener);
    }

    public List<Object> getClickListeners() {
        return clickListeners;
    }
}
