// Stand-in for the base tax module's string utility (util.string): only the members this project calls.
package kd.taxc.bdtaxr.common.util.string;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
    public static boolean equals(String a, String b) { return StringUtils.equals(a, b); }

    public static boolean equalsIgnoreCase(String a, String b) { return StringUtils.equalsIgnoreCase(a, b); }

    public static boolean isBlank(String s) { return StringUtils.isBlank(s); }

    public static boolean isNotBlank(String s) { return StringUtils.isNotBlank(s); }

    public static boolean isNoneBlank(String... s) { return StringUtils.isNoneBlank(s); }

    public static boolean isEmpty(String s) { return StringUtils.isEmpty(s); }

    public static boolean isNotEmpty(String s) { return StringUtils.isNotEmpty(s); }

    /** Signed decimal numbers ("-12.50") count as numeric. */
    public static boolean isNumeric(String s) {
        return s != null && s.trim().matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    public static String join(Collection<?> values, String sep) { return values == null ? null : StringUtils.join(values, sep); }

    public static String[] splitByWholeSeparator(String s, String sep) { return StringUtils.splitByWholeSeparator(s, sep); }
}
