/*
 * Shared base for the US state CIT comparison plugins. It loads cell values from the sb and jt
 * sheets for the dynamic rows a subclass names. It also derives the RTA rule column names and the
 * row serial numbers from the state group that owns each dynamic row. Subclasses supply four
 * hooks: the row prefixes, the query suffix, the comparison column and the prefix-to-serial map.
 * The methods here combine those hooks with the two enums and write their results into maps the
 * caller passes in; a prefix with no owning group gets an empty column name and no serial entry.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.useCit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.common.enums.GtcpComparisonSchemeEnum;
import kd.taxc.gtcp.common.enums.UsaDynRowEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;
import kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn.AbstractGtcpJtAndSbThanDynRowPlugin;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 动态行抽象类
 */
public abstract class AbstractGtcpUsaCitJtAndSbThanDynRowPlugin extends AbstractGtcpJtAndSbThanDynRowPlugin {


    /**
     * 按照报表类型计算比对结果的前置方法——申报表数据查询，数据项视图按单据头
     * @param bussinessParamsVo
     * @param schemeEnum
     * @param jtSbbIdList
     * @param sbbIdList
     * @param sbCellValueMap
     * @param jtCellValueMap
     */
    @Override
    protected void doCalculateCompareResult(BussinessParamsVo bussinessParamsVo, GtcpComparisonSchemeEnum schemeEnum,
                                            List<String> jtSbbIdList, List<String> sbbIdList,
                                            Map<String, Map<String, Map<String, String>>> sbCellValueMap,
                                            Map<String, Map<String, Map<String, String>>> jtCellValueMap) {

        //获取动态行序号前辍
        List<String> dynrownoPrefix = getDynrownoPrefix();
        //将字符串类型转换成long类型
        List<Long> jtIdList = jtSbbIdList.stream().map(jt -> Long.parseLong(jt)).collect(Collectors.toList());
        // Each id must be numeric text, or Long.parseLong throws NumberFormatException; both lists
        // must also be non-empty, because only the first id of each is queried below.
        List<Long> sbIdList = sbbIdList.stream().map(sb -> Long.parseLong(sb)).collect(Collectors.toList());
        //申报表按照行序号前辍批量查询数据
        sbCellValueMap.putAll(super.BatchQueryCellValue(sbIdList.get(0),dynrownoPrefix, getDynrownoSuffix(), getBdColumns()));
        //汇算表按照行序号前辍批量查询数据
        jtCellValueMap.putAll(super.BatchQueryCellValue(jtIdList.get(0),dynrownoPrefix, getDynrownoSuffix(), getBdColumns()));
    }

    /**
     * 根据业务项数据项编码构建规则数据项列号
     * @param dynrowprefix
     * @return
     */
    @Override
    protected String getRtaBbxmDynrownoSuffix(String dynrowprefix) {
        // The owning group's item column is used unchanged, so an item column "State_Item" gives
        // "#RTA_State_Item"; when no group is found the result is the empty string.
        UsaTaxAreaGroupColumnEnum enumByusaDynRowEnum =
                UsaTaxAreaGroupColumnEnum.getEnumByusaDynRowEnum(dynrowprefix);
        if(ObjectUtils.isNotEmpty(enumByusaDynRowEnum)){
            String itemColumn = enumByusaDynRowEnum.getItemColumn();
            return "#RTA_" + itemColumn;
        }
        return "";
    }


    /**
     * 根据业务项数据项编码构建规则汇算表数据项列号
     * @param dynrowprefix
     * @return
     */
    @Override
    protected String getRtaJtDynrownoSuffix(String dynrowprefix) {
        UsaTaxAreaGroupColumnEnum enumByusaDynRowEnum =
                UsaTaxAreaGroupColumnEnum.getEnumByusaDynRowEnum(dynrowprefix);
        if(ObjectUtils.isNotEmpty(enumByusaDynRowEnum)){
            String itemColumn = enumByusaDynRowEnum.getItemColumn();
            // Only the text before the first "_Item" is kept: "State_Item" gives items[0] "State"
            // and "#RTA_State_Accrual". An empty item column splits into an empty array, which the
            // next check turns into the empty result.
            String[] items = StringUtils.splitByWholeSeparator(itemColumn, "_Item");
            if(ObjectUtils.isNotEmpty(items)){
                return "#RTA_" + items[0] + "_Accrual";
            }
        }
        return "";
    }


