// Stand-in for the host platform's selected-rows listener (kd.bos.form.control.events).
package kd.bos.form.control.events;

public interface SelectRowsEventListener {

    void selectRowsChange(SelectRowsEvent evt);
}
