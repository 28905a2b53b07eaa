/*
 * Cancels the declared state of selected tax drafts for the "canceldeclare" operation and rejects
 * drafts whose status does not allow it. The selected drafts are reloaded with their entry rows. A
 * per-draft flag then records whether every fixed report cell linked to the draft's template, tax
 * system and tax type is zero. Each draft is classed by its rows as passed or rejected. Passed
 * drafts have their rows reset and saved, and their pay/refund records deleted. Rejected drafts
 * are removed from the operation's success IDs and reported in one dialog, whose text also becomes
 * the failure message.
 */
package kd.taxc.gtcp.opplugin.declare;

import java.math.BigDecimal;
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
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.enums.GtcpDeclarePayRefundEnum;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;
import kd.taxc.gtcp.business.taxpayrefund.strategy.AbstractGtcpTaxPayRefundStrategy;
import kd.taxc.gtcp.business.taxpayrefund.strategy.GtcpTaxPayRefundStrategyFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 取消申报-控制
 */
public class GtcpDeclareListUnApplyOp extends AbstractOperationServicePlugIn {
    /**
     * Platform line separator appended after each per-draft message, so the dialog shows one
     * rejected bill number per line.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operateKey = args.getOperationKey();
        if ("canceldeclare".equals(operateKey)) {
            //声明变量，存放消息
            StringBuilder message = new StringBuilder();
            //查询当前选中的数据
            DynamicObject[] dataEntities = args.getDataEntities();
            // Primary keys of the selected drafts, used to reload them with the header and
            // entry-row fields that the checks below read.
            List<Object> pkIds = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            // The dotted entryentity fields fetch each row's declare status, pay/refund status,
            // amount due (bqybtse) and dates in the same load as the header.
            String allFields = "id,billno,billstatus,generatebusinessdoc,businessdocno,auditor,templatetype,draftstatus,templateid,datatype,nsrsbh,nsrmc,taxtype,org,currentperiodamount,currentyearamount,taxsystem,skssqq,skssqz,accountsettype,remarks,modifier,auditdate,createtime,modifytime,creator," +
                    "entryentity,entryentity.declarestatus,entryentity.payrefundstatus,entryentity.bqybtse,taxareagroup,entryentity.declaredate,entryentity.payrefunddate";
            DynamicObject[] declares = BusinessDataServiceHelper.load("gtcp_normal_draft_list", allFields,new QFilter[]{new QFilter("id","in",pkIds)});

            // An empty selection, or no stored match, skips every check and save and leaves the
            // operation result untouched.
            if (declares != null && declares.length > 0){
                Map<Long, Boolean> allRowTabIsZeroMap=new HashMap<>(16);
                // 获取固定行的所有数据
                Map<Long,List<String>> queryParamAllRowMap=new HashMap<>();
                for (DynamicObject declare : declares) {
                    // 多重条件查询
                    GtcpDeclarePayRefundEnum payEnum = GtcpDeclarePayRefundEnum.getGtcpDeclarePayEnumByMultiCondition(declare.getString("templatetype.id"),declare.getString("taxsystem.id"),declare.getString("taxtype.id"));
                    // A draft whose template, tax system and tax type combination matches no enum
                    // entry gets no fixed-row query. It therefore has no entry in
                    // allRowTabIsZeroMap and later counts as not all zero.
                    if(ObjectUtils.isNotEmpty(payEnum)){
                        //收集所有固定行数据,准备取出所有固定行为当前的数据
                        queryParamAllRowMap.put(declare.getLong("id"),payEnum.getRowColumn());
                    }
                }
                // 获取固定行的所有数据
                Map<Long, Map<String, String>> allRowResultMap = GtcpDraftBussiness.batchFixCellValue(queryParamAllRowMap);
                for (Map.Entry<Long, Map<String, String>> entry:allRowResultMap.entrySet()){
                    boolean isAllZero=true;
                    for (Map.Entry<String, String> amountRow:entry.getValue().entrySet()){
                        // Blank cells count as zero, and compareTo ignores scale. For example,
                        // cells {"0.00", ""} leave isAllZero true, while {"0", "15.30"} stops at
                        // the second cell and gives false.
                        BigDecimal bigDecimal = StringUtil.isNotBlank(amountRow.getValue()) ? new BigDecimal(amountRow.getValue()) : BigDecimal.ZERO;
                        if(bigDecimal.compareTo(BigDecimal.ZERO)!=0){
                            isAllZero=false;
                            break;
                        }
                    }
                    allRowTabIsZeroMap.put(entry.getKey(),isAllZero);
                }

                // 允许操作的数据是未确认缴/退款、已申报的数据
                List<Long> allDataList=new ArrayList<>(16);
                List<Long> passList = new ArrayList<>(16);
                List<Long> noPassList =new ArrayList<>(16);
                List<Long> noPassDeclareStatusList =new ArrayList<>(16);
                List<String> allDraftBillno=new ArrayList<>(16);
                // A draft is judged by its rows in order. Every branch that reaches a verdict
                // breaks out, so the first deciding row settles the draft. A row that fits no
                // branch lets the next row decide.
                for (DynamicObject declare : declares) {
                    Long draftId = declare.getLong("id");
                    allDataList.add(draftId);
                    allDraftBillno.add(declare.getString("billno"));
                    DynamicObjectCollection collection = declare.getDynamicObjectCollection("entryentity");
                    for (DynamicObject row: collection){
                        // 不是已申报的
                        if(!"declared".equals(row.getString("declarestatus"))){
                            noPassDeclareStatusList.add(draftId);
                            break;
                        } else if (StringUtils.equalsIgnoreCase(row.getString("payrefundstatus"),"payrefund")
                                || StringUtils.equalsIgnoreCase(row.getString("payrefundstatus"),"partpayrefund")){
                            // 已确认缴/退款的不可
                            noPassList.add(draftId);
                            break;
                        } else if (row.getBigDecimal("bqybtse").compareTo(BigDecimal.ZERO) == 0){
                            // 若本期应补/退税额行次的应补/退税额（本期应补/退税额）为0
                            if(null != allRowTabIsZeroMap.get(draftId) && allRowTabIsZeroMap.get(draftId)){
                                // 固定行次均为0,允许取消申报
                                passList.add(draftId);
                                break;
                            }
                            //获取实现依赖倒置的业务抽象
                            AbstractGtcpTaxPayRefundStrategy taxPayRefundStrategy = GtcpTaxPayRefundStrategyFactory.getGtcpTaxPayRefundStrategyEnumByType(declare.getString("taxsystem.number"), declare.getString("taxtype.number"));
                            /**
                             * 1.校验是否为特殊税种
                             */
                            if (ObjectUtils.isNotEmpty(taxPayRefundStrategy) && taxPayRefundStrategy.checkNoCommonTaxtype(Long.valueOf(declare.getLong("taxsystem.id")), Long.valueOf(declare.getLong("taxtype.id")), Long.valueOf(declare.getLong("taxareagroup.id")), "1" , null)){
                                // 特殊税种且未确认缴/退款的可以取消申报
                                if(StringUtils.equalsIgnoreCase(row.getString("payrefundstatus"),"unpayrefund")){
                                    passList.add(draftId);
                                    break;
                                }
                            }
                        }else {
                            // 未确认缴/退款的
                            if(StringUtils.equalsIgnoreCase(row.getString("payrefundstatus"),"unpayrefund")){
                                passList.add(draftId);
                                break;
                            }
                        }
                    }
                }
                //求差集
                List<Long> tempNoPassList = (List<Long>) CollectionUtils.subtract(allDataList, passList);
                // 不允许时，不可选中数据
                noPassList.addAll(noPassDeclareStatusList);
                noPassList.addAll(tempNoPassList);
                List<DynamicObject> updateList = new ArrayList<>();
                String templateType = "";
                String dataEntityName = "";
                for (DynamicObject declare : declares) {
                    // Both values are overwritten on each pass, so the dialog uses the template
                    // type and entity name of the last loaded draft.
                    templateType = declare.getString("templatetype.id");
                    dataEntityName = declare.getDataEntityType().getName();
                    Long draftId = declare.getLong("id");
                    String billNo = declare.getString("billno");
                    if (noPassList.contains(draftId)) {
                        // The declare-status message takes priority; every other rejection gets
                        // the pay/refund message.
                        if(noPassDeclareStatusList.contains(draftId)){
                            message.append(String.format(ResManager.loadKDString("仅申报状态为已申报的数据可取消申报，当前数据不符合条件： %1$s。","GtcpDeclareListUnApplyOp_0","taxc-gtcp",new Object[0]),billNo))
                                    .append(SEPARATOR);
                        }else{
                            message.append(String.format(ResManager.loadKDString("仅未确认缴/退税状态的数据可取消申报，当前数据不符合条件： %1$s。","GtcpDeclareListUnApplyOp_1","taxc-gtcp",new Object[0]),billNo))
                                    .append(SEPARATOR);
                        }
                        //tip: 提示消息，本条数据不符合条件： XXX单据编号
                    }else {
                        // Every row of a passed draft returns to editing, with no declare date and
                        // an unconfirmed pay/refund status.
                        DynamicObjectCollection collection = declare.getDynamicObjectCollection("entryentity");
                        for (DynamicObject row: collection){
                            row.set("declarestatus","editing");
                            row.set("declaredate",null);
                            row.set("payrefundstatus","unpayrefund");
                        }
                        updateList.add(declare);
                    }
                }
                // 保存修改后的申报状态
                SaveServiceHelper.save(updateList.toArray(new DynamicObject[updateList.size()]));
                //删除缴退款数据
                GtcpTaxPayRefundBussiness.deleteTaxPayRefundsByDraftId(passList);
                //去除不允许操作的数据
                if (ObjectUtils.isNotEmpty(noPassList)){
                    // Rejected drafts are dropped from the success IDs, so later stages see only
                    // passed drafts as succeeded.
                    this.operationResult.getSuccessPkIds().removeAll(noPassList);
                }

                String msg = message.toString();
                // Any rejection marks the whole operation failed, even though passed drafts were
                // already saved above. The text is shown in the dialog and stored as the result
                // message with display turned off.
                if (StringUtils.isNotBlank(msg)){
                    OperatorDialogUtils.operateDialog(templateType,dataEntityName,ResManager.loadKDString("取消申报","GtcpDeclareListUnApplyOp_2","taxc-gtcp",new Object[0]),msg);
                    this.operationResult.setSuccess(false);
                    this.operationResult.setMessage(msg);
                    this.operationResult.setShowMessage(false);
                }else{
                    // Joins every loaded bill number; since no message was built, all of them
                    // passed.
                    String successDraftBillNo = StringUtil.join(allDraftBillno, ",");
                    this.operationResult.setSuccess(true);
                    OperatorDialogUtils.operateDialog(templateType,dataEntityName,ResManager.loadKDString("取消申报","GtcpDeclareListUnApplyOp_2","taxc-gtcp",new Object[0]),String.format(ResManager.loadKDString("编号%s,取消申报成功","GtcpDeclareListUnApplyOp_3","taxc-gtcp",new Object[0]),successDraftBillNo));
                }
            }
        }
    }

}
