// Stand-in for the host platform's form plug-in interface (kd.bos.form.plugin): only the members this project calls.
package kd.bos.form.plugin;

public interface IFormPlugin {

    String getPluginName();
}
