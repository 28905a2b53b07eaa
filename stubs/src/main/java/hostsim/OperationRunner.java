// Host stand-in machinery: runs an operation (entity, operation key) with its operation plug-ins, in the platform's event order.
package hostsim;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Order: onPreparePropertys, onAddValidators, each validator over the records not yet failed (failing
 * records are dropped), beforeExecuteOperationTransaction (cancel honoured), beginOperationTransaction,
 * the work of the operation type, endOperationTransaction, afterExecuteOperationTransaction.
 * Operation type comes from the entity's OpMeta (none: the op key itself, and no plug-ins).
 * Work by type: save/submit/unsubmit/audit/unaudit/enable/disable store the records (the last six
 * first set the status / enable field), delete removes them, anything else (donothing, ...) does nothing.
 * A KDBizException from a hook fails the result with its message.
 */
public final class OperationRunner {
    private OperationRunner() { }

    public static OperationResult execute(String opKey, String entity, DynamicObject[] records, OperateOption option) {
        DynamicObject[] input = records == null ? new DynamicObject[0] : records;
        OperateOption opt = option == null ? OperateOption.create() : option;
        OpMeta op = Meta.entity(entity).operations.get(opKey);
        String type = op == null || op.type == null ? opKey : op.type;
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entity);

        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.setBillCount(input.length);
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        if (op != null && op.plugins != null) {
            for (String cls : op.plugins) {
                AbstractOperationServicePlugIn p = newPlugIn(cls);
                p.setOption(opt);
                p.setOperationResult(result);
                p.setBillEntityType(entityType);
                plugins.add(p);
            }
        }

        boolean worked = false;
        try {
            PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
            for (AbstractOperationServicePlugIn p : plugins) p.onPreparePropertys(prepare);
            AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
            for (AbstractOperationServicePlugIn p : plugins) p.onAddValidators(addValidators);

            boolean[] failed = new boolean[input.length];
            for (AbstractValidator v : addValidators.getValidators()) {
                List<ExtendedDataEntity> ext = new ArrayList<>();
                for (int i = 0; i < input.length; i++) {
                    if (!failed[i]) ext.add(new ExtendedDataEntity(input[i], i));
                }
                if (ext.isEmpty()) break;
                v.setDataEntities(ext.toArray(new ExtendedDataEntity[0]));
                v.validate();
                ValidateResult vr = v.getValidateResult();
                if (vr.isSuccess()) continue;
                result.getValidateResult().addValidateError(vr);
                for (OperateErrorInfo info : vr.getAllErrorInfo()) {
                    if (info.getDataEntityIndex() >= 0) failed[info.getDataEntityIndex()] = true;
                }
            }
            List<DynamicObject> valid = new ArrayList<>();
            for (int i = 0; i < input.length; i++) {
                if (!failed[i]) valid.add(input[i]);
            }
            if (valid.size() < input.length) result.setSuccess(false);
            if (valid.isEmpty() && input.length > 0) return finish(result, input);

            DynamicObject[] data = valid.toArray(new DynamicObject[0]);
            List<DynamicObject> newRecords = new ArrayList<>();
            for (DynamicObject d : data) {
                if (isEmptyPk(d.getPkValue())) newRecords.add(d);
                else result.getSuccessPkIds().add(d.getPkValue());
            }

            BeforeOperationArgs before = new BeforeOperationArgs(opKey, data);
            // The cancel flag that a plug-in can set on these args is never read in this stub, so
            // the transaction hooks, the work and the after hook still run. In the platform,
            // cancelling in beforeExecuteOperationTransaction stops the operation.
            for (AbstractOperationServicePlugIn p : plugins) p.beforeExecuteOperationTransaction(before);
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(opKey, data);
            for (AbstractOperationServicePlugIn p : plugins) p.beginOperationTransaction(begin);
            work(type, entityType, data);
            worked = true;
            for (DynamicObject d : newRecords) {
                if (!isEmptyPk(d.getPkValue())) result.getSuccessPkIds().add(d.getPkValue());
            }
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(opKey, data);
            for (AbstractOperationServicePlugIn p : plugins) p.endOperationTransaction(end);
            AfterOperationArgs after = new AfterOperationArgs(opKey, data);
            for (AbstractOperationServicePlugIn p : plugins) p.afterExecuteOperationTransaction(after);
        } catch (KDBizException e) {
            if (!worked) result.getSuccessPkIds().clear();
            fail(result, e.getMessage());
        }
        return finish(result, input);
    }

    private static void work(String type, MainEntityType entityType, DynamicObject[] data) {
        if (data.length == 0) return;
        if ("delete".equals(type)) {
            List<Object> pks = new ArrayList<>();
            for (DynamicObject d : data) {
                if (!isEmptyPk(d.getPkValue())) pks.add(d.getPkValue());
            }
            if (!pks.isEmpty()) DeleteServiceHelper.delete(entityType, pks.toArray());
            return;
        }
        String status = null;
        String enable = null;
        switch (type) {
            case "save": break;
            case "submit": status = "B"; break;
            case "audit": status = "C"; break;
            case "unsubmit": case "unaudit": status = "A"; break;
            case "enable": enable = "1"; break;
            case "disable": enable = "0"; break;
            default: return; // donothing and other non-storing types
        }
        for (DynamicObject d : data) {
            if (status != null) {
                if (d.containsProperty("billstatus")) d.set("billstatus", status);
                else if (d.containsProperty("status")) d.set("status", status);
            }
            if (enable != null && d.containsProperty("enable")) d.set("enable", enable);
        }
        SaveServiceHelper.save(data);
    }

    private static void fail(OperationResult result, String message) {
        result.setSuccess(false);
        result.setMessage(message);
        result.getAllErrorInfo().add(new OperateErrorInfo(null, -1, OperateErrorInfo.LEVEL_ERROR, message));
    }

    /** Bill numbers (base data: their number) of the records that have a pk; a failed result always carries a
     *  (possibly empty) message. */
    private static OperationResult finish(OperationResult result, DynamicObject[] input) {
        for (DynamicObject d : input) {
            String noField = d.containsProperty("billno") ? "billno" : d.containsProperty("number") ? "number" : null;
            if (!isEmptyPk(d.getPkValue()) && noField != null) {
                result.getBillNos().put(d.getPkValue(), d.getString(noField));
            }
        }
        if (!result.isSuccess() && result.getMessage() == null) result.setMessage("");
        return result;
    }

    private static boolean isEmptyPk(Object pk) {
        if (pk == null) return true;
        if (pk instanceof Number) return ((Number) pk).longValue() == 0L;
        return pk.toString().isEmpty();
    }

    private static AbstractOperationServicePlugIn newPlugIn(String className) {
        try {
            return (AbstractOperationServicePlugIn) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("operation plug-in " + className + " cannot be created", e);
        }
    }
}
