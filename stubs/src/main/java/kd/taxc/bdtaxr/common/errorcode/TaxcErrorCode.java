// Stand-in for the base tax module's error codes: only the members this project calls.
package kd.taxc.bdtaxr.common.errorcode;

public enum TaxcErrorCode {
    TAXC_SUCCESS_CODE("200", "success"),
    TAXC_FAIL_CODE("500", "fail");

    private final String code;
    private final String message;

    TaxcErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() { return code; }

    public String getMessage() { return message; }
}
