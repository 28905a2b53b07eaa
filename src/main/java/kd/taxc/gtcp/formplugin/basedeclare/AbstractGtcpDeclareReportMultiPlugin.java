package kd.taxc.gtcp.formplugin.basedeclare;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.multidideclare.MultiDiTemplateHelper;
import kd.taxc.bdtaxr.business.taxcode.TaxCodeResultBussiness;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.util.TreeUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportMultiPlugin;
import kd.taxc.gtcp.business.fetchitem.FetchItemBusiness;
import kd.taxc.gtcp.business.rule.GtcpDraftCalculateBusiness;
import kd.taxc.gtcp.business.sharefactor.UsaShareFactorBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;
import kd.taxc.gtcp.common.constant.DraftConstant;
import kd.taxc.gtcp.common.enums.GtcpBizTypeEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 海外税制申报表抽象类多版本服务类
 *
 */
public abstract class AbstractGtcpDeclareReportMultiPlugin extends AbstractDeclareReportMultiPlugin {

    /**
     * Receives the per-round trace written by calUSTax and any errors swallowed during the
     * reflective call and the save delay.
     */
    private static Log LOGGER = LogFactory.getLog(AbstractGtcpDeclareReportMultiPlugin.class);

    /**
     * 增值税类税种编码
     */
    public static final List<String> ZZS = Arrays.asList("USA-SUT", "USA-GRT", "GBR-VAT", "DEU-VAT", "JAP-CT", "SGP-GST", "AUS-GST");
    /**
     * 所得税类税种编码
     */
    public static final List<String> SDS = Arrays.asList("GBR-CIT", "DEU-CIT", "JAP-CIT", "SGP-CIT", "AUS-CIT", "HKG-CIT", "USA-CIT");
    /**
     * Maps the period keys month, season, halfyear and year to localized labels; the four entries
     * match the initial capacity.
     */
    public static final Map<String, String> cycleMap = new HashMap<>(4);
    static {
        cycleMap.put("month", ResManager.loadKDString("月", "AbstractGtcpDeclareReportMultiPlugin_0", "taxc-gtcp"));
        cycleMap.put("season", ResManager.loadKDString("季度", "AbstractGtcpDeclareReportMultiPlugin_1", "taxc-gtcp"));
        cycleMap.put("halfyear", ResManager.loadKDString("半年", "AbstractGtcpDeclareReportMultiPlugin_2", "taxc-gtcp"));
        cycleMap.put("year", ResManager.loadKDString("年", "AbstractGtcpDeclareReportMultiPlugin_3", "taxc-gtcp"));
    }

    /**
     * The tax category number passed in the custom params is cached before super runs, so that
     * from then on getTemplateType can fall back to it while the taxcategory field is still empty.
     * The USA result button starts hidden; setExtendControllsStatus and
     * setExtendsControlsByBillstatus decide later whether it shows.
     */
    @Override
    public void afterCreateNewData(final EventObject e) {
        // 缓存传入的税种编码
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Both the map and the value must be non-empty; the value is stored as a string, so a
        // number passed in is cached in its toString form.
        if (ObjectUtils.isNotEmpty(customParams) && ObjectUtils.isNotEmpty(customParams.get("taxcategory.number"))){
            this.getView().getPageCache().put("taxcategory.number",customParams.get("taxcategory.number").toString());
        }

        super.afterCreateNewData(e);

        // 初始隐藏美国汇算按钮
        this.getView().setVisible(false, "usacitsolve");
    }

    /**
     * Sets controls from an operation type. The usacitsolve button is visible only when the
     * template type is USA_CIT and the type is "edit"; for any other pair it is hidden. Remarks
     * are editable only in "edit". For example, "view" on a USA_CIT form hides the button and
     * locks remarks.
     */
    protected void setExtendControllsStatus(String operationType){
        // 需要满足条件：1.USA_CIT 2.edit 时显示美国汇算按钮
        if("USA_CIT".equalsIgnoreCase(getTemplateType())){
            if ("edit".equals(operationType)) {
                this.getView().setVisible(true, "usacitsolve");
            } else {
                // 其他状态下
                this.getView().setVisible(false, "usacitsolve");
            }
        }else{
            this.getView().setVisible(false, "usacitsolve");
        }
        // 备注：仅编辑时可编辑
        if ("edit".equals(operationType)) {
            this.getView().setEnable(true, "remarks");
        } else {
            this.getView().setEnable(false, "remarks");
        }
    }

    /**
     * Runs the inherited status handling first, then overrides two controls. The USA button shows
     * only for USA_CIT with status "new". Remarks lock for statuses A, B and C and unlock for
     * anything else, including null. initPeriod starts new documents at status A, so remarks start
     * locked there.
     */
    @Override
    protected void setExtendsControlsByBillstatus(final String billstatus) {
        super.setExtendsControlsByBillstatus(billstatus);

        // 需要满足条件：1.USA_CIT 2.billstatus为new 时显示美国汇算按钮
        if("USA_CIT".equalsIgnoreCase(getTemplateType())) {
            if("new".equals(billstatus)) {
                this.getView().setVisible(true, "usacitsolve");
            }else{
                this.getView().setVisible(false, "usacitsolve");
            }
        } else {
            this.getView().setVisible(false, "usacitsolve");
        }

        // 备注：状态为A、B、C时不可编辑
        if("A".equals(billstatus)||"B".equals(billstatus)||"C".equals(billstatus)){
            this.getView().setEnable(false, "remarks");
        }else{
            this.getView().setEnable(true, "remarks");
        }
    }

    /**
     * On a USA_CIT form, the usacitsolve item runs the iterative state tax adjustment, then pushes
     * the child page's changes to the client and returns, so the inherited itemClick never sees
     * this key. Other keys and other template types go to super unchanged.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // 需要满足条件：1.USA_CIT，2.点击按钮
        if("USA_CIT".equalsIgnoreCase(getTemplateType())) {
            switch(key){
                // 汇算结果按钮
                case "usacitsolve":
                    calUSTax();
                    reloadPageAndRecoverCache();
                    return;
            }
        }

        super.itemClick(evt);
    }

    /**
     * After a USA_CIT save, the child page's Total#Total_Tax and State_income_tax#Amount are
     * summed. If the absolute sum is at least 0.000001, a Yes/No confirm opens with callback id
     * usacitsolve and the method returns before super.afterDoOperation. For example, 1000 and
     * -1000 sum to 0, so the save goes on to super; 1000 and -999.5 leave 0.5, so the user is
     * asked. When the child cache is empty, the check is skipped.
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String key = afterDoOperationEventArgs.getOperateKey();
        // 需要满足条件：1.USA_CIT，2.保存
        if("USA_CIT".equalsIgnoreCase(getTemplateType())) {
            switch(key){
                case "save":
                    Map<String, String> currentMap = TreeUtils.getCache(getChildPageCache(),
                            "showData", Map.class);
                    if (ObjectUtils.isNotEmpty(currentMap)) {
                        double Total_Tax =
                                Double.parseDouble(currentMap.get("Total#Total_Tax"));
                        double State_income_tax_Amount =
                                Double.parseDouble(currentMap.get("State_income_tax#Amount"));
                        if (BigDecimal.valueOf(Total_Tax)
                                .add(BigDecimal.valueOf(State_income_tax_Amount))
                                .abs().doubleValue() >= 0.000001d) {
                            // Labels are keyed by MessageBoxResult value, so the No button shows
                            // the cancel text and the Yes button shows the confirm text.
                            Map<Integer, String> btnNameMaps = new HashMap<>();
                            btnNameMaps.put(MessageBoxResult.No.getValue(),
                                    ResManager.loadKDString("取消", "AbstractGtcpDeclareReportMultiPlugin_18", "taxc-gtcp"));
                            btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                                    ResManager.loadKDString("确认", "AbstractGtcpDeclareReportMultiPlugin_19", "taxc-gtcp"));
                            // 弹出提示框
                            this.getView().showConfirm(
                                    ResManager.loadKDString("State income tax overview页签下Total#Accumulated total tax for the year单元格值"
                                            +"-Federation页签下State income tax#Accumulated amount for the year 单元格值 >=0.000001，"
                                            +"数据尚未校准至特定精度，请确认是否保存？", "AbstractGtcpDeclareReportMultiPlugin_20", "taxc-gtcp"), "", MessageBoxOptions.YesNo,
                                    ConfirmTypes.Save, new ConfirmCallBackListener("usacitsolve",this), btnNameMaps);
                            return;
                        }
                    }
                    break;
            }
        }
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    /**
     * 对话框回调方法
     *
     * @param e - MessageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // Super handles its own callback ids first. For usacitsolve, Yes shows a 3000 ms loading
        // mask, blocks the current thread for the same 3 seconds and then calls save(). An
        // interrupt during the wait is only logged, and the save still runs. No leaves the form
        // unsaved.
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        switch (callBackId) {
            case "usacitsolve":
                if (e.getResult() == MessageBoxResult.Yes) {
                    LocaleString saveMsg = new LocaleString(
                            ResManager.loadKDString("数据保存中，请稍等（3S）。", "AbstractGtcpDeclareReportMultiPlugin_21", "taxc-gtcp"));
                    this.getView().showLoading(saveMsg, 3000);
                    // wait 3s
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException ie) {
                        LOGGER.error(ie.getMessage());
                    }
                    save();
                }
                break;
        }
    }

    /**
     * Returns the model of TSD001 from MultiTableEnum.
     */
    protected String getModelNumber() {
        return MultiTableEnum.TSD001.getModel();
    }

