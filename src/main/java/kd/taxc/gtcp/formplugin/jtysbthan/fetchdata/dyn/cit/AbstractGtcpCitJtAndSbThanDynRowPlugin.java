/*
 * Shared base for the CIT comparison row plugins. doCalculateCompareResult fills the caller's two
 * cell-value maps from one sb table and one jt table, using the prefixes, suffix and column that
 * each subclass returns. buildFetchItemAndDynRelation re-keys fetch-item ID lists from business
 * type to dynamic-row prefix through getDynRowBizTypeMap, which subclasses may override.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.cit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.common.enums.GtcpComparisonSchemeEnum;
import kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.AbstractGtcpJtAndSbThanDynRowPlugin;

public abstract class AbstractGtcpCitJtAndSbThanDynRowPlugin extends AbstractGtcpJtAndSbThanDynRowPlugin {

    @Override
    protected void doCalculateCompareResult(BussinessParamsVo bussinessParamsVo, GtcpComparisonSchemeEnum schemeEnum, List<String> jtSbbIdList,
                                            List<String> sbbIdList, Map<String, Map<String, Map<String, String>>> sbCellValueMap,
                                            Map<String, Map<String, Map<String, String>>> jtCellValueMap) {
        List<String> dynrownoPrefix = this.getDynrownoPrefix();
        // IDs arrive as strings. Long.parseLong throws NumberFormatException on any non-numeric
        // entry, and an empty list makes the get(0) calls below throw IndexOutOfBoundsException.
        List<Long> jtIdList = jtSbbIdList.stream().map(jt -> Long.parseLong(jt)).collect(Collectors.toList());
        List<Long> sbIdList = sbbIdList.stream().map(sb -> Long.parseLong(sb)).collect(Collectors.toList());
        // 只按第一张申报表和第一张计提表查询单元格值
        sbCellValueMap.putAll(super.BatchQueryCellValue(sbIdList.get(0), dynrownoPrefix, this.getDynrownoSuffix(), this.getBdColumns()));
        // Results are merged into the caller's maps rather than returned, so putAll replaces any
        // value already held under the same key.
        jtCellValueMap.putAll(super.BatchQueryCellValue(jtIdList.get(0), dynrownoPrefix, this.getDynrownoSuffix(), this.getBdColumns()));
    }

    @Override
    protected void buildFetchItemAndDynRelation(Map<String, List<Long>> fetchItemIdWithOrder, Map<String, List<Long>> fetchItemMap) {
        // This is resolved through the overridable method, so a subclass that maps only WP-00008
        // causes every other business type to fall out here.
        Map<String, String> biztypeAndDynRelation = getDynRowBizTypeMap();
        Set<Map.Entry<String, List<Long>>> entries = fetchItemIdWithOrder.entrySet();
        Iterator<Map.Entry<String, List<Long>>> iterator = entries.iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, List<Long>> next = iterator.next();
            String nextKey = next.getKey();
            // Keys with no mapping are skipped without error. For example, {WP-00008=[5, 2],
            // WP-09999=[7]} becomes {taxpaid_fetch_item#1=[5, 2]} with this class's map.
            if (biztypeAndDynRelation.containsKey(nextKey)) {
                fetchItemMap.put(biztypeAndDynRelation.get(nextKey), next.getValue());
            }
        }
    }

    /**
     * 取数项业务类型与动态行前缀的映射关系
     */
    protected Map<String, String> getDynRowBizTypeMap() {
        // Its eight values are exactly the eight prefixes that GtcpCitJtAndSbThanDynRowPlugin
        // returns, and that class relies on this map unchanged.
        Map<String, String> dynRowBizTypeMap = new HashMap(8);
        dynRowBizTypeMap.put("WP-00001", "income_fetch_item#1");
        dynRowBizTypeMap.put("WP-00002", "expenses_fetch_item#1");
        dynRowBizTypeMap.put("WP-00003", "gaapadjustment_fetch_item#1");
        dynRowBizTypeMap.put("WP-00004", "taxadjustment_fetch_item#1");
        dynRowBizTypeMap.put("WP-00005", "unutilisedlosse_fetch_item#1");
        dynRowBizTypeMap.put("WP-00006", "otheradjustment_fetch_item#1");
        dynRowBizTypeMap.put("WP-00007", "taxreliefcredi_fetch_item#1");
        dynRowBizTypeMap.put("WP-00008", "taxpaid_fetch_item#1");
        return dynRowBizTypeMap;
    }
}
