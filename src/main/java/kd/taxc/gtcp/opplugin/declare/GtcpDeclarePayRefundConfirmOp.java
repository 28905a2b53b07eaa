/*
 * Confirms the pay/refund outcome of one declaration draft. beginOperationTransaction reads the
 * options id, templatetype, payrefunddate, payrefundstatus and remark, and stamps the status and
 * date on the draft's entry rows. For "payrefund" it builds new pay/refund records or promotes
 * existing ones; for "nopayrefund" it queues every existing record for deletion.
 * afterExecuteOperationTransaction runs once the transaction is done and queries the draft's
 * records again to decide whether to send an MQ message. Both methods parse the "id" option as a
 * long, so it must be present and numeric.
 */
package kd.taxc.gtcp.opplugin.declare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.mq.oversea.OverSeaMQSender;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;
import kd.taxc.gtcp.business.taxpayrefund.strategy.AbstractGtcpTaxPayRefundStrategy;
import kd.taxc.gtcp.business.taxpayrefund.strategy.GtcpTaxPayRefundStrategyFactory;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 缴退税确认操作
 *
 */
public class GtcpDeclarePayRefundConfirmOp extends AbstractOperationServicePlugIn {


    /**
     * Appended to the exception text placed in operationResult when the save or delete fails.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        //获取前端变量
        String draftId = getOption().getVariableValue("id");
        String templateType = getOption().getVariableValue("templatetype");

        //缴退状态日期
        String payrefundDate = getOption().getVariableValue("payrefunddate");
        //缴退状态
        String payrefundStatus = getOption().getVariableValue("payrefundstatus");
        //备注
        String remark = getOption().getVariableValue("remark");

        // Long.parseLong throws on a null or non-numeric id before any data is changed.
        DynamicObject updateObject = BusinessDataServiceHelper.loadSingle(Long.parseLong(draftId), "gtcp_normal_draft_list");

        //分录体
        DynamicObjectCollection collection = updateObject.getDynamicObjectCollection("entryentity");

        // Captured up front because both the success dialog and the failure dialog need the entity
        // name.
        String dataEntityName = updateObject.getDataEntityType().getName();

        // Every entry row gets the same status and date; the date string is parsed again for each
        // row.
        collection.stream().forEach(row -> {
            //保存缴退状态
            row.set("payrefundstatus", payrefundStatus);
            //保存日期
            row.set("payrefunddate", DateUtils.stringToDate2(payrefundDate));
        });

        List<DynamicObject> updateTaxpayRefundBillList = new ArrayList<>();

        List<Long> deleteTaxpayRefundBillList = new ArrayList<>();

        // Queried once before branching: the result decides whether records are built or promoted,
        // and it also supplies the ids to delete.
        DynamicObject[] dynamicObjects = GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIdList(Collections.singletonList(Long.parseLong(draftId)));

        // Any other status value, including null, leaves both lists empty, so only the draft
        // itself is updated.
        if (StringUtil.equalsIgnoreCase(payrefundStatus, "payrefund")) {

            // With no existing records, new ones are produced by a strategy chosen from the
            // draft's tax system number and tax type number.
            if (ObjectUtils.isEmpty(dynamicObjects)) {

                //根据策略工厂 获取策略
                AbstractGtcpTaxPayRefundStrategy taxPayRefundStrategy = GtcpTaxPayRefundStrategyFactory.getGtcpTaxPayRefundStrategyEnumByType(updateObject.getString("taxsystem.number"), updateObject.getString("taxtype.number"));

                if (ObjectUtils.isNotEmpty(taxPayRefundStrategy)) {
                    //传入三个参数 调用具体策略方法
                    updateTaxpayRefundBillList.addAll(taxPayRefundStrategy.buildTaxPayRefunds(updateObject, payrefundDate, remark));
                } else {
                    // When the factory returns nothing for that pair, the base strategy class is
                    // instantiated directly and used instead.
                    updateTaxpayRefundBillList.addAll(new AbstractGtcpTaxPayRefundStrategy().buildTaxPayRefunds(updateObject, payrefundDate, remark));
                }

            } else {

                // Only rows still in nopay or norefund change. Rows already marked pay or refund
                // are not added to the save list, so their date and remark stay as they were.
                // Example: records with nopay and refund give one save, turning nopay into pay.
                Arrays.stream(dynamicObjects).filter(row -> StringUtil.equalsIgnoreCase("nopay", row.getString("payrefstatus")) || StringUtil.equalsIgnoreCase("norefund", row.getString("payrefstatus"))).forEach(row -> {
                    // NOPAY 变为PAY
                    if (StringUtil.equalsIgnoreCase("nopay", row.getString("payrefstatus"))) {
                        row.set("payrefstatus", "pay");
                    } else {
                        //NOREFUND 变为REFUND
                        row.set("payrefstatus", "refund");
                    }
                    //保存缴退状态日期
                    row.set("payrefunddate", DateUtils.stringToDate2(payrefundDate));
                    //保存备注
                    row.set("remark", remark);
                    //修改完毕后放入更新缴退列表
                    updateTaxpayRefundBillList.add(row);
                });
            }
        } else if (StringUtil.equalsIgnoreCase(payrefundStatus, "nopayrefund")) {
            // Every existing record id is queued, whatever its status. If there are none, an empty
            // id array reaches the delete call.
            Arrays.stream(dynamicObjects).forEach(o -> {
                deleteTaxpayRefundBillList.add(o.getLong("id"));

            });
        }

        // The draft is updated, changed records are saved, and queued ids are deleted, in that
        // order. Any exception is reported through operationResult and a dialog and then
        // rethrown.
        try {

            //保存
            SaveServiceHelper.update(updateObject);

            //更新缴退结果表
            SaveServiceHelper.save(updateTaxpayRefundBillList.toArray(new DynamicObject[0]));


            // Deletes by id against the gtcp_taxpay_refund_bill entity type.
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("gtcp_taxpay_refund_bill"), deleteTaxpayRefundBillList.toArray(new Long[0]));
            operationResult.setMessage("success");
            operationResult.setSuccess(true);
            // The success message is built from the draft's billno.
            OperatorDialogUtils.operateDialog(templateType, dataEntityName, ResManager.loadKDString("确认缴/退税", "GtcpDeclarePayRefundConfirmOp_0", "taxc-gtcp", new Object[0]), String.format(ResManager.loadKDString("编号%s,确认缴/退税成功", "GtcpDeclarePayRefundConfirmOp_1", "taxc-gtcp", new Object[0]), updateObject.getString("billno")));
        } catch (Exception e1) {
            operationResult.setMessage(e1.getMessage() + SEPARATOR);
            operationResult.setSuccess(false);
            OperatorDialogUtils.operateDialog(templateType, dataEntityName, ResManager.loadKDString("确认缴/退税", "GtcpDeclarePayRefundConfirmOp_0", "taxc-gtcp", new Object[0]), e1.getMessage());
            // Checked exceptions are wrapped so the failure still propagates out of the operation
            // after it has been recorded and shown.
            throw e1 instanceof RuntimeException ? (RuntimeException) e1 : new RuntimeException(e1);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // The message is sent only when the records found at this point, after the transaction,
        // are non-empty.
        super.afterExecuteOperationTransaction(e);

        //获取前端变量
        String draftId = getOption().getVariableValue("id");

        //查询缴退税数据
        DynamicObject[] taxPayRefunds = GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIdList(Collections.singletonList(Long.parseLong(draftId)));

        //发送MQ
        if (EmptyCheckUtils.isNotEmpty(taxPayRefunds)) {
            // Sends the draft id as a one-element list, together with the fixed long constant, the
            // tag "payrefund" and the bill entity's name.
            OverSeaMQSender.sendMQ(Collections.singletonList(Long.parseLong(draftId)), 1532683517396254720L, "payrefund", billEntityType.getName());
        }

    }


}
