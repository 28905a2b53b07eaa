// Stand-in for the base tax module's date utility (utils.date): the util package's date utility plus trunc; null-tolerant.
package kd.taxc.bdtaxr.common.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils extends kd.taxc.bdtaxr.common.util.date.DateUtils {
    /** Truncates to the precision of the pattern (format then parse). */
    public static Date trunc(Date d, String pattern) {
        if (d == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        try {
            return f.parse(f.format(d));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
