/*
 * Configures the shared comparison for one dynamic row, taxpaid_local_income_tax_dyn#1. Cells are
 * queried with suffix #generalincome_item and column #local_income_tax_amount, and only WP-00008
 * fetch items are mapped onto that row.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.cit;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;

@GlobalDynamicRowPluginFlag
public class GtcpCitJtAndSbThanAddTaxLocalIncomeDynRowPlugin extends AbstractGtcpCitJtAndSbThanDynRowPlugin {

    @Override
    protected List<String> getDynrownoPrefix() {
        return Collections.singletonList("taxpaid_local_income_tax_dyn#1");
    }

    @Override
    protected String getDynrownoSuffix() {
        return "#generalincome_item";
    }

    @Override
    protected String getRtaBbxmDynrownoSuffix(String dynrowprefix) {
        // These rta suffixes begin with a capital "L" and are returned unchanged for any prefix
        // argument.
        return "#Local_income_tax_rta_item";
    }

    @Override
    protected String getRtaJtDynrownoSuffix(String dynrowprefix) {
        return "#Local_income_tax_rta_accrual";
    }

    @Override
    protected String getRtaSbDynrownoSuffix(String dynrowprefix) {
        return "#Local_income_tax_rta_reporting";
    }

    @Override
    protected String getBdColumns() {
        return "#local_income_tax_amount";
    }

    @Override
    protected Map<String, String> getDynRowSequenceNumber() {
        // 动态行前缀所映射的序列号
        Map<String, String> dynRowBizSequenceNumber = new HashMap(8);
        // The single sequence entry is keyed by the same prefix string the class queries, with
        // value "6".
        dynRowBizSequenceNumber.put("taxpaid_local_income_tax_dyn#1", "6");
        return dynRowBizSequenceNumber;
    }

    @Override
    protected Map<String, String> getDynRowBizTypeMap() {
        // 同源与动态行的映射关系 8.已缴纳税款
        Map<String, String> dynRowBizTypeMap = new HashMap(8);
        // Replacing the base map narrows re-keying to WP-00008, so IDs under other business types
        // never reach this row.
        dynRowBizTypeMap.put("WP-00008", "taxpaid_local_income_tax_dyn#1");
        return dynRowBizTypeMap;
    }

}
