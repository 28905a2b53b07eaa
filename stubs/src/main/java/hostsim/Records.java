// Host stand-in machinery: recorded platform side effects (app logs) that the console can print, and the code-rule
// sequences (last number taken per entity).
package hostsim;

import kd.bos.log.api.AppLogInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Records {
    private static final List<AppLogInfo> APP_LOGS = new ArrayList<>();
    private static final Map<String, Long> CODE_NUMBERS = new HashMap<>();

    private Records() {
    }

    /** The app logs added through ILogService, oldest first (live list). */
    public static synchronized List<AppLogInfo> appLogs() {
        return APP_LOGS;
    }

    /** Last code-rule number taken per entity (live map). */
    public static synchronized Map<String, Long> codeNumbers() {
        return CODE_NUMBERS;
    }

    /** Forgets the app logs and restarts the code-rule sequences. */
    public static synchronized void clear() {
        APP_LOGS.clear();
        CODE_NUMBERS.clear();
    }
}
