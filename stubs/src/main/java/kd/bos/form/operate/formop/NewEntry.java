// Stand-in for the host platform's new-entry-row form operation (kd.bos.form.operate.formop).
package kd.bos.form.operate.formop;

import kd.bos.form.operate.FormOperate;

public class NewEntry extends FormOperate {
}
