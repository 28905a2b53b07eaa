// Stand-in for the host platform's operation error entry (kd.bos.entity.operate.result): one message, with the record it concerns.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {
    public static final String LEVEL_ERROR = "Error";
    public static final String LEVEL_FATAL = "FatalError";

    private final Object pkValue;
    private final int dataEntityIndex;
    private final String level;
    private final String message;

    /** dataEntityIndex: index of the record in the operation's input, -1 when it concerns no single record. */
    public OperateErrorInfo(Object pkValue, int dataEntityIndex, String level, String message) {
        this.pkValue = pkValue;
        this.dataEntityIndex = dataEntityIndex;
        this.level = level;
        this.message = message;
    }

    public int getDataEntityIndex() { return dataEntityIndex; }
    @Override
    public String getMessage() { return message; }
    @Override
    public String toString() { return message; }
}
