// Stand-in for the host platform's app log service (kd.bos.log.api): logs are recorded in hostsim.Records.
package kd.bos.log.api;

public interface ILogService {
    void addLog(AppLogInfo info);
}
