// Stand-in for the base tax module's declaration draft list plug-in base: hooks and helpers this project uses.
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hostsim.Meta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * The list shows the drafts of its template types (the list entity is the model's declaration main table).
 * A click on a draft's hyperlink opens its declaration page through showDeclarePage, with the draft's
 * custom params; the page is the list entity's metadata "declarePage".
 */
public abstract class AbstractDeclareReportMultiQueryListPlugin extends AbstractListPlugin {

    public abstract String getModelNumber();

    /** Template types shown by the list. */
    protected abstract List<String> getTemplateTypeList();

    /** Adds row-specific custom params for the declaration page; none by default. */
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject draftRow) {
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.getQFilters().add(new QFilter("templatetype", "in", getTemplateTypeList()));
    }

    /** Opens the clicked draft's declaration page instead of the list's bill form. */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
        ListSelectedRow row = ((BillList) getControl("billlistap")).getCurrentSelectedRowInfo();
        DynamicObject draft = row == null ? null : BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), listEntity());
        if (draft == null) {
            return;
        }
        String declareStatus = "editing";
        for (DynamicObject r : draft.getDynamicObjectCollection("entryentity")) {
            if ("declared".equals(r.getString("declarestatus"))) {
                declareStatus = "declared";
            }
        }
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("id", draft.getString("id"));
        customParams.put("billno", draft.getString("billno"));
        customParams.put("orgid", draft.getString("org.id"));
        customParams.put("orgname", draft.getString("org.name"));
        customParams.put("templatetype", draft.getString("templatetype"));
        customParams.put("draftpurpose", draft.getString("draftpurpose"));
        customParams.put("skssqq", DateUtils.format(draft.getDate("skssqq")));
        customParams.put("skssqz", DateUtils.format(draft.getDate("skssqz")));
        customParams.put("declarestatus", declareStatus);
        if ("declared".equals(declareStatus)) {
            customParams.put("readonly", Boolean.TRUE);
        }
        setExtendCustomParams(customParams, draft);
        showDeclarePage(draft.getString("templatetype"), customParams, declareStatus, draft);
    }

    /** Opens the declaration page of a draft row (read-only when declared) in a new tab. */
    protected void showDeclarePage(String templateType, Map<String, Object> customParams, String declareStatus, DynamicObject draftRow) {
        Object page = Meta.entity(listEntity()).props.get("declarePage");
        if (page == null) {
            getView().showErrorNotification("no declaration page for " + listEntity());
            return;
        }
        FormShowParameter param = new FormShowParameter();
        param.setFormId(String.valueOf(page));
        String caption = TemplateTypeConstant.getNsrtypemap().get(templateType);
        param.setCaption("declared".equals(declareStatus) && caption != null ? caption + DeclareConstant.getDeclaredDatdCn() : caption);
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(param);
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
        if (sb.length() == 0 && !result.isSuccess() && result.getMessage() != null && !result.getMessage().trim().isEmpty()) {
            sb.append(result.getMessage().trim());
        }
        if (sb.length() == 0) {
            return true;
        }
        getView().showErrorNotification(sb.toString());
        return false;
    }

    private String listEntity() {
        FormShowParameter p = getView().getFormShowParameter();
        return p instanceof ListShowParameter && ((ListShowParameter) p).getBillFormId() != null
                ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
    }
}
