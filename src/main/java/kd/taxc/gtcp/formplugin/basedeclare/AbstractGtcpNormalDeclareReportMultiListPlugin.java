/*
 * Provides the shared list-page behaviour for multi-table declaration drafts, scoped by
 * organization and taxation system. Both the organization F7 and the organization combo filter
 * draw their ids from queryBastaxTaxOrg, which combines the user's organization permissions with
 * tax-organization entries. The taxation-system combo is filled from the taxation-system service,
 * leaving out the mainland entry. The draft-purpose filter comes from getDraftPurpose, which
 * returns null here, so no draft-purpose filter is added unless that method is overridden. The
 * checkjtd, newjtd and deletejtd operations are limited before they run (checkjtd to one row) and
 * afterwards produce an operation-log dialog, and newjtd and deletejtd then refresh the list.
 */
package kd.taxc.gtcp.formplugin.basedeclare;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TaxationSysEnum;
import kd.taxc.bdtaxr.common.helper.bd.taxationsys.TaxAtionsysDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportMultiQueryListPlugin;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractGtcpNormalDeclareReportMultiListPlugin extends AbstractDeclareReportMultiQueryListPlugin {

    /**
     * One key serves three uses: the F7 field name, the control-filter lookup in showDeclarePage,
     * and the custom parameter passed to the declare page.
     */
    private static final String ORG_ID = "org.id";

    /**
     * Only the org.id field is restricted, compared case-insensitively, so F7 selects on other
     * filter fields keep their own filters.
     */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        if (ORG_ID.equalsIgnoreCase(args.getFieldName())) {
            List<Long> taxpayers = AbstractGtcpNormalDeclareReportMultiListPlugin.queryBastaxTaxOrg(getView());
            QFilter orgFilter = new QFilter("id", "in", taxpayers);
            args.getQfilters().add(orgFilter);
        }
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
        getView().getFormShowParameter().getCustomParams();
        FilterContainerInitEvent contInitEvent = args.getFilterContainerInitEvent();
        List<FilterColumn> filterColumnList = contInitEvent.getCommonFilterColumns();
        for (FilterColumn column : filterColumnList) {
            // The organization combo lists only the permitted tax organizations. Its default is
            // the current organization when that id is permitted, otherwise the first permitted
            // id, and there is no default when the list is empty. Example: ids [101, 205] with
            // current org 300 give default "101".
            if ("org.name".equals(column.getFieldName())) {
                List<Long> idList = AbstractGtcpNormalDeclareReportMultiListPlugin.queryBastaxTaxOrg(getView());
                long orgId = RequestContext.get().getOrgId();
                QFilter authFilter = new QFilter("id", "in", idList);
                // Reads id and name pairs for the permitted ids so each combo item shows the
                // organization name and carries its id as the value.
                DynamicObjectCollection orgCol = QueryServiceHelper.query("bastax_taxorg", "org.id as id,org.name as name", new QFilter[]{authFilter});
                List<ComboItem> comboItems = orgCol.stream().map(dyo -> {
                    ComboItem item = new ComboItem();
                    item.setValue(dyo.getString("id"));
                    item.setCaption(new LocaleString(dyo.getString("name")));
                    return item;
                }).collect(Collectors.toList());
                CommonFilterColumn typeColumn = (CommonFilterColumn) column;
                typeColumn.setComboItems(comboItems);

                if (idList.contains(orgId)) {
                    typeColumn.setDefaultValue(String.valueOf(orgId));
                } else if (CollectionUtils.isNotEmpty(idList)) {
                    typeColumn.setDefaultValue(String.valueOf(idList.get(0)));
                }
            } else if ("taxsystem.name".equalsIgnoreCase(column.getFieldName())) {
                // With null ids the service result decides which systems are listed. On a null or
                // failed result the column's combo items are left unchanged.
                TaxResult<List<DynamicObject>> result = TaxAtionsysDataServiceHelper.queryTaxAtionsysByIds(null);
                if (result != null && result.isSuccess()) {
                    List<DynamicObject> list = result.getData();
                    // Rows are skipped by comparing the mainland enum id with each row's primary
                    // key, not with its "id" string.
                    List<ComboItem> comboItems = list.stream().filter(row -> !TaxationSysEnum.CHAIN_MAINLAND.getId().equals(row.getPkValue())).map(dyo -> {
                        ComboItem item = new ComboItem();
                        item.setValue(dyo.getString("id"));
                        item.setCaption(new LocaleString(dyo.getString("name")));
                        return item;
                    }).collect(Collectors.toList());
                    CommonFilterColumn typeColumn = (CommonFilterColumn) column;
                    typeColumn.setComboItems(comboItems);
                }
            }
        }
    }

    /**
     * Collects the organization ids the current view may use. A permission filter is added only
     * when the permission result is non-empty, the user lacks all-org permission, and the
     * permitted-org set is non-empty. Otherwise only the entry filter applies.
     */
    public static List<Long> queryBastaxTaxOrg(IFormView view) {
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
        // Tax-organization entries whose taxation system id is 1 are excluded. This filter is
        // applied in both query branches.
        QFilter entryEntityFilter = new QFilter("entryentity.entry_taxationsys", "!=", 1L);
        DynamicObjectCollection taxOrgs;
        if (EmptyCheckUtils.isNotEmpty(hasPermOrgResult) && !hasPermOrgResult.hasAllOrgPerm() && EmptyCheckUtils.isNotEmpty(hasPermOrgResult.getHasPermOrgs())) {
            QFilter authFilter = new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs());
            taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id,org.name as name,entryentity.entry_taxationsys as taxationsys", new QFilter[]{authFilter, entryEntityFilter});
        } else {
            taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id,org.name as name,entryentity.entry_taxationsys as taxationsys", new QFilter[]{entryEntityFilter});
        }
        // Selecting an entry-level field yields one row per matching entry, so distinct collapses
        // repeats. Example: org 101 with two qualifying entries returns two rows but one id.
        return taxOrgs.stream().map(m -> m.getLong("id")).distinct().collect(Collectors.toList());
    }

    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject object) {
        // A missing tax type or area group becomes 0L rather than null. The taxsystem reference is
        // cast without a null check, so the row must carry one.
        Long taxTypeId = object.get("taxtype") == null ? 0L : ((DynamicObject) object.get("taxtype")).getLong("id");
        Long taxareagroupId = object.get("taxareagroup") == null ? 0L : ((DynamicObject) object.get("taxareagroup")).getLong("id");
        customParams.put("papers_status", object.get("billstatus"));
        customParams.put("taxationsys", ((DynamicObject) object.get("taxsystem")).getLong("id"));
        // The same tax-type id is sent under both "taxtype" and "taxcategory".
        customParams.put("taxtype", taxTypeId);
        customParams.put("taxcategory", taxTypeId);
        customParams.put("taxareagroup", taxareagroupId);
        customParams.put("draftPurpose", getDraftPurpose());
        customParams.put("remarks", object.getString("remarks"));
    }


    /**
     * Model number comes from the TSD001 multi-table enum entry.
     */
    public String getModelNumber() {
        return MultiTableEnum.TSD001.getModel();
    }

    protected List<String> getTemplateTypeList() {
        // Order matters: afterDoOperation uses the first entry, "Overseas_VAT", as the template
        // type for operation-log dialogs that have no loaded bill.
        return Arrays.asList("Overseas_VAT", "Overseas_CIT", "USA_CIT");
    }

    @Override
    protected void showDeclarePage(String type, Map<String, Object> customParams, String declarestatus, DynamicObject object) {
        List<Object> orgValues = getControlFilters().getFilter(ORG_ID);
        try {
            // The organization is forwarded only when exactly one value is selected. Example:
            // ["101"] puts 101L, while ["101","205"] or a non-numeric value puts nothing.
            if (CollectionUtils.isNotEmpty(orgValues) && orgValues.size() == 1) {
                customParams.put(ORG_ID, Long.parseLong(orgValues.get(0).toString()));
            }
        } catch (NumberFormatException e) {
            // ignore
        }
        // The parent is called after the organization entry is added, so the opened page receives
        // it in customParams.
        super.showDeclarePage(type, customParams, declarestatus, object);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        String draftPurpose = getDraftPurpose();
        // An empty or null purpose leaves the parent's filters untouched.
        if (!ObjectUtils.isEmpty(draftPurpose)) {
            e.getQFilters().add(new QFilter("draftpurpose", "=", draftPurpose));
        }

    }

    /**
     * Null here means no draftpurpose filter in setFilter and a null "draftPurpose" custom
     * parameter.
     */
    public String getDraftPurpose() {
        return null;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        ListSelectedRowCollection selectedRows = args.getListSelectedData();
        // 计提单只能一条一条处理
        if (args.getSource() instanceof Donothing
                && StringUtil.equalsIgnoreCase("checkjtd", (((Donothing) args.getSource()).getOperateKey()))
                && org.apache.commons.lang3.ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
            // A selection of zero or one row passes, and other operation keys are never cancelled
            // here.
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "AbstractGtcpNormalDeclareReportMultiListPlugin_0", "taxc-gtcp", new Object[0]));
        }
    }



    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = evt.getOperateKey();
        if (StringUtil.equalsIgnoreCase(operateKey, "checkjtd")) {
            // The event source is cast to Donothing, so these operation keys are expected to come
            // from that operation type.
            String entityId = ((Donothing) evt.getSource()).getEntityId();
            Map<Object, String> billNosMap = evt.getOperationResult().getBillNos();
            Collection<String> billNos = billNosMap.values();
            List<String> resultbillNos = new ArrayList<>(billNos);
            List<Object> ids = evt.getOperationResult().getSuccessPkIds();
            String operateName = ResManager.loadKDString("查看计提单", "AbstractGtcpNormalDeclareReportMultiListPlugin_1", "taxc-gtcp", new Object[0]);
            // On success only the first successful id is loaded and opened. Its bill number and
            // template type feed the log entry. When there are no success ids, a failure entry is
            // logged against the default template type with the first bill number, if any.
            if (org.apache.commons.lang3.ObjectUtils.isNotEmpty(ids)) {
                // The selected fields include the tax-type and template-type references whose
                // "number" values are read below.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(ids.get(0), entityId, "billno,org.id ,taxsystem.id,templatetype,taxtype");
                openProvistonBillPage(dynamicObject.getString("org.id"), dynamicObject.getString("taxsystem.id"), dynamicObject.getString("taxtype.number"), dynamicObject.getString("billno"));
                String templatetype = dynamicObject.getString("templatetype.number");
                String billEntity = dynamicObject.getDataEntityType().getName();
                if (resultbillNos.size()>0){
                    String operateDescription = String.format(ResManager.loadKDString("编号:%s查看计提单成功。","AbstractGtcpNormalDeclareReportMultiListPlugin_2","taxc-gtcp", new Object[0]),resultbillNos.get(0));
                    OperatorDialogUtils.operateDialog(templatetype, billEntity, operateName, operateDescription);
                }
            }else {
                if (resultbillNos.size()>0){
                    String operateDescription = String.format(ResManager.loadKDString("编号:%s查看计提单失败。","AbstractGtcpNormalDeclareReportMultiListPlugin_3","taxc-gtcp", new Object[0]),resultbillNos.get(0));
                    OperatorDialogUtils.operateDialog(getTemplateTypeList().get(0), entityId, operateName, operateDescription);
                }
            }
        } else if (StringUtil.equalsIgnoreCase(operateKey, "newjtd")) {
            String entityId = ((Donothing) evt.getSource()).getEntityId();
            OperationResult operationResult = evt.getOperationResult();
            StringBuilder successMessage = new StringBuilder();
            StringBuilder failMessage = new StringBuilder();
            // Splits the operation's bill numbers into space-separated success and failure lists.
            getLogResultMessage(operationResult, successMessage, failMessage);
            String operateName = ResManager.loadKDString("生成计提单", "AbstractGtcpNormalDeclareReportMultiListPlugin_4", "taxc-gtcp", new Object[0]);
            StringBuilder resultMessage = new StringBuilder();
            // The failure text comes before the success text in the one log message. Example:
            // failure "B2" and success "B1 B3" give both sentences, failure first.
            if (failMessage.length() > 0) {
                resultMessage.append(String.format(ResManager.loadKDString("编号：%s生成计提单失败。", "AbstractGtcpNormalDeclareReportMultiListPlugin_5", "taxc-gtcp", new Object[0]), failMessage));
            }
            if (successMessage.length() > 0) {
                resultMessage.append(String.format(ResManager.loadKDString("编号: %s生成计提单成功。", "AbstractGtcpNormalDeclareReportMultiListPlugin_6", "taxc-gtcp", new Object[0]), successMessage));
            }
            // 提示生成计提单成功
            if (StringUtil.equalsIgnoreCase(operateKey, "newjtd") && operationResult.getBillCount() == operationResult.getSuccessPkIds().size()) {
                getView().showSuccessNotification(ResManager.loadKDString("生成计提单成功。", "AbstractGtcpNormalDeclareReportMultiListPlugin_7", "taxc-gtcp", new Object[0]));
            }
            OperatorDialogUtils.operateDialog(getTemplateTypeList().get(0), entityId, operateName, resultMessage.toString());
            // Refreshing reloads the list so newly generated provision bills are reflected.
            getView().invokeOperation("refresh");
        } else if (StringUtil.equalsIgnoreCase(operateKey, "deletejtd")) {
            String entityId = ((Donothing) evt.getSource()).getEntityId();
            String operateName = ResManager.loadKDString("删除计提单", "AbstractGtcpNormalDeclareReportMultiListPlugin_8", "taxc-gtcp", new Object[0]);
            OperationResult operationResult = evt.getOperationResult();
            StringBuilder successMessage = new StringBuilder();
            StringBuilder failMessage = new StringBuilder();
            getLogResultMessage(operationResult, successMessage, failMessage);
            StringBuilder resultMessage = new StringBuilder();
            if (failMessage.length() > 0) {
                resultMessage.append(String.format(ResManager.loadKDString("编号：%s删除计提单失败。", "AbstractGtcpNormalDeclareReportMultiListPlugin_9", "taxc-gtcp", new Object[0]), failMessage));
            }
            if (successMessage.length() > 0) {
                resultMessage.append(String.format(ResManager.loadKDString("编号: %s删除计提单成功。", "AbstractGtcpNormalDeclareReportMultiListPlugin_10", "taxc-gtcp", new Object[0]), successMessage));
            }
            // The same all-succeeded rule as newjtd decides the deletion toast.
            if (StringUtil.equalsIgnoreCase(operateKey, "deletejtd") && operationResult.getBillCount() == operationResult.getSuccessPkIds().size()) {
                getView().showSuccessNotification(ResManager.loadKDString("删除计提单成功。", "AbstractGtcpNormalDeclareReportMultiListPlugin_11", "taxc-gtcp", new Object[0]));
            }
            OperatorDialogUtils.operateDialog(getTemplateTypeList().get(0), entityId, operateName, resultMessage.toString());
            // The refresh happens after logging, so the dialog still gets the bill numbers from
            // this result.
            getView().invokeOperation("refresh");
        }
    }

    /**
     * Each bill-number key is converted with toString and then Long.valueOf, so it must be
     * numeric, and success ids must be Long values to match. Example: bill numbers {1:"A", 2:"B"}
     * with successes [1L] give success "A" and failure "B". The text order follows the map's
     * iteration order.
     */
    private void getLogResultMessage(OperationResult operationResult, StringBuilder successMessage, StringBuilder failMessage) {
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        Map<Object, String> billNos = operationResult.getBillNos();
        Set<Map.Entry<Object, String>> entries = billNos.entrySet();
        Iterator<Map.Entry<Object, String>> entryIterator = entries.iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<Object, String> entry = entryIterator.next();
            if (successPkIds.contains(Long.valueOf(entry.getKey().toString()))) {
                if (successMessage.length() > 0) {
                    successMessage.append(" ");
                }
                successMessage.append(entry.getValue());
            } else {
                if (failMessage.length() > 0) {
                    failMessage.append(" ");
                }
                failMessage.append(entry.getValue());
            }
        }
    }

    /**
     * Opens the itp_proviston_taxes list in a new main tab. The custom parameters carry the string
     * "true" for isFromDraft, the draft bill number as entitynumber, and the organization and
     * taxation-system ids as strings.
     */
    private void openProvistonBillPage(String orgId, String taxsystem, String taxtype, String draftBillNo) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("itp_proviston_taxes");
        listShowParameter.setFormId("bos_list");
        // 新tab页
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> hashMap = Maps.newHashMap();
        hashMap.put("isFromDraft", "true");
        hashMap.put("entitynumber", draftBillNo);
        hashMap.put("orgId", orgId);
        hashMap.put("taxsystem", taxsystem);
        listShowParameter.setCustomParams(hashMap);
        getView().showForm(listShowParameter);
    }


}
