// Stand-in for the base tax module's multi-sheet declaration form plug-in base: hooks and helpers this project uses.
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * The declaration template flow (open, child report page, load/refresh, save, edit) is a later job;
 * its members throw. Hooks have the platform default.
 */
public abstract class AbstractDeclareReportMultiPlugin extends AbstractFormPlugin {

    // ---- configuration hooks ----

    protected abstract String getModelNumber();

    public abstract String getTemplateType();

    /** Allowed period codes (month/season/halfyear/year) of the declaration. */
    protected abstract String[] getTaxLimits();

    /** Id of the model named by getModelNumber (declaration template flow, later job). */
    protected Long getModelId() {
        throw new UnsupportedOperationException("AbstractDeclareReportMultiPlugin.getModelId");
    }

    public String getTaxType() {
        return null;
    }

    /** Form/entity number for a template type (declaration template flow, later job). */
    protected String getEntity(String templateType) {
        throw new UnsupportedOperationException("AbstractDeclareReportMultiPlugin.getEntity");
    }

    // ---- new-form hooks ----

    public void init() {
    }

    /** true: a new form takes the signed-in org; false: getCustomOrg decides. */
    protected boolean isDefaultOrg() {
        return true;
    }

    protected Long getCustomOrg(Map<String, Object> customParams) {
        return RequestContext.get().getOrgId();
    }

    public void initPeriod(IDataModel model, IPageCache pageCache, String orgIdStr, Map<String, Object> customParams) {
    }

    protected Map<String, Object> paraCustomParams(Map<String, Object> customParams) {
        return customParams;
    }

    // ---- loading hooks ----

    protected boolean checkArgsBeforeOpenInnerPage() {
        return true;
    }

    protected DeclareRequestModel setRequestModel(DeclareRequestModel requestModel) {
        return requestModel;
    }

    /** Extra filter identifying the drafts of this header; none by default. */
    protected QFilter getDeclareMainQueryParams() {
        return null;
    }

    /** Filter of the current draft main record (declaration template flow, later job). */
    protected QFilter setDefaultQfilter() {
        throw new UnsupportedOperationException("AbstractDeclareReportMultiPlugin.setDefaultQfilter");
    }

    /** Business parameters of the header; none by default. */
    protected Map<String, String> getBizParams() {
        return new HashMap<>();
    }

    /** Unique key of the header state (declaration template flow, later job). */
    public String getUniKey() {
        throw new UnsupportedOperationException("AbstractDeclareReportMultiPlugin.getUniKey");
    }

    public void clientCallBackMethod(Map<String, String> dataMap, String sheetId) {
    }

    /** (Re)loads the child report page for the period (declaration template flow, later job). */
    protected void loadData(Date start, Date end, Boolean flag, Boolean isNeedRefresh) {
        throw new UnsupportedOperationException("AbstractDeclareReportMultiPlugin.loadData");
    }

    /** Page cache of the child report view, whose page id the base keeps under "declarepageid". */
    protected IPageCache getChildPageCache() {
        String pageId = getPageCache().get("declarepageid");
        IFormView child = pageId == null ? null : getView().getView(pageId);
        return child == null ? null : child.getPageCache();
    }

    // ---- state hooks ----

    protected boolean viewDialog() {
        return false;
    }

    protected void setExtendControllsStatus(String operationType) {
    }

    protected void setExtendsControlsByBillstatus(String billstatus) {
    }

    // ---- save / edit ----

    /** The period is valid iff it is exactly one period of one of getTaxLimits(). */
    protected Boolean isValidDates(Date start, Date end, Boolean needMsg) {
        if (start != null && end != null && !start.after(end)) {
            String[] limits = getTaxLimits();
            if (limits != null) {
                for (String limit : limits) {
                    if (DateUtils.validDateRange(limit, start, end)) {
                        return Boolean.TRUE;
                    }
                }
            }
        }
        if (Boolean.TRUE.equals(needMsg)) {
            getView().showErrorNotification("所属期不合法，请重新选择。");
        }
        return Boolean.FALSE;
    }

    /** Extra header values written on save; none by default. */
    public Map<String, String> getUpdateNsrxxMap() {
        return new HashMap<>();
    }

    /** Validates and saves the draft (declaration template flow, later job). */
    public void save() {
        throw new UnsupportedOperationException("AbstractDeclareReportMultiPlugin.save");
    }

    protected void doAfterSuccessSave() {
    }

    /** Switches the draft to edit mode (declaration template flow, later job). */
    public void edit(String key) {
        throw new UnsupportedOperationException("AbstractDeclareReportMultiPlugin.edit");
    }
}
