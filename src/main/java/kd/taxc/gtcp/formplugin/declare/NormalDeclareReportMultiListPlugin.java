/*
 * Controls a list of normal declaration drafts. It cancels the confirm-declare, confirm-pay/refund
 * and view-pay/refund operations when more than one row is selected. For the two pay/refund
 * operations it also cancels when the user lacks permission for the draft's org. After an
 * operation succeeds, it opens a modal confirmation dialog or the downstream pay/refund bill list.
 * When a dialog closes with "success", it logs the action and refreshes. The three event handlers
 * share no fields; each reloads the first row currently selected in the "billlistap" list control,
 * so the selection must not change between the operation and the dialog closing.
 */
package kd.taxc.gtcp.formplugin.declare;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;
import kd.taxc.gtcp.formplugin.basedeclare.AbstractGtcpNormalDeclareReportMultiListPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @ClassName NormalDeclareReportMultiListPlugin
 * @Description 正常申报草稿表 前端列表界面插件
 **/
public class NormalDeclareReportMultiListPlugin  extends AbstractGtcpNormalDeclareReportMultiListPlugin {
    /**
     * Compared case-insensitively with the filter field name in filterContainerBeforeF7Select;
     * showDeclarePage reads the same key as a literal.
     */
    private static final String ORG_ID = "org.id";

    /**
     * 确认申报
     */
    private static final String CONFIRM_DECLARE = "confirmdeclare";
    /**
     * 撤销申报
     */
    private static final String CANCEL_DECLARE = "canceldeclare";
    /**
     * 确认申报弹窗
     **/
    private static final String DIALOG_APPLY_CONFIM = "gtcp_declare_apply_confim";
    /**
     * 确认缴/退税弹窗
     */
    private static final String DIALOG_PAYREFUND_CONFIM = "gtcp_declare_payre_confim";

