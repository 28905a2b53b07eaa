// Stand-in for the base tax module's date utility (utils.date): only the members this project calls; null-tolerant.
package kd.taxc.bdtaxr.common.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static String format(Date d, String pattern) {
        return d == null ? null : new SimpleDateFormat(pattern).format(d);
    }

    public static Date stringToDate(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(s.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date '" + s + "'", e);
        }
    }

    public static Date getFirstDateOfYear(Date d) {
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** {max(s1,s2), min(e1,e2)}, or null when the ranges do not overlap (or a bound is null). */
    public static Date[] getIntersectionDate(Date s1, Date e1, Date s2, Date e2) {
        if (s1 == null || e1 == null || s2 == null || e2 == null) {
            return null;
        }
        Date s = s1.after(s2) ? s1 : s2;
        Date e = e1.before(e2) ? e1 : e2;
        return s.after(e) ? null : new Date[]{s, e};
    }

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
