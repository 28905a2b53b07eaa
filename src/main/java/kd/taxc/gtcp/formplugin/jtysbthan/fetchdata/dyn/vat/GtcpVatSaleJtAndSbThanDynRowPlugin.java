/*
 * Configures the value-added tax sales comparison with six fixed dynamic rows, the suffix and
 * column to read, and the suffixes of the result-table columns. Each business id is mapped to a
 * row through getDynRowBizTypeMap, and each row is given a serial number through
 * getDynRowSequenceNumber. buildRowSequenceNumber combines that serial number with a row index.
 * The six prefixes must stay the same in all three lists.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.vat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;

/**
 * <p>
 *     增值税-销售（提）
 * </p>
 */
@GlobalDynamicRowPluginFlag
public class GtcpVatSaleJtAndSbThanDynRowPlugin extends AbstractGtcpVatJtAndSbThanDynRowPlugin {

    @Override
    protected List<String> getDynrownoPrefix() {
        // Each prefix ends in "#1", and the same strings are the keys in getDynRowSequenceNumber
        // and the values in getDynRowBizTypeMap.
        return Arrays.asList( "vat_Gtc_Sales_Fatch_Item#1",
                "vat_Gtc_Purchases_Fatch_Item#1", "vat_Gtc_Adjustment_Fatch_Item#1",
                "vat_stc_Sales_Fatch_Item#1", "vat_stc_Adjustment_Fatch_Item#1",
                "vat_total_TaxPaid_Fatch_Item#1");
    }

    @Override
    protected String getDynrownoSuffix() {
        return "vat_Item";
    }

    @Override
    protected String getBdColumns() {
        return "vat_Tax";
    }

    /**
     * All three result-table suffixes ignore dynrowprefix, so every row gets the same column
     * suffix.
     */
    @Override
    protected String getRtaBbxmDynrownoSuffix(String dynrowprefix) {
        return "#vat_rta_Item";
    }

    @Override
    protected String getRtaJtDynrownoSuffix(String dynrowprefix) {
        return "#vat_rta_accrual";
    }

    @Override
    protected String getRtaSbDynrownoSuffix(String dynrowprefix) {
        return "#vat_rta_reporting";
    }

    @Override
    protected void buildRowSequenceNumber(String dynrowprefix, int i, HashMap<String, Object> map) {
        Map<String, String> dynRowSequenceNumber = getDynRowSequenceNumber();
        // The prefix must be one of the six keys, or get returns null and the StringBuilder
        // constructor throws. The value stored is the StringBuilder itself, not a String. For
        // example, "vat_Gtc_Purchases_Fatch_Item#1" with i = 3 gives "2.3".
        map.put(dynrowprefix+"#common_levy_sequence_number", new StringBuilder(dynRowSequenceNumber.get(dynrowprefix)).append(".").append(i));
    }

    @Override
    protected Map<String,String> getDynRowSequenceNumber(){
        // The serial numbers are fixed and not consecutive (1, 2, 3, 5, 6, 9).
        Map<String, String> dynRowBizSequenceNumber = new HashMap<>(8);
        dynRowBizSequenceNumber.put("vat_Gtc_Sales_Fatch_Item#1","1");
        dynRowBizSequenceNumber.put("vat_Gtc_Purchases_Fatch_Item#1","2");
        dynRowBizSequenceNumber.put("vat_Gtc_Adjustment_Fatch_Item#1","3");
        dynRowBizSequenceNumber.put("vat_stc_Sales_Fatch_Item#1","5");
        dynRowBizSequenceNumber.put("vat_stc_Adjustment_Fatch_Item#1","6");
        dynRowBizSequenceNumber.put("vat_total_TaxPaid_Fatch_Item#1","9");
        return  dynRowBizSequenceNumber;
    }

    @Override
    protected void buildFetchItemAndDynRelation(Map<String, List<Long>> fetchItemIdWithOrder, Map<String, List<Long>> fetchItemMap) {
        // Builds a fresh map on every call; it is used only for this lookup.
        Map<String, String> biztypeAndDynRelation = getDynRowBizTypeMap();//业务标识与动态行关系
        Set<Map.Entry<String, List<Long>>> entries = fetchItemIdWithOrder.entrySet();
        Iterator<Map.Entry<String, List<Long>>> iterator = entries.iterator();
        while(iterator.hasNext()){
            Map.Entry<String, List<Long>> next = iterator.next();
            String nextKey = next.getKey();//业务标识
            // Business ids that are not in the relation map are dropped, so fetchItemMap receives
            // only the six known rows. The id list is added to fetchItemMap as is, without
            // copying.
            if (biztypeAndDynRelation.containsKey(nextKey)){
                //业务标识与动态行关系中包含有此业务标识
                fetchItemMap.put(biztypeAndDynRelation.get(nextKey),next.getValue());
            }
        }
    }

    /*
     * description: 获取业务标识和动态行的关系
     */
    protected Map<String,String> getDynRowBizTypeMap(){
        Map<String, String> dynRowBizTypeMap = new HashMap<>(8);
        // Each business id maps to exactly one prefix from getDynrownoPrefix.
        dynRowBizTypeMap.put("WP-00009","vat_Gtc_Sales_Fatch_Item#1");
        dynRowBizTypeMap.put("WP-00010","vat_Gtc_Purchases_Fatch_Item#1");
        dynRowBizTypeMap.put("WP-00011","vat_Gtc_Adjustment_Fatch_Item#1");
        dynRowBizTypeMap.put("WP-00012","vat_stc_Sales_Fatch_Item#1");
        dynRowBizTypeMap.put("WP-00013","vat_stc_Adjustment_Fatch_Item#1");
        dynRowBizTypeMap.put("WP-00008","vat_total_TaxPaid_Fatch_Item#1");
        return dynRowBizTypeMap;
    }
}
