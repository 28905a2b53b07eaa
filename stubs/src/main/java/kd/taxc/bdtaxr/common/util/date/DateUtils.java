// Stand-in for the base tax module's date utility (util.date): only the members this project calls; null-tolerant.
package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public DateUtils() {
    }

    public String yyyymmddChinese() {
        return "yyyy年MM月dd日";
    }

    public static String format(Date d) {
        return format(d, YYYY_MM_DD);
    }

    public static String format(Date d, String pattern) {
        return d == null ? null : new SimpleDateFormat(pattern).format(d);
    }

    public static String formatHMS(Date d) {
        return format(d, YYYY_MM_DD_HH_MM_SS);
    }

    public static Date stringToDate(String s) {
        return stringToDate(s, YYYY_MM_DD);
    }

    public static Date stringToDate(String s, String pattern) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(s.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date '" + s + "' for pattern " + pattern, e);
        }
    }

    /** Lenient: "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    public static Date stringToDate2(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        return stringToDate(s, s.trim().length() > 10 ? YYYY_MM_DD_HH_MM_SS : YYYY_MM_DD);
    }

    public static Date stringToDate2(String s, String pattern) {
        return stringToDate(s, pattern);
    }

    private static Date add(Date d, int field, int n) {
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(field, n);
        return c.getTime();
    }

    public static Date addDay(Date d, int n) { return add(d, Calendar.DAY_OF_MONTH, n); }

    public static Date addMonth(Date d, int n) { return add(d, Calendar.MONTH, n); }

    public static Date addYear(Date d, int n) { return add(d, Calendar.YEAR, n); }

    private static Calendar day(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static Date getDayFirst(Date d) {
        return d == null ? null : day(d).getTime();
    }

    public static int getYearOfDate(Date d) { return field(d, Calendar.YEAR); }

    public static int getMonthOfDate(Date d) { return field(d, Calendar.MONTH) + 1; }

    public static int getDayOfDate(Date d) { return field(d, Calendar.DAY_OF_MONTH); }

    private static int field(Date d, int f) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(f);
    }

    /** First day of the period of the given length in months (1, 3, 6, 12) containing d. */
    private static Date first(Date d, int months) {
        if (d == null) {
            return null;
        }
        Calendar c = day(d);
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / months * months);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    private static Date last(Date d, int months) {
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(first(d, months));
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }

    public static Date getFirstDateOfMonth(Date d) { return first(d, 1); }

    public static Date getLastDateOfMonth(Date d) { return last(d, 1); }

    public static Date getFirstDateOfSeason(Date d) { return first(d, 3); }

    public static Date getLastDateOfSeason(Date d) { return last(d, 3); }

    public static Date getFirstDateOfHalfYear(Date d) { return first(d, 6); }

    public static Date getFirstDateOfYear(Date d) { return first(d, 12); }

    public static Date getLastDateOfYear(Date d) { return last(d, 12); }

    /** {max(s1,s2), min(e1,e2)}, or null when the ranges do not overlap (or a bound is null). */
    public static Date[] getIntersectionDate(Date s1, Date e1, Date s2, Date e2) {
        if (s1 == null || e1 == null || s2 == null || e2 == null) {
            return null;
        }
        Date s = s1.after(s2) ? s1 : s2;
        Date e = e1.before(e2) ? e1 : e2;
        return s.after(e) ? null : new Date[]{s, e};
    }

    /**
     * "month", "season", "halfyear" or "year" when [start,end] runs from the first day of a month to the last day of
     * the month 1, 3, 6 or 12 months on (a July-June span is a "year"); else null.
     */
    public static String getTaxLimit(Date start, Date end) {
        if (start == null || end == null || getDayOfDate(start) != 1) {
            return null;
        }
        for (String code : new String[]{"month", "season", "halfyear", "year"}) {
            if (getDayFirst(end).equals(addDay(addMonth(getDayFirst(start), months(code)), -1))) {
                return code;
            }
        }
        return null;
    }

    /** Whether [start,end] is exactly one calendar month, season, half year or year (Jan-Dec). */
    public static boolean validDateRange(String periodCode, Date start, Date end) {
        int months = months(periodCode);
        if (months == 0 || start == null || end == null) {
            return false;
        }
        // callers shift a tax year's dates into a 1 January frame first (calDate)
        Date s = getDayFirst(start);
        return s.equals(first(s, months)) && getDayFirst(end).equals(last(s, months));
    }

    /** Length in months of a period code ("month", "season", "halfyear", "year"); 0 for any other. */
    private static int months(String periodCode) {
        switch (periodCode == null ? "" : periodCode) {
            case "month": return 1;
            case "season": return 3;
            case "halfyear": return 6;
            case "year": return 12;
            default: return 0;
        }
    }
}
