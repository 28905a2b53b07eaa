// Stand-in for the base tax module's decimal arithmetic on loosely typed values: only the members this project calls.
package kd.taxc.bdtaxr.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtil {
    /** null/blank count as 0; numbers and numeric strings are converted. */
    public static BigDecimal toBigDecimal(Object o) {
        if (o == null) {
            return BigDecimal.ZERO;
        }
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        String s = o.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    public static BigDecimal addObject(Object a, Object b) {
        return toBigDecimal(a).add(toBigDecimal(b));
    }

    public static BigDecimal subtractObject(Object a, Object b, int scale) {
        return toBigDecimal(a).subtract(toBigDecimal(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal multiplyObject(Object a, Object b, int scale) {
        return toBigDecimal(a).multiply(toBigDecimal(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    /** Division by zero gives 0. */
    public static BigDecimal divideObject(Object a, Object b, int scale) {
        BigDecimal d = toBigDecimal(b);
        if (d.signum() == 0) {
            return BigDecimal.ZERO.setScale(scale, RoundingMode.HALF_UP);
        }
        return toBigDecimal(a).divide(d, scale, RoundingMode.HALF_UP);
    }
}
