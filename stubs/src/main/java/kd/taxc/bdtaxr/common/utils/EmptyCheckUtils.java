// Stand-in for the base tax module's emptiness checks (utils): the same checks as the util package's.
package kd.taxc.bdtaxr.common.utils;

public class EmptyCheckUtils extends kd.taxc.bdtaxr.common.util.EmptyCheckUtils {
}
