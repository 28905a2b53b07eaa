/*
 * Links the Federation_dyn group to the income cell
 * Taxable_income_before_net_operating_loss_deduction#Amount, which the inherited builder reads for
 * current-year loss formulas.
 */
package kd.taxc.gtcp.formplugin.customformula.cit;

import java.util.HashMap;
import java.util.Map;

public class UsaCitDynCustomFormulaPlugin extends AbstractGtcpCitDynamicCustomFormulaPlugin {

    @Override
    public Map<String, String> getDynRowNoTaxableIncomeRowCol() {
        Map<String, String> map = new HashMap<>();
        map.put("Federation_dyn", "Taxable_income_before_net_operating_loss_deduction#Amount");
        return map;
    }
}
