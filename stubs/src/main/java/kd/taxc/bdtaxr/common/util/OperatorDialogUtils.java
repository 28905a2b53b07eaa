// Stand-in for the base tax module's business operation log: writes one app log entry through the host log service.
package kd.taxc.bdtaxr.common.util;

import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;

public class OperatorDialogUtils {
    public static void operateDialog(String templateType, String entityNumber, String operationName, String description) {
        AppLogInfo info = new AppLogInfo();
        info.setBizAppID(templateType);
        info.setBizObjID(entityNumber);
        info.setOpName(operationName);
        info.setOpDescription(description);
        ServiceFactory.getService(ILogService.class).addLog(info);
    }
}
