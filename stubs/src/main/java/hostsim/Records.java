// Host stand-in machinery: recorded platform side effects (app logs) that the console can print.
package hostsim;

import kd.bos.log.api.AppLogInfo;

import java.util.ArrayList;
import java.util.List;

public final class Records {
    private static final List<AppLogInfo> APP_LOGS = new ArrayList<>();

    private Records() {
    }

    /** The app logs added through ILogService, oldest first (live list). */
    public static synchronized List<AppLogInfo> appLogs() {
        return APP_LOGS;
    }

    /** Forgets the app logs. */
    public static synchronized void clear() {
        APP_LOGS.clear();
    }
}
