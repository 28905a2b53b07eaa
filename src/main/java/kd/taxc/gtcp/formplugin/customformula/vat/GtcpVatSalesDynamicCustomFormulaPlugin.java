/*
 * Names vat_Gtc_Sales_Fatch_Item as the group whose rows get the inherited amount and tax
 * formulas.
 */
package kd.taxc.gtcp.formplugin.customformula.vat;

/**
 * 销项明细表
 * vat_Gtc_Sales
 */
public class GtcpVatSalesDynamicCustomFormulaPlugin extends AbstractGtcpVatDynamicCustomFormulaPlugin {

    @Override
    public String getDyndynRowNo() {
        return "vat_Gtc_Sales_Fatch_Item";
    }
}
