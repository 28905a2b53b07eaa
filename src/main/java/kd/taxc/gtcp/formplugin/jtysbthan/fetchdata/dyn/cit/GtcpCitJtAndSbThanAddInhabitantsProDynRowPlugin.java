/*
 * Configures the shared comparison for one dynamic row, taxpaid_inhabitants_taxprop_dyn#1. Cells
 * are queried with suffix #generalincome_item and column #inhabitants_taxprop_amount, and the
 * WP-00008 fetch items are the only ones mapped onto that row.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.cit;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;

@GlobalDynamicRowPluginFlag
public class GtcpCitJtAndSbThanAddInhabitantsProDynRowPlugin extends AbstractGtcpCitJtAndSbThanDynRowPlugin {

    @Override
    protected List<String> getDynrownoPrefix() {
        return Collections.singletonList("taxpaid_inhabitants_taxprop_dyn#1");
    }

    @Override
    protected String getDynrownoSuffix() {
        return "#generalincome_item";
    }

    @Override
    protected String getRtaBbxmDynrownoSuffix(String dynrowprefix) {
        // The item suffix spells out "proportional" while the accrual and reporting suffixes below
        // use "propo". Each must match its stored row key exactly as written.
        return "#Inhabitants_tax_proportional_rta_item";
    }

    @Override
    protected String getRtaJtDynrownoSuffix(String dynrowprefix) {
        return "#Inhabitants_tax_propo_rta_accrual";
    }

    @Override
    protected String getRtaSbDynrownoSuffix(String dynrowprefix) {
        return "#Inhabitants_tax_propo_rta_reporting";
    }

    @Override
    protected String getBdColumns() {
        return "#inhabitants_taxprop_amount";
    }

    @Override
    protected Map<String, String> getDynRowSequenceNumber() {
        // 动态行前缀所映射的序列号
        Map<String, String> dynRowBizSequenceNumber = new HashMap(8);
        // The key repeats the single prefix string, paired here with sequence value "6".
        dynRowBizSequenceNumber.put("taxpaid_inhabitants_taxprop_dyn#1", "6");
        return dynRowBizSequenceNumber;
    }

    @Override
    protected Map<String, String> getDynRowBizTypeMap() {
        // 同源与动态行的映射关系 8.已缴纳税款
        Map<String, String> dynRowBizTypeMap = new HashMap(8);
        // This overrides the eight-entry base map, so buildFetchItemAndDynRelation passes through
        // only the WP-00008 list.
        dynRowBizTypeMap.put("WP-00008", "taxpaid_inhabitants_taxprop_dyn#1");
        return dynRowBizTypeMap;
    }

}
