// Stand-in for the host platform's bill plug-in base (kd.bos.bill): all hooks come from AbstractFormPlugin.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}
