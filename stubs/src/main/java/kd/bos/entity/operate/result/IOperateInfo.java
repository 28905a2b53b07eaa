// Stand-in for the host platform's operation message interface (kd.bos.entity.operate.result): only the members this project calls.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
