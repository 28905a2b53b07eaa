/*
 * Implements the cancel pay/refund operation on tax pay/refund ledger records. A validator first
 * rejects each selected record whose stored status is not one of four confirmed states. Inside the
 * transaction, each record's status is reverted to an unpaid or unrefunded state and its
 * pay/refund date is cleared. Records with data source "1" also have their linked draft's entry
 * rows reset, either through a tax-type strategy or through a generic write-back map keyed by
 * draft id. After the transaction, the "unpayrefund" operation publishes the reloaded records to a
 * message queue, and one operation log entry is written per record.
 */
package kd.taxc.gtcp.opplugin.payrefund;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.mq.oversea.OverSeaMQSender;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;
import kd.taxc.gtcp.business.taxpayrefund.strategy.AbstractGtcpTaxPayRefundStrategy;
import kd.taxc.gtcp.business.taxpayrefund.strategy.GtcpTaxPayRefundStrategyFactory;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description 取消缴纳／退税
 */
public class GtcpCancelTaxPayRefundUpdateSaveOP extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // Collects the primary key of every entity in the batch so the stored status can
                // be read in a single query instead of one query per row.
                List<Object> idList = new ArrayList<>(12);
                for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    long id = dataEntity.getLong("id");
                    idList.add(id);
                }
                DynamicObjectCollection dynamicObjectCollection = GtcpTaxPayRefundBussiness.queryTaxPayRefundByIdList(idList);
                List<Long> isNotCheckList = new ArrayList<>(12);
                if(ObjectUtils.isNotEmpty(dynamicObjectCollection)) {
                    for (DynamicObject dynamicObject : dynamicObjectCollection) {
                        // These are the four confirmed states. Any other stored status, including
                        // null, means the record was never confirmed, so its id is collected for
                        // rejection.
                        List<String> list = Arrays.asList("pay", "refund", "noneedpay", "noneedrefund");
                        String payrefstatus = dynamicObject.getString("payrefstatus");
                        if (!list.contains(payrefstatus)) {
                            isNotCheckList.add(dynamicObject.getLong("id"));
                        }
                    }
                }
                // A second pass maps the rejected ids back to their extended entities, because
                // addFatalErrorMessage needs the entity and not the id. An entity whose id the
                // query did not return is not rejected.
                for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    long id = dataEntity.getLong("id");
                    if (isNotCheckList.contains(id)) {
                        this.addFatalErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("当前数据尚未确认缴/退税。","GtcpCancelTaxPayRefundUpdateSaveOP_0","taxc-gtcp")));
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Both lists hold the same ids in the same order. The Object-typed list feeds the id
        // query, and the Long-typed list is passed to the draft sibling lookup.
        List<Object> idList = new ArrayList<>(12);//idList
        List<Long> list = new ArrayList<>(12);//idList
        for (DynamicObject dynamicObject : dataEntities) {
            long id = dynamicObject.getLong("id");
            idList.add(id);
            list.add(id);
        }
        DynamicObject[] dynamicObjectCollection = GtcpTaxPayRefundBussiness.queryTaxPayRefundJgByIdList(idList);
        if (ObjectUtils.isNotEmpty(dynamicObjectCollection)) {
            // Only data source "1" records with a non-empty draft reference and a draft id other
            // than "0" contribute ids. These ids drive both the sibling lookup and the later draft
            // reload.
            List<Long> draftIdList = Arrays.asList(dynamicObjectCollection).stream()
                    .filter(item -> "1".equals(item.getString("datasouce")) && ObjectUtils.isNotEmpty(item.getString("draftid")) && !StringUtil.equalsIgnoreCase(item.getString("draftid.id"), "0"))
                    .map(item -> item.getLong("draftid.id")).collect(Collectors.toList());
            // The returned map is consumed only by the strategy's cancel method, together with the
            // ids of the reloaded records.
            Map<String, List<DynamicObject>> draftNumbersMap = GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIds(draftIdList, list);
            List<Long> ids = Arrays.asList(dynamicObjectCollection).stream().map(item -> item.getLong("id")).collect(Collectors.toList());
            Map<String, Map<String, Object>> backWriteMap = new HashMap<>(12);
            List<DynamicObject> updateList = new ArrayList<>(12);
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                String datasouce = dynamicObject.getString("datasouce");
                String payrefstatus = dynamicObject.getString("payrefstatus");
                Long taxationsys = dynamicObject.getLong("taxationsys.id");
                Long taxcategory = dynamicObject.getLong("taxcategory.id");
                Long taxareagroup = dynamicObject.getLong("taxareagroup.id");
                // For example, "pay" or "noneedpay" becomes "nopay", while "refund",
                // "noneedrefund" and any other value become "norefund". The reset happens before
                // the data source check, so data source "2" records are still reverted but never
                // touch drafts.
                dynamicObject.set("payrefstatus", "pay".equals(payrefstatus) || "noneedpay".equals(payrefstatus) ? "nopay" : "norefund");
                dynamicObject.set("payrefunddate", null);
                if ("2".equals(datasouce)) {
                    continue;
                }
                if("1".equals(datasouce)) {
                    AbstractGtcpTaxPayRefundStrategy payRefundStrategy = GtcpTaxPayRefundStrategyFactory.getGtcpTaxPayRefundStrategyEnumByType(dynamicObject.getString("taxationsys.number"), dynamicObject.getString("taxcategory.number"));
                    // When no strategy exists for the taxation system and category numbers, or the
                    // strategy's check fails, the record falls to the generic write-back branch.
                    boolean checkNoCommonTaxtype = ObjectUtils.isNotEmpty(payRefundStrategy) && payRefundStrategy.checkNoCommonTaxtype(taxationsys, taxcategory, taxareagroup, datasouce, null);
                    if (checkNoCommonTaxtype) {
                        payRefundStrategy.cancelTaxRefundRelationSbDraftStatus(dynamicObject, draftNumbersMap, ids, backWriteMap);
                    }else{
                        // The key is the draft id as a string, so it matches the string id read
                        // from the reloaded drafts. A later record sharing the same draft replaces
                        // the earlier map entry.
                        String draftId = dynamicObject.getString("draftid.id");
                        Map<String, Object> map = new HashMap<>(8);
                        map.put("updateStatus", "unpayrefund");
                        map.put("updateDate",null);
                        map.put("taxationsys",taxationsys);
                        map.put("taxcategory",taxcategory);
                        backWriteMap.put(draftId, map);
                    }
                }
            }
            if (ObjectUtils.isNotEmpty(backWriteMap)) {
                // Drafts are reloaded by the full draft id list, but only those with an entry in
                // backWriteMap are changed. The map's status and date are copied onto every entry
                // row of that draft.
                DynamicObject[] dynamicObjects = GtcpDraftBussiness.queryDraftMainDataByDraftId(draftIdList);
                for (DynamicObject dynamicObject : dynamicObjects) {
                    String id = dynamicObject.getString("id");
                    Map<String, Object> objectMap = backWriteMap.get(id);
                    if (ObjectUtils.isEmpty(objectMap)) {
                        continue;
                    }
                    Object updateDate = objectMap.get("updateDate");
                    Object updateStatus = objectMap.get("updateStatus");
                    DynamicObjectCollection collection=dynamicObject.getDynamicObjectCollection("entryentity");
                    if(null!=collection) {
                        for (DynamicObject row : collection) {
                            row.set("payrefundstatus", updateStatus);
                            row.set("payrefunddate", updateDate);
                        }
                    }
                    updateList.add(dynamicObject);
                }
            }
            // The ledger records are saved first. Draft changes are saved only when that save
            // returns at least one result, so drafts stay unchanged when no ledger row is
            // persisted.
            Object[] save = SaveServiceHelper.save(dynamicObjectCollection);
            if (save.length>0) {
                SaveServiceHelper.save(updateList.toArray(new DynamicObject[updateList.size()]));
            }
        }

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Records are reloaded by primary key so the message carries their post-transaction state.
        // Other operation keys skip the message but still get the log entries below.
        if ("unpayrefund".equals(e.getOperationKey())) {
            DynamicObject[] dynamicObjects = GtcpTaxPayRefundBussiness.queryTaxPayRefundJgByIdList(Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList()));
            //发送消息队列
            OverSeaMQSender.sendMQForPayRefund(Arrays.asList(dynamicObjects), "unpayrefund");
        }
        String name = ResManager.loadKDString("取消缴/退税", "GtcpCancelTaxPayRefundUpdateSaveOP_1", "taxc-gtcp");
        String description = ResManager.loadKDString("取消缴/退税成功：%s", "GtcpCancelTaxPayRefundUpdateSaveOP_2", "taxc-gtcp");

        // One log entry is written per record, with its billno substituted into the %s of the
        // description.
        for (DynamicObject dynamicObject : dataEntities) {
            OperatorDialogUtils.operateDialog("Overseas_VAT", dynamicObject.getDataEntityType().getName(), name, String.format(description, dynamicObject.getString("billno")));
        }
    }
}
