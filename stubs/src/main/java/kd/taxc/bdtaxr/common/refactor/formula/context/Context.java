// Stand-in for the base tax module's formula-evaluation context: only the members this project calls.
package kd.taxc.bdtaxr.common.refactor.formula.context;

import java.util.HashMap;
import java.util.Map;

public class Context {
    private final Map<String, Object> param = new HashMap<>();
    private final Map<String, Object> cpValues = new HashMap<>();

    public Map<String, Object> getParam() { return param; }

    public Map<String, Object> getCpValues() { return cpValues; }
}
