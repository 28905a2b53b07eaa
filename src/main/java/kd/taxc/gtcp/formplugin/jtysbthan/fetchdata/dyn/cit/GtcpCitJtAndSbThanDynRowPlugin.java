/*
 * Configures the shared comparison for the eight general-income dynamic rows. Unlike its siblings,
 * it keeps the base getDynRowBizTypeMap, so business types WP-00001 to WP-00008 map one-to-one
 * onto the eight prefixes listed here. Cells are queried with suffix #generalincome_item and
 * column #generalincome_amount.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.cit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;

@GlobalDynamicRowPluginFlag
public class GtcpCitJtAndSbThanDynRowPlugin extends AbstractGtcpCitJtAndSbThanDynRowPlugin {

    @Override
    protected List<String> getDynrownoPrefix() {
        // Each entry matches one value of the base business-type map. A prefix missing from those
        // values would get no key in fetchItemMap.
        return Arrays.asList("income_fetch_item#1", "expenses_fetch_item#1", "gaapadjustment_fetch_item#1", "taxadjustment_fetch_item#1",
                "unutilisedlosse_fetch_item#1", "otheradjustment_fetch_item#1", "taxreliefcredi_fetch_item#1", "taxpaid_fetch_item#1");
    }

    @Override
    protected String getDynrownoSuffix() {
        return "#generalincome_item";
    }

    @Override
    protected String getRtaBbxmDynrownoSuffix(String dynrowprefix) {
        // These suffixes serve all eight prefixes alike, since the method does not look at its
        // argument.
        return "#generalincome_rta_item";
    }

    @Override
    protected String getRtaJtDynrownoSuffix(String dynrowprefix) {
        return "#generalincome_rta_accrual";
    }

    @Override
    protected String getRtaSbDynrownoSuffix(String dynrowprefix) {
        return "#generalincome_rta_reporting";
    }

    @Override
    protected String getBdColumns() {
        return "#generalincome_amount";
    }

    @Override
    protected Map<String, String> getDynRowSequenceNumber() {
        // 动态行前缀所映射的序列号
        Map<String, String> dynRowBizSequenceNumber = new HashMap(8);
        // Values are strings and rise in the same order as the prefix list: "1" for income, then
        // 2, 4, 6, 8, 10 and 14, up to "18" for tax paid.
        dynRowBizSequenceNumber.put("income_fetch_item#1", "1");
        dynRowBizSequenceNumber.put("expenses_fetch_item#1", "2");
        dynRowBizSequenceNumber.put("gaapadjustment_fetch_item#1", "4");
        dynRowBizSequenceNumber.put("taxadjustment_fetch_item#1", "6");
        dynRowBizSequenceNumber.put("unutilisedlosse_fetch_item#1", "8");
        dynRowBizSequenceNumber.put("otheradjustment_fetch_item#1", "10");
        dynRowBizSequenceNumber.put("taxreliefcredi_fetch_item#1", "14");
        dynRowBizSequenceNumber.put("taxpaid_fetch_item#1", "18");
        return dynRowBizSequenceNumber;
    }

}
