/*
 * Builds comparison rows that put group declaration values ("jt") beside the enterprise's own
 * declaration values ("sb") for each dynamic row of a report template. batchFetchDynRowList checks
 * the request parameters and parses the two JSON id lists. It then has the subclass fill two
 * nested maps through doCalculateCompareResult; each map is keyed by dynamic row prefix, then item
 * id, then column. getDynListMapByDynRowNo orders the item ids through FetchItemBusiness, lets the
 * subclass assign them to dynamic rows, and turns them into row maps whose keys come from the
 * subclass's prefixes and suffixes. query returns the rows of one dynamic row, while
 * globalDynrowQuery wraps every row set in a DynamicRowModel.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.dyn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.business.fetchitem.FetchItemBusiness;
import kd.taxc.gtcp.common.enums.GtcpComparisonSchemeEnum;

public abstract class AbstractGtcpJtAndSbThanDynRowPlugin extends AbstractDynamicListBasePlugin {
    private static final Log logger = LogFactory.getLog(AbstractGtcpJtAndSbThanDynRowPlugin.class);


    /**
     * Recomputes every dynamic row and then returns only the one named by extendParams "dynRowNo".
     * It returns an empty list when the fetch result is null or has no entry for that row.
     */
    @Override
    public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
        logger.info("start AbstractGtcpJtAndSbThanDynRowPlugin query");

        //获取动态行
        Map<String, List<Map<String, Object>>> fetchItemListMap = batchFetchDynRowList(bussinessParamsVo);
        if (fetchItemListMap == null) {
            return new ArrayList<>();
        }
        // "dynRowNo" must be present, because calling toString on a missing entry throws a
        // NullPointerException.
        String dynRowNo = bussinessParamsVo.getExtendParams().get("dynRowNo").toString();
        return fetchItemListMap.get(dynRowNo) == null ? new ArrayList<>() : fetchItemListMap.get(dynRowNo);

    }

    /**
     * 批量获取动态行数据
     *
     * @param bussinessParamsVo
     * @return
     */
    public List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {
        List<DynamicRowModel> list = new ArrayList<>(8);
        logger.info("start AbstractGtcpJtAndSbThanDynRowPlugin globalDynrowQuery");

        Map<String, List<Map<String, Object>>> resultListMap = batchFetchDynRowList(bussinessParamsVo);

        // A failed parameter check in batchFetchDynRowList yields an empty map, so in that case
        // this returns the empty list.
        if (ObjectUtils.isEmpty(resultListMap)) {
            return list;
        }

        buildGlobalDynRow(bussinessParamsVo, resultListMap, list);
        return list;
    }


    /**
     * Creates one DynamicRowModel per dynamic row key, all sharing the templateId from
     * extendParams. Each row's Object values are converted to Strings with the tctb
     * ObjectUtils.getStringByType, so the models carry only string cells.
     */
    private void buildGlobalDynRow(BussinessParamsVo bussinessParamsVo, Map<String, List<Map<String, Object>>> resultListMap, List<DynamicRowModel> list) {
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        Long templateId = (Long) extendParams.get("templateId");
        for (Map.Entry<String, List<Map<String, Object>>> entry : resultListMap.entrySet()) {
            DynamicRowModel dynamicRowModel = new DynamicRowModel();
            dynamicRowModel.setTemplateId(templateId);
            dynamicRowModel.setDynRowNo(entry.getKey());
            List<Map<String, String>> rowList = new ArrayList<>(8);
            entry.getValue().stream().forEach(row -> {
                // An anonymous HashMap subclass whose instance initializer copies the row. Each
                // element of rowList is therefore that subclass rather than a plain HashMap.
                rowList.add(new HashMap<String, String>() {
                    {
                        for (Map.Entry<String, Object> rowEntry : row.entrySet()) {
                            this.put(rowEntry.getKey(), kd.taxc.bdtaxr.common.tctb.common.util.ObjectUtils.getStringByType(rowEntry.getValue()));
                        }
                    }
                });
            });

            dynamicRowModel.setRowList(rowList);
            list.add(dynamicRowModel);
        }

    }

    /**
     * Runs the whole fetch: it validates parameters, parses the sb and jt id ranges, has the
     * subclass compute both sides' cell values, and then assembles rows per dynamic row. The
     * returned map is never null, even when validation fails.
     */
    protected Map<String, List<Map<String, Object>>> batchFetchDynRowList(BussinessParamsVo bussinessParamsVo) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>(8);
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        logger.info("start AbstractGtcpJtAndSbThanDynRowPlugin batchFetchDynRowList");

        // If any required value is missing, or either id list is empty, the method returns the
        // empty result before any query runs.
        if (bussinessParamsVo.getStartDate() == null ||
                bussinessParamsVo.getEndDate() == null ||
                extendParams.get("templateId") == null ||
                extendParams.get("taxationsys") == null ||
                extendParams.get("taxcategory") == null ||
                extendParams.get("taxareagroup") == null ||
                bussinessParamsVo.getOrgId() == null ||
                bussinessParamsVo.getExtendParams().get("schemeEnumType") == null ||
                ObjectUtils.isEmpty(bussinessParamsVo.getExtendParams().get("jtSbbIdList")) ||
                ObjectUtils.isEmpty(bussinessParamsVo.getExtendParams().get("sbbIdList"))) {
            return result;
        }


        logger.info("start AbstractGtcpJtAndSbThanDynRowPlugin bussinessParamsVo");
        // Both "schemeEnumType" and the id lists are read as strings. The id lists are expected to
        // hold JSON array text.
        GtcpComparisonSchemeEnum schemeEnumType = GtcpComparisonSchemeEnum.getComparisonSchemeEnumByType(bussinessParamsVo.getExtendParams().get("schemeEnumType").toString());
        String jtSbbIdListString = bussinessParamsVo.getExtendParams().get("jtSbbIdList").toString();
        String sbbIdListString = bussinessParamsVo.getExtendParams().get("sbbIdList").toString();

        logger.info("schemeEnumType:{}", schemeEnumType.getThanPlan());
        logger.info("jtSbbIdList:{}", jtSbbIdListString);
        logger.info("sbbIdListString:{}", sbbIdListString);


        // The JSON arrays are parsed into raw Lists and handed to doCalculateCompareResult as
        // List<String> without an element check.
        List jtSbbIdList = (List) SerializationUtils.fromJsonString(jtSbbIdListString, List.class);
        List sbbIdList = (List) SerializationUtils.fromJsonString(sbbIdListString, List.class);

        // Shape for both maps: dynamic row prefix → item id (a numeric string) → column key →
        // value. They start empty, and only the subclass fills them.
        Map<String, Map<String, Map<String, String>>> sbCellValueMap = new HashMap<>(8);
        Map<String, Map<String, Map<String, String>>> jtCellValueMap = new HashMap<>(8);
        doCalculateCompareResult(bussinessParamsVo, schemeEnumType, jtSbbIdList, sbbIdList, sbCellValueMap, jtCellValueMap);

        //数据取出放入dynRow

        getDynListMapByDynRowNo(sbCellValueMap, jtCellValueMap, result);

        logger.info("AbstractGtcpJtAndSbThanDynRowPlugin batchFetchDynRowList finish,result :{}", result.size());

        return result;
    }

    /**
     * @param bussinessParamsVo
     * @param schemeEnumType
     * @param jtSbbIdList       集团申报取数范围
     * @param sbbIdList         本企申报取数范围
     * @param sbCellValueMap    本企申报结果
     * @param jtCellValueMap    集团申报结果
     */
    protected abstract void doCalculateCompareResult(BussinessParamsVo bussinessParamsVo,
                                                     GtcpComparisonSchemeEnum schemeEnumType,
                                                     List<String> jtSbbIdList, List<String> sbbIdList,
                                                     Map<String, Map<String, Map<String, String>>> sbCellValueMap,
                                                     Map<String, Map<String, Map<String, String>>> jtCellValueMap);


    /**
     * 动态行编号前缀
     *
     * @return
     */
    protected abstract List<String> getDynrownoPrefix();

    /**
     * 动态行编号后缀
     *
     * @return
     */
    protected abstract String getDynrownoSuffix();

    /**
     * 动态行报表项目动态行编号后缀
     *
     * @param dynrowprefix
     * @return
     */
    protected abstract String getRtaBbxmDynrownoSuffix(String dynrowprefix);


    /**
     * 动态行集团申报动态行编号后缀
     *
     * @param dynrowprefix
     * @return
     */
    protected abstract String getRtaJtDynrownoSuffix(String dynrowprefix);

    /**
     * 动态行本企申报动态行编号后缀
     *
     * @param dynrowprefix
     * @return
     */
    protected abstract String getRtaSbDynrownoSuffix(String dynrowprefix);

    /**
     * 动态行对比列
     *
     * @return
     */
    protected abstract String getBdColumns();


    /**
     * Works in two passes over the subclass's prefixes. The first pass gathers every item id found
     * on either side so that FetchItemBusiness can order them all in one call. The second pass
     * builds rows per prefix, using only the ids the subclass linked to that prefix. It writes
     * into result only for prefixes that produced at least one row.
     */
    protected void getDynListMapByDynRowNo(Map<String, Map<String, Map<String, String>>> sbCellValueMap,
                                           Map<String, Map<String, Map<String, String>>> jtCellValueMap,
                                           Map<String, List<Map<String, Object>>> result) {

        List<String> dynrownoPrefix = getDynrownoPrefix();
        String bdColumns = getBdColumns();

        // A set, so an id reported by both sb and jt is ordered only once.
        Set<Long> fetchItemIdList = new HashSet<>(12);
        dynrownoPrefix.stream().forEach(dynrow -> {
            //本企申报结果
            Map<String, Map<String, String>> sbMapMap = sbCellValueMap.get(dynrow);
            //集团申报结果
            Map<String, Map<String, String>> jtMapMap = jtCellValueMap.get(dynrow);

            if (!ObjectUtils.isEmpty(sbMapMap)) {
                sbMapMap.entrySet().stream().forEach(sbMap -> {
                    //申报项目id
                    String sbkey = sbMap.getKey();
                    // Item id keys must parse as long values; any other key throws a
                    // NumberFormatException and aborts the whole fetch.
                    fetchItemIdList.add(Long.parseLong(sbkey));
                });
            }

            if (!ObjectUtils.isEmpty(jtMapMap)) {
                jtMapMap.entrySet().stream().forEach(jtMap -> {
                    //申报项目id
                    String sbkey = jtMap.getKey();
                    fetchItemIdList.add(Long.parseLong(sbkey));
                });
            }

        });


        Map<String, List<Long>> fetchItemMap = new HashMap<>(16);
        if (org.apache.commons.lang3.ObjectUtils.isNotEmpty(fetchItemIdList)) {

            // Returns the ids grouped under string keys in a defined order. The subclass
            // translates that grouping into fetchItemMap, keyed by dynamic row prefix.
            Map<String, List<Long>> fetchItemIdWithOrder = FetchItemBusiness.getFetchItemIdWithOrder(new ArrayList<>(fetchItemIdList));
            logger.info("fetchItemIdWithOrder size:{}", fetchItemIdWithOrder.size());
            if (org.apache.commons.lang3.ObjectUtils.isNotEmpty(fetchItemIdWithOrder)) {
                //取数项目动态行（这块需要子类实现）
                buildFetchItemAndDynRelation(fetchItemIdWithOrder, fetchItemMap);
            }
        }


        // Second pass. For each prefix it reduces both sides to item id → value of the comparison
        // column, then emits rows in the order given by fetchItemMap.
        dynrownoPrefix.stream().forEach(dynrow -> {
            List<Map<String, Object>> mapList = new ArrayList<>(16);

            //本企申报结果
            Map<String, Map<String, String>> sbMapMap = sbCellValueMap.get(dynrow);
            //集团申报结果
            Map<String, Map<String, String>> jtMapMap = jtCellValueMap.get(dynrow);

            Map<String, String> sbResultMap = new HashMap<>(8);
            if (!ObjectUtils.isEmpty(sbMapMap)) {
                sbMapMap.entrySet().stream().forEach(sbMap -> {
                    //申报项目id
                    String sbkey = sbMap.getKey();
                    Map<String, String> mapValue = sbMap.getValue();
                    // Only the getBdColumns column is kept. An item without that column maps to
                    // null here but still counts as present in the row build.
                    String value = mapValue.get(bdColumns);
                    sbResultMap.put(sbkey, value);
                });
            }

            Map<String, String> jtResultMap = new HashMap<>(8);
            if (!ObjectUtils.isEmpty(jtMapMap)) {
                jtMapMap.entrySet().stream().forEach(jtMap -> {
                    //申报项目id
                    String sbkey = jtMap.getKey();
                    Map<String, String> mapValue = jtMap.getValue();
                    String value = mapValue.get(bdColumns);
                    jtResultMap.put(sbkey, value);
                });
            }

            //子类提供的动态行项目id
            List<Long> dynIdList = fetchItemMap.get(dynrow) != null ? fetchItemMap.get(dynrow) : new ArrayList<>(2);
            logger.info("dynrow size:{}", dynIdList.size());
            if (!ObjectUtils.isEmpty(dynIdList)) {

                //组装行数据
                buildCellReportItem(dynrow, sbResultMap, jtResultMap, mapList, dynIdList);

                // Skipping empty lists means a prefix with no matching ids has no result key.
                // query then returns an empty list for it.
                if (!ObjectUtils.isEmpty(mapList)) {
                    result.put(dynrow, mapList);
                }
            }
        });


    }

    /**
     * 把对应的项目和动态行关联起来
     *
     * @param fetchItemIdWithOrder 有排序的项目id
     * @param fetchItemMap         DYNROW , list
     */
    protected abstract void buildFetchItemAndDynRelation(Map<String, List<Long>> fetchItemIdWithOrder,
                                                         Map<String, List<Long>> fetchItemMap);


    /**
     * 初始化动态行起始序号，默认从1开始，子类可覆盖
     *
     * @param dynrowprefix
     * @param sbResultMap
     * @param jtResultMap
     * @param mapList
     * @return
     */
    protected int initStartSequenceNumber(String dynrowprefix, Map<String, String> sbResultMap, Map<String, String> jtResultMap, List<Map<String, Object>> mapList) {
        // Default first sequence number. Subclasses can start later, for example after rows
        // already placed in mapList.
        return 1;
    }

    protected void buildCellReportItem(String dynrowprefix, Map<String, String> sbResultMap, Map<String, String> jtResultMap,
                                       List<Map<String, Object>> mapList, List<Long> dynIdList) {
        // Neither map can be null when called from getDynListMapByDynRowNo; the guard only affects
        // other callers.
        if (sbResultMap == null || jtResultMap == null) {
            return;
        }

        // Union of the ids present on either side, used to drop ordered ids that have no value on
        // sb or jt.
        Set<String> bbxmIdSet = new HashSet<>(8);
        bbxmIdSet.addAll(sbResultMap.keySet());
        bbxmIdSet.addAll(jtResultMap.keySet());

        int i = initStartSequenceNumber(dynrowprefix, sbResultMap, jtResultMap, mapList);

        // Rows follow dynIdList order, and i advances only for emitted rows, so numbering stays
        // gapless. Example: dynIdList [5,7,9], sb holds 5 and 9, jt holds 9, start 1 → id 5 gets
        // number 1 with only the sb cell, 7 is skipped, and 9 gets number 2 with both cells.
        for (Long bbxm : dynIdList) {
            String bbxmId = String.valueOf(bbxm);
            logger.info("buildCellReportItem bbxmId:{}", bbxmId);

            if (!bbxmIdSet.contains(bbxmId)) {
                continue;
            }
            logger.info("buildCellReportItem bbxmId true:{}", bbxmId);


            HashMap<String, Object> map = new HashMap<>(8);

            String prefix = dynrowprefix;
            // Removes the "#1" marker for the cell keys: "ROW#1" becomes "ROW". split takes the
            // text before the first "#1", so "A#1B#1" becomes "A". The sequence-number key still
            // uses the full, unstripped dynrowprefix.
            if (prefix.endsWith("#1")) {
                String[] split = prefix.split("#1");
                prefix = split[0];
            }
            buildRowSequenceNumber(dynrowprefix, i++, map);


            // The item id cell is always written. The sb and jt cells are written only when that
            // side has the id, so a one-sided item leaves the other cell absent rather than empty.
            map.put(prefix + getRtaBbxmDynrownoSuffix(dynrowprefix), bbxmId);
            if (sbResultMap.containsKey(bbxmId)) {
                map.put(prefix + getRtaSbDynrownoSuffix(dynrowprefix), sbResultMap.get(bbxmId));
            }
            if (jtResultMap.containsKey(bbxmId)) {
                map.put(prefix + getRtaJtDynrownoSuffix(dynrowprefix), jtResultMap.get(bbxmId));
            }


            mapList.add(map);

        }

    }

    //构建顺序编号
    protected void buildRowSequenceNumber(String dynrowprefix, int i, HashMap<String, Object> map) {

        // The value is a StringBuilder, not a String, formed as "<base>.<i>". With base "3" and i
        // 2 it gives "3.2". A prefix with no base in getDynRowSequenceNumber makes new
        // StringBuilder(null) throw a NullPointerException.
        Map<String, String> dynRowSequenceNumber = getDynRowSequenceNumber();
        map.put(dynrowprefix + "#common_levy_sequence_number", new StringBuilder(dynRowSequenceNumber.get(dynrowprefix)).append(".").append(i));

    }

    /**
     * 获取所有动态行的起始序号
     *
     * @return
     */
    protected abstract Map<String, String> getDynRowSequenceNumber();

    /**
     * 单个动态行取值
     *
     * @param entryid
     * @param dynrowno
     * @param bbxmEndNumber
     * @param amountEndNumber
     * @return
     */
    protected Map<String, Map<String, Map<String, String>>> queryCellValue(Long entryid, String dynrowno, String bbxmEndNumber, String amountEndNumber) {
        // Reads one entry's cells for one dynamic row through GtcpDraftBussiness. The result has
        // the same nested shape that doCalculateCompareResult fills.
        return GtcpDraftBussiness.queryCellValue(entryid, dynrowno, bbxmEndNumber, amountEndNumber);
    }

    /**
     * 批量动态行取值
     *
     * @param entryid
     * @param dynrownoList
     * @param bbxmEndNumber
     * @param amountEndNumber
     * @return
     */
    protected Map<String, Map<String, Map<String, String>>> BatchQueryCellValue(Long entryid, List<String> dynrownoList, String bbxmEndNumber, String amountEndNumber) {
        // Batch version of queryCellValue for one entry and several dynamic rows, also through
        // GtcpDraftBussiness.
        return GtcpDraftBussiness.batchQueryCellValue(entryid, dynrownoList, bbxmEndNumber, amountEndNumber);
    }


    /**
     * 批量动态行求和
     * @param entryid
     * @param dynrownoList
     * @param bbxmEndNumber
     * @param amountEndNumber
     * @return
     */
    protected Map<String, Map<String, Map<String, String>>> BatchQueryCellValueWithSum(List<Long> entryid, List<String> dynrownoList, String bbxmEndNumber, String amountEndNumber) {
        // Like BatchQueryCellValue but over several entry ids; by its name, GtcpDraftBussiness
        // sums the values across those entries.
        return GtcpDraftBussiness.batchQueryCellValueWithSum(entryid, dynrownoList, bbxmEndNumber, amountEndNumber);
    }

}
