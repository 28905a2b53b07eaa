// Stand-in for the host platform's service factory (kd.bos.service): the in-process code rule and app log services.
package kd.bos.service;

import hostsim.Records;
import hostsim.Store;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;

import java.util.HashSet;
import java.util.Set;

public class ServiceFactory {
    /** Numbers per entity from a sequence; a number already held by a stored record (billno/number) is skipped,
     *  as the platform's save takes it. readNumber previews, getNumber takes. */
    private static final ICodeRuleService CODE_RULE = new ICodeRuleService() {
        @Override
        public String getNumber(String entityNumber, DynamicObject dataObject, String orgId) {
            synchronized (Records.class) {
                long n = next(entityNumber);
                Records.codeNumbers().put(entityNumber, n);
                return format(n);
            }
        }

        @Override
        public String readNumber(String entityNumber, DynamicObject dataObject, String orgId) {
            synchronized (Records.class) {
                return format(next(entityNumber));
            }
        }

        private long next(String entity) {
            Set<String> used = new HashSet<>();
            for (DynamicObject d : Store.loadAll(entity)) {
                used.add(d.getString("billno"));
                used.add(d.getString("number"));
            }
            long n = Records.codeNumbers().getOrDefault(entity, 0L) + 1;
            while (used.contains(format(n))) n++;
            return n;
        }

        private String format(long n) {
            return String.format("%06d", n);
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
        throw new UnsupportedOperationException("ServiceFactory.getService " + clazz.getName());
    }
}
