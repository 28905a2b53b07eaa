// Stand-in for the host platform's after-F7 listener (kd.bos.form.field.events).
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent evt);
}
