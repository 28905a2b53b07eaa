// Stand-in for the host platform's operation result (kd.bos.entity.operate.result): a plain bean filled by hostsim.OperationRunner.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private boolean success;
    private String message;
    private boolean showMessage = true;
    private int billCount;
    private final List<Object> successPkIds = new ArrayList<>();
    private final Map<Object, String> billNos = new LinkedHashMap<>();
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public void setShowMessage(boolean showMessage) { this.showMessage = showMessage; }
    /** Number of records the operation was asked to process. */
    public int getBillCount() { return billCount; }
    public void setBillCount(int billCount) { this.billCount = billCount; }
    /** Mutable: plug-ins remove pks from it. */
    public List<Object> getSuccessPkIds() { return successPkIds; }
    /** pk -> bill number of every processed record that has one. */
    public Map<Object, String> getBillNos() { return billNos; }
    /** Operation errors (not validation errors; those are in getValidateResult()). */
    public List<OperateErrorInfo> getAllErrorInfo() { return allErrorInfo; }
    public ValidateResultCollection getValidateResult() { return validateResult; }

    /** Operation errors followed by every validation error. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> all = new ArrayList<IOperateInfo>(allErrorInfo);
        for (ValidateResult r : validateResult.getValidateErrors()) {
            all.addAll(r.getAllErrorInfo());
        }
        return all;
    }
}