    public void init() {

    }

    /**
     * Returns null at this level.
     */
    public String getTaxType() {
        return null;
    }

    /**
     * Resolves the template type from the taxcategory field, or from the cached taxcategory.number
     * when the field is empty. ZZS is checked first, then SDS, where only USA-CIT gives USA_CIT.
     * The list lookups are case-sensitive, so "usa-cit" matches neither list and yields "", even
     * though the inner check ignores case. For example, "GBR-VAT" gives Overseas_VAT, "JAP-CIT"
     * gives Overseas_CIT, and a null or unlisted number gives "". The model is read again on every
     * call.
     */
    public String getTemplateType() {
        DynamicObject taxCategory = (DynamicObject) getModel().getValue("taxcategory");
        String taxCategoryNumber = taxCategory == null ? null : taxCategory.getString("number");

        if(ObjectUtils.isEmpty(taxCategoryNumber) && ObjectUtils.isNotEmpty(getView().getPageCache().get("taxcategory.number")) ){
            taxCategoryNumber = (String) getView().getPageCache().get("taxcategory.number");
        }

        if (ZZS.contains(taxCategoryNumber)) {
            return "Overseas_VAT";
        }

        if (SDS.contains(taxCategoryNumber)) {
            if(StringUtil.equalsIgnoreCase(taxCategoryNumber, "USA-CIT")){
                return "USA_CIT";
            }
            return "Overseas_CIT";
        }
        return "";
    }

    /**
     * 是否使用默认组织
     */
    protected boolean isDefaultOrg() {
        // Returns false at this level.
        return Boolean.FALSE;
    }

    /**
     * An explicit org.id custom param wins and is parsed as a long. Otherwise the permitted
     * taxpayer organizations are queried, and null means the user has none. The context
     * organization is used when it is permitted, else the first permitted one. For example, with
     * permitted ids [5, 7], context 7 gives 7 and context 9 gives 5.
     */
    protected Long getCustomOrg(Map<String, Object> customParams) {
        if (customParams.get("org.id") != null) {
            return Long.parseLong(customParams.get("org.id").toString());
        }

        // 先取有权限组织
        List<Long> suitableOrgIds = GtcpTaxOrgCommonBusiness.queryTaxcOrgIdByIsTaxpayerWithPerm();
        if (CollectionUtils.isEmpty(suitableOrgIds)) {
            // 当前用户无任何组织权限
            return null;
        } else {
            // 上下文中的组织有权限则取当前组织，否则取第一个有权限的组织
            long orgId = RequestContext.get().getOrgId();
            if (suitableOrgIds.contains(orgId)) {
                return orgId;
            }
            return suitableOrgIds.get(0);
        }
    }

