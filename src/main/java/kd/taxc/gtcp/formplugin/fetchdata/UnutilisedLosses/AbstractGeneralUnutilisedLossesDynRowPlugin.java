/*
 * Builds the rows of an unutilised-losses dynamic table from the previous tax year's draft plus
 * one new row for the current year. Both query and globalDynrowQuery go through
 * batchFetchDynRowList, which checks the request parameters and then calls buildDynRowList. That
 * method loads the prior draft's cells via queryBeforeLastDraftId, which drops rows with a zero
 * carry-forward, sorts rows by index key, rolls this year's usage into the prior-usage column and
 * appends the subclass's current-year row. Subclasses choose which dynamic rows are read
 * (getDynRowList) and what the current-year row holds (generarateCurrentYearMap). query returns
 * one table's rows, while globalDynrowQuery wraps every table into DynamicRowModel objects with
 * string values.
 */
package kd.taxc.gtcp.formplugin.fetchdata.UnutilisedLosses;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.tctb.common.util.ObjectUtils;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;

public abstract class AbstractGeneralUnutilisedLossesDynRowPlugin extends AbstractDynamicListBasePlugin {

    private final static Log logger = LogFactory.getLog(AbstractGeneralUnutilisedLossesDynRowPlugin.class);

    /**
     * Key in extendParams that holds the template id; globalDynrowQuery casts its value to Long,
     * and getDeclareMainQueryParams filters on it only when it is a Long.
     */
    protected static final String TEMPLATE_ID = "templateId";

