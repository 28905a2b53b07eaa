// Stand-in for the host platform's plug-in holder of a view (kd.bos.form.plugin): the plug-ins of one open form.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.List;

public class FormViewPluginProxy {

    private final List<IFormPlugin> plugIns = new ArrayList<>();

    public List<IFormPlugin> getPlugIns() {
        return plugIns;
    }

    public void addPlugIn(IFormPlugin plugIn) {
        plugIns.add(plugIn);
    }
}
