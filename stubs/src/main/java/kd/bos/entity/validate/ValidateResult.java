// Stand-in for the host platform's validator result (kd.bos.entity.validate): the errors one validator recorded.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public List<OperateErrorInfo> getAllErrorInfo() { return allErrorInfo; }
    public void addErrorInfo(OperateErrorInfo info) { allErrorInfo.add(info); }
    public boolean isSuccess() { return allErrorInfo.isEmpty(); }
}
