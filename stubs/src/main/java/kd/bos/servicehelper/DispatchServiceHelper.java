// Stand-in for the host platform's cross-app service dispatch (kd.bos.servicehelper): the provision service comes in a later job.
package kd.bos.servicehelper;

public class DispatchServiceHelper {
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        throw new UnsupportedOperationException("DispatchServiceHelper.invokeBizService");
    }
}
