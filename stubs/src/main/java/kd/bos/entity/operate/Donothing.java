// Stand-in for the host platform's "do nothing" form operation (kd.bos.entity.operate): a FormOperate with a parameter map.
package kd.bos.entity.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
    private final Map<String, Object> parameter = new HashMap<>();

    /** Mutable: plug-ins put values in it for the operation. */
    public Map<String, Object> getParameter() { return parameter; }
}
