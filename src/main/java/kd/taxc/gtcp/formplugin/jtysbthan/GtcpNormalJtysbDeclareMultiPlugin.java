/*
 * Backs the accrual declaration form. It hooks the org, tax system, tax category and tax area
 * group pickers and fills the period from the opening parameters. It checks a chosen period
 * against the accrual plans found for that combination and gives the form a bill number. It also
 * supplies the values fetched into the report: USA_CIT share factors plus rule-engine cell
 * amounts. The methods share state through the form model fields (org, taxationsys, taxcategory,
 * taxareagroup, skssqq, skssqz, remarks) and the page cache. save runs isValidDates before the
 * base save, and getFetchConfigParams writes the usaCitOrgIncludeUsaFt flag into the request
 * before getRuleEngineParamDto reads it.
 */
package kd.taxc.gtcp.formplugin.jtysbthan;

import com.google.common.collect.ImmutableBiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.taxc.bdtaxr.business.multidideclare.MultiDiTemplateHelper;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.provision.GtcpProvisionPlanBusiness;
import kd.taxc.gtcp.business.rule.GtcpDraftCalculateBusiness;
import kd.taxc.gtcp.business.sharefactor.UsaShareFactorBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.common.constant.DraftConstant;
import kd.taxc.gtcp.common.enums.FixedCellFetchTransFormProjectEnum;
import kd.taxc.gtcp.common.enums.GtcpBizTypeEnum;
import kd.taxc.gtcp.formplugin.basedeclare.AbstractGtcpDeclareReportMultiPlugin;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * 计提申报界面插件。
 */
public class GtcpNormalJtysbDeclareMultiPlugin extends AbstractGtcpDeclareReportMultiPlugin implements BeforeF7SelectListener {

