// Stand-in for the base tax module's rule types: only the members this project calls.
package kd.taxc.bdtaxr.common.constant;

public enum RuleTypeEnum {
    // entry = form id of the rule type's editor (chosen: the project's reduce-rule form is not named in its code)
    REDUCE("gtcp_reducerule");

    private final String entry;

    RuleTypeEnum(String entry) {
        this.entry = entry;
    }

    public String getEntry() { return entry; }
}
