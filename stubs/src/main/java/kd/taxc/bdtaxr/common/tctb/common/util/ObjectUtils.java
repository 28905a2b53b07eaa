// Stand-in for the base tax module's cell-value conversion utility: only the members this project calls.
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ObjectUtils {
    /** Type-aware to-string of a cell value: null gives "", decimals plain, dates yyyy-MM-dd. */
    public static String getStringByType(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value.toString();
    }
}