    /**
     * Returns the rows of the single table named by the dynRowNo extend parameter, or an empty
     * list when validation fails or that key has no rows; dynRowNo must be present, because
     * toString is called on it.
     */
    public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
        logger.info("start AbstractGeneralUnutilisedLossesDynRowPlugin query");
        Map<String, List<Map<String, Object>>> fetchItemListMap = batchFetchDynRowList(bussinessParamsVo);
        if (fetchItemListMap == null) {
            return new ArrayList<>();
        }
        String dynRowNo = bussinessParamsVo.getExtendParams().get("dynRowNo").toString();
        return fetchItemListMap.get(dynRowNo) == null ? new ArrayList<>() : fetchItemListMap.get(dynRowNo);
    }

    /**
     * Returns one DynamicRowModel per table key from batchFetchDynRowList, each tagged with the
     * request's template id; an empty list results when required parameters are missing.
     */
    public List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {
        logger.info("start AbstractGeneralUnutilisedLossesDynRowPlugin globalDynrowQuery");
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        Long templateId = (Long) extendParams.get(TEMPLATE_ID);
        Map<String, List<Map<String, Object>>> fetchItemListMap = batchFetchDynRowList(bussinessParamsVo);
        return buildGlobalDynRow(templateId, fetchItemListMap);
    }

    private List<DynamicRowModel> buildGlobalDynRow(Long templateId, Map<String, List<Map<String, Object>>> fetchItemListMap) {
        List<DynamicRowModel> list = new ArrayList<>(8);
        if (null == fetchItemListMap) {
            return list;
        }
        for (Map.Entry<String, List<Map<String, Object>>> entry : fetchItemListMap.entrySet()) {
            DynamicRowModel dynamicRowModel = new DynamicRowModel();
            dynamicRowModel.setTemplateId(templateId);
            dynamicRowModel.setDynRowNo(entry.getKey());
            List<Map<String, String>> rowList = new ArrayList<>(8);
            // Each row is copied into a new map whose values go through
            // ObjectUtils.getStringByType, so integer zeros from the current-year row and
            // BigDecimal sums become strings while keys stay as they are.
            entry.getValue().stream().forEach(row -> rowList.add(new HashMap<String, String>() {
                {
                    for (Map.Entry rowEntry : row.entrySet()) {
                        put((String) rowEntry.getKey(), ObjectUtils.getStringByType(rowEntry.getValue()));
                    }
                }
            }));
            dynamicRowModel.setRowList(rowList);
            list.add(dynamicRowModel);
        }
        return list;
    }

    private Map<String, List<Map<String, Object>>> batchFetchDynRowList(BussinessParamsVo bussinessParamsVo) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>(8);
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin batchFetchDynRowList");
        // A missing date, org id, template id, tax system, tax category or tax area group yields
        // an empty map, so callers get no rows instead of a parse failure later in
        // getDeclareMainQueryParams or the subclasses.
        if (bussinessParamsVo.getStartDate() == null || bussinessParamsVo.getEndDate() == null  || extendParams.get(TEMPLATE_ID) == null || extendParams.get("taxationsys") == null || extendParams.get("taxcategory") == null || extendParams.get("taxareagroup") == null || bussinessParamsVo.getOrgId() == null) {
            return result;
        }

        return buildDynRowList(bussinessParamsVo);
    }

    protected Map<String, List<Map<String, Object>>> buildDynRowList(BussinessParamsVo bussinessParamsVo) {
        Map<String, List<Map<String,Object>>> resultMap = new HashMap<>(16) ;
        // 查询上个纳税期间的草稿ID，再查询该草稿中类型为#parentId#colId的草稿内容。
        Map<String, Map<String, Map<String, String>>> listMap = queryBeforeLastDraftId(bussinessParamsVo);
        if (org.apache.commons.lang3.ObjectUtils.isNotEmpty(listMap)) {
            for (Map.Entry<String, Map<String,Map<String,String>>> entry : listMap.entrySet()){
                String dynKey = entry.getKey();
                Map<String,Map<String,String>> indexMap = entry.getValue();
                // Row index keys are sorted as strings, so the keys 1, 2 and 10 come out in the
                // order 1, 10, 2.
                indexMap = sortMap(indexMap);
                List<Map<String,Object>> list = new ArrayList<>();
                if (org.apache.commons.lang3.ObjectUtils.isNotEmpty(indexMap)) {
                    for (Map.Entry<String,Map<String,String>> indexEntry : indexMap.entrySet()){
                        Map<String,Object> listResultMap1 = new HashMap<>();
                        Map<String,String> rowMap = indexEntry.getValue();

                        String rowCol ;
                        String value ;
                        BigDecimal loss_used_prior_tothisyear = BigDecimal.ZERO;
                        BigDecimal loss_used_this_year = BigDecimal.ZERO;
                        String mainDynRow = "";
                        for (Map.Entry<String,String> rowMapEntry : rowMap.entrySet()){
                            rowCol = rowMapEntry.getKey();
                            value = rowMapEntry.getValue();
                            // Each cell key needs at least three #-separated parts: the first
                            // names the table and the third the column, and the output key keeps
                            // only table#column. A key with fewer parts throws
                            // ArrayIndexOutOfBoundsException.
                            String[] rowCols = rowCol.split("#");
                            String row = rowCols[0];
                            // mainDynRow ends up as the table prefix of the row's last cell; the
                            // sum below relies on every cell in the row sharing that prefix.
                            mainDynRow = row;
                            String column = rowCols[2];
                            // The new year starts with no loss used this year, so this column is
                            // written as 0.00, while its old value is still read just below.
                            if (column.equalsIgnoreCase("loss_used_this_year")) {
                                listResultMap1.put(row + "#" + column, "0.00");
                            } else {
                                listResultMap1.put(row + "#" + column,value);
                            }
                            if (("#" + column).equalsIgnoreCase("#loss_used_prior_tothisyear")) {
                                loss_used_prior_tothisyear = StringUtil.isNumeric(value) ? new BigDecimal(value) : BigDecimal.ZERO;
                            } else if (("#" + column).equalsIgnoreCase("#loss_used_this_year")) {
                                loss_used_this_year = StringUtil.isNumeric(value) ? new BigDecimal(value) : BigDecimal.ZERO;
                            }
                        }
                        // Last year's usage moves into the prior-usage total, so prior 100 and
                        // this year 40 give 140. Non-numeric values count as zero, and the sum is
                        // written only when the row has a prior-usage column.
                        if (listResultMap1.containsKey(mainDynRow + "#loss_used_prior_tothisyear")) {
                            listResultMap1.put(mainDynRow + "#loss_used_prior_tothisyear",loss_used_prior_tothisyear.add(loss_used_this_year));
                        }
                        list.add(listResultMap1);
                    }
                }
                resultMap.put(dynKey,list);
            }
        }
        // 生成当前这一年的数据
        if (org.apache.commons.lang3.ObjectUtils.isEmpty(resultMap)) {
            for (Map.Entry<String, Map<String, Object>> entry : generarateCurrentYearMap(bussinessParamsVo).entrySet()) {
                resultMap.put(entry.getKey(), Collections.singletonList(entry.getValue()));
            }
        } else {
            for (Map.Entry<String, Map<String, Object>> entry : generarateCurrentYearMap(bussinessParamsVo).entrySet()) {
                if (resultMap.containsKey(entry.getKey())) {
                    resultMap.get(entry.getKey()).add(entry.getValue());
                } else {
                    resultMap.put(entry.getKey(), Collections.singletonList(entry.getValue()));
                }
            }
        }

        return resultMap;
    }

    /**
     * Dynamic row identifiers passed to GtcpDraftBussiness.batchQueryCellValue; they select which
     * rows of the prior draft are read.
     */
    protected abstract List<String> getDynRowList();

    /**
     * Returns the current-year row for each table key. buildDynRowList appends it after that key's
     * carried rows, or uses it as the key's only row when no carried rows exist.
     */
    protected abstract Map<String, Map<String, Object>> generarateCurrentYearMap(BussinessParamsVo vo) ;


    /**
     * Looks up the draft of the previous yearly period for the organisation and template type,
     * using the declaration filter, and reads its cells as table, then row index, then cell key to
     * value. When no draft id comes back, the map stays empty and only the current-year row is
     * produced.
     */
    protected Map<String, Map<String, Map<String, String>>> queryBeforeLastDraftId(BussinessParamsVo bussinessParamsVo) {
        Map<String, Map<String,Map<String,String>>> map = new HashMap<>(16);
        // 按组织、模板类型、纳税期间起止日期查询上一期草稿ID
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
        Date startDate = bussinessParamsVo.getStartDate();
        Date endDate = bussinessParamsVo.getEndDate();
        String templateType = (String) extendParams.get("templatetype");
        Long draftId = GtcpDraftBussiness.queryBeforeLastDraftId(orgId,templateType, DateUtils.format(startDate, "yyyy-MM-dd"), DateUtils.format(endDate, "yyyy-MM-dd"),getDeclareMainQueryParams(bussinessParamsVo),"year");
        // 组装获取草稿中需要的信息
        if (org.apache.commons.lang3.ObjectUtils.isNotEmpty(draftId)) {
            map = GtcpDraftBussiness.batchQueryCellValue(draftId, getDynRowList());
            for (Map.Entry<String, Map<String, Map<String, String>>> entry : map.entrySet()) {
                Map<String, Map<String, String>> indexMap = entry.getValue();
                // A row is removed when any loss_carryforward cell is numerically zero (0 and 0.00
                // both match through compareTo), so fully used losses are not carried forward. A
                // non-blank, non-numeric value here makes new BigDecimal throw
                // NumberFormatException.
                indexMap.entrySet().removeIf(indexEntry -> {
                    boolean isDelRow = false;
                    String cellKey, value;
                    for (Map.Entry<String, String> valueEntry : indexEntry.getValue().entrySet()) {
                        cellKey = valueEntry.getKey();
                        value = valueEntry.getValue();
                        if (cellKey.contains("#loss_carryforward") && StringUtil.isNotBlank(value) && BigDecimal.ZERO.compareTo(new BigDecimal(value)) == 0) {
                            isDelRow = true;
                            break;
                        }
                    }
                    return isDelRow;
                });
            }
        }
        return map;
    }

    /**
     * Builds the filter on tax system, tax type, tax area group and draft purpose. The first three
     * extend parameters must be numeric strings, because they are cast to String and parsed as
     * Long. A template id condition is added only when templateId holds a Long.
     */
    protected QFilter getDeclareMainQueryParams(BussinessParamsVo bussinessParamsVo) {
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        Long taxSystemId = Long.parseLong((String) extendParams.get("taxationsys"));
        Long taxcategoryId = Long.parseLong((String) extendParams.get("taxcategory"));
        Long taxareagroupId = Long.parseLong((String) extendParams.get("taxareagroup"));
        String draftpurpose = (String) extendParams.get("draftpurpose");
        Long templateId = extendParams.get(TEMPLATE_ID) instanceof Long ? (Long) extendParams.get(TEMPLATE_ID) : null;
        // taxsystem=税制id、taxtype=税种id、taxareagroup=税地id、draftpurpose=报告目的；
        QFilter qFilter =  new QFilter("taxsystem", "=", taxSystemId).and("taxtype", "=", taxcategoryId).and("taxareagroup", "=", taxareagroupId).and("draftpurpose", "=", draftpurpose);
        if (org.apache.commons.lang3.ObjectUtils.isNotEmpty(templateId)) {
            qFilter.and("templateid", "=", templateId) ;
        }
        return qFilter;
    }

    /*
        对Map进行排序
     */
    private Map<String, Map<String, String>> sortMap(Map<String, Map<String, String>> oldMap) {

        // Copies the entries into a LinkedHashMap in ascending natural String order of their keys,
        // so later iteration follows that order; the input map itself is not reordered.
        Set<Map.Entry<String, Map<String, String>>> mapEntries = oldMap.entrySet();

        List<Map.Entry<String, Map<String, String>>> result = new LinkedList<Map.Entry<String, Map<String, String>>>(mapEntries);
        Collections.sort(result, (d1, d2) -> (d1.getKey()).compareTo(d2.getKey()));

        Map<String, Map<String, String>> linkMap = new LinkedHashMap<>(16);
        for (Map.Entry<String, Map<String, String>> newEntry : result) {
            linkMap.put(newEntry.getKey(), newEntry.getValue());
        }

        return linkMap;
    }

}
