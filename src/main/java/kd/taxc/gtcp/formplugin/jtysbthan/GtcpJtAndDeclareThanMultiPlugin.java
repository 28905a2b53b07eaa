/*
 * Form plugin for a comparison bill that is keyed by organization, tax system, tax category, tax
 * area group and a month-aligned period. The template type is derived from the tax category
 * number, and it drives the period defaults, the allowed cycles, the bill number lookup and
 * validation. When the page opens, the period is taken either from the caller's read-only
 * parameters or from the provision plan or tax period query. A new bill reuses the bill number of
 * an existing declaration record or takes a new one from a code rule. Save first checks the user's
 * permission for the org, then runs isValidDates with messages on, and only then calls the parent
 * save.
 */
package kd.taxc.gtcp.formplugin.jtysbthan;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.GtcpTaxperoidAndProvisionCombineBusiness;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.business.provision.GtcpProvisionPlanBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.common.constant.DraftConstant;
import kd.taxc.gtcp.formplugin.basedeclare.AbstractGtcpDeclareReportMultiPlugin;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * description: 集团申报比对
 *
 */
public class GtcpJtAndDeclareThanMultiPlugin extends AbstractGtcpDeclareReportMultiPlugin implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit org = this.getControl("org");
        // Registers this plugin as the before-F7-select listener on the org field, and below on
        // tax system, tax category and tax area group, so all four lookups raise their selection
        // event here.
        org.addBeforeF7SelectListener(this);
        //税收管理系统
        BasedataEdit taxationSys = this.getControl("taxationsys");
        taxationSys.addBeforeF7SelectListener(this);
        //税种
        BasedataEdit taxCategory = this.getControl("taxcategory");
        taxCategory.addBeforeF7SelectListener(this);
        //申报税区管理组
        BasedataEdit taxAreaGroup = this.getControl("taxareagroup");
        taxAreaGroup.addBeforeF7SelectListener(this);
    }


    @Override
    public String getTemplateType() {
        // The tax category number picks the template: numbers in ZZS give the VAT template,
        // numbers in SDS give the CIT template, and USA-CIT (matched case-insensitively) gets its
        // own. No selection, or any other number, gives an empty string, which isValidDates
        // rejects.
        DynamicObject taxCategory = (DynamicObject) getModel().getValue("taxcategory");
        String taxCategoryNumber = taxCategory == null ? null : taxCategory.getString("number");
        if (ZZS.contains(taxCategoryNumber)) {
            return "Overseas_VAT_RTA";
        } else if (SDS.contains(taxCategoryNumber)) {
            if (StringUtil.equalsIgnoreCase(taxCategoryNumber, "USA-CIT")) {
                return "USA_CIT_RTA";
            }
            return "Overseas_CIT_RTA";
        }
        return "";
    }


    @Override
    protected void initDate(Long orgId, Long taxationSysId, Long taxTypeId, Long taxAreaId, Map<String, Object> customParams) {
        Date startDate = null;
        Date endDate = null;
        // A read-only opening takes the period and the papers status exactly as the caller passed
        // them, and the status is also kept in the page cache.
        if (Boolean.TRUE.equals(customParams.get("readonly"))) {
            startDate = DateUtils.stringToDate((String) customParams.get("skssqq"));
            endDate = DateUtils.stringToDate((String) customParams.get("skssqz"));
            String papersStatus =  (String) customParams.get("papers_status");
            getModel().setValue("papers_status", papersStatus);
            getView().getPageCache().put("papers_status", papersStatus);
        } else {
            Date skssqq = DateUtils.stringToDate((String) customParams.get("skssqq"));
            Date skssqz = DateUtils.stringToDate((String) customParams.get("skssqz"));
            // Here the passed dates only bound the query. The period shown is recomputed from the
            // returned plan relative to today, and it stays null if no plan is found or the plan
            // is not season, year or month.
            String provistonPlan = GtcpTaxperoidAndProvisionCombineBusiness.queryMaxFromProvisionPlanOrTaxperiod(orgId, taxationSysId, taxTypeId, taxAreaId, skssqq, skssqz);
            if (ObjectUtils.isNotEmpty(provistonPlan)) {
                ImmutablePair<Date, Date> period = provisionPeriod(new Date(), provistonPlan);
                if (period != null) {
                    startDate = period.left;
                    endDate = period.right;
                }
            }
        }
        // The model fields and the page cache are written on both paths, including when no period
        // was derived.
        getModel().setValue("skssqq", startDate);
        getModel().setValue("skssqz", endDate);
        getView().getPageCache().put("skssqq", DateUtils.format(startDate));
        getView().getPageCache().put("skssqz", DateUtils.format(endDate));
    }

    /**
     * 生成单据编号
     */
    @Override
    protected void createBillNumber() {
        // An unset org becomes 0, and that, or a missing start or end date, makes the method
        // return without touching the number.
        long orgId = this.getModel().getValue("org") == null ? 0 : this.getModel().getDataEntity().getLong("org.id");
        Date skssqq = this.getModel().getDataEntity().getDate("skssqq");
        Date skssqz = this.getModel().getDataEntity().getDate("skssqz");
        if (orgId == 0 || ObjectUtils.isEmpty(skssqq) || ObjectUtils.isEmpty(skssqz)) {
            return;
        }
        String number = "";
        //判断是否已有草稿,若有则获取，若无则生成
        DynamicObject dynamicObject = YbnsrService.queryMultiDeclareMain(MultiTableEnum.TSD001.getDeclareMainTable(), orgId, getTemplateType(), DateUtils.format(skssqq), DateUtils.format(skssqz), getDeclareMainQueryParams());
        if (dynamicObject != null) {
            number = dynamicObject.getString("billno");

        } else {
            //新增
            Date startDate = DateUtils.stringToDate(DateUtils.format(skssqq), "yyyy-MM-dd");
            Date endDate = DateUtils.stringToDate(DateUtils.format(skssqz), "yyyy-MM-dd");
            Long org = this.getModel().getDataEntity().getLong("org.id");
            Long taxationsysId = this.getModel().getDataEntity().getLong("taxationsys.id");
            Long taxcategoryId = this.getModel().getDataEntity().getLong("taxcategory.id");
            Long taxareagroupId = this.getModel().getDataEntity().getLong("taxareagroup.id");
            ICodeRuleService codeRuleService = ServiceFactory.getService(ICodeRuleService.class);
            // This unsaved gtcp_normal_jt_list object carries the org, period, tax system, tax
            // type and tax area group that the code rule reads when it builds a number for
            // gtcp_jt_declare_than_list.
            DynamicObject dyn = BusinessDataServiceHelper.newDynamicObject("gtcp_normal_jt_list");
            dyn.set("org", org);
            dyn.set("skssqq", startDate);
            dyn.set("skssqz", endDate);
            dyn.set("taxsystem", taxationsysId);
            dyn.set("taxtype", taxcategoryId);
            //特定税制与税种组合使用固定的申报税区管理组
            if (taxationsysId == 1636078644810086400L && taxcategoryId == DraftConstant.USA_CIT_TAX_ID) {
                taxareagroupId = DraftConstant.USA_CIT_DEFAULT_TAX_AREA_ID;
            }
            dyn.set("taxareagroup", taxareagroupId);
            // readNumber previews the next number. If a bill already has that number, getNumber is
            // called once to advance the rule and the number is read again, and that second value
            // is used as is.
            number = codeRuleService.readNumber("gtcp_jt_declare_than_list", dyn, null);
            DynamicObject obj = BusinessDataServiceHelper.loadSingle("gtcp_jt_declare_than_list", "id", new QFilter[]{new QFilter("billno", "=", number)});
            if (obj != null) {
                codeRuleService.getNumber("gtcp_jt_declare_than_list", dyn, null);
                number = codeRuleService.readNumber("gtcp_jt_declare_than_list", dyn, null);
            }
        }
        // The number is written to the data entity, refreshed on screen, and cached under both the
        // billno and number keys.
        this.getModel().getDataEntity().set("number", number);
        this.getView().updateView("number");
        this.getPageCache().put("billno", number);
        this.getPageCache().put("number", number);

    }

    @Override
    protected Boolean isValidDates(Date startDate, Date endDate, Boolean needMsg) {
        // Runs the checks in a fixed order and stops at the first failure with an error
        // notification. The first three checks only run when needMsg is true: the org must be
        // among the taxpayer orgs the user may access, the tax system must be present, and the
        // category and area group must be present. Every later check runs and reports regardless
        // of needMsg.
        long orgId = getModel().getDataEntity().getLong("org.id");
        DynamicObject taxSys = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxationsys");
        DynamicObject taxType = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxcategory");
        DynamicObject taxAreaGroup = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxareagroup");
        Long taxSysId = taxSys == null ? null : taxSys.getLong("id");
        Long taxTypeId = taxType == null ? null : taxType.getLong("id");
        Long taxAreaGroupId = taxAreaGroup == null ? null : taxAreaGroup.getLong("id");
        List<Long> suitableOrgIds = GtcpTaxOrgCommonBusiness.queryTaxcOrgIdByIsTaxpayerWithPerm();
        if (!suitableOrgIds.contains(orgId) && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("当前所选组织未维护合要求的税务组织信息/纳税主体信息。", "GtcpJtAndDeclareThanMultiPlugin_6", "taxc-gtcp", new Object[0]));
            return false;
        }
        if (taxSysId == null && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("当前所选组织未维护合要求的税务组织信息/纳税主体信息。", "GtcpJtAndDeclareThanMultiPlugin_6", "taxc-gtcp", new Object[0]));
            return false;
        }
        if ((taxTypeId == null || taxAreaGroupId == null) && needMsg) {
            getView().showErrorNotification(ResManager.loadKDString("请前往所选税收制度下的纳税主体信息-税种信息中维护至少一条启用的数据。", "GtcpJtAndDeclareThanMultiPlugin_7", "taxc-gtcp", new Object[0]));
            return false;
        }

        //集团分摊方案中须存在可用的计提方案
        List<String> jtPlanList = GtcpProvisionPlanBusiness.queryAllJtPlanBySharePlan(orgId, taxSysId, taxTypeId, taxAreaGroupId, startDate, endDate);
        if (ObjectUtils.isEmpty(jtPlanList)) {
            getView().showErrorNotification(ResManager.loadKDString("未找到可用的计提方案。", "GtcpJtAndDeclareThanMultiPlugin_5", "taxc-gtcp", new Object[0]));
            return false;
        }
        String taxPeriod = GtcpTaxOrgCommonBusiness.queryMinHwsTaxlimitByOrgId(orgId, taxSysId, taxTypeId, taxAreaGroupId);
        String templatetype = this.getTemplateType();
        // Strips the _RTA suffix, so Overseas_CIT_RTA becomes Overseas_CIT, because isIncomeTax
        // and the draft lookup below expect the bare type.
        templatetype = StringUtil.splitByWholeSeparator(templatetype, "_RTA")[0];
        // For income tax, a missing tax limit falls back to year. A maintained limit is replaced
        // by year when the period passes the year range check, so a monthly limit with a
        // January-to-December range is treated as year.
        if (isIncomeTax(templatetype)) {
            if (ObjectUtils.isEmpty(taxPeriod)) {
                //未维护缴纳期限时所得税按年度处理
                taxPeriod = "year";
            } else {
                boolean isYear = DateUtils.validDateRange("year", startDate, endDate);
                if (isYear) {
                    taxPeriod = "year";
                }
            }
        }
        if (ObjectUtils.isEmpty(taxPeriod)) {
            getView().showErrorNotification(ResManager.loadKDString("请前往所选税收制度下的纳税主体信息-税种信息中维护缴纳期限。", "GtcpJtAndDeclareThanMultiPlugin_8", "taxc-gtcp", new Object[0]));
            return false;
        }

        // An empty template type means the category matched neither ZZS nor SDS. The message names
        // the tax system and the category, with empty text for whichever is unselected.
        if (ObjectUtils.isEmpty(getTemplateType())) {
            String taxSystemName = taxSys != null ? taxSys.getString("name") : "";
            String taxCategoryName = taxType != null ? taxType.getString("name") : "";
            getView().showErrorNotification(String.format(ResManager.loadKDString("暂不支持%1$s - %2$s的计税，请重新选择税制税种。", "GtcpJtAndDeclareThanMultiPlugin_9", "taxc-gtcp", new Object[0]), taxSystemName, taxCategoryName));
            return false;
        }
        if (!checkTemplate(true)) {
            return false;
        }
        //判断比对期间起始日期与末尾月最后一天日期
        Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(startDate);
        Date lastDateOfMonth = DateUtils.getLastDateOfMonth(endDate);
        if (!DateUtils.format(firstDateOfMonth).equalsIgnoreCase(DateUtils.format(startDate))) {
            getView().showErrorNotification(ResManager.loadKDString("起始比对期间止必须为月份的第一天。", "GtcpJtAndDeclareThanMultiPlugin_0", "taxc-gtcp", new Object[0]));
            return false;
        }
        if (!DateUtils.format(lastDateOfMonth).equalsIgnoreCase(DateUtils.format(endDate))) {
            getView().showErrorNotification(ResManager.loadKDString("截止比对期间止必须为月份的最后一天。", "GtcpJtAndDeclareThanMultiPlugin_1", "taxc-gtcp", new Object[0]));
            return false;
        }

        // The parent check runs silently. On failure, each allowed cycle from getTaxLimits is
        // mapped through cycleMap and the results are joined with the Chinese enumeration comma
        // for this plugin's own message; limits season and year produce their two mapped labels
        // with that comma between them.
        Boolean validDates = super.isValidDates(startDate, endDate, false);
        if (!validDates) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < getTaxLimits().length; i++) {
                sb.append(cycleMap.get(getTaxLimits()[i]));
                if (i < getTaxLimits().length - 1) {
                    sb.append("、");
                }
            }
            getView().showErrorNotification(String.format(ResManager.loadKDString("当前比对周期为%s，请修改比对期间。", "GtcpJtAndDeclareThanMultiPlugin_2", "taxc-gtcp", new Object[0]), sb));
            return validDates;
        }

        // Last, there must be at least one nssb draft for the bare template type, the ids, the
        // period and the resolved tax limit.
        List<String> nssbList = GtcpDraftBussiness.getSbbIdListByPeriod(templatetype, orgId, startDate, endDate, taxSysId, taxTypeId, taxAreaGroupId, "nssb", taxPeriod);

        if (ObjectUtils.isEmpty(nssbList)) {
            getView().showErrorNotification(ResManager.loadKDString("当前只支持自然年份比对，请检查是否有可用的申报底稿。", "GtcpJtAndDeclareThanMultiPlugin_10", "taxc-gtcp", new Object[0]));
            return false;
        }
        return true;
      
    }


    protected String[] getTaxLimits() {
        // Builds the allowed comparison cycles from the current entity: the provision plan or tax
        // period value if there is one, plus year for income tax, with no duplicates. A CIT
        // template with season gives season and year, a VAT template with month gives only month,
        // and a VAT template with no value gives an empty array.
        DynamicObject org = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("org");
        DynamicObject taxationsys = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxationsys");
        DynamicObject taxCategory = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxcategory");
        DynamicObject taxAreaGroup = (DynamicObject) getModel().getDataEntity(true).getDynamicObject("taxareagroup");
        Date skssqq = getModel().getDataEntity(true).getDate("skssqq");
        Date skssqz = getModel().getDataEntity(true).getDate("skssqz");
        Long orgId = org == null ? null : org.getLong("id");
        Long taxationsysId = taxationsys == null ? null : taxationsys.getLong("id");
        Long taxtypeId = taxCategory == null ? null : taxCategory.getLong("id");
        Long taxAreaGroupId = taxAreaGroup == null ? null : taxAreaGroup.getLong("id");
        String period = GtcpTaxperoidAndProvisionCombineBusiness.queryMaxFromProvisionPlanOrTaxperiod(orgId, taxationsysId, taxtypeId, taxAreaGroupId, skssqq, skssqz);
        List<String> taxLimits = new ArrayList<>(8);
        if (ObjectUtils.isNotEmpty(period)) {
            taxLimits.add(period);
        }

        String templatetype = this.getTemplateType();
        //这种场景应该是Overseas_CIT_RTA这种，把RTA切掉
        templatetype = StringUtil.splitByWholeSeparator(templatetype, "_RTA")[0];
        if (isIncomeTax(templatetype)) {
            if (!taxLimits.contains("year")) {
                taxLimits.add("year");
            }
        }
        return taxLimits.toArray(new String[0]);
    }

    /**
     * 判断是否是所得税
     */
    private boolean isIncomeTax(String templatetype) {
        // True only for the bare types Overseas_CIT and USA_CIT, so callers must strip _RTA first;
        // the full Overseas_CIT_RTA returns false.
        if (!"Overseas_CIT".equals(templatetype) && !"USA_CIT".equals(templatetype)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the last complete month, season or year before now for the given plan, or null for
     * any other plan value. With now in May, month gives all of April, season steps back to
     * February and gives the January-to-March season, and year gives the whole previous calendar
     * year.
     */
    private ImmutablePair<Date, Date> provisionPeriod(Date now, String provisionPlan) {
        Date startDate;
        Date endDate;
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

    @Override
    public void save() {
        // The user must hold the permission on gtcp_jt_declare_than for the selected org, unless
        // they hold it for all orgs; otherwise save returns without validating or saving.
        long orgId = getModel().getDataEntity().getLong("org.id");
        HasPermOrgResult allPermOrgsByUserId = PermissionUtils.getAllPermOrgsByUserId("gtcp",
                "gtcp_jt_declare_than", "4715a0df000000ac",
                RequestContext.get().getCurrUserId());
        if (!allPermOrgsByUserId.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = allPermOrgsByUserId.getHasPermOrgs();
            if (!hasPermOrgs.contains(orgId)) {

                return;
            }
        }
        Date startDate = (Date) getModel().getValue("skssqq");
        Date endDate = (Date) getModel().getValue("skssqz");
        // Validation runs with messages on, so any failing check shows its notification and blocks
        // the parent save.
        Boolean validDates = isValidDates(startDate, endDate, true);
        if (!validDates) {
            return;
        }
        super.save();
    }

    @Override
    protected DeclareRequestModel setRequestModel(DeclareRequestModel requestModel) {
        // Sets the tax system id, or null when none is selected, and merges getBizParams into the
        // extend params, creating the map when the request has none.
        DynamicObject taxSys = (DynamicObject) getModel().getDataEntity().getDynamicObject("taxationsys");
        requestModel.setTaxationsys(taxSys == null ? null : (Long) taxSys.getLong("id"));
        Map<String, Object> extendParams = requestModel.getExtendParams();
        if (extendParams == null) {
            extendParams = new HashMap<>(1);
        }
        extendParams.putAll(getBizParams());
        requestModel.setExtendParams(extendParams);
        return requestModel;
    }

    @Override
    protected String getDraftpurpose() {
        // The draft purpose code this comparison form passes to the parent declaration logic.
        return "sbjtThan";
    }

}
