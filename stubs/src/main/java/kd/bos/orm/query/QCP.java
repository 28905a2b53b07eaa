// Stand-in for the host platform's filter comparison operators (kd.bos.orm.query): only the constants this project uses.
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String like = "like";
    public static final String large_than_or_equals = ">=";
    public static final String less_than_or_equals = "<=";
}
