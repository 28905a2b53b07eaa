// Stand-in for the host platform's delete-entry-row form operation (kd.bos.form.operate.formop).
package kd.bos.form.operate.formop;

import kd.bos.form.operate.FormOperate;

public class DeleteEntry extends FormOperate {
}
