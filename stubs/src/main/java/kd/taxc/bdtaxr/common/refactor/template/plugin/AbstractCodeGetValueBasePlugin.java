// Stand-in for the base tax module's code get-value (cell) plug-in base: only the members this project uses.
package kd.taxc.bdtaxr.common.refactor.template.plugin;

import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;

public abstract class AbstractCodeGetValueBasePlugin {

    /** Evaluation context; the framework sets it through setContext before query/queryByFormulaVo. */
    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract String query(Map<String, Object> param);

    public abstract String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo);
}
