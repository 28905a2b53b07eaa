// Stand-in for the base tax module's provision (accrual bill) operation plug-in on drafts: generate, delete or check the drafts' provision bills.
package kd.taxc.bdtaxr.opplugin.provision;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * Operation keys: "newjtd" generates provision bills (generateProvisionBill), "deletejtd" deletes the
 * provision bills of the drafts, "checkjtd" checks that a draft has one. Provision bills
 * (itp_proviston_taxes) point at their draft by entitytype = getEntitytype() and entitynumber = billno.
 * A draft that fails is removed from the success pks and gets an error entry.
 */
public abstract class AbstractAddOrDelProvisionByDraftOp extends AbstractOperationServicePlugIn {

    protected static final String PROVISION_ENTITY = "itp_proviston_taxes";

    /** Entity of the drafts. */
    protected abstract String getEntitytype();

    /** TRUE -> {draftId -> ""} created, FALSE -> {draftId -> error message}. */
    protected abstract Map<Boolean, Map<Long, String>> generateProvisionBill(List<Long> draftIds);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        List<Long> draftIds = new ArrayList<>();
        for (DynamicObject draft : e.getDataEntities()) {
            draftIds.add(Long.valueOf(String.valueOf(draft.getPkValue())));
        }
        if (draftIds.isEmpty()) {
            return;
        }
        String key = e.getOperationKey();
        Map<Long, String> failures = new LinkedHashMap<>();
        if ("newjtd".equalsIgnoreCase(key)) {
            Map<Boolean, Map<Long, String>> result = generateProvisionBill(draftIds);
            if (result != null && result.get(Boolean.FALSE) != null) {
                failures.putAll(result.get(Boolean.FALSE));
            }
        } else if ("deletejtd".equalsIgnoreCase(key) || "checkjtd".equalsIgnoreCase(key)) {
            Map<Long, String> billNos = draftBillNos(draftIds);
            for (Long draftId : draftIds) {
                QFilter[] filters = new QFilter[]{new QFilter("entitytype", "=", getEntitytype()),
                        new QFilter("entitynumber", "=", billNos.get(draftId))};
                if (!QueryServiceHelper.exists(PROVISION_ENTITY, filters)) {
                    failures.put(draftId, "编号：" + billNos.get(draftId) + "没有计提单。");
                } else if ("deletejtd".equalsIgnoreCase(key)) {
                    DeleteServiceHelper.delete(PROVISION_ENTITY, filters);
                }
            }
        } else {
            return;
        }
        reportFailures(failures);
    }

    private Map<Long, String> draftBillNos(List<Long> draftIds) {
        Map<Long, String> map = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(getEntitytype(), "id,billno", new QFilter[]{new QFilter("id", "in", draftIds)})) {
            map.put(row.getLong("id"), row.getString("billno"));
        }
        return map;
    }

    private void reportFailures(Map<Long, String> failures) {
        if (failures.isEmpty() || operationResult == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Long, String> f : failures.entrySet()) {
            operationResult.getSuccessPkIds().remove(f.getKey());
            operationResult.getAllErrorInfo().add(new OperateErrorInfo(f.getKey(), -1, OperateErrorInfo.LEVEL_ERROR, f.getValue()));
            sb.append(sb.length() > 0 ? "\n" : "").append(f.getValue());
        }
        operationResult.setSuccess(false);
        operationResult.setMessage(sb.toString());
    }
}
