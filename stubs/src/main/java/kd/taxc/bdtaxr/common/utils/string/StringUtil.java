// Stand-in for the base tax module's string utility (utils.string): the same checks as the util package's.
package kd.taxc.bdtaxr.common.utils.string;

public class StringUtil extends kd.taxc.bdtaxr.common.util.string.StringUtil {
}
