/*
 * Runs a multi-table declaration-draft form. On open, it fills organization, taxation system, tax
 * category, tax area group and tax period with defaults. Each F7 picker is narrowed to values
 * valid for the fields above it, and changing an upper field clears every field below it.
 * initPeriod derives a default period from the payment term through preTaxPeriod and getLast, and
 * setBillNumber either reuses an existing draft's bill number or reads a new one from the code
 * rule. propertyChanged re-checks the whole chain before calling loadData, while isValidDates
 * gates both save and opening inner pages. The page cache mirrors the selected ids, period, status
 * and bill number, and one taxation-system/category pair pins the tax area group to a fixed,
 * disabled value.
 */
package kd.taxc.gtcp.formplugin.declare;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;
import kd.taxc.gtcp.common.constant.DraftConstant;
import kd.taxc.gtcp.formplugin.basedeclare.AbstractGtcpDeclareReportMultiPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 *
 * 申报底稿多表插件
 *
 */
public class NormalDeclareMultiPlugin extends AbstractGtcpDeclareReportMultiPlugin implements BeforeF7SelectListener {


    @Override
    public void registerListener(EventObject e) {
        // The base registration runs first. The same listener is then attached to all four
        // cascading fields, and beforeF7Select tells them apart by property name.
        super.registerListener(e);
        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);
        BasedataEdit taxationSys = this.getControl("taxationsys");
        taxationSys.addBeforeF7SelectListener(this);
        BasedataEdit taxCategory = this.getControl("taxcategory");
        taxCategory.addBeforeF7SelectListener(this);
        BasedataEdit taxAreaGroup = this.getControl("taxareagroup");
        taxAreaGroup.addBeforeF7SelectListener(this);
    }

    /**
     * Reads the four current selections, any of which may be null, and asks for the payment terms
     * configured for them. Known codes come back in the fixed order month, season, halfyear, year,
     * whatever order the query used, and any other code is dropped. For example, data of [year,
     * month, quarter] yields [month, year], and an empty or null result yields an empty array.
     */
    protected String[] getTaxLimits() {
        DynamicObject org = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("org");
        DynamicObject taxationsys = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxationsys");
        DynamicObject taxCategory = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxcategory");
        DynamicObject taxAreaGroup = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxareagroup");
        Long orgId = org == null ? null : org.getLong("id");
        Long taxationsysId = taxationsys == null ? null : taxationsys.getLong("id");
        Long taxtypeId = taxCategory == null ? null : taxCategory.getLong("id");
        Long taxAreaGroupId = taxAreaGroup == null ? null : taxAreaGroup.getLong("id");
        // For taxation system 1636078644810086400 with category DraftConstant.USA_CIT_TAX_ID, null
        // is passed instead of the area group id. Because that pair has a pinned area, the term
        // lookup is not narrowed by area.
        List<String> data = GtcpTaxOrgCommonBusiness.queryHwsTaxlimit(orgId, taxationsysId, taxtypeId, taxationsysId != null && taxtypeId != null && taxationsysId.longValue() == 1636078644810086400L && taxtypeId.longValue() == DraftConstant.USA_CIT_TAX_ID ? null : taxAreaGroupId);
        List<String> taxLimits = new ArrayList<>(8);
        if (CollectionUtils.isNotEmpty(data)) {
            if (data.contains("month")) {
                taxLimits.add("month");
            }
            if (data.contains("season")) {
                taxLimits.add("season");
            }
            if (data.contains("halfyear")) {
                taxLimits.add("halfyear");
            }
            if (data.contains("year")) {
                taxLimits.add("year");
            }
        }
        return taxLimits.toArray(new String[0]);
    }


    @Override
    protected String getModelNumber() {
        return MultiTableEnum.TSD001.getModel();
    }

    @Override
    protected boolean isDefaultOrg() {
        return Boolean.FALSE;
    }

    @Override
    protected Long getCustomOrg(Map<String, Object> customParams) {
        // An explicit "org.id" parameter wins. Its string form is parsed, so a non-numeric value
        // throws NumberFormatException.
        if (customParams.get("org.id") != null) {
            return Long.parseLong(customParams.get("org.id").toString());
        }
        List<Long> suitableOrgIds = GtcpTaxOrgCommonBusiness.queryValidTaxOrg();
        if (CollectionUtils.isEmpty(suitableOrgIds)) {
            return null;
        }
        // Without a parameter, the request's current organization is kept if it is a valid tax
        // organization; otherwise the first valid one is used. For example, with valid ids [5, 9],
        // current 9 gives 9 and current 7 gives 5. Null is returned only when no valid
        // organization exists.
        long orgId = RequestContext.get().getOrgId();
        if (suitableOrgIds.contains(orgId)) {
            return orgId;
        }
        return suitableOrgIds.get(0);
    }

    @Override
    public void initPeriod(IDataModel model, IPageCache pageCache, String orgIdStr, Map<String, Object> customParams) {
        // The finally block resets "dateChanged" to "false" and marks the model unchanged even if
        // a lookup throws. This keeps the programmatic defaults below from counting as user edits.
        try {
            // The status defaults to "A". Only a read-only open replaces it with the caller's
            // papers_status.
            String papers_status = "A";
            Long orgId = Long.parseLong(orgIdStr);
            getModel().setValue("org", orgId);
            Long taxationSysId = null, taxTypeId = null, taxAreaId = null;
            // The area group is re-enabled up front, so it ends disabled only when the pinned
            // branch below applies.
            this.getView().setEnable(Boolean.TRUE, new String[]{"taxareagroup"});
            // Candidate taxation systems are limited to those returned for this organization under
            // the CHN mapping id. The first match becomes the default, and the category and area
            // defaults depend on it.
            List<Long> taxationSysByBasTaxOrg = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(), Boolean.FALSE);
            if (CollectionUtils.isNotEmpty(taxationSysByBasTaxOrg)) {
                // 默认使用第一个匹配到的税收体系
                taxationSysId = taxationSysByBasTaxOrg.get(0);
                List<Long> taxTypeIdList = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxationSysId);
                if (CollectionUtils.isNotEmpty(taxTypeIdList)) {
                    // 默认使用第一个税种
                    taxTypeId = taxTypeIdList.get(0);
                }
                // The area query runs even when no category was found, in which case it receives a
                // null category id.
                List<Long> taxAreaGroupIdList = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxationSysId, taxTypeId);
                if (CollectionUtils.isNotEmpty(taxAreaGroupIdList)) {
                    // 默认使用第一个地区
                    taxAreaId = taxAreaGroupIdList.get(0);
                    // The pinned area replaces the first area only if it actually appears in the
                    // organization's area list. Otherwise the first area stays and the field
                    // remains editable.
                    if (taxationSysId != null && taxTypeId != null && taxationSysId.longValue() == 1636078644810086400L && taxTypeId.longValue() == DraftConstant.USA_CIT_TAX_ID && taxAreaGroupIdList.contains(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID)) {
                        taxAreaId = DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID;
                        // 固定为指定税收辖区，且不可编辑
                        this.getView().setEnable(Boolean.FALSE, new String[]{"taxareagroup"});
                    }
                }
            }
            // A null id clears the field, so an organization with no matching system leaves
            // system, category and area all empty.
            model.setValue("taxationsys", taxationSysId);
            model.setValue("taxcategory", taxTypeId);
            model.setValue("taxareagroup", taxAreaId);

            // 获取纳税年度起始日期
            Date taxYearStartDate = getTaxYearStartDate(orgId, taxationSysId, taxTypeId);
            // 申报缴纳期限
            String provisionPeriod = GtcpTaxOrgCommonBusiness.queryDefaultTaxPeriod(orgId, taxationSysId, taxTypeId);
            // Without both a tax-year start date and a default payment term, the period, status
            // and bill number are left untouched.
            if (taxYearStartDate != null && StringUtils.isNotEmpty(provisionPeriod)) {
                Date startDate = null;
                Date endDate = null;
                // A read-only open takes the period and status from the caller instead of
                // computing the most recently ended period.
                if (Boolean.TRUE.equals(customParams.get("readonly"))) {
                    startDate = DateUtils.stringToDate((String) customParams.get("skssqq"));
                    endDate = DateUtils.stringToDate((String) customParams.get("skssqz"));
                    papers_status = (String) customParams.get("papers_status");
                    model.setValue("skssqq", startDate);
                    pageCache.put("skssqq", DateUtils.format(startDate));
                    model.setValue("skssqz", endDate);
                    pageCache.put("skssqz", DateUtils.format(endDate));
                } else {
                    // preTaxPeriod returns null for an unrecognised term, so the dates stay null
                    // and only the status is still written.
                    ImmutablePair<Date, Date> dateImmutablePair = this.preTaxPeriod(provisionPeriod, taxYearStartDate);
                    if (dateImmutablePair != null) {
                        startDate = dateImmutablePair.left;
                        endDate = dateImmutablePair.right;
                        model.setValue("skssqq", startDate);
                        pageCache.put("skssqq", DateUtils.format(startDate));
                        model.setValue("skssqz", endDate);
                        pageCache.put("skssqz", DateUtils.format(endDate));
                    }
                }
                model.setValue("papers_status", papers_status);
                pageCache.put("papers_status", papers_status);
                // The bill number is derived only after the period is set, because setBillNumber
                // needs both date strings and the organization.
                setBillNumber(DateUtils.format(startDate), DateUtils.format(endDate));
            }
        } finally {
            pageCache.put("dateChanged","false");
            getModel().setDataChanged(false);
        }
    }

    @Override
    protected boolean checkArgsBeforeOpenInnerPage() {
        // Opening an inner page is allowed only when the current period passes the full
        // validation, with error messages shown.
        Date startDate = (Date) getModel().getValue("skssqq");
        Date endDate = (Date) getModel().getValue("skssqz");
        return isValidDates(startDate, endDate, Boolean.TRUE);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Every branch adds a filter. When a lookup returns nothing, an id = 0 filter is used so
        // the picker is not left unfiltered.
        final String name = evt.getProperty().getName();
        if (StringUtils.equalsIgnoreCase(name, "org")) {
            QFilter qFilter;
            List<Long> longs = GtcpTaxOrgCommonBusiness.queryValidTaxOrg();
            if (CollectionUtils.isEmpty(longs)) {
                qFilter = new QFilter("id", "=", 0L);
            } else {
                qFilter = new QFilter("id", "in", longs);
            }
            evt.addCustomQFilter(qFilter);
        } else if (StringUtils.equalsIgnoreCase(name, "taxationsys")
                || StringUtils.equalsIgnoreCase(name, "taxcategory")
                || StringUtils.equalsIgnoreCase(name, "taxareagroup")) {
            // The taxation system, category and area pickers all depend on the organization. The
            // picker is cancelled with an error until one is chosen.
            DynamicObject org = (DynamicObject) getModel().getValue("org");
            if (org == null) {
                getView().showErrorNotification(ResManager.loadKDString("请先填写税务组织。", "NormalDeclareMultiPlugin_9", "taxc-gtcp",new Object[0]));
                evt.setCancel(true);
                return;
            }
            long orgId = org.getLong("id");
            if (StringUtils.equalsIgnoreCase(name, "taxationsys")) {
                QFilter qFilter;
                List<Long> longs = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(), Boolean.FALSE);
                if (CollectionUtils.isEmpty(longs)) {
                    qFilter = new QFilter("id", "=", 0L);
                } else {
                    qFilter = new QFilter("id", "in", longs);
                }
                evt.addCustomQFilter(qFilter);
            } else if (StringUtils.equalsIgnoreCase(name, "taxcategory")) {
                DynamicObject taxationsys = (DynamicObject) getModel().getValue("taxationsys");
                if (taxationsys == null) {
                    getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "NormalDeclareMultiPlugin_7", "taxc-gtcp",new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                QFilter qFilter;
                // Categories are those the organization has under the chosen taxation system. An
                // empty result shows a tip, and the picker still opens with the id = 0 filter.
                List<Long> longs = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxationsys.getLong("id"));
                if (CollectionUtils.isEmpty(longs)) {
                    getView().showTipNotification(ResManager.loadKDString("请前往所选税收制度下的纳税主体信息-税种信息中维护至少一条启用的数据。", "NormalDeclareMultiPlugin_10", "taxc-gtcp",new Object[0]));
                    qFilter = new QFilter("id", "=", 0L);
                } else {
                    qFilter = new QFilter("id", "in", longs);
                }
                evt.addCustomQFilter(qFilter);
            } else if (StringUtils.equalsIgnoreCase(name, "taxareagroup")) {
                DynamicObject taxationsys = (DynamicObject) getModel().getValue("taxationsys");
                DynamicObject taxCategory = (DynamicObject) getModel().getValue("taxcategory");
                if (taxationsys == null) {
                    getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "NormalDeclareMultiPlugin_7", "taxc-gtcp",new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                // A missing category is mapped to 0 and treated as not filled, which cancels the
                // area picker.
                long taxCategoryId = taxCategory == null ? 0L : taxCategory.getLong("id");
                if (taxCategoryId == 0L) {
                    getView().showErrorNotification(ResManager.loadKDString("请先填写税种。", "NormalDeclareMultiPlugin_11", "taxc-gtcp",new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                QFilter qFilter;
                // Areas depend on organization, taxation system and category together, the same
                // query initPeriod uses for its default area.
                List<Long> longs = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxationsys.getLong("id"), taxCategoryId);
                if (CollectionUtils.isEmpty(longs)) {
                    getView().showTipNotification(ResManager.loadKDString("请前往所选税收制度下的纳税主体信息-税种信息中维护至少一条启用的数据。", "NormalDeclareMultiPlugin_10", "taxc-gtcp",new Object[0]));
                    qFilter = new QFilter("id", "=", 0L);
                } else {
                    qFilter = new QFilter("id", "in", longs);
                }
                evt.addCustomQFilter(qFilter);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Nothing happens without an app id or a non-empty change set. Only the first ChangeData
        // entry is read.
        String appId = this.getView().getFormShowParameter().getFormConfig().getAppId();
        ChangeData[] changeData = e.getChangeSet();
        if (appId == null || changeData == null || changeData.length == 0) {
            return;
        }

        String name = e.getProperty().getName();
        Object newValue = changeData[0].getNewValue();
        // An attempt to clear a field that had a value is undone by writing the old value back,
        // and processing stops there. As a result, the cascading fields cannot be blanked directly
        // by the user.
        if (newValue == null && null != changeData[0].getOldValue()) {
            getModel().setValue(name, changeData[0].getOldValue());
            return;
        }
        // Editing remarks neither recalculates the bill number nor reloads data.
        if (StringUtils.equalsIgnoreCase("remarks", name)) {
            return;
        }
        boolean loadData = false;
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        DynamicObject taxationSys = (DynamicObject) getModel().getValue("taxationsys");
        DynamicObject taxType = (DynamicObject) getModel().getValue("taxcategory");
        DynamicObject taxAreaGroup = (DynamicObject) getModel().getValue("taxareagroup");
        Date startDate = (Date) getModel().getValue("skssqq");
        Date endDate = (Date) getModel().getValue("skssqz");
        long orgId = org == null ? 0L : org.getLong("id");
        long taxationSysId = taxationSys == null ? 0L : taxationSys.getLong("id");
        long taxTypeId = taxType == null ? 0L : taxType.getLong("id");
        long taxAreaGroupId = taxAreaGroup == null ? 0L : taxAreaGroup.getLong("id");
          
        // Area ids are queried with the values as they were before any clearing below. The list is
        // later extended with the pinned area and used for the area check.
        List<Long> sysTaxAreaIds = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxationSysId, taxTypeId);
        if ("org".equalsIgnoreCase(name)) {

            // The organization id is cached under "orgid", which getUniKey reads back.
            getPageCache().put("orgid", String.valueOf(orgId));

            // 组织字段发生变化 后续的数据全部清除
            getModel().getDataEntity().set("taxationsys", null);
            getModel().getDataEntity().set("taxcategory", null);
            getModel().getDataEntity().set("taxareagroup", null);
            getModel().getDataEntity().set("skssqq", null);
            getModel().getDataEntity().set("skssqz", null);
            this.getView().updateView("taxationsys");
            this.getView().updateView("taxcategory");
            this.getView().updateView("taxareagroup");
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            taxationSysId = 0L;
            taxTypeId = 0L;
            taxAreaGroupId = 0L;
            startDate = null;
            endDate = null;

        } else if ("taxationsys".equalsIgnoreCase(name)) {

            getPageCache().put("taxationsys", String.valueOf(taxationSysId));
            // 税收制度字段发生变化 后续的数据全部清除
            getModel().getDataEntity().set("taxcategory", null);
            getModel().getDataEntity().set("taxareagroup", null);
            getModel().getDataEntity().set("skssqq", null);
            getModel().getDataEntity().set("skssqz", null);
            this.getView().updateView("taxcategory");
            this.getView().updateView("taxareagroup");
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            taxTypeId = 0L;
            taxAreaGroupId = 0L;
            startDate = null;
            endDate = null;
            //美国报文
            if (TaxationsysMappingEnum.USA.getId().longValue() != taxationSysId) {
                this.getView().setVisible(false, new String[]{"usacitsolve"});
            }
        } else if ("taxcategory".equalsIgnoreCase(name)) {

            getPageCache().put("taxcategory", Long.toString(taxTypeId));
            // 税种字段发生变化 后续的数据全部清除
            getModel().getDataEntity().set("taxareagroup", null);
            getModel().getDataEntity().set("skssqq", null);
            getModel().getDataEntity().set("skssqz", null);
            this.getView().updateView("taxareagroup");
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            taxAreaGroupId = 0L;
            startDate = null;
            endDate = null;
        } else if ("taxareagroup".equalsIgnoreCase(name)) {

            getPageCache().put("taxareagroup", Long.toString(taxAreaGroupId));
            // 税收辖区字段发生变化 后续的数据全部清除
            getModel().getDataEntity().set("skssqq", null);
            getModel().getDataEntity().set("skssqz", null);
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            startDate = null;
            endDate = null;

        } else if ("skssqq".equalsIgnoreCase(name) || "skssqz".equalsIgnoreCase(name)) {
            // Changing either period date clears the remarks.
            getModel().getDataEntity().set("remarks", null);
            this.getView().updateView("remarks");
        }

        // 先设置单据编号 需要从模型获取相应的组织/税种/税收辖区等信息
        setBillNumber(DateUtils.format(startDate), DateUtils.format(endDate));

        // 先判断组织/税收制度/税种/税收辖区/纳税期间是否都填写了，如果都填写了 加载数据
        if (orgId != 0 && taxationSysId != 0 && taxTypeId != 0 && taxAreaGroupId != 0 && startDate != null && endDate != null) {
            loadData = true;
        }
        // 税收辖区默认可编辑
        getView().setEnable(Boolean.TRUE, new String[]{"taxareagroup"});
        // When taxation system 1636078644810086400 and category DraftConstant.USA_CIT_TAX_ID are
        // chosen with any other area (including none), the area is forced to
        // DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID and disabled. The pinned id is added to
        // sysTaxAreaIds, and loadData is set even without dates; the null-date check before
        // loading covers that case.
        if (taxationSysId == 1636078644810086400L && taxTypeId == DraftConstant.USA_CIT_TAX_ID && taxAreaGroupId != DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID) {
            loadData = true;
            getPageCache().put("taxareagroup", Long.toString(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID));
            DynamicObject taxareagroup = BusinessDataServiceHelper.loadSingle(Long.valueOf(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID), "bastax_taxareagroup");
            getModel().getDataEntity().set("taxareagroup", taxareagroup);
            // 税收辖区字段为灰色不可编辑
            getView().setEnable(Boolean.FALSE, new String[]{"taxareagroup"});
            getView().updateView("taxareagroup");
            sysTaxAreaIds.add(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID);
        }
        // The same pinning is reapplied when the pinned area is already selected, so the field
        // stays disabled and loadData is set.
        if (taxationSysId == 1636078644810086400L &&
                taxTypeId == DraftConstant.USA_CIT_TAX_ID &&
                taxAreaGroupId == DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID) {
            loadData = true;
            getPageCache().put("taxareagroup", Long.toString(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID));
            DynamicObject taxareagroup = BusinessDataServiceHelper.loadSingle(Long.valueOf(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID), "bastax_taxareagroup");
            getModel().getDataEntity().set("taxareagroup", taxareagroup);
            // 税收辖区字段为灰色不可编辑
            getView().setEnable(Boolean.FALSE, new String[]{"taxareagroup"});
            getView().updateView("taxareagroup");
            sysTaxAreaIds.add(DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID);
        }
        // 校验是否有权限、是否存在对应的税收制度、税种、税收辖区
        if (orgId != 0) {
            List<Long> suitableOrgIds = GtcpTaxOrgCommonBusiness.queryValidTaxOrg();
            if (!suitableOrgIds.contains(orgId)) {
                // org is non-null here because orgId is nonzero only when an organization is set.
                String msg = String.format(ResManager.loadKDString("组织%s不可用或无权限。", "NormalDeclareMultiPlugin_0", "taxc-gtcp",new Object[0]), org.getString("number"));
                getView().showErrorNotification(msg);
                return;
            }
        }
        if (taxationSysId != 0) {
            List<Long> sysByBasTaxOrg = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(), Boolean.FALSE);
            if (!sysByBasTaxOrg.contains(taxationSysId)) {
                getView().showErrorNotification(ResManager.loadKDString("该组织不存在对应的税收制度。", "NormalDeclareMultiPlugin_1", "taxc-gtcp",new Object[0]));
                return;
            }
        }
        if (taxTypeId != 0) {
            List<Long> taxCategories = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxationSysId);
            if (!taxCategories.contains(taxTypeId)) {
                getView().showErrorNotification(ResManager.loadKDString("该组织对应的税收制度不存在对应的税种。", "NormalDeclareMultiPlugin_2", "taxc-gtcp",new Object[0]));
                return;
            }
        }
        if (taxAreaGroupId != 0) {
            if (CollectionUtils.isEmpty(sysTaxAreaIds) || !sysTaxAreaIds.contains(taxAreaGroupId)) {
                getView().showErrorNotification(ResManager.loadKDString("该组织对应的税收制度不存在对应的税收辖区。", "NormalDeclareMultiPlugin_3", "taxc-gtcp",new Object[0]));
                return;
            }
        }
        // The template check runs with Boolean.FALSE. A failure stops loading without any error
        // from this method.
        Boolean checkTemplate = this.checkTemplate(Boolean.FALSE);
        if (!checkTemplate) {
            return;
        }
        if (loadData) {
            // isNeedRefresh is true only when no tpo_declare_main_tsd record matches the default
            // filter, meaning no saved main record exists yet.
            QFilter[] filters = new QFilter[]{setDefaultQfilter()};
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("tpo_declare_main_tsd", "id", filters);
            Boolean isNeedRefresh = dynamicObject == null ? Boolean.TRUE : Boolean.FALSE;
            // This guard catches the pinned branches, which set loadData even when the dates were
            // just cleared.
            if (startDate == null || endDate == null) {
                return;
            }
            this.loadData(startDate, endDate, Boolean.TRUE, isNeedRefresh);
        }
    }

    @Override
    protected Map<String, Object> paraCustomParams(Map<String, Object> customParams) {
        // Every id is parsed from its string form, and a missing key writes null, which clears
        // that field.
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
        // Blank remarks are stored as an empty string rather than null.
        getModel().setValue("remarks", EmptyCheckUtils.isEmpty(customParams.get("remarks")) ? StringUtils.EMPTY : customParams.get("remarks").toString());
        // A draft opened with the pinned system, category and area combination gets a disabled
        // area group, matching the state propertyChanged produces. The parameter map is returned
        // unchanged.
        if (taxationSys != null && taxTypeId != null && taxAreaGroupId != null && taxationSys.longValue() == 1636078644810086400L && taxTypeId.longValue() == DraftConstant.USA_CIT_TAX_ID && taxAreaGroupId.longValue() == DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID) {
            // 固定的税收辖区不可编辑
            this.getView().setEnable(Boolean.FALSE, new String[]{"taxareagroup"});
        }
        return customParams;
    }

    @Override
    public void clientCallBackMethod(Map<String, String> dataMap, String sheetid) {

    }


    @Override
    protected RuleEngineParamDto getRuleEngineParamDto(DeclareRequestModel requestModel) {
        // Only for categories whose number is in SDS: the start date is replaced by the one
        // TaxPeriodBusiness computes from organization, taxation system, category and the original
        // start. The request's own skssqq is kept in the extend params under "originalSkssqq".
        RuleEngineParamDto dto = super.getRuleEngineParamDto(requestModel);
        if (SDS.contains(getModel().getDataEntity().getString("taxcategory.number"))) {
            Long taxationsysId = getModel().getDataEntity().getLong("taxationsys.id");
            Long taxcategoryId = getModel().getDataEntity().getLong("taxcategory.id");
            Date startDate = TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(requestModel.getOrgId(), taxationsysId, taxcategoryId, dto.getSkssqq());
            dto.setSkssqq(startDate);
            dto.getExtendParams().put("originalSkssqq", DateUtils.stringToDate(requestModel.getSkssqq()));
        }
        return dto;
    }

    /**
     * 设置单据编号 如果相同组织、税种、税收辖区、所属期间已经有草稿了 直接取草稿的单据编号即可
     *
     * @param skssqq 所属期间起
     * @param sksqz  所属期间止
     */
    private void setBillNumber(String skssqq, String sksqz) {
        // An organization and both date strings are required; otherwise no number is set and the
        // page cache keeps its previous bill number.
        long orgId = getModel().getValue("org") == null ? 0L : ((DynamicObject) getModel().getValue("org")).getLong("id");
        if (orgId == 0 || StringUtils.isEmpty(skssqq) || StringUtils.isEmpty(sksqz)) {
            return;
        }

        String number;
        // An existing tpo_declare_main_tsd record for the same organization, template type, period
        // and main-query parameters supplies its billno. Reopening the same period therefore
        // yields the same number.
        DynamicObject dynamicObject = YbnsrService.queryMultiDeclareMain("tpo_declare_main_tsd", orgId, this.getTemplateType(), skssqq, sksqz, getDeclareMainQueryParams());
        if (dynamicObject != null) {
            // 取草稿的单据编号直接返回即可
            number = dynamicObject.getString("billno");
        } else {
            // 先尝试读取单据编号 如果已被占用 再取号后重新读取
            DynamicObject org = (DynamicObject) getModel().getValue("org");
            DynamicObject taxcategory = (DynamicObject) getModel().getValue("taxcategory");
            DynamicObject taxareagroup = (DynamicObject) getModel().getValue("taxareagroup");
            Date startDate = DateUtils.stringToDate(skssqq, "yyyy-MM-dd");
            Date endDate = DateUtils.stringToDate(sksqz, "yyyy-MM-dd");

            ICodeRuleService codeRuleService = ServiceFactory.getService(ICodeRuleService.class);
            // A transient gtcp_normal_draft_list object carrying organization, category, area and
            // dates is built only as input to the code rule. It is never saved here.
            DynamicObject newDyo = BusinessDataServiceHelper.newDynamicObject("gtcp_normal_draft_list");
            newDyo.set("org", org);
            newDyo.set("taxtype", taxcategory);
            newDyo.set("taxareagroup", taxareagroup);
            newDyo.set("skssqq", startDate);
            newDyo.set("skssqz", endDate);
            number = codeRuleService.readNumber("gtcp_normal_draft_list", newDyo, null);

            // 判断单据编号是否已存在 如果存在 取号后重新读取
            DynamicObject obj = BusinessDataServiceHelper.loadSingle("gtcp_normal_draft_list", "id",
                    new QFilter[]{new QFilter("billno", "=", number)});
            // If the number read is already used by a gtcp_normal_draft_list record, getNumber is
            // called once and the number is read again. There is a single retry, with no loop.
            if (obj != null) {
                codeRuleService.getNumber("gtcp_normal_draft_list", newDyo, null);
                number = codeRuleService.readNumber("gtcp_normal_draft_list", newDyo, null);
            }
        }
        // The number goes to the model's "number" field and to both the "billno" and "number"
        // page-cache keys.
        getModel().getDataEntity().set("number", number);
        this.getView().updateView("number");

        getPageCache().put("billno", number);
        getPageCache().put("number", number);
    }

    @Override
    protected Boolean isValidDates(Date startDate, Date endDate, Boolean needMsg) {
        // Checks run in this order: valid organization, taxation system present, category and area
        // present, tax-year start found, payment term found, template, period mapping, the base
        // period check, and finally overlap with other drafts.
        long orgId = getModel().getDataEntity().getLong("org.id");
        DynamicObject taxSys = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxationsys");
        DynamicObject taxType = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxcategory");
        DynamicObject taxAreaGroup = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxareagroup");

        Long taxSysId = taxSys == null ? null : taxSys.getLong("id");
        Long taxTypeId = taxType == null ? null : taxType.getLong("id");
        Long taxAreaGroupId = taxAreaGroup == null ? null : taxAreaGroup.getLong("id");
        // 组织未维护合要求的纳税主体信息
        List<Long> suitableOrgIds = GtcpTaxOrgCommonBusiness.queryValidTaxOrg();
        // The checks up to the payment term fail only when needMsg is true. With needMsg false
        // they pass through, while the template, mapping and base checks still apply.
        if (!suitableOrgIds.contains(orgId) && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("当前所选组织未维护合要求的税务组织信息/纳税主体信息。", "NormalDeclareMultiPlugin_12", "taxc-gtcp",new Object[0]));
            return false;
        }
        // 税收制度为空
        if (taxSysId == null && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("当前所选组织未维护合要求的税务组织信息/纳税主体信息。", "NormalDeclareMultiPlugin_12", "taxc-gtcp",new Object[0]));
            return false;
        }

        if ((taxTypeId == null || taxAreaGroupId == null) && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("请前往所选税收制度下的纳税主体信息-税种信息中维护至少一条启用的数据。", "NormalDeclareMultiPlugin_13", "taxc-gtcp",new Object[0]));
            return false;
        }
        Date newStartDate = getTaxYearStartDate(orgId, taxSysId, taxTypeId);

        if (newStartDate == null && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("未找到可用的纳税期间。", "NormalDeclareMultiPlugin_14", "taxc-gtcp",new Object[0]));
            return false;
        }

        // 校验日期的时候同时校验 缴纳期限是否被维护 特殊提醒
        String provisionPeriod = GtcpTaxOrgCommonBusiness.queryDefaultTaxPeriod(orgId, taxSysId, taxTypeId);
        if (StringUtils.isEmpty(provisionPeriod) && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("未找到可用的缴纳期限。", "NormalDeclareMultiPlugin_15", "taxc-gtcp",new Object[0]));
            return false;
        }
        // 校验模板
        if (!this.checkTemplate(Boolean.TRUE)) {
            return false;
        }

        // 先将选择的纳税起止时间按照组织设置的纳税起始时间 换算到合理的纳税期间内
        ImmutablePair<Date, Date> dateImmutablePair = calDate(newStartDate, startDate, endDate);
        if (dateImmutablePair == null) {
            if (needMsg) {
                getView().showErrorNotification(ResManager.loadKDString("所属税期起止与适用的纳税期间及缴纳期限不符，请修改。", "NormalDeclareMultiPlugin_16", "taxc-gtcp",new Object[0]));
            }
            return false;
        }
        // 判断纳税期间和缴纳期限的对应关系
        Boolean validDates = super.isValidDates(dateImmutablePair.left, dateImmutablePair.right, Boolean.FALSE);
        // 纳税期间和缴纳期限的对应关系错误特殊提示
        if (!validDates) {
            getView().showErrorNotification(ResManager.loadKDString("所属税期起止与适用的纳税期间及缴纳期限不符，请修改。", "NormalDeclareMultiPlugin_16", "taxc-gtcp",new Object[0]));
        }

        // 判断是否有和其他草稿单据时间交集
        if (validDates) {
            // The overlap search uses the unshifted dates the user chose. Any intersecting draft
            // numbers are joined with commas into the error.
            List<String> list = GtcpDraftBussiness.getDateIntersectionDraftNumber(orgId, getTemplateType(), DateUtils.format(startDate), DateUtils.format(endDate), getDeclareMainQueryParams());
            if(ObjectUtils.isNotEmpty(list)){
                getView().showErrorNotification(String.format(ResManager.loadKDString("所属税期与同一税务组织、税收制度、税种、税收辖区底稿：%1$s的所属税期存在交集，请修改。", "NormalDeclareMultiPlugin_17", "taxc-gtcp",new Object[0]),StringUtil.join(list,",")));
                return false;
            }
        }
        return validDates;
    }

    @Override
    public void save() {
        // When the user lacks all-organization permission and the draft's organization is not
        // among the permitted ones, save returns silently without a message.
        long orgId = getModel().getDataEntity().getLong("org.id");
        //校验数据权限
        HasPermOrgResult allPermOrgsByUserId = PermissionUtils.getAllPermOrgsByUserId("gtcp", "gtcp_normal_declare", "4715a0df000000ac", RequestContext.get().getCurrUserId());
        if (!allPermOrgsByUserId.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = allPermOrgsByUserId.getHasPermOrgs();
            if (!hasPermOrgs.contains(orgId)) {
                return;
            }
        }
        Date startDate = (Date) getModel().getValue("skssqq");
        Date endDate = (Date) getModel().getValue("skssqz");
        // Saving goes through the same validation as opening inner pages, with messages shown.
        Boolean validDates = isValidDates(startDate, endDate, Boolean.TRUE);
        if (validDates) {
            super.save();
        }
    }

    @Override
    public String getUniKey() {
        // Builds an eight-part underscore-joined key from: cached organization id, taxation system
        // id, category id, area id, start date, end date, draft purpose and template type. Missing
        // ids become "0" and a missing draft purpose becomes an empty string.
        String orgId = getPageCache().get("orgid");
        String taxSystem = getModel().getDataEntity().get("taxationsys") == null ? "0" : getModel().getDataEntity().getString("taxationsys.id");
        String taxCategory = getModel().getDataEntity().get("taxcategory") == null ? "0" : getModel().getDataEntity().getString("taxCategory.id");
        String taxAreaGroup = getModel().getDataEntity().get("taxareagroup") == null ? "0" : getModel().getDataEntity().getString("taxareagroup.id");
        String draftpurpose = getModel().getDataEntity().get("draftpurpose") == null ? "" : getModel().getDataEntity().getString("draftpurpose");
        String skssq = DateUtils.format((Date) getModel().getValue("skssqq"));
        String skssz = DateUtils.format((Date) getModel().getValue("skssqz"));

        return String.format("%s_%s_%s_%s_%s_%s_%s_%s", orgId, taxSystem, taxCategory, taxAreaGroup, skssq, skssz, draftpurpose, this.getTemplateType());
    }

    @Override
    protected boolean viewDialog() {
        return Boolean.FALSE;
    }

    private ImmutablePair<Date, Date> preTaxPeriod(String provisionPeriod, Date taxYearStartDate) {
        // Finds the most recently ended period for the payment term, aligned to the tax-year
        // start.
        Date now = new Date();
        // eg: 自然年 1 1，则起始时间需要-1
        int monthInt = DateUtils.getMonthOfDate(taxYearStartDate) - 1;
        int dateInt = DateUtils.getDayOfDate(taxYearStartDate) - 1;
        Date startDate;
        Date endDate;
        int adj;
        // Each term takes a base period start in the calendar year, then shifts it by the offsets.
        // adj is the period length in months, and an unknown term returns null.
        if ("season".equals(provisionPeriod)) {
            Date date = DateUtils.addMonth(now, -3);
            startDate = DateUtils.getFirstDateOfSeason(date);
            adj = 3;
        } else if ("year".equals(provisionPeriod)) {
            startDate = DateUtils.getFirstDateOfYear(now);
            adj = 12;
        } else if ("month".equals(provisionPeriod)) {
            Date xtqDate = DateUtils.addMonth(now, -1);
            startDate = DateUtils.getFirstDateOfMonth(xtqDate);
            adj = 1;
        } else if ("halfyear".equals(provisionPeriod)) {
            Date date = DateUtils.addMonth(now, -6);
            startDate = DateUtils.getFirstDateOfHalfYear(date);
            adj = 6;
        } else {
            return null;
        }

        // Worked example: term season, tax year from 1 April, now in May. Three months back is
        // February, whose quarter starts 1 January. The shift gives 1 April, and the end is 30
        // June, which has not ended yet, so getLast steps back to 1 January to 31 March.
        startDate = DateUtils.addDay(DateUtils.addMonth(startDate, monthInt), dateInt);
        endDate = DateUtils.addDay(DateUtils.addMonth(startDate, adj), -1);

        return getLast(startDate, endDate, adj);
    }

    private ImmutablePair<Date, Date> getLast(Date startDate, Date endDate, int month) {
        // A period counts as ended only if its end is strictly before the start of today.
        // Otherwise both dates move back one whole period, with the end rebuilt from the new
        // start, and the check repeats. For a positive length this always terminates.
        if (endDate.compareTo(DateUtils.getDayFirst(new Date())) < 0) {
            return ImmutablePair.of(startDate, endDate);
        }
        startDate = DateUtils.addMonth(startDate, -month);
        endDate = DateUtils.addDay(DateUtils.addMonth(startDate, month), -1);
        return getLast(startDate, endDate, month);
    }

    private ImmutablePair<Date, Date> calDate(Date taxYearStartDate, Date modelStartDate, Date modelEndDate) {
        // Any null input returns null, which isValidDates reports as a period mismatch.
        if (taxYearStartDate == null || modelStartDate == null || modelEndDate == null) {
            return null;
        }
        Date offSetStartDate;
        Date offSetEndDate;

        // 按纳税年度起始月日偏移，换算到以1月1日为起点的期间
        int monthInt = 1 - DateUtils.getMonthOfDate(taxYearStartDate);
        int dataInt = 1 - DateUtils.getDayOfDate(taxYearStartDate);

        offSetStartDate = DateUtils.addDay(DateUtils.addMonth(modelStartDate, monthInt), dataInt);
        // The span is measured on the unshifted dates. The shifted end is then rebuilt from the
        // shifted start, so day-of-month differences cannot creep in.
        Integer monthBetweenInOneYear = getMonthBetweenInOneYear(modelStartDate, modelEndDate);
        if (monthBetweenInOneYear != null) {
            // offset start date 加上 所属月份,在 -1,得到偏移后的结束时间
            offSetEndDate = DateUtils.addDay(DateUtils.addMonth(offSetStartDate, monthBetweenInOneYear), -1);
        } else {
            return null;
        }
        return ImmutablePair.of(offSetStartDate, offSetEndDate);
    }

    /**
     * 计算两个日期之间相差的整月数（不超过12个月），不是整月时返回null
     */
    public static Integer getMonthBetweenInOneYear(Date minDate, Date maxDate) {
        // Returns null unless the end is strictly after the start.
        if (minDate == null || maxDate == null || maxDate.compareTo(minDate) <= 0) {
            return null;
        }
        int result = 0;
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        min.setTime(minDate);
        max.setTime(maxDate);

        // Adds months to the start until it is no longer before the end, stopping at 12. One day
        // back must then equal the end exactly, including time of day. For example, 1 April to 30
        // June steps to 1 July, and one day back is 30 June, so the result is 3; 1 April to 15
        // June also counts 3, but 30 June is not 15 June, so the result is null.
        while (min.before(max) && result < 12) {
            result++;
            min.add(Calendar.MONTH, 1);
        }
        min.add(Calendar.DATE, -1);
        if (result > 12 || !min.equals(max)) {
            return null;
        }
        return result;

    }
    /**
     * 返回需要更新的纳税人信息参数
     */
    public Map<String, String> getUpdateNsrxxMap() {
        // Returns a single entry, "remarks", taken from the model, with a blank value stored as an
        // empty string.
        Map<String, String> params = new HashMap<>();
        params.put("remarks", EmptyCheckUtils.isNotEmpty(getModel().getValue("remarks")) ? (String) getModel().getValue("remarks") : StringUtils.EMPTY);
        return params;
    }
}
