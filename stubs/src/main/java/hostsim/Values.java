// Host stand-in machinery: value coercion and comparison shared by records, filters and data sets.
package hostsim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class Values {
    private Values() {
    }

    /** A reference record becomes its pk; a LocaleString its text; other values stay. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) return ((DynamicObject) v).getPkValue();
        if (v instanceof Ref) return ((Ref) v).id;
        if (v instanceof LocaleString) return v.toString();
        return v;
    }

    public static long toLong(Object v) {
        v = plain(v);
        if (v == null) return 0L;
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
        if (v instanceof Date) return ((Date) v).getTime();
        String s = v.toString().trim();
        if (s.isEmpty()) return 0L;
        return new BigDecimal(s).longValue();
    }

    public static BigDecimal toDecimal(Object v) {
        v = plain(v);
        if (v == null) return null;
        if (v instanceof BigDecimal) return (BigDecimal) v;
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) return BigDecimal.valueOf(((Number) v).longValue());
        if (v instanceof Number) return new BigDecimal(v.toString());
        if (v instanceof Boolean) return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static boolean toBool(Object v) {
        v = plain(v);
        if (v == null) return false;
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).doubleValue() != 0;
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static Date toDate(Object v) {
        v = plain(v);
        if (v == null) return null;
        if (v instanceof Date) return (Date) v;
        if (v instanceof Number) return new Date(((Number) v).longValue());
        return parseDate(v.toString());
    }

    /** Parses "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM"); null when the text is not a date. */
    public static Date parseDate(String s) {
        s = s == null ? "" : s.trim();
        String f = s.matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? "yyyy-MM-dd"
                : s.matches("\\d{4}-\\d{1,2}-\\d{1,2}[ T]\\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d+)?") ? "yyyy-MM-dd HH:mm:ss"
                : s.matches("\\d{4}-\\d{1,2}") ? "yyyy-MM" : null;
        if (f == null) return null;
        try {
            return new SimpleDateFormat(f).parse(s.replace('T', ' '));
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isDateText(String s) {
        return s != null && (s.matches("\\d{4}-\\d{2}-\\d{2}") || s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    public static String toText(Object v) {
        v = plain(v);
        if (v == null) return null;
        if (v instanceof String) return (String) v;
        if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
        if (v instanceof Date) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) v);
            boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
            return new SimpleDateFormat(midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return v.toString();
    }

    private static boolean numeric(Object v) {
        return v instanceof Number || (v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?"));
    }

    /** Equality as a database would see it: numbers numerically, dates by time, booleans as 0/1, null as 0 / "". */
    public static boolean eq(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        // Unlike SQL, where any comparison with NULL is unknown, two nulls are equal here, and
        // further down a null also equals a zero number or empty text.
        if (a == null && b == null) return true;
        if (a instanceof Boolean || b instanceof Boolean) return toBool(a) == toBool(b);
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a), y = toDate(b);
            return x == null ? y == null : y != null && x.getTime() == y.getTime();
        }
        if (a == null) return b instanceof Number ? toLong(b) == 0L && toDecimal(b).signum() == 0 : b.toString().isEmpty();
        if (b == null) return eq(b, a);
        if ((a instanceof Number || b instanceof Number) && numeric(a) && numeric(b)) return toDecimal(a).compareTo(toDecimal(b)) == 0;
        return a.toString().equals(b.toString());
    }

    /** Ordering: nulls first, numbers numerically, dates by time, otherwise as strings. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a), y = toDate(b);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            return x.compareTo(y);
        }
        if (numeric(a) && numeric(b) && (a instanceof Number || b instanceof Number)) return toDecimal(a).compareTo(toDecimal(b));
        if (a instanceof Boolean || b instanceof Boolean) return Boolean.compare(toBool(a), toBool(b));
        return a.toString().compareTo(b.toString());
    }

    /** SQL like with % and _ wildcards (case-insensitive). */
    public static boolean like(Object v, Object pattern) {
        String s = toText(v), p = toText(pattern);
        if (s == null || p == null) return false;
        StringBuilder re = new StringBuilder("(?is)");
        for (char ch : p.toCharArray()) {
            if (ch == '%') re.append(".*");
            else if (ch == '_') re.append('.');
            else re.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
        }
        return s.matches(re.toString());
    }
}
