// Stand-in for the base tax module's tax-code calculation results: only the members this project calls.
package kd.taxc.bdtaxr.business.taxcode;

public class TaxCodeResultBussiness {

    /** Builds the working copy of the tax-code results of a declaration (declaration template flow, later job). */
    public static void buildCopyData(Long declarationId) {
        throw new UnsupportedOperationException("TaxCodeResultBussiness.buildCopyData");
    }
}
