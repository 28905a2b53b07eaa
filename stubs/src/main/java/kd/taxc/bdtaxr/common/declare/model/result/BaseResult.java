// Stand-in for the base tax module's service result (JSON bean): only the members this project calls.
package kd.taxc.bdtaxr.common.declare.model.result;

public class BaseResult {
    public static final String OK = "200";

    private String code;
    private Object data;

    public BaseResult() {
    }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
