// Stand-in for the base tax module's tax-code call service factory: only the members this project calls.
package kd.taxc.bdtaxr.business.taxcode.callservice;

public class CallServiceFactory {

    public enum CallServiceEnum {
        DEFAULT("default"),
        ADDITIONALTAX("additionaltax"),
        ADDITIONALTAX_NOTRELIEFRATE("additionaltax_notreliefrate"),
        TAXRATE_NOTRELIEFRATE("taxrate_notreliefrate"),
        TAXRATE_RELIEFRATE("taxrate_reliefrate");

        private final String type;

        CallServiceEnum(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** The call service of a type (one of CallServiceEnum's types). */
    public static AbstractCallService getCallService(String type) {
        for (CallServiceEnum e : CallServiceEnum.values()) {
            if (e.getType().equals(type)) {
                return new AbstractCallService(type) { };
            }
        }
        throw new IllegalArgumentException("Unknown tax-code call service type: " + type);
    }
}