    /**
     * 列表操作前事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The base class handles the operation first; the branches below only ever set cancel to
        // true, so a cancel already set by the base class stays in force.
        super.beforeDoOperation(args);
        // Taken from the event and used only for the multi-row guards; the permission checks read
        // the selection from the list control instead.
        ListSelectedRowCollection selectedRows = args.getListSelectedData();
        // 确认申报
        if (args.getSource() instanceof Donothing && StringUtil.equalsIgnoreCase(CONFIRM_DECLARE, ((Donothing) args.getSource()).getOperateKey())) {
            //确认申报
            if (ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                // Only a selection of two or more rows is rejected, so an empty or null selection
                // passes this guard.
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("不支持批量确认申报，请重新选择。", "NormalDeclareReportMultiListPlugin_0", "taxc-gtcp", new Object[0]));
                return;
            }
        } else if (args.getSource() instanceof Donothing && StringUtil.equalsIgnoreCase("confirmpayrefund", ((Donothing) args.getSource()).getOperateKey())) {
            //确认缴退税
            if (ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("不支持批量确认缴/退税，请重新选择。", "NormalDeclareReportMultiListPlugin_1", "taxc-gtcp", new Object[0]));
                return;
            }
            // 以下是校验是否有操作权限
            BillList billlist = (BillList) this.getControl("billlistap");
            // The permission check relies on at least one selected row, because it reads index 0.
            ListSelectedRowCollection list = billlist.getSelectedRows();
            // 多条则第一条为主显示页面
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(), "gtcp_normal_draft_list");
            // Fetches the orgs for which the current user holds the permission item passed here on
            // the pay/refund bill entity, under the "gtcp" app.
            HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("gtcp", "gtcp_taxpay_refund_bill", "3OWI6VN1OS34");
            // The operation is blocked unless the user has all-org permission or the draft's org
            // id is in the permitted set. Example: no all-org permission, permitted orgs {100,
            // 200}, draft org 300, so the operation is cancelled. An empty permitted set is also
            // cancelled.
            if (!hasPermOrgResult.hasAllOrgPerm() &&
                    (ObjectUtils.isEmpty(hasPermOrgResult.getHasPermOrgs()) || (ObjectUtils.isNotEmpty(hasPermOrgResult.getHasPermOrgs())
                            && !hasPermOrgResult.getHasPermOrgs().contains(dynamicObject.getLong("org.id"))))) {
                // The draft's bill number is put into the %1$s slot of the localized message
                // before the error is shown.
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("编号%1$s,当前用户无'确认缴/退税'的权限，请联系管理员。", "NormalDeclareReportMultiListPlugin_2", "taxc-gtcp", new Object[0]), dynamicObject.getString("billno")));
                args.setCancel(true);
                return;
            }
        } else if (args.getSource() instanceof Donothing && StringUtil.equalsIgnoreCase("viewpayrefund", ((Donothing) args.getSource()).getOperateKey())) {
            //查看缴/退单
            if (ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("不支持批量查看缴/退单，请重新选择。", "NormalDeclareReportMultiListPlugin_7", "taxc-gtcp", new Object[0]));
                return;
            }
            // 以下是校验是否有操作权限
            HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("gtcp", "gtcp_taxpay_refund_bill", "47150e89000000ac");
            BillList billlist = (BillList) this.getControl("billlistap");
            ListSelectedRowCollection list = billlist.getSelectedRows();
            // 多条则第一条为主显示页面
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(), "gtcp_normal_draft_list");
            //查看缴/退单权限判断
            if (!hasPermOrgResult.hasAllOrgPerm() &&
                    (ObjectUtils.isEmpty(hasPermOrgResult.getHasPermOrgs()) || (ObjectUtils.isNotEmpty(hasPermOrgResult.getHasPermOrgs())
                            && !hasPermOrgResult.getHasPermOrgs().contains(dynamicObject.getLong("org.id"))))) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("编号%1$s,当前用户无'查看缴/退单'的权限，请联系管理员。", "NormalDeclareReportMultiListPlugin_9", "taxc-gtcp", new Object[0]), dynamicObject.getString("billno")));
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * 列表操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // The base class's after-operation handling runs before the routing below.
        super.afterDoOperation(evt);
        BillList billlist = (BillList) this.getControl("billlistap");
        String operateKey = evt.getOperateKey();
        // 在事件里面获取服务端返回的参数；
        OperationResult operationResult = evt.getOperationResult();
        // Operations that return no result stop here, so none of the branches below run for them.
        if (operationResult == null) {
            return;
        }
        //执行错误，且执行的操作为撤销申报或撤销缴/退税时
        if (!operationResult.isSuccess() && (CANCEL_DECLARE.equals(operateKey) || "unpayrefund".equals(operateKey))) {
            // For a failed cancel-declare or unpay-refund, the base helper's boolean decides the
            // outcome. False stops processing; true lets execution continue into the operate-key
            // branches below.
            boolean check_flag = setCustomCheckInfo(evt);
            if (!check_flag) {
                return;
            }
        }
        //确认申报
        if (StringUtil.equalsIgnoreCase(operateKey, CONFIRM_DECLARE)) {
            // 操作失败
            if (!operationResult.isSuccess()) {
                // The helper's return value is ignored here; only its display of the failure
                // details matters.
                setCustomCheckInfo(evt);
            } else {
                ListSelectedRowCollection list = billlist.getSelectedRows();
                // 多条则第一条为主显示页面
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(), "gtcp_normal_draft_list", "skssqz");
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(DIALOG_APPLY_CONFIM);
                showParameter.setShowTitle(true);
                showParameter.getCustomParams().put("skssqz", dynamicObject.getDate("skssqz"));
                showParameter.getCustomParams().put("id", dynamicObject.getString("id"));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The callback key equals the dialog form id, which is how closedCallBack
                // recognises this dialog when it closes.
                CloseCallBack closeCallBack = new CloseCallBack(this, DIALOG_APPLY_CONFIM);
                showParameter.setCloseCallBack(closeCallBack);
                //显示模态页面
                this.getView().showForm(showParameter);
            }
            //确认缴/退税
        } else if (StringUtil.equalsIgnoreCase(operateKey, "confirmpayrefund")) {
            // 操作失败
            if (!operationResult.isSuccess()) {
                setCustomCheckInfo(evt);
            } else {
                ListSelectedRowCollection list = billlist.getSelectedRows();
                // 多条则第一条为主显示页面
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(), "gtcp_normal_draft_list");
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(DIALOG_PAYREFUND_CONFIM);
                showParameter.setShowTitle(true);
                //申报表的申报日期
                Date declareDate = null;
                DynamicObjectCollection entryentityDataCollection = dynamicObject.getDynamicObjectCollection("entryentity");
                // Each iteration overwrites the date, so the last entry row wins. Example: entries
                // dated the 5th, then the 12th, give the 12th.
                for (DynamicObject dataItem : entryentityDataCollection) {
                    declareDate = dataItem.getDate("declaredate");
                }
                // The map is sized for the eight parameters put below.
                Map<String, Object> parameterMap = new HashMap<>(8);
                parameterMap.put("declaredate", declareDate);
                parameterMap.put("id", dynamicObject.getString("id"));
                // The template type id is passed as a String, while the tax system, tax type and
                // tax area group ids are passed as Long.
                parameterMap.put("templatetype", dynamicObject.getString("templatetype.id"));
                parameterMap.put("taxsystem", dynamicObject.getLong("taxsystem.id"));
                parameterMap.put("taxsystem.number", dynamicObject.getString("taxsystem.number"));
                parameterMap.put("taxtype", dynamicObject.getLong("taxtype.id"));
                parameterMap.put("taxtype.number", dynamicObject.getString("taxtype.number"));
                parameterMap.put("taxareagroup", dynamicObject.getLong("taxareagroup.id"));
                showParameter.getCustomParams().putAll(parameterMap);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                CloseCallBack closeCallBack = new CloseCallBack(this, DIALOG_PAYREFUND_CONFIM);
                showParameter.setCloseCallBack(closeCallBack);
                //显示模态页面
                this.getView().showForm(showParameter);
            }
            //撤销申报
        } else if (CANCEL_DECLARE.equals(operateKey) || "unpayrefund".equals(operateKey)) {
            // This is reached on success, or after a failure the helper above allowed through.
            // Refreshing the list reloads the rows.
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "NormalDeclareReportMultiListPlugin_3", "taxc-gtcp", new Object[0]));
            billlist.refresh();
        } else if (StringUtil.equalsIgnoreCase(operateKey, "viewpayrefund")) {
            ListSelectedRowCollection list = billlist.getSelectedRows();
            // Nothing happens when no row is selected.
            if (null != list && ObjectUtils.isNotEmpty(list)) {
                // The cast assumes the draft primary key is a Long.
                Long draftId = (Long) list.get(0).getPrimaryKeyValue();
                // The query only checks whether any downstream pay/refund bill exists before
                // opening the list for that draft id.
                DynamicObject[] dynamicObjects = GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIdList(Collections.singletonList(draftId));
                if (ObjectUtils.isNotEmpty(dynamicObjects)) {
                    openProvistonBillPage(draftId);
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("未查到下游缴/退单。", "NormalDeclareReportMultiListPlugin_8", "taxc-gtcp", new Object[0]));
                }
            }
        }
    }

    /**
     * @param closedCallBackEvent 关闭页面事件参数
     * @return void
     * @description 页面关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The selection is read when the dialog closes, so it assumes the row chosen when the
        // operation ran is still the first selected row.
        BillList billlist = (BillList) this.getControl("billlistap");
        ListSelectedRowCollection list = billlist.getSelectedRows();
        String actionId = closedCallBackEvent.getActionId();
        // For the declare dialog only a "success" return triggers anything; any other return data
        // is ignored silently.
        if (StringUtil.equalsIgnoreCase(actionId, DIALOG_APPLY_CONFIM)
                && StringUtil.equalsIgnoreCase((String) closedCallBackEvent.getReturnData(), "success")) {
            // 多条则第一条为主显示页面
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(), "gtcp_normal_draft_list");
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "NormalDeclareReportMultiListPlugin_3", "taxc-gtcp", new Object[0]));
            //操作成功后记录日志
            OperatorDialogUtils.operateDialog(dynamicObject.getString("templatetype.id"),
                    dynamicObject.getDynamicObjectType().getName(),
                    ResManager.loadKDString("确认申报", "NormalDeclareReportMultiListPlugin_4", "taxc-gtcp", new Object[0]),
                    String.format(ResManager.loadKDString("编号%s,操作成功", "NormalDeclareReportMultiListPlugin_5", "taxc-gtcp", new Object[0]), dynamicObject.getString("billno")));
            billlist.refresh();
        } else if (StringUtil.equalsIgnoreCase(actionId, DIALOG_PAYREFUND_CONFIM)) {
            if (StringUtil.equalsIgnoreCase((String) closedCallBackEvent.getReturnData(), "success")) {
                // 多条则第一条为主显示页面
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(), "gtcp_normal_draft_list");
                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "NormalDeclareReportMultiListPlugin_3", "taxc-gtcp", new Object[0]));
                //操作成功后记录日志
                OperatorDialogUtils.operateDialog(dynamicObject.getString("templatetype.id"),
                        dynamicObject.getDynamicObjectType().getName(),
                        ResManager.loadKDString("确认缴/退税", "NormalDeclareReportMultiListPlugin_6", "taxc-gtcp", new Object[0]),
                        String.format(ResManager.loadKDString("编号%s,操作成功", "NormalDeclareReportMultiListPlugin_5", "taxc-gtcp", new Object[0]), dynamicObject.getString("billno")));
                billlist.refresh();
            } else if (ObjectUtils.isNotEmpty(closedCallBackEvent.getReturnData())) {
                this.getView().showErrorNotification((String) closedCallBackEvent.getReturnData());
            }
        }
    }

    /**
     * @param args 表格列过滤参数
     * @return void
     * @description 表格列过滤事件
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        //如果是组织字段
        if (ORG_ID.equalsIgnoreCase(args.getFieldName())) {
            // Adds an "id in" filter to the event's mutable filter list, so the org selector lists
            // only the orgs returned by the base-class query.
            List<Long> taxpayers = queryBastaxTaxOrg(this.getView());
            QFilter orgFilter = new QFilter("id", "in", taxpayers);
            List<QFilter> qfilters = args.getQfilters();
            qfilters.add(orgFilter);
        }
    }

    /**
     * 设置自定义参数
     */
    @Override
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject object) {
        // A missing tax type or tax area group falls back to 0L. The tax system has no such guard,
        // so the draft must have one.
        Long taxTypeId = object.get("taxtype") == null ? 0L : ((DynamicObject) object.get("taxtype")).getLong("id");
        Long taxareagroupId = object.get("taxareagroup") == null ? 0L : ((DynamicObject) object.get("taxareagroup")).getLong("id");
        customParams.put("papers_status", object.get("billstatus"));
        customParams.put("taxationsys", ((DynamicObject)object.get("taxsystem")).getLong("id"));
        customParams.put("taxtype", taxTypeId);
        // The tax type id is written twice, under both "taxtype" and "taxcategory".
        customParams.put("taxcategory", taxTypeId);
        customParams.put("taxareagroup", taxareagroupId);
        customParams.put("remarks", object.getString("remarks"));
    }

    @Override
    public String getModelNumber() {
        // Supplies the base class with the model number from the multi-table enum.
        return MultiTableEnum.TSD001.getModel();
    }

    @Override
    protected List<String> getTemplateTypeList() {
        // Lists the template types whose drafts this list serves.
        return Arrays.asList("Overseas_VAT", "Overseas_CIT", "USA_CIT");
    }

    @Override
    public String getDraftPurpose() {
        // Supplies the base class with the draft purpose code.
        return "nssb";
    }

    /**
     * 申报页面配置参数
     * 获取报表定义打开申报页面
     * @param type         草稿数据模板类型
     * @param customParams 自定义参数
     * @param declarestatus  申报状态
     * @param object         草稿单据数据包
     */
    @Override
    protected void showDeclarePage(String type, Map<String, Object> customParams, String declarestatus, DynamicObject object) {
        // Reads the values the user chose in the list's org filter.
        List<Object> orgValues = getControlFilters().getFilter("org.id");
        try {
            // Only a single chosen org is forwarded. A value that does not parse as a long throws
            // NumberFormatException, which is swallowed, so the page still opens without org.id.
            if (CollectionUtils.isNotEmpty(orgValues) && orgValues.size() == 1) {
                //设置申报页面的纳税组织id
                customParams.put("org.id", Long.parseLong(orgValues.get(0).toString()));
            }
        } catch (NumberFormatException e) {
        }
        // The base class opens the declare page with the possibly extended parameters.
        super.showDeclarePage(type, customParams, declarestatus, object);
    }

    /**
     * 打开草稿下游的缴/退单列表
     * @param draftId 申报草稿id
     */
    private void openProvistonBillPage(Long draftId) {
        // Opens the pay/refund bill list in a new main tab, passing the "isFromDraft" flag and the
        // draft id as custom parameters for that list to read.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("gtcp_taxpay_refund_bill");
        listShowParameter.setFormId("bos_list");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> hashMap = Maps.newHashMap();
        hashMap.put("isFromDraft", "true");
        hashMap.put("draftid", draftId);
        listShowParameter.setCustomParams(hashMap);
        this.getView().showForm(listShowParameter);
    }
}
