/*
 * Drives a bill form that configures rules for fetching tax data: header fields (organization,
 * taxation system, tax category, tax area group, access project, tax rate) and an entry grid,
 * entryentity1, whose rows name a data source table, an amount field, a filter condition and an
 * advanced configuration. registerListener routes every base-data lookup to beforeF7Select, which
 * narrows each list by the header values chosen earlier and cancels with a message when a
 * prerequisite is empty. propertyChanged runs the cascade the other way, clearing dependent fields
 * and row columns when an upstream value changes. Two row buttons open dialogs from
 * beforeDoOperation, and closedCallBack copies their results into the current row.
 * hideZzsSomeBizType is shared by load and change handling to toggle the tax rate panel and lock
 * the rule purpose.
 */
package kd.taxc.gtcp.formplugin.accessconfig;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleTypeEnum;
import kd.taxc.bdtaxr.common.enums.RuleCodeEnum;
import kd.taxc.bdtaxr.common.taxdeclare.dto.AdvanceConfDto;
import kd.taxc.bdtaxr.common.taxdeclare.ruleconfig.RuleTemplateService;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxorg.GtcpCombineBusiness;
import kd.taxc.gtcp.common.constant.GtcpConstant;
import kd.taxc.gtcp.common.enums.GtcpBizTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A single plugin instance serves as the F7 listener for every lookup registered below, so
 * beforeF7Select must dispatch on the property name of the field being opened.
 */
