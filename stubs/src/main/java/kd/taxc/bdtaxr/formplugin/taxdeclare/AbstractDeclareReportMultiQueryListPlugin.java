// Stand-in for the base tax module's declaration draft list plug-in base: hooks and helpers this project uses.
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/** Opening a draft from the list is a later job; showDeclarePage throws. */
public abstract class AbstractDeclareReportMultiQueryListPlugin extends AbstractListPlugin {

    public abstract String getModelNumber();

    /** Template types shown by the list. */
    protected abstract List<String> getTemplateTypeList();

    /** Adds row-specific custom params for the declaration page; none by default. */
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject draftRow) {
    }

    /** Opens the declaration page of a draft row or a new draft (list open-draft flow, later job). */
    protected void showDeclarePage(String templateType, Map<String, Object> customParams, String declareStatus, DynamicObject draftRow) {
        throw new UnsupportedOperationException("AbstractDeclareReportMultiQueryListPlugin.showDeclarePage");
    }

    /**
     * Shows the error and validation messages of a failed operation; true when there were none, so the
     * caller may go on.
     */
    protected boolean setCustomCheckInfo(AfterDoOperationEventArgs evt) {
        OperationResult result = evt.getOperationResult();
        if (result == null) {
            return true;
        }
        StringBuilder sb = new StringBuilder();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            if (info.getMessage() != null && !info.getMessage().isEmpty()) {
                sb.append(sb.length() > 0 ? "\n" : "").append(info.getMessage());
            }
        }
        if (sb.length() == 0) {
            return true;
        }
        getView().showErrorNotification(sb.toString());
        return false;
    }
}
