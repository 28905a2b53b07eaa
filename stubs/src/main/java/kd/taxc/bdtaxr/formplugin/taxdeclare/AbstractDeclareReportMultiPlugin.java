// Stand-in for the base tax module's multi-sheet declaration form plug-in base: the plain template flow
// (new form, child report view, load, status, save, edit) over the hooks this project overrides.
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.multidideclare.DeclareTemplateEngine;
import kd.taxc.bdtaxr.business.multidideclare.MultiDiTemplateHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.enums.GtcpDeclarePayRefundEnum;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.BigDecimalUtil;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

/**
 * Flow: afterCreateNewData (custom params, getTemplateType, isDefaultOrg/getCustomOrg, initPeriod or
 * paraCustomParams, init) -> loadData (checkArgsBeforeOpenInnerPage, template, setRequestModel, template run into
 * the child report view) -> status hooks -> save (isValidDates, main + detail cells, getUpdateNsrxxMap,
 * doAfterSuccessSave) -> edit. Form operations "save", "edit", "refresh" (type donothing) land in afterDoOperation.
 */
public abstract class AbstractDeclareReportMultiPlugin extends AbstractFormPlugin {

    /** Form id of the child report view. */
    public static final String REPORT_FORM = "bdtaxr_declare_report";

    // ---- configuration hooks ----

    protected abstract String getModelNumber();

    public abstract String getTemplateType();

    /** Allowed period codes (month/season/halfyear/year) of the declaration. */
    protected abstract String[] getTaxLimits();

    /** Id of the model named by getModelNumber. */
    protected Long getModelId() {
        for (MultiTableEnum e : MultiTableEnum.values()) {
            if (e.getModel().equals(getModelNumber())) {
                return e.getModelId();
            }
        }
        return null;
    }