public class AccessConfigPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
    /**
     * Key of the rule entry grid; the field keys ending in "1" used below are columns of this
     * entry.
     */
    private static final String ENTRY_ENTITY_1 = "entryentity1";
    /**
     * The filter description and filter JSON columns are filled by closedCallBack from the
     * "setting1" dialog. openSettingPage sends them back so the dialog reopens showing the row's
     * current condition.
     */
    private static final String KEY_FILTERCONDITION_1 = "filtercondition1";
    private static final String KEY_CONDITIONJSON_1 = "conditionjson1";
    private static final String NUMBER = "number";
    private static final String TABLE = "table";
    private static final String ACCESS_PROJECT = "accessproject";
    /**
     * The two page flags are compared case-insensitively with ONE in afterBindData to preset the
     * rule type.
     */
    private static final String ORG = "org";
    private static final String TBL_SHARE = "tblshare";
    private static final String TBL_PRIUSE = "tblpriuse";
    /**
     * Used both as a model field key and as a custom parameter that openSettingPage forwards to
     * the filter dialog.
     */
    private static final String RULE_TYPE = "ruletype";
    private static final String ONE = "1";

    /**
     * Each key must name a BasedataEdit on this form, because the result is cast and dereferenced
     * without a check.
     */
    @Override
    public void registerListener(EventObject e) {
        //加载监听器
        BasedataEdit org = (BasedataEdit) this.getControl(ORG);
        org.addBeforeF7SelectListener(this);

        BasedataEdit taxationsys = (BasedataEdit) this.getControl("taxationsys");
        taxationsys.addBeforeF7SelectListener(this);

        BasedataEdit taxcategory = (BasedataEdit) this.getControl("taxcategory");
        taxcategory.addBeforeF7SelectListener(this);

        BasedataEdit taxareagroup = (BasedataEdit) this.getControl("taxareagroup");
        taxareagroup.addBeforeF7SelectListener(this);

        BasedataEdit accessproject = (BasedataEdit) this.getControl(ACCESS_PROJECT);
        accessproject.addBeforeF7SelectListener(this);

        BasedataEdit taxrate = (BasedataEdit) this.getControl("taxrate");
        taxrate.addBeforeF7SelectListener(this);

        BasedataEdit table = (BasedataEdit) this.getControl(TABLE);
        table.addBeforeF7SelectListener(this);

        BasedataEdit tableTax = (BasedataEdit) this.getControl("table1");
        tableTax.addBeforeF7SelectListener(this);
        // Subscribes the form to clicks on the items of toolbar tbmain.
        addItemClickListeners("tbmain");

        BasedataEdit amountfield = (BasedataEdit) this.getControl("amountfield1");
        amountfield.addBeforeF7SelectListener(this);
    }

    /**
     * Handles the two row buttons of entryentity1. Both need a data source in the focused row;
     * without one the user gets a tip and the operation is cancelled before any dialog opens.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (args.getSource() instanceof Donothing) {
            String key = ((Donothing) args.getSource()).getOperateKey();
            if ("setting1".equals(key) || "setadvancedconf1".equals(key)) {
                EntryGrid entryentity = this.getControl(ENTRY_ENTITY_1);
                // The row is taken from the grid focus here. closedCallBack writes results to the
                // model's current entry row instead.
                int focusRow = entryentity.getEntryState().getFocusRow();
                DynamicObject tabletype = (DynamicObject) this.getModel().getValue("table1", focusRow);
                if (tabletype == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择数据源。", "AccessConfigPlugin_7",
                            "taxc-gtcp", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // Kept for the advanced-configuration call, which needs the data source id
                // alongside the row values.
                Long tableEntityId = tabletype.getLong("id");

                if ("setting1".equals(key)) {
                    // The entity number defaults to the source's name. It switches to subname only
                    // when ischild is the string "false" and subname is not blank. Example:
                    // ischild "false", name "a", subname "b" gives "b"; ischild "true" gives "a".
                    String ischild = tabletype.getString("ischild");
                    String entityNumber = tabletype.getString("name");
                    if ("false".equals(ischild) && StringUtil.isNotBlank(tabletype.getString("subname"))) {
                        entityNumber = tabletype.getString("subname");
                    }
                    this.openSettingPage(focusRow, tabletype.getLong("id"), entityNumber);
                }
                if ("setadvancedconf1".equals(key)) {
                    DynamicObject amountfield = (DynamicObject) this.getModel().getValue("amountfield1", focusRow);
                    String advancedconfjson = (String) this.getModel().getValue("advancedconfjson1", focusRow);
                    String datatype = (String) this.getModel().getValue("datatype1", focusRow);

                    // Defaults used when the data type does not need a value are vatrate 0, jsbl 1
                    // and yzvatrate 0. Only the values that match the row's datatype1 are read
                    // from the row. Example: datatype "gjqs" reads jsbl1, and vatrate and
                    // yzvatrate stay 0.
                    BigDecimal vatrate = BigDecimal.ZERO;
                    BigDecimal jsbl = BigDecimal.ONE;
                    BigDecimal yzvatrate = BigDecimal.ZERO;
                    if ("jsflqs".equals(datatype)
                            || "cysldsqs".equals(datatype)
                            || "sehshsj".equals(datatype)) {
                        vatrate = (BigDecimal) this.getModel().getValue("vatrate1", focusRow);
                    } else if ("gjqs".equals(datatype)) {
                        jsbl = (BigDecimal) this.getModel().getValue("jsbl1", focusRow);
                    } else if ("yjjsflqs".equals(datatype)) {
                        vatrate = (BigDecimal) this.getModel().getValue("vatrate1", focusRow);
                        yzvatrate = (BigDecimal) this.getModel().getValue("yzvatrate1", focusRow);
                    } else if ("hsjhsse".equals(datatype) || "bhsjhsse".equals(datatype)) {
                        vatrate = (BigDecimal) this.getModel().getValue("vatrate1", focusRow);
                    }
                    AdvanceConfDto advanceConfDto = new AdvanceConfDto(advancedconfjson, datatype, vatrate, jsbl, yzvatrate);
                    // Exchange-rate JSON is passed only when this form's entity defines
                    // exratejson1. Checking the field map first avoids reading a property the
                    // entity does not have.
                    if (this.getModel().getDataEntityType().getAllFields().containsKey("exratejson1")) {
                        String exratejson = (String) this.getModel().getValue("exratejson1", focusRow);
                        advanceConfDto.setConvertExrateJson(exratejson);
                    }

                    // Opening the advanced dialog is handed to RuleTemplateService together with
                    // the grid, view, row and this plugin. Values that come back under action id
                    // setadvancedconf1 are copied into the row by closedCallBack.
                    RuleTemplateService.operationConfigClick(advanceConfDto, args, entryentity, amountfield, tableEntityId, getView(), focusRow, ENTRY_ENTITY_1, this);
                }
            }
        }
    }

    /**
     * On a new bill, the default organization is kept only if it is among the tax organizations
     * returned by GtcpCombineBusiness. Otherwise it is replaced by the first of them, or cleared
     * when that list is empty. Example: default org 5 with list [7, 9] becomes 7. The tax rate
     * field and panel advconap1 are shown only when the category number is in GtcpConstant.ZZS.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        DynamicObject org1 = (DynamicObject) this.getModel().getValue("org");
        List<Long> allTaxOrgs = GtcpCombineBusiness.getAllTaxOrgs(this.getView());
        // An empty default organization is left empty; only a filled one is validated.
        if (org1 != null) {
            long id = org1.getLong("id");
            if (!allTaxOrgs.contains(id)) {
                if (CollectionUtils.isEmpty(allTaxOrgs)) {
                    this.getModel().setValue("org", null);
                } else {
                    this.getModel().setValue("org", allTaxOrgs.get(0));
                }
            }
        }

        DynamicObject taxCategory = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxcategory");
        String taxCategoryNumber = null == taxCategory ? null : taxCategory.getString(NUMBER);
        this.getView().setVisible(GtcpConstant.ZZS.contains(taxCategoryNumber), "taxrate", "advconap1");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Category, area group and tax rate lookups are all filtered by the taxation system, so
        // changing the system clears all three.
        if ("taxationsys".equals(name)) {
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            this.getModel().setValue("taxcategory", null);
            this.getModel().setValue("taxareagroup", null);
            this.getModel().setValue("taxrate", null);
        } else if ("taxcategory".equals(name) || "taxareagroup".equals(name)) {
            // A category change does four things. It re-evaluates the tax rate visibility and
            // empties entryentity1 when the new category is outside GtcpConstant.ZZS. It
            // preselects an area group from the category, clears the entry entryentity, and then
            // runs the biz-type rules.
            if ("taxcategory".equals(name)) {
                DynamicObject taxCategory = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxcategory");
                String taxCategoryNumber = null == taxCategory ? null : taxCategory.getString(NUMBER);
                this.getView().setVisible(GtcpConstant.ZZS.contains(taxCategoryNumber), "taxrate", "advconap1");
                if (!GtcpConstant.ZZS.contains(taxCategoryNumber)) {
                    this.getModel().deleteEntryData(ENTRY_ENTITY_1);
                }
                DynamicObjectCollection collection = null == taxCategory ? null : taxCategory.getDynamicObjectCollection("taxarea");
                if (null != collection && ObjectUtils.isNotEmpty(collection)) {
                    // Only the first taxarea row is used. Example: a category whose taxarea rows
                    // hold ids 11 and 12 gets area group 11; a category with none gets an empty
                    // group.
                    Optional<DynamicObject> optional = collection.stream().findFirst();
                    this.getModel().setValue("taxareagroup", optional.isPresent() ? optional.get().getLong("fbasedataid.id") : null);
                } else {
                    this.getModel().setValue("taxareagroup", null);
                }
                this.getModel().deleteEntryData("entryentity");
                hideZzsSomeBizType();
            }
            // Reached for both category and area group changes. The access project and tax rate
            // lookups filter on these fields, so earlier picks may no longer match.
            this.getModel().setValue(ACCESS_PROJECT, null);
            this.getModel().setValue("taxrate", null);
        } else if ("table1".equals(e.getProperty().getName())) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_ENTITY_1);
            this.getModel().setValue("amountfield1", null, rowIndex);
            this.getModel().setValue(KEY_FILTERCONDITION_1, null, rowIndex);
            this.getModel().setValue(KEY_CONDITIONJSON_1, null, rowIndex);
            this.getModel().setValue("absolute1", Boolean.FALSE, rowIndex);
        } else if ("amountfield1".equals(name)) {
            DynamicObject changeAmount = (DynamicObject) e.getChangeSet()[0].getNewValue();
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_ENTITY_1);
            String amountValue;
            String table;
            if (changeAmount == null) {
                return;
            } else {
                amountValue = changeAmount.getString("fieldname");
                table = changeAmount.getString("fieldsubname");
            }
            BiPredicate<String, String> tdmBalance = predicate(
                    "tdm_balance_new",
                    Lists.newArrayList("closinglocalcurrency", "openinglocalcurrency")
            );
            BiPredicate<String, String> glBalance = predicate(
                    "gl_balance",
                    Lists.newArrayList("beginlocal", "endlocal")
            );
            if (tdmBalance.test(table, amountValue) || glBalance.test(table, amountValue)) {
                this.getModel().setValue("absolute1", Boolean.TRUE, rowIndex);
            } else {
                this.getModel().setValue("absolute1", Boolean.FALSE, rowIndex);
            }

            DynamicObject tabletype = (DynamicObject) this.getModel().getValue("table1", rowIndex);
            DynamicObject amountfield = (DynamicObject) this.getModel().getValue("amountfield1", rowIndex);
            // After the flag is set, RuleTemplateService fills default advanced configuration
            // values for the row from its table and new amount field.
            RuleTemplateService.setAdvanceConfDefaultValue(this.getModel(), rowIndex, tabletype, amountfield, "advancedconf1", "advancedconfjson1");
        } else if ("datatype1".equals(name)) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_ENTITY_1);
            BigDecimal vatrate = BigDecimal.ZERO;
            String datatype = (String) e.getChangeSet()[0].getNewValue();
            if ("jsflqs".equals(datatype)
                    || "cysldsqs".equals(datatype)
                    || "sehshsj".equals(datatype)) {

            } else {
                this.getModel().setValue("vatrate1", vatrate, rowIndex);
            }

        } else if (ACCESS_PROJECT.equalsIgnoreCase(name)) {
            // 隐藏增值税里的部分业务类型中的信息
            hideZzsSomeBizType();
        } else if (ORG.equalsIgnoreCase(name)) {
            // 创建组织发生了变化时，原先选定的业务需要清空；
            this.getModel().setValue(ACCESS_PROJECT, null);
            // The tax rate lookup is scoped by the organization's base-data filter, so the rate is
            // cleared together with the access project.
            this.getModel().setValue("taxrate", null);
        }
    }

    /**
     * A tblshare flag of "1" presets ruletype to "public", and a tblpriuse flag of "1" presets it
     * to "private". Each flag is then removed from the parent view's page cache. If both flags are
     * set, "private" wins because it is applied second.
     */
    @Override
    public void afterBindData(EventObject e) {
        if (StringUtils.equalsIgnoreCase((String) this.getView().getFormShowParameter().getCustomParams().get(TBL_SHARE), ONE)) {
            this.getModel().setValue(RULE_TYPE, "public");
            this.getView().getParentView().getPageCache().remove(TBL_SHARE);
        }
        if (StringUtils.equalsIgnoreCase((String) this.getView().getFormShowParameter().getCustomParams().get(TBL_PRIUSE), ONE)) {
            this.getModel().setValue(RULE_TYPE, "private");
            this.getView().getParentView().getPageCache().remove(TBL_PRIUSE);
        }
        DynamicObject taxCategory = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxcategory");
        String taxCategoryNumber = null == taxCategory ? null : taxCategory.getString(NUMBER);
        this.getView().setVisible(GtcpConstant.ZZS.contains(taxCategoryNumber), "taxrate", "advconap1");
        hideZzsSomeBizType();
        // Clears the modified flag, so the defaults and clearing done during load do not count as
        // user edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * Every lookup is narrowed by values chosen earlier on the form. When a required value is
     * missing, an error is shown and the lookup is cancelled, so users fill the header roughly in
     * the order system, category, area group, organization.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        if (StringUtils.equalsIgnoreCase(name, ORG)) {
            QFilter idFilter;
            // With no tax organizations the filter becomes "id is null", which matches no
            // organization with an id, instead of leaving the list unfiltered.
            List<Long> allTaxOrgs = GtcpCombineBusiness.getAllTaxOrgs(this.getView());
            if (CollectionUtils.isEmpty(allTaxOrgs)) {
                idFilter = new QFilter("id", "is null", null);
            } else {
                idFilter = new QFilter("id", "in", allTaxOrgs);
            }
            evt.addCustomQFilter(idFilter);
        } else if (StringUtils.equalsIgnoreCase(name, "taxcategory")) {
            // Categories are limited to the chosen taxation system through taxationsysid.
            DynamicObject taxationsys = (DynamicObject) this.getModel().getValue("taxationsys");
            if (taxationsys == null) {
                getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "AccessConfigPlugin_1",
                        "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            QFilter qFilter = new QFilter("taxationsysid", "=", taxationsys.get("id"));
            evt.addCustomQFilter(qFilter);
        } else if (StringUtils.equalsIgnoreCase(name, "taxareagroup")) {
            // Area groups are limited to the ids in the category's taxarea rows. With no rows the
            // id list stays empty, so the "in" filter has nothing to match.
            DynamicObject taxCategory = (DynamicObject) this.getModel().getValue("taxcategory");
            if (null == taxCategory) {
                getView().showErrorNotification(ResManager.loadKDString("请先填写税种。", "AccessConfigPlugin_5",
                        "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            DynamicObjectCollection collection = null == taxCategory ? null : taxCategory.getDynamicObjectCollection("taxarea");
            List<Long> groupIds = new ArrayList<>(16);
            if (null != collection && ObjectUtils.isNotEmpty(collection)) {
                groupIds = collection.stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
            }
            evt.addCustomQFilter(new QFilter("id", "in", groupIds));
        } else if (StringUtils.equalsIgnoreCase(name, TABLE) || StringUtils.equalsIgnoreCase(name, "table1")) {
            DynamicObject taxationsys = (DynamicObject) this.getModel().getValue("taxationsys");
            if (taxationsys == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "AccessConfigPlugin_1",
                        "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            DynamicObject taxCategory = (DynamicObject) this.getModel().getValue("taxcategory");
            if (taxCategory == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写税种。", "AccessConfigPlugin_5",
                        "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            String number = taxCategory.getString(NUMBER);
            if (GtcpConstant.ZZS.contains(number) || GtcpConstant.SDS.contains(number) || GtcpConstant.USA_OTHER.contains(number)) {
                ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
                DynamicObject org1 = (DynamicObject) this.getModel().getValue(ORG);
                if (org1 != null) {
                    // The list page uses the chosen organization when one is set; otherwise the
                    // list's own default applies.
                    formShowParameter.setUseOrgId(org1.getLong("id"));
                }

                String formId = this.getView().getFormShowParameter().getFormId();
                // RuleCodeEnum maps this form's id to a rule type. When one exists, the list is
                // restricted to the tctb_datasource_pkrules records whose basedataid.billno equals
                // it.
                String ruleType = RuleCodeEnum.getRuleType(formId);
                if (StringUtil.isNotBlank(ruleType)) {
                    //有过滤表
                    QFilter filter = new QFilter("basedataid.billno", "=", ruleType);
                    DynamicObjectCollection collection = QueryServiceHelper.query("tctb_datasource_pkrules", "id",
                            new QFilter[]{filter});
                    formShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", collection.stream().map(e -> e.getLong("id")).collect(Collectors.toList())));
                }

                // Categories in ZZS use the first bill number. SDS and USA_OTHER categories share
                // the second one.
                String billNo = GtcpConstant.ZZS.contains(number) ? "RULE-GLOBALTAX-VAT-WP" : "RULE-GLOBALTAX-CIT-WP";
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("tctb_datasource_peek_rule", "id", new QFilter[]{
                        new QFilter("billno", "=", billNo)
                });
                // When no peek rule with that bill number exists, the id falls back to 0 and the
                // filter uses that value.
                Long id = dynamicObject == null ? 0L : dynamicObject.getLong("id");
                QFilter ruleFilter = new QFilter("peekrule.fbasedataid", "=", id);
                evt.addCustomQFilter(ruleFilter);

            } else {
                evt.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("暂不支持该税种。", "AccessConfigPlugin_6",
                        "taxc-gtcp", new Object[0]));
            }
        } else if (ACCESS_PROJECT.equalsIgnoreCase(name)) {
            // The access project needs all four header values. They are checked in the order
            // organization, system, category, area group, and only the first missing one is
            // reported.
            DynamicObject org1 = (DynamicObject) this.getModel().getDataEntity().getDynamicObject(ORG);
            DynamicObject taxationsys = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxationsys");
            DynamicObject taxcategory = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxcategory");
            DynamicObject taxareagroup = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxareagroup");

            if (org1 == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写创建组织。", "AccessConfigPlugin_8",
                        "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            if (taxationsys == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "AccessConfigPlugin_2",
                        "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            if (taxcategory == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写税种。", "AccessConfigPlugin_3",
                        "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            if (taxareagroup == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写税收辖区。", "AccessConfigPlugin_4",
                        "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }

            // Combines the organization's base-data visibility filter for gtcp_fetchitem with
            // exact matches on system, category and area group. Only leaf items whose enable
            // equals "1" are kept.
            QFilter orgQ = BaseDataServiceHelper.getBaseDataFilter("gtcp_fetchitem", org1.getLong("id"));
            Long taxareagroupid = (taxareagroup.getLong("id"));
            QFilter filter = new QFilter("taxationsys", "=", taxationsys.getLong("id")).
                    and(new QFilter("taxcategory", "=", taxcategory.getLong("id"))).
                    and(new QFilter("isleaf", "=", Boolean.TRUE)).
                    and(new QFilter("enable", "=", "1")).
                    and(new QFilter("taxareagroup", "=", taxareagroupid)).
                    and(orgQ);
            evt.addCustomQFilter(filter);
        } else if ("taxrate".equals(name)) {
            // Tax rate requires a category and then an organization, and starts from the
            // organization's base-data filter for bd_taxrate.
            DynamicObject org1 = (DynamicObject) this.getModel().getDataEntity().getDynamicObject(ORG);
            DynamicObject taxCategory = (DynamicObject) this.getModel().getValue("taxcategory");

            DynamicObject taxAreagroup = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxareagroup");

            if (taxCategory == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写税种。", "AccessConfigPlugin_5",
                        "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }

            if (org1 == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写创建组织。", "AccessConfigPlugin_8",
                        "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            QFilter baseDataQ = BaseDataServiceHelper.getBaseDataFilter("bd_taxrate", org1.getLong("id"));

            // For an area group numbered "EU", rates are narrowed by the countries of the tax
            // areas in group EU, and category and area are not used. Any other group filters on
            // category and area, with 0 as the area id when no group is chosen.
            if (null != taxAreagroup && StringUtil.equalsIgnoreCase(taxAreagroup.getString(NUMBER), "EU")) {
                QFilter groupQ = new QFilter("group.number", "=", "EU");
                DynamicObjectCollection collection = QueryServiceHelper.query("bastax_taxarea", "country",
                        new QFilter[]{groupQ});
                if (ObjectUtils.isNotEmpty(collection)) {
                    Set<Long> countrySet = collection.stream().map(row -> row.getLong("country")).collect(Collectors.toSet());
                    baseDataQ.and(new QFilter("country", "in", countrySet));
                }
            } else {
                baseDataQ.and("taxcategoryid", "=", taxCategory.getLong("id"));
                baseDataQ.and("taxarea", "=", null == taxAreagroup ? 0L : taxAreagroup.getLong("id"));
            }

            evt.addCustomQFilter(baseDataQ);
        } else if ("amountfield1".equals(name)) {
            // The row's data source must be chosen first, and only fields whose tableid equals
            // that source's id are listed.
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_ENTITY_1);
            DynamicObject tabletype = (DynamicObject) this.getModel().getValue("table1", rowIndex);
            if (tabletype == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择数据源。", "AccessConfigPlugin_7", "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            //只查询有关字段；
            QFilter id = new QFilter("tableid", "=", tabletype.get("id"));
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            formShowParameter.getListFilterParameter().setFilter(id);

            // The form id is read from the view that owns the lookup control. It is compared with
            // the entry of RuleTypeEnum.REDUCE, and for that form a tdm_balance_new source is
            // further limited to debitlocalcurrency and creditlocalcurrency.
            String entityName = ((BasedataEdit) evt.getSource()).getView().getFormShowParameter().getFormId();
            if (RuleTypeEnum.REDUCE.getEntry().equals(entityName)) {
                // 选择tdm_balance_new 金额字段限制为本位币借方/本位币贷方才可以设置
                if ("tdm_balance_new".equals(tabletype.get("name"))) {
                    QFilter fieldFilter = new QFilter("fieldname", "=", "debitlocalcurrency").or(new QFilter("fieldname", "=", "creditlocalcurrency"));
                    formShowParameter.getListFilterParameter().setFilter(id.and(fieldFilter));
                }
            }
        }
    }

    /**
     * Return data of null, as when a dialog closes without returning anything, leaves the row
     * untouched for both actions.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Stores the filter dialog's description and value in the current row of entryentity1.
        // openSettingPage reads these two columns on the next open.
        if ("setting1".equals(evt.getActionId())) {
            Map<String, Object> filterData = (Map) evt.getReturnData();
            if (filterData != null) {
                int currentRowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_ENTITY_1);
                this.getModel().setValue(KEY_FILTERCONDITION_1, filterData.get("filterdescription"), currentRowIndex);
                this.getModel().setValue(KEY_CONDITIONJSON_1, filterData.get("filtervalue"), currentRowIndex);
            }
        }
        // Copies the advanced configuration text and JSON, plus the exchange-rate JSON when the
        // entity has exratejson1. Rate values are copied only where the row's datatype1 needs
        // them, using the same grouping as beforeDoOperation.
        if ("setadvancedconf1".equals(evt.getActionId())) {
            Map<String, Object> filterData = (Map) evt.getReturnData();
            if (filterData != null) {
                int currentRowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_ENTITY_1);
                this.getModel().setValue("advancedconf1", filterData.get("advancedconf"), currentRowIndex);
                this.getModel().setValue("advancedconfjson1", filterData.get("advancedconfjson"), currentRowIndex);

                if (this.getModel().getDataEntityType().getAllFields().containsKey("exratejson1")) {
                    this.getModel().setValue("exratejson1", filterData.get("convert_rate_json"), currentRowIndex);
                }
                // The data type comes from the row, not from the dialog, so types outside the
                // listed groups ignore any rates the dialog returns.
                Object datatype = this.getModel().getValue("datatype1", currentRowIndex);
                if ("jsflqs".equals(datatype)
                        || "cysldsqs".equals(datatype)
                        || "sehshsj".equals(datatype)) {
                    this.getModel().setValue("vatrate1", filterData.get("vatrate"), currentRowIndex);
                } else if ("gjqs".equals(datatype)) {
                    this.getModel().setValue("jsbl1", filterData.get("jsbl"), currentRowIndex);
                } else if ("yjjsflqs".equals(datatype)) {
                    this.getModel().setValue("vatrate1", filterData.get("vatrate"), currentRowIndex);
                    this.getModel().setValue("yzvatrate1", filterData.get("yzvatrate"), currentRowIndex);
                } else if ("hsjhsse".equals(datatype) || "bhsjhsse".equals(datatype)) {
                    this.getModel().setValue("vatrate1", filterData.get("vatrate"), currentRowIndex);
                }
            }
        }
    }

    /**
     * Builds a test that is true when the table name equals the given one exactly and the column
     * is in the list. A null table name yields false. Example: predicate("gl_balance",
     * [beginlocal, endlocal]) gives true for ("gl_balance", "beginlocal") and false for
     * ("GL_BALANCE", "beginlocal").
     */
    public static BiPredicate<String, String> predicate(String table, List<String> columns) {
        return (table11, amountValue1) -> table.equals(table11) && columns.contains(amountValue1);
    }

    /**
     * Opens bdtaxr_filtercondition as a modal dialog whose close callback carries action id
     * "setting1". It passes the source entity id and number, the row's existing filter JSON and
     * description, this form's ruletype custom parameter when present, and the organization id as
     * a string when one is chosen.
     */
    protected void openSettingPage(int rowIndex, long entityId, String entityNumber) {
        DynamicObject selectedRow = (DynamicObject) this.getModel().getEntryRowEntity(ENTRY_ENTITY_1, rowIndex);

        FormShowParameter formshowParameter = new FormShowParameter();
        formshowParameter.setFormId("bdtaxr_filtercondition");
        CloseCallBack closeCallBack = new CloseCallBack(this, "setting1");
        formshowParameter.setCloseCallBack(closeCallBack);
        formshowParameter.setCustomParam("entityId", entityId);
        formshowParameter.setCustomParam("entityNumber", entityNumber);
        formshowParameter.setCustomParam("filterJson", selectedRow.get(KEY_CONDITIONJSON_1));
        formshowParameter.setCustomParam("description", selectedRow.get(KEY_FILTERCONDITION_1));
        DynamicObject org = (DynamicObject) this.getModel().getValue(ORG);
        Object ruleType = this.getView().getFormShowParameter().getCustomParams().get(RULE_TYPE);
        if (null != ruleType) {
            formshowParameter.setCustomParam(RULE_TYPE, ruleType);
        }
        if (org != null) {
            formshowParameter.setCustomParam("orgid", org.getString("id"));
        }
        formshowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formshowParameter);
    }

    /**
     * The biz type number is read through the nested path accessproject.biztype.number. For
     * categories in ZZS, a biz type in ZZS_HIDE_BIZTYPE hides the tax rate and advconap, empties
     * entryentity and clears the rate, while any other biz type shows both. For other categories
     * advconap is shown and tax rate hidden.
     */
    private void hideZzsSomeBizType() {
        String bizTypeNumber = (String) getModel().getDataEntity().getString("accessproject.biztype.number");
        DynamicObject taxCategory = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxcategory");
        String taxCategoryNumber = null == taxCategory ? null : taxCategory.getString(NUMBER);
        if (GtcpConstant.ZZS.contains(taxCategoryNumber)) {
            if (GtcpConstant.ZZS_HIDE_BIZTYPE.contains(bizTypeNumber)) {
                getView().setVisible(Boolean.FALSE, new String[]{"taxrate", "advconap"});
                getModel().deleteEntryData("entryentity");
                getModel().setValue("taxrate", null);
            } else {
                getView().setVisible(Boolean.TRUE, new String[]{"taxrate", "advconap"});
            }
        } else {
            getView().setVisible(Boolean.TRUE, "advconap");
            getView().setVisible(Boolean.FALSE, "taxrate");
        }

        // The four biz types whose rules get the fixed purpose "nssb".
        List<String> NSSB_BIZTYPE = Arrays.asList(GtcpBizTypeEnum.WP_00019.getNumber(),
                GtcpBizTypeEnum.WP_00028.getNumber(),
                GtcpBizTypeEnum.WP_00029.getNumber(),
                GtcpBizTypeEnum.WP_00030.getNumber());

        // WP_00031 is matched case-insensitively, while the list above uses exact contains. Both
        // matches lock rulepurpose to a fixed value. Any other biz type unlocks the field and
        // keeps its current value.
        if (StringUtil.equalsIgnoreCase(bizTypeNumber, GtcpBizTypeEnum.WP_00031.getNumber())) {
            // 规则用途设置为 sjjt，且不可修改
            getModel().setValue("rulepurpose", "sjjt");
            getView().setEnable(false, new String[]{"rulepurpose"});
        } else if (NSSB_BIZTYPE.contains(bizTypeNumber)) {
            getModel().setValue("rulepurpose", "nssb");
            getView().setEnable(false, new String[]{"rulepurpose"});
        } else {
            getView().setEnable(true, new String[]{"rulepurpose"});
        }
    }

}
