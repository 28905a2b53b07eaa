/*
 * Links the general_dyn group to the income cell generalincome_tax_loss#generalincome_amount,
 * which the inherited builder reads for current-year loss formulas.
 */
package kd.taxc.gtcp.formplugin.customformula.cit;

import java.util.HashMap;
import java.util.Map;

public class GeneralCitDynCustomFormulaPlugin  extends AbstractGtcpCitDynamicCustomFormulaPlugin {

    @Override
    public Map<String, String> getDynRowNoTaxableIncomeRowCol() {
        Map<String, String> map = new HashMap<>();
        map.put("general_dyn", "generalincome_tax_loss#generalincome_amount");
        return map;
    }
}
