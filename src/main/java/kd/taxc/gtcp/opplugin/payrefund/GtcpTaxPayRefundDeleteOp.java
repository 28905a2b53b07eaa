/*
 * Implements deletion of tax pay/refund ledger records. It first declares which fields to load.
 * Inside the transaction, for data source "1" records that reference a draft, it deletes the
 * ledger rows the business query returns for those drafts and resets each draft's entry rows to
 * "unpayrefund" with no date. After the transaction, for the "delete" operation, records whose
 * status was "pay" or "refund" are sent to a message queue.
 */
package kd.taxc.gtcp.opplugin.payrefund;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.mq.oversea.OverSeaMQSender;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description 删除
 */
public class GtcpTaxPayRefundDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These fields are loaded into the operation's data entities.
        // afterExecuteOperationTransaction reads payrefstatus from them, so that filter depends on
        // this list.
        e.getFieldKeys().addAll(Arrays.asList("org", "taxationsys", "taxareagroup", "taxcategory","skssqq","skssqz","draftid","amount","datasouce","payrefstatus"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Object> idList = new ArrayList<>(12);
        for (DynamicObject dynamicObject : dataEntities) {
            long id = dynamicObject.getLong("id");
            idList.add(id);
        }
        DynamicObject[] dynamicObjectCollection = GtcpTaxPayRefundBussiness.queryTaxPayRefundJgByIdList(idList);
        if (ObjectUtils.isNotEmpty(dynamicObjectCollection)) {
            // Draft ids come only from data source "1" records whose draft id is non-empty and not
            // "0". The same list drives both the ledger deletion and the draft reset.
            List<Long> drafIdList = Arrays.stream(dynamicObjectCollection).filter(item -> "1".equals(item.getString("datasouce")) && ObjectUtils.isNotEmpty(item.getString("draftid.id")) && !StringUtil.equalsIgnoreCase(item.getString("draftid.id"), "0")).map(item -> item.getLong("draftid.id")).collect(Collectors.toList());
            DynamicObject[] dynamicObjects = GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIdList(drafIdList);
            //删除相同草稿相关台账行数据
            if (ObjectUtils.isNotEmpty(dynamicObjects)) {
                List<Long> ids = Arrays.stream(dynamicObjects).map(item -> item.getLong("id")).collect(Collectors.toList());
                // Rows are deleted by id from the gtcp_taxpay_refund_bill entity, using the ids of
                // the records returned for the collected drafts.
                DeleteServiceHelper.delete("gtcp_taxpay_refund_bill", new QFilter[]{new QFilter("id", "in", ids)});
            }
            //赋予初始状态
            DynamicObject[] draftList = GtcpDraftBussiness.queryDraftMainDataByDraftId(drafIdList);
            // Every entry row of each reloaded draft is reset, whatever its previous status, and
            // the drafts are saved in one call.
            if (ObjectUtils.isNotEmpty(draftList)) {
                for (DynamicObject dynamicObject : draftList) {
                    for (DynamicObject row : dynamicObject.getDynamicObjectCollection("entryentity")) {
                        row.set("payrefundstatus", "unpayrefund");
                        row.set("payrefunddate", null);
                    }
                }
                SaveServiceHelper.save(draftList);
            }

        }
    }


    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        //执行删除操作
        if ("delete".equals(e.getOperationKey())) {
           // Only "pay" and "refund" records produce a message; "noneedpay", "noneedrefund" and
           // unconfirmed records are skipped. The filter reads the status held by the entities
           // passed to this operation.
           List<DynamicObject> collect =  Arrays.stream(e.getDataEntities()).filter(item->StringUtil.equals("pay",item.getString("payrefstatus")) || StringUtil.equals("refund",item.getString("payrefstatus"))).collect(Collectors.toList());
           if(EmptyCheckUtils.isNotEmpty(collect)){
               OverSeaMQSender.sendMQForPayRefund(collect,e.getOperationKey());
           }
        }
    }

}
