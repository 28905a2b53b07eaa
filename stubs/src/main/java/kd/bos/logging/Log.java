// Stand-in for the host platform's logger (kd.bos.logging): only the members this project calls.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String format, Object... args);

    void error(String msg);

    void error(String format, Object... args);
}
