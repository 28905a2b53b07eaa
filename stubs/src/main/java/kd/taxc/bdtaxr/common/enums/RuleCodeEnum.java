// Stand-in for the base tax module's access-rule codes per rule form: only the members this project calls.
package kd.taxc.bdtaxr.common.enums;

public enum RuleCodeEnum {
    // rule code = billno of the data-source rule (tctb_datasource_pkrules.basedataid.billno); value chosen
    GTCP_ACCESSCONFIG("gtcp_accessconfig", "RULE-GLOBALTAX");

    private final String formId;
    private final String ruleType;

    RuleCodeEnum(String formId, String ruleType) {
        this.formId = formId;
        this.ruleType = ruleType;
    }

    /** The rule code of the access-config form, or null when the form has none. */
    public static String getRuleType(String formId) {
        for (RuleCodeEnum e : values()) {
            if (e.formId.equals(formId)) {
                return e.ruleType;
            }
        }
        return null;
    }
}
