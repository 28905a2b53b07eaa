// Stand-in for the host platform's confirm callback (kd.bos.form): the plug-in and callback id answered after a confirm.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;
    private final Object plugin;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    /** The plug-in whose confirmCallBack the runtime calls. */
    public Object getPlugin() {
        return plugin;
    }
}
