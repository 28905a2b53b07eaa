/*
 * Names vat_Gtc_Purchases_Fatch_Item as the group whose rows receive the inherited amount and tax
 * formulas.
 */
package kd.taxc.gtcp.formplugin.customformula.vat;

/**
 * 进项明细表
 * vat_Gtc_Purchases
 */
public class GtcpVatPurchasesDynamicCustomFormulaPlugin extends AbstractGtcpVatDynamicCustomFormulaPlugin {
    @Override
    public String getDyndynRowNo() {
        return "vat_Gtc_Purchases_Fatch_Item";
    }
}
