/*
 * Reverses a confirmed tax payment or refund for the selected drafts under the "unpayrefund"
 * operation. Drafts are reloaded with their rows, and their fixed report cells are checked for
 * all-zero values. A draft is rejected when the user lacks permission for its organization, when a
 * row is still unconfirmed, or when a zero-amount row marked as needing no payment sits on
 * all-zero fixed cells. Passed drafts and their linked pay/refund records are reset and saved
 * inside the transaction. After the transaction, a message-queue notice is sent for the drafts
 * still in the success IDs that have pay/refund records.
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
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.enums.GtcpDeclarePayRefundEnum;
import kd.taxc.bdtaxr.common.mq.oversea.OverSeaMQSender;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 取消缴/退税
 */
public class GtcpDeclareListUnPayRefundOp extends AbstractOperationServicePlugIn {
    /**
     * Platform line separator appended after each per-draft message, so the dialog lists one bill
     * number per line.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operateKey = args.getOperationKey();
        if ("unpayrefund".equals(operateKey)) {
            //声明变量，存放消息
            StringBuilder message = new StringBuilder();
            //查询当前选中的数据
            DynamicObject[] dataEntities = args.getDataEntities();
            // Keys of the selected drafts, used to reload them with the header and entry-row
            // fields the checks need.
            List<Object> pkIds = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            String allFields = "id,billno,billstatus,generatebusinessdoc,businessdocno,auditor,templatetype,draftstatus,templateid,datatype,nsrsbh,nsrmc,taxtype,org,currentperiodamount,currentyearamount,taxsystem,skssqq,skssqz,accountsettype,remarks,modifier,auditdate,createtime,modifytime,creator," +
                    "entryentity,entryentity.declarestatus,entryentity.payrefundstatus,entryentity.bqybtse,taxareagroup,entryentity.declaredate,entryentity.payrefunddate";
            DynamicObject[] declares = BusinessDataServiceHelper.load("gtcp_normal_draft_list", allFields,new QFilter[]{new QFilter("id","in",pkIds)});

            // If nothing is loaded, no checks, saves or dialog happen and the operation result
            // stays as it was.
            if (declares != null && declares.length > 0){
                List<String> allDraftBillno=new ArrayList<>(16);
                Map<Long, Boolean> allRowTabIsZeroMap=new HashMap<>(16);
                // 获取固定行的所有数据
                Map<Long,List<String>> queryParamAllRowMap = new HashMap<>();
                String templateType = "";
                String dataEntityName = "";
                for (DynamicObject declare : declares) {
                    // 多重条件查询
                    GtcpDeclarePayRefundEnum payEnum = GtcpDeclarePayRefundEnum.getGtcpDeclarePayEnumByMultiCondition(declare.getString("templatetype.id"),declare.getString("taxsystem.id"),declare.getString("taxtype.id"));
                    // Overwritten on each pass, so the dialog later uses the last draft's template
                    // type and entity name. Every bill number is collected for the success text.
                    templateType = declare.getString("templatetype.id");
                    dataEntityName = declare.getDataEntityType().getName();
                    allDraftBillno.add(declare.getString("billno"));
                    // A draft with no matching enum entry is not queried, has no map entry, and
                    // later counts as not all zero.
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
                        // Blank cells count as zero and compareTo ignores scale. So {"0.00", ""}
                        // yields true, while {"0", "8.5"} stops at the second cell and yields
                        // false.
                        BigDecimal bigDecimal = StringUtil.isNotBlank(amountRow.getValue()) ? new BigDecimal(amountRow.getValue()) : BigDecimal.ZERO;
                        if(bigDecimal.compareTo(BigDecimal.ZERO)!=0){
                            isAllZero=false;
                            break;
                        }
                    }
                    allRowTabIsZeroMap.put(entry.getKey(),isAllZero);
                }

                // 不允许操作的数据是未确认缴/退款、无权限的数据
                List<Long> allDataList=new ArrayList<>(16);
                List<Long> passList = new ArrayList<>();
                List<Long> noPassList =new ArrayList<>();
                List<Long> noPassPerList = new ArrayList<>();
                List<Long> noPassStatusList =new ArrayList<>();
                for (DynamicObject declare : declares) {
                    Long draftId = declare.getLong("id");
                    allDataList.add(draftId);
                    DynamicObjectCollection collection = declare.getDynamicObjectCollection("entryentity");
                    // 当前没有该组织申报表本期缴/退款权限的，点击操作按钮时提示：编号XXX，当前用户无'取消缴/退税'的权限，请联系管理员。
                    HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("gtcp", "gtcp_taxpay_refund_bill", "3OWI=VKD2X1P");
                    // Once the permitted org list is known to be non-empty, the negated emptiness
                    // test is always false. In effect, a draft passes when the user has all-org
                    // permission or the draft's org id is in the permitted list.
                    if(hasPermOrgResult.hasAllOrgPerm() ||
                            (!ObjectUtils.isEmpty(hasPermOrgResult.getHasPermOrgs()) &&
                                    (!ObjectUtils.isNotEmpty(hasPermOrgResult.getHasPermOrgs()) || hasPermOrgResult.getHasPermOrgs().contains(declare.getLong("org.id"))))){

                        for (DynamicObject row: collection){
                            // 未确认缴/退款的不可取消缴/退款
                            if("unpayrefund".equals(row.getString("payrefundstatus"))){
                                noPassStatusList.add(draftId);
                                break;
                            }else {
                                // Example: amount due 0, all fixed cells zero and status
                                // nopayrefund rejects the draft. The loop does not break here, so
                                // a later unconfirmed row can also add the draft to
                                // noPassStatusList, and several matching rows add it more than
                                // once.
                                if (row.getBigDecimal("bqybtse").compareTo(BigDecimal.ZERO) == 0 && null != allRowTabIsZeroMap.get(draftId) && allRowTabIsZeroMap.get(draftId)){
                                    // 本期应补/退税额为0且固定行次均为0时，状态为无需缴/退款的不可取消缴/退款
                                    if("nopayrefund".equals(row.getString("payrefundstatus"))){
                                        noPassList.add(draftId);
                                    }
                                }
                            }
                        }
                    } else {
                        // Without permission for the draft's org, none of its rows are examined.
                        noPassPerList.add(draftId);
                    }
                    
                }
                //汇总不允许操作的数据
                noPassList.addAll(noPassStatusList);
                noPassList.addAll(noPassPerList);
                //可选的ID
                passList = (List<Long>) CollectionUtils.subtract(allDataList, noPassList);
                List<DynamicObject> updateList = new ArrayList<>();
                for (DynamicObject declare : declares) {
                    Long draftId = declare.getLong("id");
                    String billNo = declare.getString("billno");
                    if (noPassList.contains(draftId)) {
                        // Message priority is unconfirmed status first, then missing permission,
                        // then the zero-amount no-payment case.
                        if(noPassStatusList.contains(draftId)){
                            message.append(String.format(ResManager.loadKDString("当前数据尚未确认缴/退税：%1$s。","GtcpDeclareListUnPayRefundOp_0","taxc-gtcp",new Object[0]),billNo)).append(SEPARATOR);
                        }else if(noPassPerList.contains(draftId)){
                            message.append(String.format(ResManager.loadKDString("编号%1$s,当前用户无'取消缴/退税'的权限，请联系管理员。","GtcpDeclareListUnPayRefundOp_4","taxc-gtcp",new Object[0]),billNo)).append(SEPARATOR);
                        }else{
                            message.append(String.format(ResManager.loadKDString("当前数据不可取消缴/退税：%1$s。","GtcpDeclareListUnPayRefundOp_1","taxc-gtcp",new Object[0]),billNo)).append(SEPARATOR);
                        }
                        //tip: 提示消息，本条数据不符合条件： XXX单据编号
                    }else {
                        DynamicObjectCollection collection = declare.getDynamicObjectCollection("entryentity");
                        for (DynamicObject row: collection){
                            // Passed rows return to unconfirmed with no pay/refund date. The
                            // status check above rejects that state, so repeating the operation on
                            // the same draft fails.
                            row.set("payrefundstatus","unpayrefund");
                            row.set("payrefunddate",null );
                        }
                        updateList.add(declare);
                    }
                }
                //重置缴退款数据的状态
                // 从缴退款表中查询数据
                DynamicObject[] taxPayRefunds = GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIdList(passList);
                Arrays.stream(taxPayRefunds).forEach(row -> {
                    // The mapping ignores case: "pay" becomes "nopay" and "refund" becomes
                    // "norefund". Any other status is kept, but every record's date is cleared.
                    if(StringUtil.equalsIgnoreCase(row.getString("payrefstatus"),"pay")){
                        row.set("payrefstatus","nopay");
                    }else if(StringUtil.equalsIgnoreCase(row.getString("payrefstatus"),"refund")){
                        row.set("payrefstatus","norefund");
                    }
                    row.set("payrefunddate",null);
                });
                // 保存修改后的缴/退款状态
                SaveServiceHelper.save(updateList.toArray(new DynamicObject[updateList.size()]));
                SaveServiceHelper.save(taxPayRefunds);
                //去除不允许操作的数据
                if (ObjectUtils.isNotEmpty(noPassList)){
                    // Rejected drafts leave the success IDs, which
                    // afterExecuteOperationTransaction later reads.
                    this.operationResult.getSuccessPkIds().removeAll(noPassList);
                }

                String msg = message.toString();
                // Any rejection fails the operation, even though passed drafts and records were
                // saved above. The text is shown through the dialog and stored with display turned
                // off.
                if (StringUtils.isNotBlank(msg)){
                    OperatorDialogUtils.operateDialog(templateType,dataEntityName,ResManager.loadKDString("取消缴/退税","GtcpDeclareListUnPayRefundOp_2","taxc-gtcp",new Object[0]),msg);
                    this.operationResult.setSuccess(false);
                    this.operationResult.setMessage(msg);
                    this.operationResult.setShowMessage(false);
                }else{
                    // Joins all loaded bill numbers; with no message built, every one of them
                    // passed.
                    String successDraftBillNo = StringUtil.join(allDraftBillno, ",");
                    OperatorDialogUtils.operateDialog(templateType,dataEntityName,ResManager.loadKDString("取消缴/退税","GtcpDeclareListUnPayRefundOp_2","taxc-gtcp",new Object[0]),String.format(ResManager.loadKDString("编号%s,取消缴/退税成功","GtcpDeclareListUnPayRefundOp_3","taxc-gtcp",new Object[0]),successDraftBillNo));
                    this.operationResult.setSuccess(true);
                }

            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // Runs after the transaction, using the success IDs that the rejection step trimmed.
        if ("unpayrefund".equals(e.getOperationKey())) {
            //获取操作成功的草稿ID
            List<Long> collect = operationResult.getSuccessPkIds().stream().map(v -> Long.parseLong(v.toString())).collect(Collectors.toList());
            // 从缴退款附注中查询数据
            DynamicObject[] taxPayRefunds = GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIdList(collect);
            // The notice is sent only when at least one pay/refund record is found for the
            // successful drafts. It carries their IDs, the operation key and the bill entity name.
            if (EmptyCheckUtils.isNotEmpty(taxPayRefunds)){
                OverSeaMQSender.sendMQ(collect, 1532683517396254720L, "unpayrefund",this.billEntityType.getName());// 取消缴退款
            }
        }
    }
}
