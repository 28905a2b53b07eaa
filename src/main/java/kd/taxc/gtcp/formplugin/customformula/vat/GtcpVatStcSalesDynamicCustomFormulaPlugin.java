/*
 * Names vat_stc_Sales_Fatch_Item as the group whose rows get the inherited amount and tax
 * formulas.
 */
package kd.taxc.gtcp.formplugin.customformula.vat;

/**
 * vat_stc_Sales
 */
public class GtcpVatStcSalesDynamicCustomFormulaPlugin extends AbstractGtcpVatDynamicCustomFormulaPlugin {

    @Override
    public String getDyndynRowNo() {
        return "vat_stc_Sales_Fatch_Item";
        }
}
