// Stand-in for the host platform's organisation field control (kd.bos.form.field): a reference field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