    /**
     * Subscribes this plugin to the before-F7-selection event of each of the four basedata
     * pickers; super runs first so the base registration is kept.
     */
    @Override
    public void registerListener(EventObject e) {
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

    @Override
    protected void initDate(Long orgId, Long taxationSysId, Long taxTypeId, Long taxAreaId, Map<String, Object> customParams) {
        Date startDate = null;
        Date endDate = null;


        // In read-only mode the period and papers_status come from the opening parameters as
        // strings. Each value is written to the model and mirrored into the page cache under the
        // same key, so later reads from either source agree.
        if (Boolean.TRUE.equals(customParams.get("readonly"))) {
            // 只读
            startDate = DateUtils.stringToDate((String) customParams.get("skssqq"));
            endDate = DateUtils.stringToDate((String) customParams.get("skssqz"));

            String papersStatus = (String) customParams.get("papers_status");
            getModel().setValue("papers_status", papersStatus);
            getView().getPageCache().put("papers_status", papersStatus);
            getModel().setValue("skssqq", startDate);
            getView().getPageCache().put("skssqq", DateUtils.format(startDate));
            getModel().setValue("skssqz", endDate);
            getView().getPageCache().put("skssqz", DateUtils.format(endDate));
        } else {
            Date skssqq = DateUtils.stringToDate((String) customParams.get("skssqq"));
            Date skssqz = DateUtils.stringToDate((String) customParams.get("skssqz"));
            List<String> jtPlanList = GtcpProvisionPlanBusiness.queryAllJtPlanBySharePlan(orgId, taxationSysId, taxTypeId, taxAreaId, skssqq, skssqz);
            if (ObjectUtils.isNotEmpty(jtPlanList)) {
                ImmutablePair<Date, Date> provisionPair = provisionPeriod(new Date(), jtPlanList.get(0));
                if (provisionPair != null) {
                    startDate = provisionPair.left;
                    endDate = provisionPair.right;
                }
            }
        }
    }

    /**
     * Fills the number field by reusing the bill number of an existing declaration for the same
     * org, template type and period; otherwise it generates one from the gtcp_normal_jt_list code
     * rule.
     */
    @Override
    protected void createBillNumber() {
        long orgId = getModel().getValue("org") == null ? 0 : getModel().getDataEntity().getLong("org.id");
        Date skssqq = getModel().getDataEntity().getDate("skssqq");
        Date skssqz = getModel().getDataEntity().getDate("skssqz");

        // An org id of 0 means no org is selected; without org or both period dates no number can
        // be keyed, so the field is left unchanged.
        if (orgId == 0 || ObjectUtils.isEmpty(skssqq) || ObjectUtils.isEmpty(skssqz)) {
            return;
        }
        String number = "";

        // A declare main record already stored for this org, template and period keeps its billno,
        // so reopening a declaration shows the same number instead of drawing a new one.
        DynamicObject dynamicObject = YbnsrService.queryMultiDeclareMain(
                MultiTableEnum.TSD001.getDeclareMainTable(),
                orgId, getTemplateType(), DateUtils.format(skssqq), DateUtils.format(skssqz), getDeclareMainQueryParams());
        if (dynamicObject != null){
            number = dynamicObject.getString("billno");
        }else{
            // The period dates are formatted and parsed back with the yyyy-MM-dd pattern before
            // being set on the object the code rule reads.
            Date startDate = DateUtils.stringToDate(DateUtils.format(skssqq), "yyyy-MM-dd");
            Date endDate = DateUtils.stringToDate(DateUtils.format(skssqz), "yyyy-MM-dd");
            Long orgIdObj = getModel().getDataEntity().getLong("org.id");
            Long taxationsysId = getModel().getDataEntity().getLong("taxationsys.id");
            Long taxcategoryId = getModel().getDataEntity().getLong("taxcategory.id");
            Long taxareagroupId = getModel().getDataEntity().getLong("taxareagroup.id");

            ICodeRuleService codeRuleService = ServiceFactory.getService(ICodeRuleService.class);
            DynamicObject dyn = BusinessDataServiceHelper.newDynamicObject("gtcp_normal_jt_list");
            dyn.set("org", orgIdObj);
            dyn.set("skssqq", startDate);
            dyn.set("skssqz", endDate);

            dyn.set("taxsystem", taxationsysId);
            dyn.set("taxtype", taxcategoryId);
            // 特定税收制度与税种组合时使用固定的税区组生成编号
            if (taxationsysId.longValue() == 1636078644810086400L && taxcategoryId.longValue() == DraftConstant.USA_CIT_TAX_ID) {
                taxareagroupId = DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID;
            }
            dyn.set("taxareagroup", taxareagroupId);
            number = codeRuleService.readNumber("gtcp_normal_jt_list", dyn, null);

            // If the number just read is already the billno of a saved gtcp_normal_jt_list record,
            // getNumber is called once and the number is read again; only this single retry is
            // made.
            DynamicObject obj = BusinessDataServiceHelper.loadSingle("gtcp_normal_jt_list", "id", new QFilter[]{new QFilter("billno", "=", number)});
            if (obj != null) {
                codeRuleService.getNumber("gtcp_normal_jt_list", dyn, null);
                number = codeRuleService.readNumber("gtcp_normal_jt_list", dyn, null);
            }
        }

        // The result is written to the number field, refreshed on screen, and cached under both
        // billno and number so later steps can read it by either key.
        getModel().getDataEntity().set("number", number);
        getView().updateView("number");
        this.getPageCache().put("billno", number);
        this.getPageCache().put("number", number);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: taxpayer org, tax system, tax
     * category and area group, accrual plan, template, then the base period rule.
     */
    @Override
    protected Boolean isValidDates(Date startDate, Date endDate, Boolean needMsg) {
        long orgId = getModel().getDataEntity().getLong("org.id");

        DynamicObject taxSys = getModel().getDataEntity(true).getDynamicObject("taxationsys");
        DynamicObject taxType = getModel().getDataEntity(true).getDynamicObject("taxcategory");
        DynamicObject taxAreaGroup = getModel().getDataEntity(true).getDynamicObject("taxareagroup");
        Long taxSysId = taxSys == null ? null : taxSys.getLong("id");
        Long taxTypeId = taxType == null ? null : taxType.getLong("id");
        Long taxAreaGroupId = taxAreaGroup == null ? null : taxAreaGroup.getLong("id");

        List<Long> suitableOrgIds = GtcpTaxOrgCommonBusiness.queryTaxcOrgIdByIsTaxpayerWithPerm();

        // The org, tax system and category/area checks fail only when needMsg is true; with
        // needMsg false, missing values fall through to the plan query below.
        if (!suitableOrgIds.contains(orgId) && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("当前所选组织未维护合要求的税务组织信息/纳税主体信息。", "GtcpNormalJtysbDeclareMultiPlugin_3", "taxc-gtcp"));
            return false;
        }

        if (taxSysId == null && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("当前所选组织未维护合要求的税务组织信息/纳税主体信息。", "GtcpNormalJtysbDeclareMultiPlugin_3", "taxc-gtcp"));
            return false;
        }

        if ((taxTypeId == null || taxAreaGroupId == null) && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("请前往所选税收制度下的纳税主体信息-税种信息中维护至少一条启用的数据。", "GtcpNormalJtysbDeclareMultiPlugin_4", "taxc-gtcp"));
            return false;
        }

