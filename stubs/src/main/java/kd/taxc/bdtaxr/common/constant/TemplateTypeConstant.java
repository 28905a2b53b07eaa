// Stand-in for the base tax module's template-type names: only the members this project calls.
package kd.taxc.bdtaxr.common.constant;

import java.util.LinkedHashMap;
import java.util.Map;

public class TemplateTypeConstant {
    private static final Map<String, String> NSRTYPEMAP = new LinkedHashMap<>();

    static {
        NSRTYPEMAP.put("Overseas_VAT", "境外增值税申报底稿");
        NSRTYPEMAP.put("Overseas_CIT", "境外企业所得税申报底稿");
        NSRTYPEMAP.put("USA_CIT", "美国企业所得税申报底稿");
        NSRTYPEMAP.put("Overseas_VAT_RTA", "境外增值税计提与申报对比");
        NSRTYPEMAP.put("Overseas_CIT_RTA", "境外企业所得税计提与申报对比");
        NSRTYPEMAP.put("USA_CIT_RTA", "美国企业所得税计提与申报对比");
    }

    public static Map<String, String> getNsrtypemap() {
        return NSRTYPEMAP;
    }
}
