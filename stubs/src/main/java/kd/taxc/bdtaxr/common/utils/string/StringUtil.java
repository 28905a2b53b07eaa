// Stand-in for the base tax module's string utility (utils.string): only the members this project calls.
package kd.taxc.bdtaxr.common.utils.string;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
    public static boolean equalsIgnoreCase(String a, String b) { return StringUtils.equalsIgnoreCase(a, b); }

    public static boolean isNotBlank(String s) { return StringUtils.isNotBlank(s); }

    public static boolean isNotEmpty(String s) { return StringUtils.isNotEmpty(s); }

    public static String join(Collection<?> values, String sep) { return values == null ? null : StringUtils.join(values, sep); }
}