    // ---- new form ----

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // asked first: the subclass resolves it from what the custom params cached
        getTemplateType();
        boolean fromList = customParams.get("billno") != null || customParams.get("declareRequestData") != null;
        // a draft opened from its list opens with its own org
        Long orgId = fromList && customParams.get("orgid") != null ? Long.valueOf(customParams.get("orgid").toString())
                : isDefaultOrg() ? Long.valueOf(RequestContext.get().getOrgId()) : getCustomOrg(customParams);
        if (orgId != null) {
            getPageCache().put("orgid", String.valueOf(orgId));
        }
        if (orgId != null && fromList) {
            getModel().setValue("org", orgId);
            paraCustomParams(customParams);
            cacheHeader();
            Date start = DateUtils.stringToDate2(str(customParams.get("skssqq")));
            Date end = DateUtils.stringToDate2(str(customParams.get("skssqz")));
            if ((start == null || end == null) && customParams.get("declareRequestData") != null) {
                DeclareRequestModel request = SerializationUtils.fromJsonString(customParams.get("declareRequestData").toString(),
                        DeclareRequestModel.class);
                start = DateUtils.stringToDate(request.getSkssqq());
                end = DateUtils.stringToDate(request.getSkssqz());
            }
            if (start != null && end != null) {
                getModel().setValue("skssqq", start);
                getModel().setValue("skssqz", end);
            }
        } else if (orgId != null) {
            initPeriod(getModel(), getPageCache(), String.valueOf(orgId), customParams);
            cacheHeader();
        }
        init();
        if (getPageCache().get("declarepageid") == null) {
            setExtendsControlsByBillstatus("new");
            setExtendControllsStatus(Boolean.TRUE.equals(customParams.get("readonly")) ? "view" : "edit");
        }
    }

    private void cacheHeader() {
        DynamicObject d = getModel().getDataEntity();
        for (String k : new String[]{"taxationsys", "taxcategory", "taxareagroup"}) {
            if (d.get(k) != null) {
                getPageCache().put(k, d.getString(k + ".id"));
            }
        }
        if (d.get("taxcategory") != null) {
            getPageCache().put("taxcategory.number", d.getString("taxcategory.number"));
        }
        if (d.get("skssqq") != null && d.get("skssqz") != null) {
            getPageCache().put("skssqq", DateUtils.format(d.getDate("skssqq")));
            getPageCache().put("skssqz", DateUtils.format(d.getDate("skssqz")));
        }
        Object status = getModel().getValue("papers_status");
        if (status != null) {
            getPageCache().put("papers_status", status.toString());
        }
    }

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

    // ---- loading ----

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

    /** Filter of the current draft main: org (page cache), period and template type, plus getDeclareMainQueryParams. */
    protected QFilter setDefaultQfilter() {
        String org = getPageCache().get("orgid");
        Date start = (Date) getModel().getValue("skssqq");
        Date end = (Date) getModel().getValue("skssqz");
        QFilter f = new QFilter("org", "=", org == null ? 0L : Long.parseLong(org)).and("skssqq", "=", start)
                .and("skssqz", "=", end).and("templatetype", "=", getTemplateType());
        QFilter extra = getDeclareMainQueryParams();
        return extra == null ? f : f.and(extra);
    }

    /** Business parameters of the header; none by default. */
    protected Map<String, String> getBizParams() {
        return new HashMap<>();
    }

    /** Unique key of the header state: org, period and template type. */
    public String getUniKey() {
        return getPageCache().get("orgid") + "_" + DateUtils.format((Date) getModel().getValue("skssqq")) + "_"
                + DateUtils.format((Date) getModel().getValue("skssqz")) + "_" + getTemplateType();
    }

    /**
     * (Re)loads the child report for the period: the template of the header, the request model through
     * setRequestModel, then the template run; isNeedRefresh fetches anew, else the saved cells of the draft are shown.
     */
    protected void loadData(Date start, Date end, Boolean flag, Boolean isNeedRefresh) {
        if (!checkArgsBeforeOpenInnerPage()) {
            return;
        }
        String orgId = getPageCache().get("orgid");
        if (orgId == null && getModel().getDataEntity().get("org") != null) {
            orgId = getModel().getDataEntity().getString("org.id");
            getPageCache().put("orgid", orgId);
        }
        String templateType = getTemplateType();
        DynamicObject template = MultiDiTemplateHelper.getTemplateByConfig(getModelId(), templateType, orgId, start, end);
        if (template == null) {
            getView().showErrorNotification("未找到对应模板。");
            return;
        }
        DynamicObject main = currentMain();
        boolean refresh = main == null || Boolean.TRUE.equals(isNeedRefresh);
        DeclareRequestModel rm = new DeclareRequestModel();
        rm.setOrgId(orgId == null ? null : Long.valueOf(orgId));
        rm.setSkssqq(DateUtils.format(start));
        rm.setSkssqz(DateUtils.format(end));
        rm.setTemplateType(templateType);
        rm.setTemplateId(template.getLong("id"));
        rm.setModelId(getModelId());
        rm.setId(main == null ? null : main.getLong("id"));
        rm.setRefresh(refresh);
        rm.setOperation(Boolean.TRUE.equals(getView().getFormShowParameter().getCustomParams().get("readonly")) ? "read" : "edit");
        rm.setCustomEvent(refresh ? "recalc" : "load");
        rm.setExtendParams(new HashMap<>());
        String requestError = null;
        try {
            rm = setRequestModel(rm);
        } catch (RuntimeException ex) {
            // the fetch behind the request model failed: the template still runs on what the model holds
            requestError = "setRequestModel: " + ex.getClass().getSimpleName() + (ex.getMessage() == null ? "" : ": " + ex.getMessage());
        }
        Map<String, Object> json = MultiDiTemplateHelper.getTemplateJson(rm.getTemplateId());
        DeclareTemplateEngine.Result result = DeclareTemplateEngine.run(json, rm, refresh ? null : savedCells(main.getLong("id")));
        if (requestError != null) {
            result.errors.add(0, requestError);
        }

        IFormView child = childView();
        IPageCache cc = child.getPageCache();
        cc.put("templateid", String.valueOf(rm.getTemplateId()));
        cc.put("showData", SerializationUtils.toJsonString(result.cells));
        cc.put("dynCells", SerializationUtils.toJsonString(result.dynCells));
        cc.put("formulas", SerializationUtils.toJsonString(result.formulas));
        cc.put("params", SerializationUtils.toJsonString(result.param));
        cc.put("loadErrors", SerializationUtils.toJsonString(result.errors));
        cc.remove("typedCells");
        List<String> hidden = hideSheets(child, DeclareTemplateEngine.sheetNames(json), result.param);
        // the cached template holds the sheets the report view shows
        List<Sheet> sheets = new ArrayList<>();
        for (String name : DeclareTemplateEngine.sheetNames(json)) {
            if (!hidden.contains(name)) {
                sheets.add(new Sheet(name));
            }
        }
        TemplateVo vo = new TemplateVo();
        vo.setTemplate(sheets);
        getPageCache().put(getUniKey() + "_htmlTemplate", SerializationUtils.toJsonString(vo));
        if (main != null) {
            getPageCache().put("cache_sbbid", main.getString("id"));
        } else {
            getPageCache().remove("cache_sbbid");
        }
        if (!result.errors.isEmpty()) {
            getView().showTipNotification("template: " + result.errors.size() + " plug-in failure(s): " + result.errors.get(0));
        }
        String status = main == null ? "new" : main.getString("billstatus");
        setExtendsControlsByBillstatus(status);
        setExtendControllsStatus("new".equals(status) && !"read".equals(rm.getOperation()) ? "edit" : "view");
    }

    /** The report view hides the template sheets the params name (InitParams "hideSheetList", "tabList": JSON lists)
     *  and shows again those an earlier load hid; returns the hidden sheets. */
    @SuppressWarnings("unchecked")
    private static List<String> hideSheets(IFormView child, List<String> sheets, Map<String, Object> param) {
        List<String> hide = new ArrayList<>();
        for (String key : new String[]{"hideSheetList", "tabList"}) {
            Object names = param.get(key);
            for (Object name : names == null ? new ArrayList<>() : SerializationUtils.fromJsonString(names.toString(), List.class)) {
                if (sheets.contains(name) && !hide.contains(name)) {
                    hide.add((String) name);
                }
            }
        }
        String before = child.getPageCache().get("hiddenSheets");
        List<String> show = before == null ? new ArrayList<>() : new ArrayList<>(SerializationUtils.fromJsonString(before, List.class));
        show.removeAll(hide);
        if (!show.isEmpty()) {
            child.setVisible(Boolean.TRUE, show.toArray(new String[0]));
        }
        if (!hide.isEmpty()) {
            child.setVisible(Boolean.FALSE, hide.toArray(new String[0]));
        }
        child.getPageCache().put("hiddenSheets", SerializationUtils.toJsonString(hide));
        return hide;
    }

    /** The child report view (opened inside this form on first use); its page id is kept under "declarepageid". */
    protected IFormView childView() {
        String pageId = getPageCache().get("declarepageid");
        IFormView child = pageId == null ? null : getView().getView(pageId);
        if (child == null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId(REPORT_FORM);
            p.setPageId(REPORT_FORM + "#" + java.util.UUID.randomUUID());
            p.getOpenStyle().setShowType(ShowType.InContainer);
            getView().showForm(p);
            getPageCache().put("declarepageid", p.getPageId());
            child = getView().getView(p.getPageId());
        }
        return child;
    }

    /** Page cache of the child report view, whose page id the base keeps under "declarepageid". */
    protected IPageCache getChildPageCache() {
        String pageId = getPageCache().get("declarepageid");
        IFormView child = pageId == null ? null : getView().getView(pageId);
        return child == null ? null : child.getPageCache();
    }

    private DynamicObject currentMain() {
        DynamicObject[] found = BusinessDataServiceHelper.load(MultiTableEnum.TSD001.getDeclareMainTable(), "id,billno,billstatus",
                new QFilter[]{setDefaultQfilter()});
        return found.length == 0 ? null : found[0];
    }

    private static List<String[]> savedCells(long mainId) {
        List<String[]> out = new ArrayList<>();
        for (DynamicObject c : QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareDetailTabled(), "dynrowno,index,cellnumber,value",
                new QFilter[]{new QFilter("entryid", "=", mainId)}, "index")) {
            out.add(new String[]{c.getString("dynrowno"), c.getString("index"), c.getString("cellnumber"), c.getString("value")});
        }
        return out;
    }

    // ---- state ----

    protected void setExtendControllsStatus(String operationType) {
    }

    protected void setExtendsControlsByBillstatus(String billstatus) {
    }

    /** The form operations save / edit / refresh (type donothing) run the flow's save, edit and reload. */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        if ("save".equals(key)) {
            save();
        } else if ("edit".equals(key)) {
            edit(key);
        } else if ("refresh".equals(key)) {
            Date start = (Date) getModel().getValue("skssqq");
            Date end = (Date) getModel().getValue("skssqz");
            if (start != null && end != null) {
                loadData(start, end, Boolean.TRUE, Boolean.TRUE);
            }
        }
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

    /** Validates the period, then writes the draft main and its detail cells (the child's showData). */
    @SuppressWarnings("unchecked")
    public void save() {
        Date start = (Date) getModel().getValue("skssqq");
        Date end = (Date) getModel().getValue("skssqz");
        if (!Boolean.TRUE.equals(isValidDates(start, end, Boolean.TRUE))) {
            return;
        }
        IPageCache cc = getChildPageCache();
        if (cc == null || cc.get("showData") == null) {
            loadData(start, end, Boolean.TRUE, Boolean.TRUE);
            cc = getChildPageCache();
            if (cc == null || cc.get("showData") == null) {
                return;
            }
        }
        Map<String, String> cells = SerializationUtils.fromJsonString(cc.get("showData"), Map.class);
        Map<String, List<String>> dynCells = SerializationUtils.fromJsonString(cc.get("dynCells"), Map.class);
        String mainTable = MultiTableEnum.TSD001.getDeclareMainTable();
        DynamicObject found = currentMain();
        DynamicObject main = found == null ? BusinessDataServiceHelper.newDynamicObject(mainTable)
                : BusinessDataServiceHelper.loadSingle(found.getPkValue(), mainTable);
        Map<String, String> biz = getBizParams();
        DynamicObject head = getModel().getDataEntity();
        main.set("org", Long.valueOf(getPageCache().get("orgid")));
        main.set("templatetype", getTemplateType());
        // the template type's pk is its code: drafts also carry templatetype.id/.number/.name
        main.set("templatetype.id", getTemplateType());
        main.set("templatetype.number", getTemplateType());
        main.set("templatetype.name", TemplateTypeConstant.getNsrtypemap().get(getTemplateType()));
        main.set("templateid", Long.valueOf(cc.get("templateid")));
        main.set("skssqq", DateUtils.getDayFirst(start));
        main.set("skssqz", DateUtils.getDayFirst(end));
        main.set("taxsystem", head.get("taxationsys") == null ? null : head.getLong("taxationsys.id"));
        main.set("taxtype", head.get("taxcategory") == null ? null : head.getLong("taxcategory.id"));
        main.set("taxareagroup", head.get("taxareagroup") == null ? null : head.getLong("taxareagroup.id"));
        if (biz.get("draftpurpose") != null) {
            main.set("draftpurpose", biz.get("draftpurpose"));
        }
        String number = getPageCache().get("number") != null ? getPageCache().get("number") : str(getModel().getValue("number"));
        main.set("billno", number);
        if (main.getString("billstatus") == null || main.getString("billstatus").isEmpty()) {
            main.set("billstatus", "A");
        }
        main.set("modifytime", new Date());
        for (Map.Entry<String, String> e : getUpdateNsrxxMap().entrySet()) {
            main.set(e.getKey(), e.getValue());
        }
        if (main.hostMeta().entries.containsKey("entryentity")) {
            DynamicObjectCollection rows = main.getDynamicObjectCollection("entryentity");
            if (rows.isEmpty()) {
                DynamicObject row = rows.addNew();
                row.set("declarestatus", "editing");
                row.set("payrefundstatus", "unpayrefund");
            }
            // the tax payable of the period: the draft's payable cells of its template type, system and category
            GtcpDeclarePayRefundEnum payable = GtcpDeclarePayRefundEnum.getGtcpDeclarePayEnumByMultiCondition(getTemplateType(),
                    main.getString("taxsystem.id"), main.getString("taxtype.id"));
            if (payable != null) {
                BigDecimal due = BigDecimal.ZERO;
                for (String key : payable.getRowColumn()) {
                    due = due.add(BigDecimalUtil.toBigDecimal(cells.get(key)));
                }
                rows.get(0).set("bqybtse", due);
            }
            // a comparison: reported less accrued
            if (cells.containsKey("Difference#Amount")) {
                rows.get(0).set("difference", BigDecimalUtil.toBigDecimal(cells.get("Difference#Amount")));
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{main});
        long mainId = main.getLong("id");
        String detailTable = MultiTableEnum.TSD001.getDeclareDetailTabled();
        DeleteServiceHelper.delete(detailTable, new QFilter[]{new QFilter("entryid", "=", mainId)});
        List<DynamicObject> details = new ArrayList<>();
        for (Map.Entry<String, String> e : cells.entrySet()) {
            List<String> at = dynCells == null ? null : dynCells.get(e.getKey());
            DynamicObject d = BusinessDataServiceHelper.newDynamicObject(detailTable);
            d.set("entryid", mainId);
            d.set("dynrowno", at == null ? "" : at.get(0));
            d.set("index", at == null ? "0" : at.get(1));
            d.set("cellnumber", e.getKey());
            d.set("value", e.getValue());
            details.add(d);
        }
        SaveServiceHelper.save(details.toArray(new DynamicObject[0]));
        getPageCache().put("cache_sbbid", String.valueOf(mainId));
        getModel().setDataChanged(false);
        getView().showSuccessNotification("保存成功。");
        setExtendsControlsByBillstatus(main.getString("billstatus"));
        setExtendControllsStatus("view");
        doAfterSuccessSave();
    }

    protected void doAfterSuccessSave() {
    }

    /** Switches the draft to edit mode (the saved draft's id stays in "cache_sbbid"). */
    public void edit(String key) {
        DynamicObject main = currentMain();
        if (main != null) {
            getPageCache().put("cache_sbbid", main.getString("id"));
        }
        setExtendControllsStatus("edit");
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }
}
