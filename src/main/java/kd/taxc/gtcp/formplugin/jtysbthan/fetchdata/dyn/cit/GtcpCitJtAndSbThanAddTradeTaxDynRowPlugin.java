/*
 * Configures the shared comparison for four trade-tax dynamic rows. All four are queried together
 * with suffix #generalincome_item and column #trade_tax_amount, and four business types are
 * re-keyed, one onto each row. The prefix list, sequence map keys and business-type map values
 * name the same four strings.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.cit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;

@GlobalDynamicRowPluginFlag
public class GtcpCitJtAndSbThanAddTradeTaxDynRowPlugin extends AbstractGtcpCitJtAndSbThanDynRowPlugin {

    @Override
    protected List<String> getDynrownoPrefix() {
        // The whole list goes to BatchQueryCellValue in a single call per table, so all four rows
        // share one suffix and one column.
        return Arrays.asList("taxpaid_trade_tax_dyn#1", "addition_dyn#1", "subtraction_dyn#1", "trade_Unutilised_losses_dyn#1");
    }

    @Override
    protected String getDynrownoSuffix() {
        return "#generalincome_item";
    }

    @Override
    protected String getRtaBbxmDynrownoSuffix(String dynrowprefix) {
        // The four rows share one set of rta suffixes because the prefix argument is never read.
        return "#trade_tax_rta_item";
    }

    @Override
    protected String getRtaJtDynrownoSuffix(String dynrowprefix) {
        return "#trade_tax_rta_accrual";
    }

    @Override
    protected String getRtaSbDynrownoSuffix(String dynrowprefix) {
        return "#trade_tax_rta_reporting";
    }

    @Override
    protected String getBdColumns() {
        return "#trade_tax_amount";
    }

    @Override
    protected Map<String, String> getDynRowSequenceNumber() {
        // 动态行前缀所映射的序列号
        Map<String, String> dynRowBizSequenceNumber = new HashMap(8);
        // Each prefix has its own entry here, so a fifth prefix added to getDynrownoPrefix would
        // also need a sequence value.
        dynRowBizSequenceNumber.put("taxpaid_trade_tax_dyn#1", "15");
        dynRowBizSequenceNumber.put("addition_dyn#1", "2");
        dynRowBizSequenceNumber.put("subtraction_dyn#1", "7");
        dynRowBizSequenceNumber.put("trade_Unutilised_losses_dyn#1", "9");
        return dynRowBizSequenceNumber;
    }

    @Override
    protected Map<String, String> getDynRowBizTypeMap() {
        // 同源与动态行的映射关系
        Map<String, String> dynRowBizTypeMap = new HashMap(8);
        // WP-00005 maps to the trade losses row here instead of unutilisedlosse_fetch_item#1 as in
        // the base map. WP-00034 and WP-00035 appear only in this class.
        dynRowBizTypeMap.put("WP-00034", "addition_dyn#1");
        dynRowBizTypeMap.put("WP-00008", "taxpaid_trade_tax_dyn#1");
        dynRowBizTypeMap.put("WP-00035", "subtraction_dyn#1");
        dynRowBizTypeMap.put("WP-00005", "trade_Unutilised_losses_dyn#1");
        return dynRowBizTypeMap;
    }

}