    /**
     * Fills a new document's header from an organization id string. It takes the first taxation
     * system returned for the organization, the first tax category under it and the first tax area
     * group under both; a missing level leaves that id and the ones below it null. Status A goes
     * to the passed model and to the page cache. The initDate and createBillNumber hooks then run
     * with the resolved ids. The finally block resets dateChanged and the model's changed flag
     * even when something throws, so these defaults do not count as user edits. A non-numeric
     * orgIdStr throws NumberFormatException.
     */
    public void initPeriod(IDataModel model, IPageCache pageCache, String orgIdStr, Map<String, Object> customParams) {
        try {
            String papersStatus = "A";
            Long orgId = Long.parseLong(orgIdStr);
            getModel().setValue("org", orgId);

            // 默认取第一个税收制度
            Long taxationSysId = null;
            // 默认取第一个
            Long taxTypeId = null;
            // 默认取第一个，特定税制税种下固定为指定税区
            Long taxAreaId = null;
            // When no taxation system is found, the category and area lookups are skipped and all
            // three fields are set to null below.
            List<Long> taxationSysByBasTaxOrg = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(), false);
            if (CollectionUtils.isNotEmpty(taxationSysByBasTaxOrg)) {
                taxationSysId = taxationSysByBasTaxOrg.get(0);
                List<Long> taxTypeIdList = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxationSysId);
                if (CollectionUtils.isNotEmpty(taxTypeIdList)) {
                    taxTypeId = taxTypeIdList.get(0);
                }

                // Runs even when no category was found, in which case taxTypeId is passed as null.
                List<Long> taxAreaGroupIdList = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxationSysId, taxTypeId);
                if (CollectionUtils.isNotEmpty(taxAreaGroupIdList)) {
                    taxAreaId = taxAreaGroupIdList.get(0);
                    // When the taxation system id equals 1636078644810086400L, the category equals
                    // DraftConstant.USA_CIT_TAX_ID and the allowed areas include the default
                    // USA_CIT area, that area replaces the first one and the field is locked. In
                    // every other case the first area stays and the field keeps its current enable
                    // state.
                    if (taxationSysId != null && taxTypeId != null && taxationSysId.longValue() == 1636078644810086400L
                            && taxTypeId.longValue() == DraftConstant.USA_CIT_TAX_ID && taxAreaGroupIdList.contains(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID)) {
                        taxAreaId = DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID;
                        // 禁用税区录入
                        getView().setEnable(false, "taxareagroup");
                    }
                }
            }
            getModel().setValue("taxationsys", taxationSysId);
            getModel().setValue("taxcategory", taxTypeId);
            getModel().setValue("taxareagroup", taxAreaId);

            model.setValue("papers_status", papersStatus);
            pageCache.put("papers_status", papersStatus);

            initDate(orgId, taxationSysId, taxTypeId, taxAreaId, customParams);
            // 生成报表编号
            createBillNumber();
        } finally {
            // 分录变更状态设置为false
            pageCache.put("dateChanged", "false");
            getModel().setDataChanged(false);
        }
    }

    /**
     * Empty hook; receives the ids chosen in initPeriod, any of which may be null.
     */
    protected void initDate(Long orgId, Long taxationSysId, Long taxTypeId, Long taxAreaId, Map<String, Object> customParams) {
    }

    /**
     * 这里由子类去实现
     */
    protected void createBillNumber() {
    }

    /**
     * 草稿用途，默认nssb
     */
    protected String getDraftpurpose(){
        // Defaults the draft purpose to "nssb". The value selects the tax-year branch in
        // getBizParams and is part of the main-record query and of getUniKey.
        return "nssb";
    }

    /**
     * 判断申报日期是否合法
     */
    protected boolean checkArgsBeforeOpenInnerPage(){
        // Reads both period dates from the data entity and hands them to the inherited
        // isValidDates with true as the third argument.
        Date startDate = (Date) getModel().getDataEntity().getDate("skssqq");
        Date endDate = (Date) getModel().getDataEntity().getDate("skssqz");
        return isValidDates(startDate, endDate,true);
    }

    /**
     * Limits each header lookup to what the current selections allow. The org lookup needs nothing
     * first; taxationsys needs an org; taxcategory needs an org and a taxation system;
     * taxareagroup needs all three. A missing prerequisite shows an error and cancels the lookup.
     * Other property names pass through with no filter.
     */
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = (String) evt.getProperty().getName();
        if (StringUtils.equalsIgnoreCase(name, "org")) {
            List<Long> longs = GtcpTaxOrgCommonBusiness.queryTaxcOrgIdByIsTaxpayerWithPerm();
            QFilter qFilter = null;
            // An empty permission list filters on id 0 instead of adding no filter, so the lookup
            // is not left unrestricted.
            if (CollectionUtils.isEmpty(longs)) {
                qFilter = new QFilter("id", "=", 0l);
            } else {
                qFilter = new QFilter("id", "in", longs);
            }
            evt.addCustomQFilter(qFilter);
            return;
        }

        if (StringUtils.equalsIgnoreCase(name, "taxationsys")
                || StringUtils.equalsIgnoreCase(name, "taxcategory")
                || StringUtils.equalsIgnoreCase(name, "taxareagroup")
        ) {
            DynamicObject org = (DynamicObject) getModel().getValue("org");
            if (org == null) {
                getView().showErrorNotification(ResManager.loadKDString("请先填写税务组织。", "AbstractGtcpDeclareReportMultiPlugin_4", "taxc-gtcp"));
                evt.setCancel(true);
                return;
            }

            long orgId = org.getLong("id");
            if (StringUtils.equalsIgnoreCase(name, "taxationsys")) {
                List<Long> longs = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(), false);
                QFilter qFilter = null;
                if (CollectionUtils.isEmpty(longs)) {
                    qFilter = new QFilter("id", "=", 0l);
                } else {
                    qFilter = new QFilter("id", "in", longs);
                }
                evt.addCustomQFilter(qFilter);
            } else if (StringUtils.equalsIgnoreCase(name, "taxcategory")) {
                DynamicObject taxationsys = (DynamicObject) getModel().getValue("taxationsys");
                if (taxationsys == null) {
                    getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "AbstractGtcpDeclareReportMultiPlugin_5", "taxc-gtcp"));
                    evt.setCancel(true);
                    return;
                }
                List<Long> longs = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxationsys.getLong("id"));
                QFilter qFilter = null;
                if (CollectionUtils.isEmpty(longs)) {
                    // This branch only warns; it does not cancel, so the lookup still opens,
                    // filtered on id 0.
                    getView().showTipNotification(ResManager.loadKDString("请前往所选税收制度下的纳税主体信息-税种信息中维护至少一条启用的数据。", "AbstractGtcpDeclareReportMultiPlugin_6", "taxc-gtcp"));
                    qFilter = new QFilter("id", "=", 0l);
                } else {
                    qFilter = new QFilter("id", "in", longs);
                }
                evt.addCustomQFilter(qFilter);
            } else if (StringUtils.equalsIgnoreCase(name, "taxareagroup")) {

                DynamicObject taxationsys = (DynamicObject) getModel().getValue("taxationsys");
                DynamicObject taxCategory = (DynamicObject) getModel().getValue("taxcategory");

                if (taxationsys == null) {
                    getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "AbstractGtcpDeclareReportMultiPlugin_5", "taxc-gtcp"));
                    evt.setCancel(true);
                    return;
                }

                // A missing category is mapped to 0 and treated the same as "not chosen".
                long taxCategoryId = taxCategory == null ? 0 : taxCategory.getLong("id");
                if (taxCategoryId == 0) {
                    getView().showErrorNotification(ResManager.loadKDString("请先填写税种。", "AbstractGtcpDeclareReportMultiPlugin_8", "taxc-gtcp"));
                    evt.setCancel(true);
                    return;
                }

                List<Long> longs = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxationsys.getLong("id"), taxCategoryId);
                QFilter qFilter = null;
                if (CollectionUtils.isEmpty(longs)) {
                    getView().showTipNotification(ResManager.loadKDString("请前往所选税收制度下的纳税主体信息-税种信息中维护至少一条启用的数据。", "AbstractGtcpDeclareReportMultiPlugin_6", "taxc-gtcp"));
                    qFilter = new QFilter("id", "=", 0l);
                } else {
                    qFilter = new QFilter("id", "in", longs);
                }
                evt.addCustomQFilter(qFilter);
            }
        }
    }

    /**
     * Reacts to header edits. Clearing a field is undone, and remarks edits are ignored. A change
     * clears the fields below the changed one, then every non-zero level is checked in turn
     * against the organization's permitted lists: org, taxation system, category, area. The
     * template configuration is checked next. Data loads only when all six header values are set,
     * or when the USA_CIT fixed-area case forces it, and the period dates are present. The first
     * failed check shows an error and stops, so no data loads.
     */
    public void propertyChanged(PropertyChangedArgs e) {

        String appId = this.getView().getFormShowParameter().getFormConfig().getAppId();
        ChangeData[] changeData = e.getChangeSet();
        if (appId != null && changeData != null && changeData.length != 0) {

            String name = e.getProperty().getName();
            // Only the first entry of the change set is considered.
            Object newValue = changeData[0].getNewValue();
            // 如果newValue为空，而且更改前不为空，将值重新设置为原值
            if (null == newValue && null != changeData[0].getOldValue()) {
                getModel().setValue(name, changeData[0].getOldValue());
                return;
            }

            if (StringUtils.equalsIgnoreCase("remarks", name)) {
                return;
            }

            boolean loadData = false;

            DynamicObject org = (DynamicObject) getModel().getValue("org");
            DynamicObject taxationSys = (DynamicObject) getModel().getValue("taxationsys");
            DynamicObject taxType = (DynamicObject) getModel().getValue("taxcategory");
            DynamicObject taxAreaGroup = (DynamicObject) getModel().getValue("taxareagroup");

            // The dates are read before the cascade below. Changing any field above the dates
            // nulls these locals, so that change cannot load data on its own.
            Date startDate = (Date) getModel().getValue("skssqq");
            Date endDate = (Date) getModel().getValue("skssqz");
            // 日期不为空时刷新pagecache中的日期

            if (ObjectUtils.isNotEmpty(startDate) && ObjectUtils.isNotEmpty(endDate)) {
                getView().getPageCache().put("skssqq", DateUtils.format(startDate));
                getView().getPageCache().put("skssqz", DateUtils.format(endDate));
            }

            long orgId = org == null ? 0 : org.getLong("id");
            long taxationSysId = taxationSys == null ? 0 : taxationSys.getLong("id");
            long taxTypeId = taxType == null ? 0 : taxType.getLong("id");
            long taxAreaGroupId = taxAreaGroup == null ? 0 : taxAreaGroup.getLong("id");

            // Queried with the ids as they are before the cascade. After an org, system or
            // category change the area id becomes 0, and the area check that uses this list is
            // then skipped.
            List<Long> sysTaxAreaIds = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxationSysId, taxTypeId);

            // The dependent fields are cleared on the data entity and redrawn with updateView. The
            // matching locals are zeroed too, so the checks below see the cleared state. An org
            // change clears system, category, area and both dates; each lower field clears only
            // what sits beneath it.
            if ("org".equalsIgnoreCase(name)) {
                getPageCache().put("orgid", String.valueOf(orgId));
                getModel().getDataEntity().set("taxationsys", null);
                getModel().getDataEntity().set("taxcategory", null);
                getModel().getDataEntity().set("taxareagroup", null);
                getModel().getDataEntity().set("skssqq", null);
                getModel().getDataEntity().set("skssqz", null);
                getView().updateView("taxationsys");
                getView().updateView("taxcategory");
                getView().updateView("taxareagroup");
                getView().updateView("skssqq");
                getView().updateView("skssqz");
                taxationSysId = 0;
                taxTypeId = 0;
                taxAreaGroupId = 0;
                startDate = null;
                endDate = null;
            } else if ("taxationsys".equalsIgnoreCase(name)) {
                getPageCache().put("taxationsys", String.valueOf(taxationSysId));
                getModel().getDataEntity().set("taxcategory", null);
                getModel().getDataEntity().set("taxareagroup", null);
                getModel().getDataEntity().set("skssqq", null);
                getModel().getDataEntity().set("skssqz", null);
                getView().updateView("taxcategory");
                getView().updateView("taxareagroup");
                getView().updateView("skssqq");
                getView().updateView("skssqz");
                taxTypeId = 0;
                taxAreaGroupId = 0;
                startDate = null;
                endDate = null;

                if(TaxationsysMappingEnum.USA.getId() != taxationSysId){
                    // 切换时 如果不是美国则隐藏按钮
                    getView().setVisible(false, "usacitsolve");
                }
            } else if ("taxcategory".equalsIgnoreCase(name)) {
                getPageCache().put("taxcategory", Long.toString(taxTypeId));
                getModel().getDataEntity().set("taxareagroup", null);
                getModel().getDataEntity().set("skssqq", null);
                getModel().getDataEntity().set("skssqz", null);
                getView().updateView("taxareagroup");
                getView().updateView("skssqq");
                getView().updateView("skssqz");
                taxAreaGroupId = 0;
                startDate = null;
                endDate = null;
            } else if ("taxareagroup".equalsIgnoreCase(name)) {
                getPageCache().put("taxareagroup", Long.toString(taxAreaGroupId));
                getModel().getDataEntity().set("skssqq", null);
                getModel().getDataEntity().set("skssqz", null);
                getView().updateView("skssqq");
                getView().updateView("skssqz");
                startDate = null;
                endDate = null;
            }

            // 更新部分标识
            createBillNumber();

            // For example, choosing the end date last, with org, system, category, area and start
            // date already set, makes loadData true.
            if (orgId != 0 && taxationSysId != 0 && taxTypeId != 0 && taxAreaGroupId != 0 && startDate != null && endDate != null) {
                loadData = true;
            }

            // 默认启用税区
            getView().setEnable(true, "taxareagroup");

            // 特定税制税种下税区固定为指定税区并禁用
            if (taxationSysId == 1636078644810086400L && taxTypeId == DraftConstant.USA_CIT_TAX_ID && taxAreaGroupId != DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID) {
                loadData = true;
                getPageCache().put("taxareagroup", Long.toString(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID));
                DynamicObject taxareagroup = BusinessDataServiceHelper.loadSingle(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID,
                        "bastax_taxareagroup");
                getModel().getDataEntity().set("taxareagroup", taxareagroup);
                getView().setEnable(false, "taxareagroup");
                getView().updateView("taxareagroup");

                // 补充固定税区，使后续税区校验通过
                sysTaxAreaIds.add(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID);
            }

            if (taxationSysId == 1636078644810086400L && taxTypeId == DraftConstant.USA_CIT_TAX_ID && taxAreaGroupId == DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID) {
                loadData = true;
                getPageCache().put("taxareagroup", Long.toString(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID));
                DynamicObject taxareagroup = BusinessDataServiceHelper.loadSingle(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID, "bastax_taxareagroup");
                getModel().getDataEntity().set("taxareagroup", taxareagroup);
                getView().setEnable(false, "taxareagroup");
                getView().updateView("taxareagroup");
                // 补充固定税区，使后续税区校验通过
                sysTaxAreaIds.add(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID);
            }

            // org is non-null here because orgId is non-zero only when org was read.
            if (orgId != 0) {
                List<Long> suitableOrgIds = GtcpTaxOrgCommonBusiness.queryTaxcOrgIdByIsTaxpayerWithPerm();
                if (!suitableOrgIds.contains(orgId)) {
                    String msg = String.format(ResManager.loadKDString("组织%s不可用或无权限。", "AbstractGtcpDeclareReportMultiPlugin_10", "taxc-gtcp"), org.getString("number"));
                    getView().showErrorNotification(msg);
                    return;
                }
            }
            // Uses the same query as initPeriod and the taxationsys lookup, so a typed or copied
            // value gets the same check as a picked one.
            if (taxationSysId != 0) {
                List<Long> sysByBasTaxOrg = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(),
                        false);
                if (!sysByBasTaxOrg.contains(taxationSysId)) {
                    getView().showErrorNotification(ResManager.loadKDString("该组织不存在对应的税收制度。", "AbstractGtcpDeclareReportMultiPlugin_11", "taxc-gtcp"));
                    return;
                }
            }
            if (taxTypeId != 0) {
                List<Long> taxCategories = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxationSysId);
                if (!taxCategories.contains(taxTypeId)) {
                    getView().showErrorNotification(ResManager.loadKDString("该组织对应的税收制度不存在对应的税种。", "AbstractGtcpDeclareReportMultiPlugin_12", "taxc-gtcp"));
                    return;
                }
            }
            if (taxAreaGroupId != 0) {
                if (CollectionUtils.isEmpty(sysTaxAreaIds) || !sysTaxAreaIds.contains(taxAreaGroupId)) {
                    getView().showErrorNotification(ResManager.loadKDString("该组织对应的税收制度不存在对应的税收辖区。", "AbstractGtcpDeclareReportMultiPlugin_13", "taxc-gtcp"));
                    return;
                }
            }
            // 配置校验：如若没有匹配的模板，则不加载数据
            Boolean checkTemplate = checkTemplate(false);
            if (!checkTemplate) {
                return;
            }
            if (loadData) {
                // Looks up an existing main record with the full default filter: org from the page
                // cache, the dates, the template type, and system, category, area and draft
                // purpose. The last loadData argument is TRUE exactly when no such record exists.
                // When the forced fixed-area case set loadData without dates, the date check
                // returns before loading.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
                        MultiTableEnum.TSD001.getDeclareMainTable(), "id",
                        new QFilter[]{setDefaultQfilter()});
                // 主表无数据时需要刷新
                Boolean isNeedRefresh = dynamicObject == null ? Boolean.TRUE : Boolean.FALSE;
                if (startDate == null || endDate == null) {
                    return;
                }
                loadData(startDate, endDate, true, isNeedRefresh);
            }
            return;
        }
    }

    /**
     * After the inherited edit, a cached cache_sbbid makes TaxCodeResultBussiness build copy data
     * for that declaration id. The value must be numeric or parseLong throws.
     */
    @Override
    public void edit(final String key) {
        super.edit(key);

        // 缓存中有申报表id时，构建副本数据
        String sbbid = getPageCache().get("cache_sbbid");
        if (ObjectUtils.isNotEmpty(sbbid)) {
            TaxCodeResultBussiness.buildCopyData(Long.parseLong(sbbid));
        }
    }

    /**
     * Copies header values from the custom params into the model. An absent key writes null into
     * its field, while draftpurpose always comes from getDraftpurpose. org and the dates are not
     * touched here. When system, category and area match the USA_CIT fixed triple, the area field
     * is locked. The same map is returned unchanged.
     */
    protected Map<String, Object> paraCustomParams(Map<String, Object> customParams) {
        String number = customParams.get("billno") == null ? null : customParams.get("billno").toString();
        Long taxTypeId = customParams.get("taxcategory") == null ? null : Long.parseLong(customParams.get("taxcategory").toString());
        Long taxationSys = customParams.get("taxationsys") == null ? null : Long.parseLong(customParams.get("taxationsys").toString());
        Long taxAreaGroupId = customParams.get("taxareagroup") == null ? null : Long.parseLong(customParams.get("taxareagroup").toString());
        String billStatus = customParams.get("papers_status") == null ? null : customParams.get("papers_status").toString();

        getModel().setValue("number", number);
        getModel().setValue("taxationsys", taxationSys);
        getModel().setValue("taxcategory", taxTypeId);
        getModel().setValue("taxareagroup", taxAreaGroupId);
        getModel().setValue("papers_status", billStatus);
        getModel().setValue("draftpurpose", getDraftpurpose());

        if (taxationSys != null && taxTypeId != null && taxAreaGroupId != null && taxationSys.longValue() == 1636078644810086400L
                && taxTypeId.longValue() == DraftConstant.USA_CIT_TAX_ID && taxAreaGroupId.longValue() == DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID) {
            // 禁用
            getView().setEnable(false, "taxareagroup");
        }

        return customParams;
    }

    /**
     * Builds the filter that identifies this document's main record. org comes from the page cache
     * key orgid, with 0 when the key is absent. Each date goes through DateUtils.format and
     * stringToDate before comparing, so the filter holds the value after that round trip rather
     * than the raw model Date. A null date is compared as null.
     */
    protected QFilter setDefaultQfilter() {
        QFilter declareMainQueryParams = getDeclareMainQueryParams();
        return new QFilter("org", "=",
                getView().getPageCache().get("orgid") == null ? Long.valueOf(0)
                        : Long.valueOf(getView().getPageCache().get("orgid")))
                .and("skssqq", "=",
                        getModel().getValue("skssqq") == null ? null
                                : DateUtils.stringToDate(
                                DateUtils.format((java.util.Date) getModel().getValue("skssqq"))))
                .and("skssqz", "=",
                        getModel().getValue("skssqz") == null ? null
                                : DateUtils.stringToDate(
                                DateUtils.format((java.util.Date) getModel().getValue("skssqz"))))
                .and("templatetype", "=", getTemplateType())
                .and(declareMainQueryParams);
    }

    /**
     * Empty hook for client callbacks carrying cell data and a sheet id.
     */
    public void clientCallBackMethod( Map<String, String> dataMap,String sheetid){
    }

    /**
     * Collects string parameters for the request model. billno and billstatus come from the page
     * cache keys number and papers_status. The system and category ids are each stored under two
     * keys. templateid is present only when a template matches the current org and dates. USA_CIT
     * adds area parameters, and the draft purpose decides which tax-year bounds are added.
     */
    protected Map<String, String> getBizParams() {
        HashMap<String, String> bizParamsMap = new HashMap<>(4);

        DynamicObject dataEntity = getModel().getDataEntity(true);


        bizParamsMap.put("billno", getView().getPageCache().get("number"));
        bizParamsMap.put("billstatus", getView().getPageCache().get("papers_status"));
        bizParamsMap.put("taxsystem", dataEntity.getString("taxationsys.id"));
        bizParamsMap.put("taxationsys", dataEntity.getString("taxationsys.id"));
        bizParamsMap.put("taxcategory", dataEntity.getString("taxcategory.id"));
        bizParamsMap.put("taxtype", dataEntity.getString("taxcategory.id"));
        bizParamsMap.put("taxareagroup", dataEntity.getString("taxareagroup.id"));
        bizParamsMap.put("ttctag", "taxarea");
        bizParamsMap.put("createtime", (new java.util.Date()).toString());
        bizParamsMap.put("draftpurpose", getDraftpurpose());
        bizParamsMap.put("templatetype", getTemplateType());

        // Uses the inherited getModelId(), whereas checkTemplate passes the fixed model id
        // 1532683517396254720L.
        DynamicObject templateObject = MultiDiTemplateHelper.getTemplateByConfig(getModelId(),
                getTemplateType(), getModel().getDataEntity().getString("org.id"),
                getModel().getDataEntity().getDate("skssqq"),
                getModel().getDataEntity().getDate("skssqz"));
        if(templateObject != null){
            bizParamsMap.put("templateid", templateObject.getString("id"));
        }

        long orgId = getModel().getDataEntity().getLong("org.id");
        DynamicObject usCompanyOrg = getModel().getDataEntity(true).getDynamicObject("taxationsys");
        DynamicObject usCopmanyTaxType = getModel().getDataEntity(true).getDynamicObject("taxcategory");
        Long taxSysId =  usCompanyOrg == null ? null : usCompanyOrg.getLong("id");
        Long taxTypeId =  usCopmanyTaxType == null ? null : usCopmanyTaxType.getLong("id");
        Date skssqq = getModel().getDataEntity().getDate("skssqq");

        // 只针对USA-CIT美国所得税的业务，把税区相关的单元格筛选参数传到后台
        if("USA_CIT".equalsIgnoreCase(getTemplateType())){
            // 查询组织的税种
            List<Long> taxCategories = GtcpTaxOrgCommonBusiness
                    .queryHwsCategoryByOrgId(orgId, taxSysId);
            // 获取税区
            List<Long> taxAreaIds = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxSysId,
                    taxTypeId);
            // When the organization's categories include 1682650334692126720L, area
            // 1616686418468275200L is added to the list. The distinct step below then drops a
            // duplicate if the area was already there. For example, [a, 1616686418468275200] grows
            // to three entries and is reduced back to two.
            if (taxCategories.contains(1682650334692126720L)) {
                taxAreaIds.add(Long.valueOf(1616686418468275200L));
            }
            // 去掉重复区域
            taxAreaIds = taxAreaIds.stream().distinct().collect(Collectors.toList());

            // 以json格式存入税区ID列表
            bizParamsMap.put("USA_CIT_TAX_AREA_LIST", SerializationUtils.toJsonString(taxAreaIds));

            // 税区与单元格参数的映射
            Map<String, String> formulaMap = UsaTaxAreaGroupColumnEnum.getformulaMap();
            // 存入value单元格参数，组织无该税区时置为0
            for (Map.Entry<String, String> entry : formulaMap.entrySet()) {
                // Each value of formulaMap is a cell parameter name keyed by an area id string.
                // The name is stored with itself as value when the organization has that area,
                // else with "0". For example, key "123" with value "P": if the areas contain 123,
                // then P=P; if not, P=0. An empty area list gives "0" for every entry.
                if(ObjectUtils.isNotEmpty(taxAreaIds)){
                    bizParamsMap.put(entry.getValue(),
                            taxAreaIds.contains(Long.valueOf(entry.getKey())) ? entry.getValue()
                                    : "0");
                }else{
                    bizParamsMap.put(entry.getValue(), "0");
                }
            }
        }

        // For nssb, the tax-year start comes from TaxPeriodBusiness using the period start date.
        // The end is found by stepping back one day from that start and then forward twelve
        // months. The end is "" when no start is found. For sjjt, the calendar year of skssqq is
        // used, or "" when it is empty. Any other purpose adds neither key.
        if(StringUtil.equalsIgnoreCase("nssb", getDraftpurpose())){
            // 根据税期计算税年开始日期和结束日期
            Date firstDateOfTaxYear = TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(
                    getModel().getDataEntity().getLong("org.id"),taxSysId,taxTypeId,skssqq);
            bizParamsMap.put("firstDateOfTaxYear", DateUtils.format(firstDateOfTaxYear));
            bizParamsMap.put("lastDateOfTaxYear",ObjectUtils.isEmpty(firstDateOfTaxYear) ? "" :
                    DateUtils.format(DateUtils.addMonth(DateUtils.addDay(firstDateOfTaxYear, -1), 12)));
        }else if(StringUtil.equalsIgnoreCase("sjjt", getDraftpurpose())){
            bizParamsMap.put("firstDateOfTaxYear",ObjectUtils.isEmpty(skssqq)?"":DateUtils.format(DateUtils.getFirstDateOfYear(skssqq)));
            bizParamsMap.put("lastDateOfTaxYear",ObjectUtils.isEmpty(skssqq)?"":DateUtils.format(DateUtils.getLastDateOfYear(skssqq)));
        }

        return bizParamsMap;
    }

    /**
     * Sets the taxation system id, then merges getBizParams into the extend params, overwriting
     * any keys already there. This merge must come before getFetchConfigParams, which reads
     * draftpurpose and USA_CIT_TAX_AREA_LIST from those extend params. The fetch parameters are
     * added only on a refresh request.
     */
    protected DeclareRequestModel setRequestModel(DeclareRequestModel requestModel) {
        DynamicObject taxSys = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxationsys");
        requestModel.setTaxationsys(taxSys == null ? null : taxSys.getLong("id"));

        Map<String, Object> extendParams = requestModel.getExtendParams();
        if(extendParams ==null){
            extendParams = new HashMap<>(1);
        }
        extendParams.putAll(getBizParams());
        requestModel.setExtendParams(extendParams);

        if(requestModel.getRefresh()){
            requestModel.getBusinessMap().putAll(getFetchConfigParams(requestModel));
        }

        return requestModel;
    }

    /**
     * A missing field filters on 0, so an empty header matches only records saved with 0 in that
     * column. Note the main record's own column names, taxsystem and taxtype.
     */
    protected QFilter getDeclareMainQueryParams() {
        // 按税收制度、税种、税区和草稿用途区分数据
        Long taxSysId =  getModel().getValue("taxationsys") == null ? 0 : getModel().getDataEntity().getDynamicObject("taxationsys").getLong("id");
        Long taxTypeId =  getModel().getValue("taxcategory") == null ? 0 : getModel().getDataEntity().getDynamicObject("taxcategory").getLong("id");
        Long taxAreaGroupId =  getModel().getValue("taxareagroup") == null ? 0 : getModel().getDataEntity().getDynamicObject("taxareagroup").getLong("id");
        QFilter qFilter = new QFilter("taxsystem", "=", taxSysId)
                .and("taxtype", "=", taxTypeId)
                .and("taxareagroup", "=", taxAreaGroupId)
                //增加草稿用途
                .and("draftpurpose","=",getDraftpurpose());

        return qFilter;
    }

    /**
     * Joins eight parts with underscores in the same order as the main-record filter. For example,
     * org 100, system 200, category 300, area 400, the two formatted dates, nssb and USA_CIT give
     * "100_200_300_400_<start>_<end>_nssb_USA_CIT". Missing fields become "0", while a missing
     * orgid cache entry becomes "null". doAfterSuccessSave appends "_htmlTemplate" to find the
     * cached template.
     */
    public String getUniKey() {
        // 与查询字段一致的字段拼接成唯一标识
        String orgId = getPageCache().get("orgid");
        String taxSystem = getModel().getDataEntity().get("taxationsys") == null ? "0"
                : getModel().getDataEntity().getString("taxationsys.id");
        String taxCategory = getModel().getDataEntity().get("taxcategory") == null ? "0"
                : getModel().getDataEntity().getString("taxCategory.id");
        String taxAreaGroup = getModel().getDataEntity().get("taxareagroup") == null ? "0"
                : getModel().getDataEntity().getString("taxareagroup.id");
        String skssq = DateUtils.format((java.util.Date) getModel().getValue("skssqq"));
        String skssz =DateUtils.format((java.util.Date) getModel().getValue("skssqz"));
        return String.format("%s_%s_%s_%s_%s_%s_%s_%s", orgId, taxSystem, taxCategory, taxAreaGroup, skssq, skssz, getDraftpurpose(), getTemplateType());
    }

    protected boolean viewDialog() {
        // Returns false at this level.
        return Boolean.FALSE;
    }

    /**
     * For USA_CIT (gtcp_draft_tab) and USA_CIT_RTA (gtcp_jtandbd_tab) only, the tab rows are rebuilt:
     * all rows for the main record are deleted, then one row per distinct shown sheet name is saved. A
     * sheet with no matching area name gets no
     * taxareagroup, except for the three fixed names.
     */
    @Override
    protected void doAfterSuccessSave() {
        // The inherited post-save work runs first. The rebuild stops silently, keeping any
        // existing tab rows, when there is no main record, no cached template under the unique
        // key, or no sheets.
        super.doAfterSuccessSave();
        String templateType = getTemplateType();
        // 只有USA_CIT(及USA_CIT_RTA)才执行下面逻辑
        boolean than = "USA_CIT_RTA".equalsIgnoreCase(templateType);
        String tabEntity = than ? "gtcp_jtandbd_tab" : "gtcp_draft_tab";
        if (!"USA_CIT".equalsIgnoreCase(templateType) && !than) {
            return;
        }
        DynamicObject mainTsd = BusinessDataServiceHelper.loadSingle("tpo_declare_main_tsd", "id",
                new QFilter[]{setDefaultQfilter()});
        if (mainTsd == null) {
            return;
        }
        // 1、根据缓存的模板获取页签
        String key = new StringBuilder().append(getUniKey()).append("_").append("htmlTemplate").toString();
        TemplateVo templateVo = (TemplateVo) TreeUtils.getCache(this.getPageCache(), key, TemplateVo.class);
        if (templateVo == null) {
            return;
        }
        List<Sheet> sheetList = templateVo.getTemplate();
        if (CollectionUtils.isEmpty(sheetList)) {
            return;
        }
        List<String> tabNameList = sheetList.stream().map(Sheet::getName).distinct().collect(Collectors.toList());
        // 2、获取税区基础资料:bastax_taxareagroup
        QFilter filter = new QFilter("id", "is not null", null);
        DynamicObjectCollection taxareagroupList = QueryServiceHelper.query("bastax_taxareagroup",
                "id,name",
                filter.toArray());
        // Area names map to ids. When two areas share a name, the first id read is kept.
        Map<String, Long> map = taxareagroupList.stream().collect(Collectors.toMap(k -> k.getString("name"),
                v -> v.getLong("id"), (existing, duplicate) -> existing));
        // 3、保存数据之前先删除配置数据：gtcp_draft_tab
        Long id = mainTsd.getLong("id");

        // Deleting before inserting means rows for sheets that are no longer shown disappear. The
        // insert below writes one row per distinct sheet name.
        DeleteServiceHelper.delete(tabEntity, new QFilter[]{new QFilter("draftid", "=", id)});
        List<DynamicObject> tableInfoList = tabNameList.stream().map(tabName -> {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(tabEntity);
            dynamicObject.set("tab", tabName);
            dynamicObject.set("draftid", id);
            Long taxareagroupId = map.get(tabName);
            // 部分页签名与税区名不一致，固定映射税区
            if("Texas (FT)".equals(tabName)){
                taxareagroupId = 1681071243350195200L;
            }else if("State income tax overview".equalsIgnoreCase(tabName)){
               taxareagroupId = DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID;
            }else if("Federation".equals(tabName)){
                taxareagroupId = 1681073516923009024L;
            }
            if (taxareagroupId != null) {
                dynamicObject.set("taxareagroup", taxareagroupId);
            }
            return dynamicObject;
        }).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(tableInfoList)) {
            SaveServiceHelper.save(tableInfoList.toArray(new DynamicObject[]{}));
        }
    }

    /**
     * 海外加载数据业务组装
     */
    protected Map<String, String> getFetchConfigParams(DeclareRequestModel requestModel) {
        // Returns an empty map when the request has no draft purpose. For USA_CIT it sets the
        // usaCitOrgIncludeUsaFt flag from whether the organization's categories include
        // 1682650334692126720L, reads the area list back from its JSON parameter, and adds share
        // factors for the tax year up to skssqz. The flag is read again afterwards from the extend
        // params, so a "true" already present there also triggers the rule calculation for other
        // template types.
        Object draftpurpose = requestModel.getExtendParams().get("draftpurpose");
        // 取数时存入的业务参数
        Map<String, String> businessMap = new HashMap<>();
        if (ObjectUtils.isEmpty(draftpurpose)) {
            return businessMap;
        }

        // 只有USA_CIT才进行美国所得税的按比例分配的业务逻辑
        if ("USA_CIT".equalsIgnoreCase(requestModel.getTemplateType())) {
            // 判断当前组织是否存在美国FT
            List<Long> taxCategories = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(requestModel.getOrgId(), requestModel.getTaxationsys());
            requestModel.getExtendParams().put("usaCitOrgIncludeUsaFt", String.valueOf(taxCategories.contains(Long.valueOf(1682650334692126720L))));
            // 从业务参数中解析出taxArea的List<Long>
            List<Long> areaList = new ArrayList<>();
            String areaJsonStr = (String) requestModel.getExtendParams().get("USA_CIT_TAX_AREA_LIST");
            if (StringUtils.isNotEmpty(areaJsonStr)) {
                areaList = SerializationUtils.fromJsonString(areaJsonStr, List.class);
            }
            // 组装参数
            Long taxationsysId = getModel().getDataEntity().getLong("taxationsys.id");
            Long taxcategoryId = getModel().getDataEntity().getLong("taxcategory.id");
            // The tax-year start is derived from the period end date skssqz here, while
            // getBizParams derives it from skssqq.
            Date newStartDate = TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(requestModel.getOrgId(), taxationsysId, taxcategoryId, DateUtils.stringToDate(requestModel.getSkssqz()));
            businessMap.putAll(UsaShareFactorBusiness.queryUsaShareFactorBySole(requestModel.getOrgId(), DateUtils.format(newStartDate), requestModel.getSkssqz(), (String) draftpurpose, areaList));
        }

        Object usaCitOrgIncludeUsaFt = requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt");
        // 组织中包含美国FT时，再计算美国FT的数据
        if (usaCitOrgIncludeUsaFt instanceof String && StringUtil.equalsIgnoreCase((String) usaCitOrgIncludeUsaFt, "true")) {
            // 海外计算逻辑
            GtcpDraftCalculateBusiness gtcpCalculateService = new GtcpDraftCalculateBusiness();
            // 按报表项存入计算金额
            List<RuleFetchMainDto> list = gtcpCalculateService.calculateRuleAccess(getRuleEngineParamDto(requestModel));
            // Each cell with a report item puts its amount as a string. A later cell with the same
            // report item overwrites an earlier one, and a null amount is stored as the text
            // "null".
            list.stream().forEach(row -> {
                row.getRuleFetchCellSummaryList().forEach(cell -> {
                    if (StringUtil.isNotEmpty(cell.getReportItem())) {
                        businessMap.put(cell.getReportItem(), String.valueOf(cell.getAmount()));
                    }
                });
            });
        }
        return businessMap;
    }

    /**
     * 组装规则引擎参数
     */
    protected RuleEngineParamDto getRuleEngineParamDto(DeclareRequestModel requestModel) {
        // 获取模板
        DynamicObject templateObject = MultiDiTemplateHelper.getTemplateByConfig(requestModel.getModelId(),
                requestModel.getTemplateType(), String.valueOf(requestModel.getOrgId()),
                DateUtils.stringToDate(requestModel.getSkssqq()),
                DateUtils.stringToDate(requestModel.getSkssqz())
        );
        // Expects getTemplateByConfig to find a template for these arguments, because the id is
        // read from the returned object directly.
        Long templateId = templateObject.getLong("id");
        Long taxationsysId = getModel().getDataEntity().getLong("taxationsys.id");
        Long taxcategoryId = getModel().getDataEntity().getLong("taxcategory.id");
        //添加草稿用途参数
        String draftpurpose = (String) requestModel.getExtendParams().get("draftpurpose");
        //组装取数项的filter：税收制度、USA-FT税种、指定税区及业务类型
        QFilter taxationSysQ = new QFilter("taxationsys", "=", taxationsysId);
        // The fetch items are limited to the current taxation system, category number USA-FT, area
        // 1681071243350195200L and the eight listed business types. That area id is also the one
        // doAfterSuccessSave assigns to the "Texas (FT)" tab.
        QFilter taxcategoryQ = new QFilter("taxcategory.number", "=", "USA-FT");
        QFilter taxAreaGroupNumberQ = new QFilter("taxareagroup.id", "=", 1681071243350195200L);
        QFilter bizTypeFilter =new QFilter("biztype.number", "in", Arrays.asList(
                GtcpBizTypeEnum.WP_00023.getNumber(),
                GtcpBizTypeEnum.WP_00024.getNumber(),
                GtcpBizTypeEnum.WP_00025.getNumber(),
                GtcpBizTypeEnum.WP_00026.getNumber(),
                GtcpBizTypeEnum.WP_00028.getNumber(),
                GtcpBizTypeEnum.WP_00029.getNumber(),
                GtcpBizTypeEnum.WP_00030.getNumber(),
                GtcpBizTypeEnum.WP_00033.getNumber()))
                .and(taxationSysQ).and(taxcategoryQ).and(taxAreaGroupNumberQ);

        // Fetch items are read as base data visible to the request's organization, and only their
        // ids are kept.
        DynamicObjectCollection collection = BaseDataServiceHelper.queryBaseData("gtcp_fetchitem", requestModel.getOrgId(),bizTypeFilter, "id");
        List<Long> projectIdList = collection.stream().map(item -> item.getLong("id")).collect(Collectors.toList());

        // 指定税种时追加固定的取数项
        if (DraftConstant.USA_CIT_TAX_ID == taxcategoryId) {
            List<Long> fetchItemListById = FetchItemBusiness.getFetchItemListById(Arrays
                    .asList(1858840376929123328L, 1858837696810934272L, 1858839989257993216L));
            if (ObjectUtils.isNotEmpty(fetchItemListById)) {
                projectIdList.addAll(fetchItemListById);
            }
        }
        // The rule purpose is matched with like on %purpose%, so a stored purpose that contains
        // the draft purpose anywhere matches. The sharing-plan filter applies the same conditions
        // through the rule entity path.
        QFilter accessWhereFilter = new QFilter("taxationsys", "=", taxationsysId)
                .and(new QFilter("accessproject", "in", projectIdList))
                .and(new QFilter("rulepurpose", "like", "%" + draftpurpose + "%"));
        QFilter sharingPlanWhereFilter = new QFilter("taxationsys", "=", taxationsysId)
                .and(new QFilter("ruleentity.rule.rulepurpose", "like", "%" + draftpurpose + "%"))
                .and(new QFilter("ruleentity.rule.accessproject", "in", projectIdList));

        // Forwards the flag, using "false" when it is absent.
        Map<String, Object> extendParams = new HashMap<>();
        extendParams.put("usaCitOrgIncludeUsaFt",
                ObjectUtils.isEmpty(requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt")) ? "false"
                        : requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt"));

        RuleEngineParamDto dto = new RuleEngineParamDto(requestModel.getOrgId(),
                DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()),
                taxationsysId, taxcategoryId, templateId,
                draftpurpose,
                accessWhereFilter,
                sharingPlanWhereFilter,
                extendParams);

        return dto;
    }

    /**
     * @Description 模板配置校验
     *
     * @param showNullMsg 税收制度或税种为空时是否提示
     * @return java.lang.Boolean
     **/
    protected Boolean checkTemplate(boolean showNullMsg) {
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        DynamicObject taxSystem = (DynamicObject) getModel().getDataEntity().getDynamicObject("taxationsys");
        DynamicObject taxType = (DynamicObject) getModel().getDataEntity().getDynamicObject("taxcategory");
        Date startDate = (Date) getModel().getValue("skssqq");
        Date endDate = (Date) getModel().getValue("skssqz");
        // The checks run in order: missing system, missing category, unsupported category number,
        // then missing dates or org, which returns true without looking up a template. The first
        // two notify only when showNullMsg is true; an unsupported category always notifies. For
        // example, a category outside ZZS and SDS fails even with every other field set.
        if(taxSystem==null){
            if(showNullMsg){
                getView().showErrorNotification(ResManager.loadKDString("税收制度不能为空。", "AbstractGtcpDeclareReportMultiPlugin_16", "taxc-gtcp"));
            }
            return false;
        }
        if(taxType==null){
            if(showNullMsg){
                getView().showErrorNotification(ResManager.loadKDString("税种不能为空。", "AbstractGtcpDeclareReportMultiPlugin_17", "taxc-gtcp"));
            }
            return false;
        }
        String taxSystemName = taxSystem.getString("name");
        String taxCategoryNumber = taxType.getString("number");
        String taxCategoryName = taxType.getString("name");

        if (!ZZS.contains(taxCategoryNumber) && !SDS.contains(taxCategoryNumber)) {
            getView().showErrorNotification(String.format(ResManager.loadKDString("暂不支持%1$s - %2$s的计税，请重新选择税制税种。", "AbstractGtcpDeclareReportMultiPlugin_14", "taxc-gtcp"), taxSystemName, taxCategoryName));
            return false;
        }
        if (startDate == null || endDate == null || org == null) {
            return true;
        }
        String templateType = getTemplateType();
        long orgId = org.getLong("id");
        // The template lookup uses the fixed model id 1532683517396254720L, the template type, and
        // the org and dates. No match shows an error and returns false, which stops
        // propertyChanged from loading data.
        if (StringUtils.isNotEmpty(templateType)) {
            // 检查模板
            DynamicObject templateObject = MultiDiTemplateHelper.getTemplateByConfig(
                    1532683517396254720L,
                    templateType,
                    String.valueOf(orgId),
                    startDate,
                    endDate
            );
            if (templateObject == null) {
                getView().showErrorNotification(ResManager.loadKDString("未找到对应模板，请检查参数合法性。", "AbstractGtcpDeclareReportMultiPlugin_15", "taxc-gtcp"));
                return false;
            }
        }
        return true;
    }

    /**
     * 获取税年开始日期
     * @param orgId 组织id
     * @param taxSys 税收制度id
     * @param taxTypeId 税种id
     * @return 税年开始日期
     */
    protected Date getTaxYearStartDate(Long orgId, Long taxSys, Long taxTypeId) {
        // Uses getTaxPeriodStartDate, unlike getBizParams and getFetchConfigParams, which use
        // getTaxPeriodStartMonthAndDay with a date.
        return TaxPeriodBusiness.getTaxPeriodStartDate(orgId, taxSys, taxTypeId);
    }

    /**
     * @Description 迭代调整州所得税金额，直至与总税额的差额小于精度
     *
     * @return 最后一次传入的调整数据
     **/
    private Map<String, String> calUSTax() {
        Map<String, String> argsMap1 = new HashMap<>(16);
        boolean flag = true;// 是否循环标识
        int count = 0;// 迭代次数，防止死循环
        String str = "";
        // 州所得税总额、各州所得税初始为0
        argsMap1.put("State_income_tax#Amount", "0");
        argsMap1.put("State_income_tax_#Arkansas_Amount", "0");
        argsMap1.put("State_income_tax_#Colorado_Amount", "0");
        argsMap1.put("State_income_tax_#Illinois_Amount", "0");
        argsMap1.put("State_income_tax_#Iowa_Amount", "0");
        argsMap1.put("State_income_tax_#Louisiana_Amount", "0");
        argsMap1.put("State_income_tax_#Rhode_Island_Amount", "0");
        argsMap1.put("State_income_tax_#Tennessee_Amount", "0");
        argsMap1.put("State_income_tax_#Georgia_Amount", "0");
        changeDataBusiness(argsMap1);
        // 获取循环汇算结果
        while (flag && (count < 20)) {
            // 读取子页面缓存中的当前数据
            Map<String, String> currentMap = TreeUtils.getCache(this.getChildPageCache(),
                    "showData", Map.class);
            double Total_Tax = Double.parseDouble(currentMap.get("Total#Total_Tax"));
            double State_income_tax_Amount = Double.parseDouble(currentMap.get("State_income_tax#Amount"));
            // Builds one trace line per round, which is logged once after the loop.
            str = str + "Total#Total_Tax=" + Total_Tax + ";State_income_tax#Amount=" + State_income_tax_Amount + "\r\n";
            // 总税额与州所得税金额之和不为0，则调整后重新计算
            if (BigDecimal.valueOf(Total_Tax).add(BigDecimal.valueOf(State_income_tax_Amount)).abs()
                    .doubleValue() >= 0.000001d) {
                // The state total becomes minus the current total tax. Each of the seven listed
                // states gets its own common total minus the total tax. For example, a total of
                // 1000 and Arkansas at 40 give -1000.0 and -960.0. Values are written with
                // Double's text form, so very large or small amounts appear in E notation, such as
                // 1.0E7.
                argsMap1.put("State_income_tax#Amount", -Total_Tax + "");
                argsMap1.put("State_income_tax_#Arkansas_Amount",
                        -(Total_Tax - Double.parseDouble(currentMap.get("Total_tax_common#Arkansas_Amount"))) + "");
                argsMap1.put("State_income_tax_#Colorado_Amount",
                        -(Total_Tax - Double.parseDouble(currentMap.get("Total_tax_common#Colorado_Amount"))) + "");
                argsMap1.put("State_income_tax_#Illinois_Amount",
                        -(Total_Tax - Double.parseDouble(currentMap.get("Total_tax_common#Illinois_Amount"))) + "");
                argsMap1.put("State_income_tax_#Iowa_Amount",
                        -(Total_Tax - Double.parseDouble(currentMap.get("Total_tax_common#Iowa_Amount"))) + "");
                argsMap1.put("State_income_tax_#Louisiana_Amount",
                        -(Total_Tax - Double.parseDouble(currentMap.get("Total_tax_common#Louisiana_Amount"))) + "");
                argsMap1.put("State_income_tax_#Rhode_Island_Amount",
                        -(Total_Tax - Double.parseDouble(currentMap.get("Total_tax_common#Rhode_Island_Amount"))) + "");
                argsMap1.put("State_income_tax_#Tennessee_Amount",
                        -(Total_Tax - Double.parseDouble(currentMap.get("Total_tax_common#Tennessee_Amount"))) + "");
                // Georgia只取本州金额的相反数
                argsMap1.put("State_income_tax_#Georgia_Amount",
                        -Double.parseDouble(currentMap.get("Total_tax_common#Georgia_Amount")) + "");
                // The Oklahoma deduction is copied from its taxable-income tax cell. It is absent
                // from the zeroed first push and appears from the first adjustment onwards.
                argsMap1.put("The_states_accrued_income_tax_deduction#Oklahoma_Amount",
                        Double.parseDouble(currentMap.get("Tax_based_on_taxable_income#Oklahoma_Amount")) + "");
                // 将修改后的数据传入填报插件
                changeDataBusiness(argsMap1);
                // 循环次数+1
                count++;
            } else {
                // 等于0直接结束循环
                flag = false;
            }
        }
        LOGGER.info("====================calUSTax:"+str);
        return argsMap1;
    }

    /**
     * @Description  重新加载子页面
     **/
    private void reloadPageAndRecoverCache(){
        // Looks up the child report view by the cached declarepageid and passes it to
        // sendFormAction on this view, so the child page's changes made by calUSTax go out with
        // this request.
        String pageid = this.getPageCache().get("declarepageid");
        IFormView childView = this.getView().getView(pageid);
        this.getView().sendFormAction(childView);
    }

    /**
     * @Description 通过反射调用子页面填报插件的changeDataBusiness方法
     *
     * @param changeCellMap 需要改变的单元格数据
     **/
    private void changeDataBusiness(Map<String,String> changeCellMap) {
        // Finds the child view by declarepageid and uses the first of its plugins whose name ends
        // with "DeclarePlugin". It then calls that plugin's private changeDataBusiness(Map) by
        // reflection.
        if(ObjectUtils.isEmpty(changeCellMap)){
            return;
        }
        String pageid = this.getPageCache().get("declarepageid");
        IFormView childView = this.getView().getView(pageid);
        FormViewPluginProxy pluginProxy =
                (FormViewPluginProxy) childView.getService(FormViewPluginProxy.class);
        List<IFormPlugin> pluginList = pluginProxy.getPlugIns();
        IFormPlugin taxDeclarePlugin = null;
        for (IFormPlugin plugin : pluginList) {
            String name = plugin.getPluginName();
            // When no plugin name matches, nothing is called, so calUSTax keeps reading unchanged
            // data until its round limit.
            if (name.endsWith("DeclarePlugin")) {
                taxDeclarePlugin = plugin;
                break;
            }
        }
        if (taxDeclarePlugin != null) {
            Class<?> pluginClass = taxDeclarePlugin.getClass();
            try {
                // getDeclaredMethod only finds a method declared on the plugin's own runtime
                // class, not one inherited from a superclass. A missing method, or an exception it
                // throws, is logged and otherwise ignored.
                Method changeDataBusiness = pluginClass.getDeclaredMethod("changeDataBusiness", Map.class);
                // 调用私有方法需要加上此处理
                AccessibleObject.setAccessible(new AccessibleObject[]{changeDataBusiness}, true);
                changeDataBusiness.invoke(taxDeclarePlugin, changeCellMap);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
        }
    }

}
