// Stand-in for the host platform's logger factory (kd.bos.logging): java.util.logging, "{}" placeholders; quiet unless
// the system property hostsim.log=true.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        final Logger logger = Logger.getLogger(clazz.getName());
        if (!Boolean.getBoolean("hostsim.log")) logger.setLevel(Level.OFF);
        return new Log() {
            @Override
            public void info(String msg) {
                logger.info(msg);
            }

            @Override
            public void info(String format, Object... args) {
                if (logger.isLoggable(Level.INFO)) logger.info(fill(format, args));
            }

            @Override
            public void error(String msg) {
                logger.severe(msg);
            }

            @Override
            public void error(String format, Object... args) {
                if (logger.isLoggable(Level.SEVERE)) logger.severe(fill(format, args));
            }
        };
    }

    private static String fill(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0, i = 0;
        String f = String.valueOf(format);
        for (int at; args != null && i < args.length && (at = f.indexOf("{}", from)) >= 0; i++) {
            sb.append(f, from, at).append(args[i]);
            from = at + 2;
        }
        return sb.append(f.substring(from)).toString();
    }
}