        // Unlike the checks above, a missing accrual plan fails even when needMsg is false, and it
        // always shows its message.
        List<String> jtPlanList = GtcpProvisionPlanBusiness.queryAllJtPlanBySharePlan(orgId, taxSysId, taxTypeId, taxAreaGroupId, startDate, endDate);
        if (ObjectUtils.isEmpty(jtPlanList)) {
            getView().showErrorNotification(ResManager.loadKDString("未找到可用的计提方案。", "GtcpNormalJtysbDeclareMultiPlugin_5", "taxc-gtcp"));
            return false;
        }

        // checkTemplate(true) can end validation here; any message it shows comes from that call.
        if (!checkTemplate(true)) {
            return false;
        }

        // The base check runs with needMsg false so that its generic message is suppressed and the
        // accrual-specific period message below is shown instead.
        Boolean validDates = super.isValidDates(startDate, endDate, false);
        if (!validDates) {
            getView().showErrorNotification(ResManager.loadKDString("计提期间与适用的计提周期不符，请修改。", "GtcpNormalJtysbDeclareMultiPlugin_2", "taxc-gtcp"));
        }
        return validDates;
    }

    /**
     * Builds the selectable period types from the accrual plans that match the current org, tax
     * system, category, area group and period.
     */
    protected String[] getTaxLimits() {
        DynamicObject org = getModel().getDataEntity().getDynamicObject("org");

        DynamicObject taxationsys = getModel().getDataEntity(true).getDynamicObject("taxationsys");
        DynamicObject taxCategory = getModel().getDataEntity(true).getDynamicObject("taxcategory");
        DynamicObject taxAreaGroup = getModel().getDataEntity(true).getDynamicObject("taxareagroup");
        Date skssqq = getModel().getDataEntity(true).getDate("skssqq");
        Date skssqz = getModel().getDataEntity(true).getDate("skssqz");
        Long orgId = org == null ? null : org.getLong("id");
        Long taxationsysId = taxationsys == null ? null : taxationsys.getLong("id");
        Long taxtypeId = taxCategory == null ? null : taxCategory.getLong("id");
        Long taxAreaGroupId = taxAreaGroup == null ? null : taxAreaGroup.getLong("id");

        List<String> jtPlanList = GtcpProvisionPlanBusiness.queryAllJtPlanBySharePlan(orgId, taxationsysId, taxtypeId, taxAreaGroupId, skssqq, skssqz);

        List<String> taxLimits = new ArrayList<>(8);

        // The output order is always month, season, year, whatever the plan list order, and
        // repeats collapse; a plan list of year, month, year gives month, year. No plans gives an
        // empty array.
        if (ObjectUtils.isNotEmpty(jtPlanList)) {
            if (jtPlanList.contains("month")) {
                taxLimits.add("month");
            }
            if (jtPlanList.contains("season")) {
                taxLimits.add("season");
            }
            if (jtPlanList.contains("year")) {
                taxLimits.add("year");
            }
        }
        return taxLimits.toArray(new String[taxLimits.size()]);
    }

    /**
     * Maps a plan type to the full period just before now: the previous month, the previous
     * quarter or the previous year. Any other value returns null.
     */
    private ImmutablePair<Date, Date> provisionPeriod(Date now, String provisionPlan) {
        Date startDate;
        Date endDate;
        // The date is shifted back one unit first and then the bounds of the unit it lands in are
        // taken. Any day in the third quarter therefore yields the first and last day of the
        // second quarter.
        if ("season".equals(provisionPlan)) {
            Date date = DateUtils.addMonth(now, -3);
            startDate = DateUtils.getFirstDateOfSeason(date);
            endDate = DateUtils.getLastDateOfSeason(date);
        } else if ("year".equals(provisionPlan)) {
            Date date = DateUtils.addYear(now, -1);
            startDate = DateUtils.getFirstDateOfYear(date);
            endDate = DateUtils.getLastDateOfYear(date);
        } else if ("month".equals(provisionPlan)) {
            Date date = DateUtils.addMonth(now, -1);
            startDate = DateUtils.getFirstDateOfMonth(date);
            endDate = DateUtils.getLastDateOfMonth(date);
        } else {
            return null;
        }
        return ImmutablePair.of(startDate, endDate);
    }


    /**
     * Saves only if the user has permission on the selected org and the period passes validation;
     * both failures return without saving.
     */
    @Override
    public void save() {
        long orgId = getModel().getDataEntity().getLong("org.id");

        // Org permission is looked up for the gtcp_accrual_declare_than form and the permission
        // item passed, for the current user.
        HasPermOrgResult allPermOrgsByUserId = PermissionUtils.getAllPermOrgsByUserId("gtcp", "gtcp_accrual_declare_than", "4715a0df000000ac", RequestContext.get().getCurrUserId());

        if (!allPermOrgsByUserId.hasAllOrgPerm()){
            List<Long> hasPermOrgs = allPermOrgsByUserId.getHasPermOrgs();
            // Users without all-org permission are stopped silently here when the selected org is
            // not in their permitted list; no message is shown.
            if (!hasPermOrgs.contains(orgId)){
                return;
            }
        }

        Date startDate = (Date) getModel().getValue("skssqq");
        Date endDate = (Date) getModel().getValue("skssqz");

        // needMsg is true so every failing check explains itself before save is abandoned.
        Boolean validDates = isValidDates(startDate,endDate,true);

        if (validDates){
            super.save();
        }
    }


    @Override
    protected String getDraftpurpose() {
        return "sjjt";
    }

    /**
     * The same entity is returned for every template type; the argument is ignored.
     */
    protected String getEntity(String templateType) {
        return "gtcp_accrual_declare_than";
    }

    /**
     * Builds a report-item-to-amount map for the declaration fetch. It returns null when the
     * request has no draftpurpose.
     */
    @Override
    protected Map<String, String> getFetchConfigParams(DeclareRequestModel requestModel) {
        Object draftpurpose = requestModel.getExtendParams().get("draftpurpose");
        if (ObjectUtils.isEmpty(draftpurpose)) {
            return null;
        }
        Map<String, String> businessMap = new HashMap<>();

        // 组织类型判断 是否含有USA-FT --- 仅USA CIT参与取数时需判断
        if ("USA_CIT".equalsIgnoreCase(requestModel.getTemplateType())) {
            List<Long> taxCategories = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(requestModel.getOrgId(), requestModel.getTaxationsys());
            // Records as "true" or "false" whether the org's categories under this tax system
            // include the listed category id; getRuleEngineParamDto later reads this flag to add
            // the extra fetch items.
            requestModel.getExtendParams().put("usaCitOrgIncludeUsaFt", String.valueOf(taxCategories.contains(1682650334692126720L)));

            List<Long> areaList = new ArrayList<>();
            String areaJsonStr = (String) requestModel.getExtendParams().get("USA_CIT_TAX_AREA_LIST");
            if (StringUtils.isNotEmpty(areaJsonStr)) {
                // The area list arrives as a JSON string in the extend params; absent or empty, it
                // stays an empty list.
                areaList =  SerializationUtils.fromJsonString(areaJsonStr, List.class);
            }
            // USA美国的逻辑
            businessMap.putAll(UsaShareFactorBusiness.queryUsaShareFactorBySole(requestModel.getOrgId(), DateUtils.format(DateUtils.getFirstDateOfYear(DateUtils.stringToDate(requestModel.getSkssqq()))), requestModel.getSkssqz(), (String) draftpurpose, areaList));
        }

        // 获取入参
        Object usaCitOrgIncludeUsaFt = requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt");

        // 查询通用的取数逻辑
        GtcpDraftCalculateBusiness gtcpCalculateService = new GtcpDraftCalculateBusiness();
        // Rule-engine cell amounts are put into the same map after the share factors, so a report
        // item present in both ends with the rule amount. Cells without a report item are skipped.
        List<RuleFetchMainDto> list = gtcpCalculateService.calculateRuleAccess(getRuleEngineParamDto(requestModel, usaCitOrgIncludeUsaFt));
        list.stream().forEach(row -> {
            row.getRuleFetchCellSummaryList().stream().forEach(cell -> {
                if (StringUtil.isNotEmpty(cell.getReportItem()))
                    businessMap.put(cell.getReportItem(), String.valueOf(cell.getAmount()));
            });
        });
        return businessMap;
    }

    /**
     * 获取计算参数
     */
    protected RuleEngineParamDto getRuleEngineParamDto(DeclareRequestModel requestModel, Object usaCitOrgIncludeUsaFt) {
        // The template is resolved from the request's model id, template type, org and period; its
        // id goes into the engine parameters.
        DynamicObject templateObject = MultiDiTemplateHelper.getTemplateByConfig(requestModel.getModelId(), requestModel.getTemplateType(), String.valueOf(requestModel.getOrgId()),
                DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()));
        Long templateId = templateObject.getLong("id");
        String draftpurpose = (String) requestModel.getExtendParams().get("draftpurpose");

        List<Long> usaAreaList = new ArrayList<>();
        String areaJsonStr = (String) requestModel.getExtendParams().get("USA_CIT_TAX_AREA_LIST");
        if (StringUtils.isNotEmpty(areaJsonStr)) {
            usaAreaList =  SerializationUtils.fromJsonString(areaJsonStr, List.class);
        }

        List<Long> projectIdAllList = new ArrayList<>();
        // Tax system, category and area group are read from the form model, not from the request,
        // so the filters follow what the form currently shows.
        Long taxationsysId = getModel().getDataEntity().getLong("taxationsys.id");
        Long taxcategoryId = getModel().getDataEntity().getLong("taxcategory.id");
        Long taxareagroupId = getModel().getDataEntity().getLong("taxareagroup.id");

        QFilter taxationSysQ = new QFilter("taxationsys", QCP.equals, taxationsysId);
        QFilter taxcategoryQ = new QFilter("taxcategory", QCP.equals, taxcategoryId);
        // 德国、日本存在多个税种的取数项，一并纳入查询
        if (TaxationsysMappingEnum.DEU.getId().equals(taxationsysId)) {
            // Besides the selected category, the categories attached to the listed fixed-cell
            // fetch projects are included, so their fetch items are found in one query.
            taxcategoryQ = new QFilter("taxcategory", QCP.in,
                    Arrays.asList(
                            taxcategoryId,
                            FixedCellFetchTransFormProjectEnum.DEU_SS_amount_accrued.getTaxcategory()
                            , FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued.getTaxcategory()
                    ));
        } else if (TaxationsysMappingEnum.JAP.getId().equals(taxationsysId)) {
            taxcategoryQ = new QFilter("taxcategory", QCP.in,
                    Arrays.asList(
                            taxcategoryId,
                            FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_ET.getTaxcategory()
                            , FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT1.getTaxcategory()
                            , FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT2.getTaxcategory()
                            , FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_LCIT.getTaxcategory()
                            , FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_SET.getTaxcategory()
                    ));
        }

        QFilter taxareagroupQ;
        // For the USA tax system the area filter uses the area list from the request instead of
        // the single area group on the form.
        if (TaxationsysMappingEnum.USA.getId().equals(taxationsysId)) {
            taxareagroupQ = new QFilter("taxareagroup", QCP.in, usaAreaList);
        } else {
            taxareagroupQ = new QFilter("taxareagroup", QCP.equals, taxareagroupId);
        }

        // 按业务类型及税收制度、税种、税区组查询取数项
        QFilter bizTypeFilterQ = new QFilter("biztype.number", QCP.in, Arrays.asList(
                GtcpBizTypeEnum.WP_00031.getNumber(), GtcpBizTypeEnum.WP_00033.getNumber()))
                .and(taxationSysQ).and(taxcategoryQ).and(taxareagroupQ);

        // Collects ids of fetch items whose business type is one of the two listed types and that
        // match the tax system, category and area filters built above.
        DynamicObjectCollection collection = BaseDataServiceHelper.queryBaseData("gtcp_fetchitem", requestModel.getOrgId(), bizTypeFilterQ, "id");
        collection.stream().forEach(o -> projectIdAllList.add(o.getLong("id")));

        // Only the string "true" (case ignored) adds the USA-FT fetch items of the fixed area
        // group id and the eight listed business types to the same id list.
        if (usaCitOrgIncludeUsaFt instanceof String && StringUtil.equalsIgnoreCase((String)usaCitOrgIncludeUsaFt, "true")) {
            QFilter taxcategoryQU = new QFilter("taxcategory.number", QCP.equals, "USA-FT");
            QFilter taxAreaGroupNumberQU = new QFilter("taxareagroup.id", QCP.equals, 1681071243350195200L);

            QFilter bizTypeFilter = new QFilter("biztype.number", QCP.in, Arrays.asList(
                    GtcpBizTypeEnum.WP_00023.getNumber(), GtcpBizTypeEnum.WP_00024.getNumber(), GtcpBizTypeEnum.WP_00025.getNumber(),
                    GtcpBizTypeEnum.WP_00026.getNumber(), GtcpBizTypeEnum.WP_00028.getNumber(), GtcpBizTypeEnum.WP_00029.getNumber(),
                    GtcpBizTypeEnum.WP_00030.getNumber(), GtcpBizTypeEnum.WP_00031.getNumber()))
                    .and(taxationSysQ).and(taxcategoryQU).and(taxAreaGroupNumberQU);
            DynamicObjectCollection collectionU = BaseDataServiceHelper.queryBaseData("gtcp_fetchitem", requestModel.getOrgId(), bizTypeFilter, "id");
            collectionU.stream().forEach(o -> projectIdAllList.add(o.getLong("id")));
        }

        // Access rules and sharing plans are both limited to this tax system, to the collected
        // fetch items, and to rules whose purpose contains draftpurpose as a substring.
        QFilter accessWhereFilter = new QFilter("taxationsys", QCP.equals, taxationsysId)
                .and(new QFilter("accessproject", QCP.in, projectIdAllList))
                .and(new QFilter("rulepurpose", QCP.like, '%' + draftpurpose + '%'));

        QFilter sharingPlanWhereFilter = new QFilter("taxationsys", QCP.equals, taxationsysId)
                .and(new QFilter("ruleentity.rule.rulepurpose", QCP.like, '%' + draftpurpose + '%'))
                .and(new QFilter("ruleentity.rule.accessproject", QCP.in, projectIdAllList));

        // For a category number in SDS the engine start date is widened to the first day of the
        // start date's year, and the actual period start is passed as originalSkssqq. Otherwise
        // the period is passed as is; both branches default usaCitOrgIncludeUsaFt to "false" when
        // it is absent.
        if (SDS.contains(getModel().getDataEntity().getString("taxcategory.number"))) {
            return new RuleEngineParamDto(requestModel.getOrgId(), DateUtils.getFirstDateOfYear(DateUtils.stringToDate(requestModel.getSkssqq())), DateUtils.stringToDate(requestModel.getSkssqz()), taxationsysId, taxcategoryId,
                    templateId, draftpurpose, accessWhereFilter, sharingPlanWhereFilter, ImmutableBiMap.of("originalSkssqq", DateUtils.stringToDate(requestModel.getSkssqq()), "usaCitOrgIncludeUsaFt"
                    , ObjectUtils.isEmpty(requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt")) ? "false" : requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt")));
        } else {
            return new RuleEngineParamDto(requestModel.getOrgId(), DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()), taxationsysId, taxcategoryId,
                    templateId, draftpurpose, accessWhereFilter, sharingPlanWhereFilter, ImmutableBiMap.of("usaCitOrgIncludeUsaFt"
                    , ObjectUtils.isEmpty(requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt")) ? "false" : requestModel.getExtendParams().get("usaCitOrgIncludeUsaFt")));
        }
    }

    /**
     * Copies remarks from the opening parameters into the model before the base handling runs,
     * using an empty string when none is given.
     */
    @Override
    protected Map<String, Object> paraCustomParams(Map<String, Object> customParams) {
        this.getModel().setValue("remarks", EmptyCheckUtils.isEmpty(customParams.get("remarks")) ? "" : customParams.get("remarks").toString());

        return super.paraCustomParams(customParams);
    }

    /**
     * Returns remarks for the taxpayer info update, with an empty string in place of a missing
     * value.
     */
    public Map<String, String> getUpdateNsrxxMap() {
        Map<String, String> params = new HashMap<>();
        params.put("remarks", EmptyCheckUtils.isNotEmpty(this.getModel().getValue("remarks")) ? (String) this.getModel().getValue("remarks") : "");
        return params;
    }

    /**
     * Changing either period date clears remarks and refreshes the field on screen, so a remark is
     * not carried over to another period.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();

        if ("skssqq".equalsIgnoreCase(name) || "skssqz".equalsIgnoreCase(name)) {
            this.getModel().getDataEntity().set("remarks", null);
            this.getView().updateView("remarks");
        }
    }
}
