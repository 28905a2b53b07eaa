// Stand-in for the base tax module's error codes: only the members this project calls.
package kd.taxc.bdtaxr.common.errorcode;

public enum TaxcErrorCode {
    TAXC_SUCCESS_CODE("200"),
    TAXC_FAIL_CODE("500");

    private final String code;

    TaxcErrorCode(String code) {
        this.code = code;
    }

    public String getCode() { return code; }
}
