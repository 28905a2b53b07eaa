/*
 * Drives a form whose fields form a chain: organization, then taxation system, then tax category,
 * then tax area group, then the period dates skssqq and skssqz, with the currency field coin
 * following the taxation system. On a new record it picks a permitted organization and fills each
 * later field with the first valid id, stopping at the first gap. Lookups on the chained fields
 * are narrowed to ids valid for the values above them. When a value changes, every field below it
 * is cleared, so the order of choice is always top to bottom.
 */
package kd.taxc.gtcp.formplugin.payrefund;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Acts both as the form plugin and as the F7 lookup listener for the four chained basedata fields,
 * so every lookup passes through beforeF7Select.
 */
public class GtcpTaxPayRefundPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        // The base registration runs first; the four controls are then looked up by key and cast
        // to BasedataEdit, so each key must name a basedata field on the form.
        super.registerListener(e);
        BasedataEdit org = (BasedataEdit)this.getControl("org");
        org.addBeforeF7SelectListener(this);
        BasedataEdit taxationSys = (BasedataEdit)this.getControl("taxationsys");
        taxationSys.addBeforeF7SelectListener(this);
        BasedataEdit taxCategory = (BasedataEdit)this.getControl("taxcategory");
        taxCategory.addBeforeF7SelectListener(this);
        BasedataEdit taxAreaGroup = (BasedataEdit)this.getControl("taxareagroup");
        taxAreaGroup.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // This list of organization ids is the permission filter for the whole method. Only an id
        // in it is ever written to org.
        List<Long> orgList = GtcpTaxOrgCommonBusiness.queryTaxcOrgIdByIsTaxpayerWithPerm();
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        long orgId = 0;
        // A caller-supplied orgId wins only if it is in the permitted list. If it is present but
        // not permitted, orgId stays 0, which normally fails the check below and falls back to the
        // first permitted organization. The request's current organization is used only when no
        // orgId parameter is passed.
        if (ObjectUtils.isNotEmpty(customParams) && ObjectUtils.isNotEmpty(customParams.get("orgId"))) {
            if (orgList.contains(Long.parseLong(customParams.get("orgId").toString()))){
                orgId = Long.parseLong(customParams.get("orgId").toString());
            }
        }else {
            orgId = RequestContext.get().getOrgId();
        }
        if (orgList.contains(orgId)) {
            this.getModel().setValue("org", orgId);
        } else if (ObjectUtils.isNotEmpty(orgList)) {
            this.getModel().setValue("org", orgList.get(0));
        }
        this.getModel().setValue("isnew", true);
        // The id is read back from the entity rather than taken from the local variable, because
        // the fallback branch may have chosen a different organization.
        initData(this.getModel().getDataEntity().getLong("org.id"));
    }

    /**
     * Fills the chain in order. Each step uses the first id returned for the values already set,
     * and the method returns at the first empty result, leaving later fields blank. Only the
     * chinese-mapped taxation systems are considered.
     */
    private void initData(long orgId) {
        if (ObjectUtils.isEmpty(orgId)) {
            return;
        }
        List<Long> taxsystionList = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(), false);
        if (ObjectUtils.isEmpty(taxsystionList)) {
            return;
        }
        this.getModel().setValue("taxationsys", taxsystionList.get(0));
        // coin copies the currency of the taxation system just set. If that currency is not
        // enabled, the value is cleared again and a localized tip is shown, but filling continues.
        this.getModel().setValue("coin", this.getModel().getDataEntity().get("taxationsys.currency.id"));
        if (!this.getModel().getDataEntity().getBoolean("coin.enable")){
            this.getModel().setValue("coin",null);
            this.getView().showTipNotification(ResManager.loadKDString(
                    "\u8bf7\u524d\u5f80\u5e01\u522b\u754c\u9762\u542f\u7528\u6240\u9009\u7a0e\u6536\u5236\u5ea6\u5bf9\u5e94\u7684\u7533\u62a5\u5e01\u522b\u3002",
                    "GtcpTaxPayRefundPlugin_12", "taxc-gtcp"));
        }
        List<Long> taxtypeList = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxsystionList.get(0));
        // A first id of 0 counts as no result, just like an empty list.
        if (ObjectUtils.isEmpty(taxtypeList) || taxtypeList.get(0) == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u524d\u5f80\u6240\u9009\u7a0e\u6536\u5236\u5ea6\u4e0b\u7684\u7eb3\u7a0e\u4e3b\u4f53\u4fe1\u606f-\u7a0e\u79cd\u4fe1\u606f\u4e2d\u7ef4\u62a4\u81f3\u5c11\u4e00\u6761\u542f\u7528\u7684\u6570\u636e\u3002", "GtcpTaxPayRefundPlugin_2", "taxc-gtcp"));
            return;
        }
        this.getModel().setValue("taxcategory", taxtypeList.get(0));
        List<Long> longs = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxsystionList.get(0), taxtypeList.get(0));
        if (ObjectUtils.isEmpty(longs) || longs.get(0) == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u524d\u5f80\u6240\u9009\u7a0e\u6536\u5236\u5ea6\u4e0b\u7684\u7eb3\u7a0e\u4e3b\u4f53\u4fe1\u606f-\u7a0e\u79cd\u4fe1\u606f\u4e2d\u7ef4\u62a4\u81f3\u5c11\u4e00\u6761\u542f\u7528\u7684\u6570\u636e\u3002", "GtcpTaxPayRefundPlugin_2", "taxc-gtcp"));
            return;
        }
        this.getModel().setValue("taxareagroup", longs.get(0));
        // The ids are read back from the entity instead of reused from the lists, so they reflect
        // what the model actually accepted.
        String provisionPeriod = GtcpTaxOrgCommonBusiness.queryMinHwsTaxlimitByOrgId(orgId, this.getModel().getDataEntity().getLong("taxationsys.id"), this.getModel().getDataEntity().getLong("taxcategory.id"), this.getModel().getDataEntity().getLong("taxareagroup.id"));
        Date taxYearStartDate = getTaxYearStartDate(orgId, this.getModel().getDataEntity().getLong("taxationsys.id"), this.getModel().getDataEntity().getLong("taxcategory.id"));
        // Dates are filled only when both a provision period and a tax year start are found.
        // preTaxPeriod turns them into a start and end pair for skssqq and skssqz, and a null pair
        // leaves the dates untouched.
        if (ObjectUtils.isNotEmpty(provisionPeriod) && ObjectUtils.isNotEmpty(taxYearStartDate)) {
            ImmutablePair<Date, Date> dateImmutablePair = TaxPeriodBusiness.preTaxPeriod(provisionPeriod, taxYearStartDate);
            if (ObjectUtils.isNotEmpty(dateImmutablePair)) {
                this.getModel().setValue("skssqq", dateImmutablePair.left);
                this.getModel().setValue("skssqz", dateImmutablePair.right);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        QFilter qFilter;
        if (StringUtils.equalsIgnoreCase(name, "org")){
            List<Long> longs = GtcpTaxOrgCommonBusiness.queryTaxcOrgIdByIsTaxpayerWithPerm();
            if (CollectionUtils.isEmpty(longs)){
                qFilter = new QFilter("id","=",0L);
            }else {
                qFilter = new QFilter("id","in",longs);
            }
            evt.addCustomQFilter(qFilter);
            return;
        }
        // The three dependent lookups first require org. Opening one without it cancels the lookup
        // and shows an error.
        if (StringUtils.equalsIgnoreCase(name, "taxationsys") || StringUtils.equalsIgnoreCase(name, "taxcategory") || StringUtils.equalsIgnoreCase(name, "taxareagroup")) {
            DynamicObject org = (DynamicObject)this.getModel().getValue("org");
            if (org == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u5148\u586b\u5199\u7a0e\u52a1\u7ec4\u7ec7\u3002", "GtcpTaxPayRefundPlugin_0", "taxc-gtcp"));
                evt.setCancel(true);
                return;
            }
            long orgId = org.getLong("id");
            List<Long> longs;
            if (StringUtils.equalsIgnoreCase(name, "taxationsys")) {
                longs = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(), false);
                if (CollectionUtils.isEmpty(longs)){
                    qFilter = new QFilter("id","=",0L);
                }else {
                    qFilter = new QFilter("id","in",longs);
                }
                evt.addCustomQFilter(qFilter);
            } else {
                DynamicObject taxationsys;
                // A tax category lookup needs a taxation system. The offered categories are those
                // linked to the organization under that system, and an empty result also shows a
                // localized tip.
                if (StringUtils.equalsIgnoreCase(name, "taxcategory")) {
                    taxationsys = (DynamicObject)this.getModel().getValue("taxationsys");
                    if (taxationsys == null) {
                        this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u5148\u586b\u5199\u7a0e\u6536\u5236\u5ea6\u3002", "GtcpTaxPayRefundPlugin_1", "taxc-gtcp"));
                        evt.setCancel(true);
                        return;
                    }

                    longs = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxationsys.getLong("id"));
                    if (CollectionUtils.isEmpty(longs)) {
                        this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u524d\u5f80\u6240\u9009\u7a0e\u6536\u5236\u5ea6\u4e0b\u7684\u7eb3\u7a0e\u4e3b\u4f53\u4fe1\u606f-\u7a0e\u79cd\u4fe1\u606f\u4e2d\u7ef4\u62a4\u81f3\u5c11\u4e00\u6761\u542f\u7528\u7684\u6570\u636e\u3002", "GtcpTaxPayRefundPlugin_2", "taxc-gtcp"));
                        qFilter = new QFilter("id","=",0L);
                    }else {
                        qFilter = new QFilter("id","in",longs);
                    }
                    evt.addCustomQFilter(qFilter);
                } else if (StringUtils.equalsIgnoreCase(name, "taxareagroup")) {
                    taxationsys = (DynamicObject)this.getModel().getValue("taxationsys");
                    DynamicObject taxCategory = (DynamicObject)this.getModel().getValue("taxcategory");
                    if (taxationsys == null) {
                        this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u5148\u586b\u5199\u7a0e\u6536\u5236\u5ea6\u3002", "GtcpTaxPayRefundPlugin_1", "taxc-gtcp"));
                        evt.setCancel(true);
                        return;
                    }

                    long taxCategoryId = taxCategory == null ? 0L : taxCategory.getLong("id");
                    if (taxCategoryId == 0L) {
                        this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u5148\u586b\u5199\u7a0e\u79cd\u3002", "GtcpTaxPayRefundPlugin_4", "taxc-gtcp"));
                        evt.setCancel(true);
                        return;
                    }
                    longs = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxationsys.getLong("id"), taxCategoryId);
                    if (CollectionUtils.isEmpty(longs)) {
                        this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u524d\u5f80\u6240\u9009\u7a0e\u6536\u5236\u5ea6\u4e0b\u7684\u7eb3\u7a0e\u4e3b\u4f53\u4fe1\u606f-\u7a0e\u79cd\u4fe1\u606f\u4e2d\u7ef4\u62a4\u81f3\u5c11\u4e00\u6761\u542f\u7528\u7684\u6570\u636e\u3002", "GtcpTaxPayRefundPlugin_2", "taxc-gtcp"));
                        qFilter = new QFilter("id","=",0L);
                    }else {
                        qFilter = new QFilter("id","in",longs);
                    }
                    evt.addCustomQFilter(qFilter);
                }
            }
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Nothing runs when the form config has no app id or the change set is empty. Only the
        // first entry of the change set is examined.
        String appId = this.getView().getFormShowParameter().getFormConfig().getAppId();
        ChangeData[] changeData = e.getChangeSet();
        if (appId == null || changeData == null || changeData.length == 0) {
            return;
        }

        String name = e.getProperty().getName();
        Object newValue = changeData[0].getNewValue();
        // Clearing a field to null is undone by writing the old value back. That write raises a
        // new change with a non-null value, so these fields cannot be blanked by the user.
        if (newValue == null && null != changeData[0].getOldValue()) {
            this.getModel().setValue(name, changeData[0].getOldValue());
            return;
        }
        DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");
        DynamicObject taxationSys = this.getModel().getDataEntity().getDynamicObject("taxationsys");
        DynamicObject taxType = this.getModel().getDataEntity().getDynamicObject("taxcategory");
        DynamicObject taxAreaGroup = this.getModel().getDataEntity().getDynamicObject("taxareagroup");
        Date startDate = this.getModel().getDataEntity().getDate("skssqq");
        Date endDate = this.getModel().getDataEntity().getDate("skssqz");
        // The current period dates are cached as formatted strings whenever both are set, before
        // any cascade below clears them.
        if (ObjectUtils.isNotEmpty(startDate) && ObjectUtils.isNotEmpty(endDate)){
            this.getView().getPageCache().put("skssqq", DateUtils.format(startDate));
            this.getView().getPageCache().put("skssqz",DateUtils.format(endDate));
        }
        long orgId = org == null ? 0L : org.getLong("id");
        long taxationSysId = taxationSys == null ? 0L : taxationSys.getLong("id");
        long taxTypeId = taxType == null ? 0L : taxType.getLong("id");
        long taxAreaGroupId = taxAreaGroup == null ? 0L : taxAreaGroup.getLong("id");
        // Tax areas are looked up with the ids as they stood before this change's reset. Missing
        // objects are passed as 0.
        List<Long> sysTaxAreaIds = GtcpTaxOrgCommonBusiness.queryHwsTaxAreaByOrgId(orgId, taxationSysId, taxTypeId);
        // Changing the organization clears every field below it and the period dates, then
        // refreshes each of them on screen. The local ids are zeroed so the checks at the end skip
        // them.
        if ("org".equalsIgnoreCase(name)) {
            this.getModel().getDataEntity().set("taxationsys", null);
            this.getModel().getDataEntity().set("taxcategory", null);
            this.getModel().getDataEntity().set("taxareagroup", null);
            this.getModel().getDataEntity().set("skssqq",null);
            this.getModel().getDataEntity().set("skssqz",null);
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            this.getView().updateView("taxationsys");
            this.getView().updateView("taxcategory");
            this.getView().updateView("taxareagroup");
            taxationSysId = 0L;
            taxTypeId = 0L;
            taxAreaGroupId = 0L;
        } else if ("taxationsys".equalsIgnoreCase(name)) {
            // The new taxation system id is cached as a string. The fields below it are cleared,
            // and coin is reset to the new system's currency; a disabled currency is cleared with
            // an error.
            this.getPageCache().put("taxationsys", String.valueOf(taxationSysId));
            this.getModel().getDataEntity().set("taxcategory", null);
            this.getModel().getDataEntity().set("taxareagroup", null);
            this.getModel().getDataEntity().set("skssqq",null);
            this.getModel().getDataEntity().set("skssqz",null);
            this.getModel().setValue("coin",this.getModel().getDataEntity().getLong("taxationsys.currency.id"));
            if (!this.getModel().getDataEntity().getBoolean("coin.enable")){
                this.getModel().getDataEntity().set("coin",null);
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "\u8bf7\u524d\u5f80\u5e01\u522b\u754c\u9762\u542f\u7528\u6240\u9009\u7a0e\u6536\u5236\u5ea6\u5bf9\u5e94\u7684\u7533\u62a5\u5e01\u522b\u3002",
                        "GtcpTaxPayRefundPlugin_12", "taxc-gtcp"));
            }
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            this.getView().updateView("coin");
            this.getView().updateView("taxcategory");
            this.getView().updateView("taxareagroup");
            taxTypeId = 0L;
            taxAreaGroupId = 0L;
        } else if ("taxcategory".equalsIgnoreCase(name)) {
            // A new tax category clears only the tax area group and the dates beneath it.
            this.getPageCache().put("taxcategory", Long.toString(taxTypeId));
            this.getModel().getDataEntity().set("taxareagroup", null);
            this.getModel().getDataEntity().set("skssqq",null);
            this.getModel().getDataEntity().set("skssqz",null);
            this.getView().updateView("skssqq");
            this.getView().updateView("skssqz");
            this.getView().updateView("taxareagroup");
            taxAreaGroupId = 0L;
        } else if ("taxareagroup".equalsIgnoreCase(name)) {
            this.getPageCache().put("taxareagroup", Long.toString(taxAreaGroupId));
        } else if ("skssqq".equalsIgnoreCase(name) || "skssqz".equalsIgnoreCase(name)) {
            // Both dates are reread from the entity. The period is recalculated only once both are
            // set, and only if a tax year start and a default tax period exist; otherwise an error
            // is shown and the method stops.
            Date skssqq = this.getModel().getDataEntity().getDate("skssqq");
            Date skssqz = this.getModel().getDataEntity().getDate("skssqz");
            if (ObjectUtils.isNotEmpty(skssqq) && ObjectUtils.isNotEmpty(skssqz)) {
                Date newStartDate = getTaxYearStartDate(orgId, taxationSysId, taxTypeId);
                if (newStartDate == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("\u672a\u627e\u5230\u53ef\u7528\u7684\u7eb3\u7a0e\u671f\u95f4\u3002", "GtcpTaxPayRefundPlugin_6", "taxc-gtcp"));
                    return;
                }
                String provisionPeriod = GtcpTaxOrgCommonBusiness.queryDefaultTaxPeriod(orgId, taxationSysId, taxTypeId);
                if (StringUtils.isEmpty(provisionPeriod)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("\u672a\u627e\u5230\u53ef\u7528\u7684\u7f34\u7eb3\u671f\u9650\u3002", "GtcpTaxPayRefundPlugin_7", "taxc-gtcp"));
                    return;
                }
                this.calDate(newStartDate, skssqq, skssqz);
            }
        }
        // A nonzero organization must still be in the permitted list. org is non-null here because
        // orgId was taken from it, so its number can go into the message.
        if (orgId != 0L) {
            List<Long> suitableOrgIds = GtcpTaxOrgCommonBusiness.queryTaxcOrgIdByIsTaxpayerWithPerm();
            if (!suitableOrgIds.contains(orgId)) {
                String msg = String.format(ResManager.loadKDString("\u7ec4\u7ec7%s\u4e0d\u53ef\u7528\u6216\u65e0\u6743\u9650\u3002", "GtcpTaxPayRefundPlugin_8", "taxc-gtcp"), org.getString("number"));
                this.getView().showErrorNotification(msg);
                return;
            }
        }
        if (taxationSysId != 0L) {
            List<Long> sysByBasTaxOrg = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgId, TaxationsysMappingEnum.CHN.getId(), false);
            if (!sysByBasTaxOrg.contains(taxationSysId)) {
                return;
            }
        }

        if (taxTypeId != 0L) {
            List<Long> taxCategories = GtcpTaxOrgCommonBusiness.queryHwsCategoryByOrgId(orgId, taxationSysId);
            if (!taxCategories.contains(taxTypeId)) {
                return;
            }
        }

        if (taxAreaGroupId != 0L && (CollectionUtils.isEmpty(sysTaxAreaIds) || !sysTaxAreaIds.contains(taxAreaGroupId))) {
            return;
        }
    }

    /**
     * Shifts modelStartDate by 1 minus the tax year start's month, in months, then by 1 minus its
     * day, in days. With month 4 and day 6 that is -3 months and -5 days. The end is the shifted
     * start plus the whole-month span of the model dates, minus one day. The result is null if any
     * input is missing or the span is not whole months.
     */
    private ImmutablePair<Date, Date> calDate(Date taxYearStartDate, Date modelStartDate, Date modelEndDate) {
        if (ObjectUtils.isNotEmpty(taxYearStartDate))
            if (ObjectUtils.isNotEmpty(modelStartDate) && ObjectUtils.isNotEmpty(modelEndDate)) {

                int monthInt = 1 - DateUtils.getMonthOfDate(taxYearStartDate);
                int dataInt = 1 - DateUtils.getDayOfDate(taxYearStartDate);
                Date offSetStartDate = DateUtils.addDay(DateUtils.addMonth(modelStartDate, monthInt), dataInt);
                Integer monthBetweenInOneYear = getMonthBetweenInOneYear(modelStartDate, modelEndDate);
                if (ObjectUtils.isNotEmpty(monthBetweenInOneYear)) {
                    Date offSetEndDate = DateUtils.addDay(DateUtils.addMonth(offSetStartDate, monthBetweenInOneYear), -1);
                    return ImmutablePair.of(offSetStartDate, offSetEndDate);
                }
                return null;
            } else {
                return null;
            }
        else {
            return null;
        }
    }

    /**
     * Counts the whole months from minDate to maxDate, inclusive of maxDate, up to 12. It steps
     * minDate forward a month at a time while it is still before maxDate, then backs off one day
     * and requires an exact match. From Jan 1 to Mar 31 the steps are Feb 1, Mar 1 and Apr 1,
     * giving 3; Apr 1 minus a day is Mar 31, which matches. From Jan 1 to Mar 15 the same steps
     * end at Mar 31, so the result is null.
     */
    public static Integer getMonthBetweenInOneYear(Date minDate, Date maxDate) {
        if (ObjectUtils.isNotEmpty(minDate) && ObjectUtils.isNotEmpty(maxDate)) {

            if (maxDate.compareTo(minDate) > 0) {
                int result = 0;
                Calendar min = Calendar.getInstance(), max = Calendar.getInstance();
                min.setTime(minDate);
                max.setTime(maxDate);
                // The cap of 12 stops the loop, so a span longer than a year leaves min short of
                // max and yields null.
                while (min.before(max) && result < 12) {
                    result++;
                    min.add(Calendar.MONTH, 1);
                }
                min.add(Calendar.DAY_OF_MONTH, -1);
                // Calendar.equals compares the full instant, so the two dates must also agree in
                // their time of day.
                if (result <= 12 && min.equals(max)) {
                    return result;
                }
                return null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Both initData and the date-change branch of propertyChanged get the tax year start only
     * through this method, so it is the one place a subclass can override it.
     */
    protected Date getTaxYearStartDate(Long orgId, Long taxSysId, Long taxTypeId) {
        return TaxPeriodBusiness.getTaxPeriodStartDate(orgId, taxSysId, taxTypeId);
    }
}
