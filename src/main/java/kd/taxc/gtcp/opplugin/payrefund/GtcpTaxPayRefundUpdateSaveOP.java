/*
 * Checks and applies pay/refund status changes on tax payment/refund records, then carries them
 * over to the linked drafts. The validator rejects a record when marking it noneedpay or
 * noneedrefund would leave every payment/refund record of its draft in a no-need state. It counts
 * both stored records and the other records in the same batch. For the payrefundsave operation,
 * the transaction step gathers the status and date of records with datasouce "1" per draft,
 * updates each draft, and saves the drafts; afterwards a message is sent and each record is
 * logged.
 */
package kd.taxc.gtcp.opplugin.payrefund;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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

public class GtcpTaxPayRefundUpdateSaveOP extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // The first pass fills draftIdList only with drafts of records whose strategy
                // passes checkNoCommonTaxtype and whose new status is a no-need one. idList holds
                // every record in the batch so their stored copies can be skipped later.
                List<Long> draftIdList = new ArrayList(12);
                List<Long> idList = new ArrayList(12);
                for (ExtendedDataEntity entityDataEntity : dataEntities) {
                    DynamicObject dataEntity = entityDataEntity.getDataEntity();
                    //草稿id
                    Long draftid = dataEntity.getLong("draftid.id");
                    //id
                    Long id = dataEntity.getLong("id");
                    //草稿状态 （更新）
                    String payrefstatus = dataEntity.getString("payrefstatus");
                    // The factory picks a strategy from the tax system and tax category numbers;
                    // when it yields none, the record adds no draft to the check.
                    AbstractGtcpTaxPayRefundStrategy strategyEnumByType = GtcpTaxPayRefundStrategyFactory.getGtcpTaxPayRefundStrategyEnumByType(dataEntity.getString("taxationsys.number"), dataEntity.getString("taxcategory.number"));
                    if(ObjectUtils.isNotEmpty(strategyEnumByType) && strategyEnumByType.checkNoCommonTaxtype(dataEntity) && ("noneedpay".equals(payrefstatus) || "noneedrefund".equals(payrefstatus))){
                        draftIdList.add(draftid);
                    }
                    idList.add(id);
                }
                // Related records are looked up only for the collected drafts, so a record whose
                // draft is not a key here skips the check below.
                Map<String, List<DynamicObject>> draftNumbersMap = GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIds(draftIdList);
                for (ExtendedDataEntity entityDataEntity : dataEntities) {
                    DynamicObject dataEntity = entityDataEntity.getDataEntity();
                    //草稿id
                    String draftId = dataEntity.getString("draftid.id");
                    //草稿编号 （更新）
                    String draftnumber = dataEntity.getString("draftid.billno");
                    List<DynamicObject> dynamicObjectList = draftNumbersMap.get(draftId);
                    if(ObjectUtils.isNotEmpty(dynamicObjectList)){
                        boolean isAllNoNeed = true;
                        String paystatus = "pay";
                        // These statuses count as needing action; one related record in any of
                        // them clears the error for its draft.
                        List<String> list = Arrays.asList("pay", "refund", "nopay", "norefund");
                        for(DynamicObject dynamicObject : dynamicObjectList){
                            // Stored copies of records in this batch are ignored, since their new
                            // status comes from the batch itself.
                            if(idList.contains(dynamicObject.getLong("id"))){
                                continue;
                            }
                            //税种类型
                            String taxestype = dynamicObject.getString("taxestype");
                            //缴/退税状态
                            String status = dynamicObject.getString("payrefstatus");
                            if(list.contains(status)){
                                paystatus = taxestype;
                                isAllNoNeed = false;
                                break;
                            }
                        }
                        if(isAllNoNeed){
                            // The batch is also searched, this record included, for another record
                            // on the same draft with an action status. For example, a batch with
                            // one noneedpay record and one pay record on the same draft passes.
                            for (ExtendedDataEntity otherDataEntity : dataEntities) {
                                DynamicObject otherEntity = otherDataEntity.getDataEntity();
                                if(draftId.equals(otherEntity.getString("draftid.id")) && list.contains(otherEntity.getString("payrefstatus"))){
                                    isAllNoNeed = false;
                                    break;
                                }
                            }
                        }
                        if(isAllNoNeed){
                            // The wording depends on paystatus: "pay" in any letter case selects
                            // the no-need-to-pay text, and anything else selects the
                            // no-need-to-refund text.
                            paystatus = paystatus.equalsIgnoreCase("pay")
                                    ? ResManager.loadKDString("无需缴税","GtcpTaxPayRefundUpdateSaveOP_0",  "taxc-gtcp", new Object[0])
                                    : ResManager.loadKDString("无需退税","GtcpTaxPayRefundUpdateSaveOP_1",  "taxc-gtcp", new Object[0]);
                            // The fatal error is attached to the record being checked, so each
                            // no-need record on such a draft gets its own message naming the draft
                            // number.
                            addFatalErrorMessage(entityDataEntity, String.format(ResManager.loadKDString("所选状态将导致底稿：%1$s所有相关的税金缴纳/退还单均%2$s，请修改。",
                                        "GtcpTaxPayRefundUpdateSaveOP_2",  "taxc-gtcp", new Object[0]), draftnumber, paystatus));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        String operationKey = e.getOperationKey();
        // All transaction work below runs only for the payrefundsave operation key.
        if ("payrefundsave".equals(operationKey)) {
            // Drafts come from every record with a non-empty draft id other than "0", whatever its
            // data source.
            List<Long> draftIdList = Arrays.stream(dataEntities)
                    .filter(entity -> ObjectUtils.isNotEmpty(entity.getString("draftid.id"))
                            && !StringUtil.equalsIgnoreCase(entity.getString("draftid.id"), "0"))
                    .map(entity -> entity.getLong("draftid.id")).collect(Collectors.toList());
            Map<String, Map<String, Object>> updateMap = new HashMap<>(12);
            List<Long> idList = new ArrayList(12);
            for (DynamicObject dynamicObject : dataEntities) {
                String datasouce = dynamicObject.getString("datasouce");
                // Only records with datasouce "1" feed updateMap. When two such records share a
                // draft, the later one overwrites the earlier entry.
                if ("1".equals(datasouce)) {
                    //草稿id
                    String draftId = dynamicObject.getString("draftid.id");
                    //草稿状态 （更新）
                    String payrefstatus = dynamicObject.getString("payrefstatus");
                    //缴/退税日期
                    Date payrefunddate = dynamicObject.getDate("payrefunddate");
                    Map<String, Object> map = new HashMap<>(4);
                    map.put("payrefstatus", payrefstatus);
                    map.put("payrefunddate", payrefunddate);
                    // These ids are excluded from the related-record query below, so the strategy
                    // sees their new values only through updateMap.
                    idList.add(dynamicObject.getLong("id"));
                    map.put("id", dynamicObject.getLong("id"));
                    updateMap.put(draftId, map);
                }
            }
            //查询了 草稿的税种信息
            DynamicObject[] dynamicObjects = GtcpDraftBussiness.queryDraftMainDataByDraftId(draftIdList);
            //根据底稿查询关联的税金缴纳/退还单
            Map<String, List<DynamicObject>> draftIdsMap = GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIds(draftIdList, idList);
            if (ObjectUtils.isNotEmpty(dynamicObjects)) {
                for (DynamicObject dynamicObject : dynamicObjects) {
                    Long taxationsys = dynamicObject.getLong("taxsystem.id");
                    Long taxcategory = dynamicObject.getLong("taxtype.id");
                    long taxareagroup = dynamicObject.getLong("taxareagroup.id");
                    // The strategy is chosen from the draft's tax system and tax type numbers.
                    // Drafts of a no-need tax type go to the strategy together with the related
                    // records and updateMap.
                    AbstractGtcpTaxPayRefundStrategy payRefundStrategy = GtcpTaxPayRefundStrategyFactory.getGtcpTaxPayRefundStrategyEnumByType(dynamicObject.getString("taxsystem.number"), dynamicObject.getString("taxtype.number"));
                    //判断是否属于无需缴款，无需退税税种
                    if (ObjectUtils.isNotEmpty(payRefundStrategy) && payRefundStrategy.checkNoCommonTaxtype(taxationsys, taxcategory, taxareagroup, "1", null)) {
                        //判断底稿是否关联过税金缴纳/退还表并设置
                        payRefundStrategy.verifyTaxRefundRelationSbDraftStatus(dynamicObject, draftIdsMap, updateMap);
                    } else {
                        String draftId = dynamicObject.getString("id");
                        //草稿状态 （更新）
                        Map<String, Object> dataMap = updateMap.containsKey(draftId) ? updateMap.get(draftId) : new HashMap<>();

                        String payrefstatus = ObjectUtils.isNotEmpty(dataMap.get("payrefstatus")) ? dataMap.get("payrefstatus").toString() : "";
                        // Only pay or refund map to payrefund; for example nopay, norefund or an
                        // empty status all give nopayrefund.
                        String status = ("pay".equals(payrefstatus) || "refund".equals(payrefstatus)) ? "payrefund" : "nopayrefund";
                        //缴/退税日期
                        Object payrefunddate = dataMap.get("payrefunddate");
                        // Every entry row of the draft receives the same status and date.
                        DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
                        if (null != collection) {
                            for (DynamicObject row : collection) {
                                row.set("payrefundstatus", status);
                                row.set("payrefunddate", payrefunddate);
                            }
                        }
                    }
                }
                // All fetched drafts are saved in one call, whichever branch updated them.
                SaveServiceHelper.save(dynamicObjects);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if ("payrefundsave".equals(e.getOperationKey())) {
            //发送消息
            OverSeaMQSender.sendMQForPayRefund(Arrays.asList(dataEntities), "payrefund");
        }
        // The log entry below is written for every record whatever the operation key, with the
        // bill number filled into the description's %s.
        String name =ResManager.loadKDString("确认缴/退税", "GtcpTaxPayRefundUpdateSaveOP_3",  "taxc-gtcp", new Object[0]);
        String description = ResManager.loadKDString("取消缴/退税成功：%s", "GtcpTaxPayRefundUpdateSaveOP_4",  "taxc-gtcp", new Object[0]);
        for (DynamicObject dynamicObject : dataEntities) {
            OperatorDialogUtils.operateDialog("Overseas_VAT", dynamicObject.getDataEntityType().getName(),
                    name, String.format(description, dynamicObject.getString("billno")));
        }
    }

}
