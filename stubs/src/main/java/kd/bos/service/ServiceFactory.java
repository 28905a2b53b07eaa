// Stand-in for the host platform's service factory (kd.bos.service): the in-process code rule and app log services.
package kd.bos.service;

import hostsim.CodeRules;
import hostsim.Records;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;

public class ServiceFactory {
    /** Numbers per entity from its own code rule (hostsim.CodeRules): readNumber previews the next, getNumber takes it. */
    private static final ICodeRuleService CODE_RULE = new ICodeRuleService() {
        @Override
        public String getNumber(String entityNumber, DynamicObject dataObject, String orgId) {
            return CodeRules.take(entityNumber);
        }

        @Override
        public String readNumber(String entityNumber, DynamicObject dataObject, String orgId) {
            return CodeRules.read(entityNumber);
        }
    };

    private static final ILogService LOG = new ILogService() {
        @Override
        public void addLog(AppLogInfo info) {
            Records.appLogs().add(info);
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == ICodeRuleService.class) return (T) CODE_RULE;
        if (clazz == ILogService.class) return (T) LOG;
        // Any other service class throws here, where the platform hands back its service.
        throw new UnsupportedOperationException("ServiceFactory.getService " + clazz.getName());
    }
}