    /**
     * 根据业务项数据项编码构建规则申报表数据项列号
     * @param dynrowprefix
     * @return
     */
    @Override
    protected String getRtaSbDynrownoSuffix(String dynrowprefix) {
        UsaTaxAreaGroupColumnEnum enumByusaDynRowEnum =
                UsaTaxAreaGroupColumnEnum.getEnumByusaDynRowEnum(dynrowprefix);
        if(ObjectUtils.isNotEmpty(enumByusaDynRowEnum)){
            String itemColumn = enumByusaDynRowEnum.getItemColumn();
            // Same split as the jt variant, so "State_Item" becomes "#RTA_State_Reporting".
            String[] items = StringUtils.splitByWholeSeparator(itemColumn, "_Item");
            if(ObjectUtils.isNotEmpty(items)){
                return "#RTA_" + items[0] + "_Reporting";
            }
        }
        return "";
    }


    /**
     * 生成序列化动态行序号
     * @param dynrowprefix
     * @param i
     * @param map
     */
    @Override
    protected void buildRowSequenceNumber(String dynrowprefix, int i, HashMap<String, Object> map) {
        // The map is rebuilt from the subclass on every call, and dynrowprefix must be one of its
        // keys. A missing entry passes null to the StringBuilder constructor, which throws
        // NullPointerException.
        Map<String, String> dynRowSequenceNumber = getDynRowSequenceNumber();
        UsaTaxAreaGroupColumnEnum enumByusaDynRowEnum =UsaTaxAreaGroupColumnEnum.getEnumByusaDynRowEnum(dynrowprefix);
        if(ObjectUtils.isNotEmpty(enumByusaDynRowEnum)){
            String itemColumn = enumByusaDynRowEnum.getItemColumn();
            String[] items = StringUtils.splitByWholeSeparator(itemColumn, "_Item");
            if(ObjectUtils.isNotEmpty(items)){
                // The text before the first "#1" is kept. For example, prefix "Row#1", item column
                // "State_Item", serial "4" and i = 2 store key "Row#State_serialno"; the stored
                // value is the StringBuilder "4.2", not a String.
                String prefix = dynrowprefix;
                if(prefix.endsWith("#1")){
                    String[] split = prefix.split("#1");
                    prefix = split[0];
                }
                map.put(prefix + "#" + items[0] + "_serialno", new StringBuilder(dynRowSequenceNumber.get(dynrowprefix)).append(".").append(i));
            }
        }
    }


    /**
     * 获取起始编号数字
     * @param
     * @return
     */
    @Override
    protected int initStartSequenceNumber(String dynrowprefix, Map<String,String> sbResultMap,Map<String,String> jtResultMap, List<Map<String, Object>> mapList) {
        // The start number is read as text from the row enum. No enum for the prefix, or an empty
        // start number, falls back to 1; non-numeric text makes Integer.parseInt throw.
        UsaDynRowEnum enumByDynRow = UsaDynRowEnum.getEnumByDynRow(dynrowprefix);
        if(ObjectUtils.isNotEmpty(enumByDynRow) && ObjectUtils.isNotEmpty(enumByDynRow.getStartNumber())){
            return Integer.parseInt(enumByDynRow.getStartNumber());
        }
        return 1;
    };

    /**
     * 构建取数业务项和动态行的对应关系
     * @param fetchItemIdWithOrder
     * @param fetchItemMap
     */
    @Override
    protected void buildFetchItemAndDynRelation(Map<String, List<Long>> fetchItemIdWithOrder,Map<String, List<Long>> fetchItemMap) {
        //业务项对应动态行关系
        Map<String, List<String>> biztypeAndDynRelation = UsaDynRowEnum.getBiztypeAndDynRelation();
        // Keys missing from the relation are skipped. Every dynamic row linked to a key receives
        // that key's id list. When two keys link to the same row, the key iterated later wins, so
        // the result follows the iteration order of fetchItemIdWithOrder.
        Set<Map.Entry<String, List<Long>>> entries = fetchItemIdWithOrder.entrySet();
        Iterator<Map.Entry<String, List<Long>>> iterator = entries.iterator();
        while(iterator.hasNext()){
            Map.Entry<String, List<Long>> next = iterator.next();
            String nextKey = next.getKey();
            if(biztypeAndDynRelation.containsKey(nextKey)){
                List<String> list = biztypeAndDynRelation.get(nextKey);
                for(String dyn : list){
                    fetchItemMap.put(dyn,next.getValue());
                }
            }
        }
    }
}
