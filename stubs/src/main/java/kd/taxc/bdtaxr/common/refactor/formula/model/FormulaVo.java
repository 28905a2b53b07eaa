// Stand-in for the base tax module's cell formula bean: only the members this project calls.
package kd.taxc.bdtaxr.common.refactor.formula.model;

public class FormulaVo {
    private String formulaKey;
    private String formula;
    private String formulaType;

    public FormulaVo() {
    }

    public String getFormulaKey() { return formulaKey; }
    public void setFormulaKey(String formulaKey) { this.formulaKey = formulaKey; }
    public String getFormula() { return formula; }
    public void setFormula(String formula) { this.formula = formula; }
    public void setFormulaType(String formulaType) { this.formulaType = formulaType; }
}
