// Stand-in for the host platform's operation plug-in base (kd.bos.entity.plugin): hooks are empty; hostsim.OperationRunner fires them.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public class AbstractOperationServicePlugIn {
    protected OperationResult operationResult;
    protected MainEntityType billEntityType;
    private OperateOption option;

    public OperateOption getOption() { return option; }

    // Set by the runner before any hook fires.
    public void setOption(OperateOption option) { this.option = option; }
    public void setOperationResult(OperationResult operationResult) { this.operationResult = operationResult; }
    public void setBillEntityType(MainEntityType billEntityType) { this.billEntityType = billEntityType; }

    public void onPreparePropertys(PreparePropertysEventArgs e) { }
    public void onAddValidators(AddValidatorsEventArgs e) { }
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) { }
    public void beginOperationTransaction(BeginOperationTransactionArgs e) { }
    public void endOperationTransaction(EndOperationTransactionArgs e) { }
    public void afterExecuteOperationTransaction(AfterOperationArgs e) { }
}
