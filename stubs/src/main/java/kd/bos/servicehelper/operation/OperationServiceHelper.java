// Stand-in for the host platform's operation service (kd.bos.servicehelper.operation): runs operations through hostsim.OperationRunner.
package kd.bos.servicehelper.operation;

import hostsim.OperationRunner;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return OperationRunner.execute(operationKey, entityNumber, dataEntities, option);
    }
}
