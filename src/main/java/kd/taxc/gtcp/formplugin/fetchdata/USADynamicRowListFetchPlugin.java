/*
 * Builds dynamic-row data for a tax report across a set of tax area groups. globalDynrowQuery
 * stores the selected group id, plus any extra ids from a JSON list, under "usaTaxAreaGroupRange"
 * in the extend params before handing off to the superclass. getFetchItems, getRuleEngineParamDto
 * and getTaxAreaGroupColumnEnumList all read that range and fall back to an empty list when it is
 * absent. The map from dynamic-row identifier to business type comes from the column enums of the
 * groups in range. Fetch items are then filtered per row and group, and getDynListMapByDynRowNo
 * turns each one into a row map holding a serial number, the item id and an amount taken from the
 * rule engine summary.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import com.google.common.collect.ImmutableBiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.helper.bd.taxcategory.TaxCategoryDataServiceHelper;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.fetchitem.FetchItemBusiness;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;
import kd.taxc.gtcp.common.enums.UsaDynRowEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;
import kd.taxc.gtcp.formplugin.basedeclare.AbstractGtcpDeclareReportMultiPlugin;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 属地动态行取数
 */
@GlobalDynamicRowPluginFlag
public class USADynamicRowListFetchPlugin extends AbstractGeneralDynamicRowListFetchPlugin {
    private static final Log logger = LogFactory.getLog(USADynamicRowListFetchPlugin.class);

    @Override
    public List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {

        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        // The "taxareagroup" extend param must be a numeric String, or the parse or cast throws
        // before anything else runs.
        Long taxAreaGroupId = Long.parseLong((String) extendParams.get("taxareagroup"));
        // The selected group always comes first, followed by any extras. Ids repeated in the extra
        // list are kept, not removed.
        List<Long> areaList = new ArrayList<>(12);
        areaList.add(taxAreaGroupId);

        //存在额外选择的税收辖区集合，则加上
        if (MapUtils.isNotEmpty(bussinessParamsVo.getExtendParams()) && bussinessParamsVo.getExtendParams().get("USA_CIT_TAX_AREA_LIST") != null) {

            String areaJsonStr = (String) bussinessParamsVo.getExtendParams().get("USA_CIT_TAX_AREA_LIST");
            if (StringUtils.isNotEmpty(areaJsonStr)) {
                List<Long> listFromJsonStr = (List<Long>) SerializationUtils.fromJsonString(areaJsonStr, List.class);
                areaList.addAll(listFromJsonStr);
            }
        }

        // Written back into the same extend params map, so the later overrides that read
        // "usaTaxAreaGroupRange" see this list.
        bussinessParamsVo.getExtendParams().put("usaTaxAreaGroupRange", areaList);

        return super.globalDynrowQuery(bussinessParamsVo);
    }

    @Override
    protected Map<String, String> getDynRowBizTypeMap() {
        return null;
    }

    @Override
    protected void buildFetchDynRowList(BussinessParamsVo bussinessParamsVo, Map<String, List<Map<String, Object>>> result, Map<String, String> dynRowBizTypeMap, DynamicObjectCollection fetchItems, RuleFetchMainDto ruleFetchMainDto) {
        // Builds one result entry per dynamic-row identifier, looking up the column enum bound to
        // that identifier.
        for (Map.Entry<String, String> entry : dynRowBizTypeMap.entrySet()) {
            String dynRowNo = entry.getKey();
            UsaTaxAreaGroupColumnEnum columnEnum = UsaTaxAreaGroupColumnEnum.getEnumByDynRow(dynRowNo);
            // Keeps only items whose business type number matches this row's type and whose tax
            // area group id equals the group of the row's column enum. Both comparisons ignore
            // case.
            List<DynamicObject> fetchItemsByBizType = fetchItems.stream()
                    .filter(m ->
                            // 业务类别+动态行获取取数项目
                            StringUtil.equalsIgnoreCase(dynRowBizTypeMap.get(dynRowNo), m.getString("biztype.number"))
                    )
                    .filter(n ->
                            //税收辖区组过滤
                            StringUtil.equalsIgnoreCase(columnEnum.getTaxAreaGroupId(), n.getString("taxareagroup.id"))
                    )
                    .collect(Collectors.toList());
            // An empty list is still stored, so every identifier in the map appears as a key in
            // the result.
            if (CollectionUtils.isEmpty(fetchItemsByBizType)) {
                result.put(dynRowNo, new ArrayList<>());
                logger.info("获取{}动态行标识所有相关取数项目条数：{}", dynRowNo, 0);
                continue;
            }
            // Built from the whole fetch item collection, not the filtered one, and rebuilt on
            // each pass of the loop.
            Map<String, Map<String, Object>> extendResultMap = getExtendResultMap(bussinessParamsVo, fetchItems);
            List<Map<String, Object>> mapList = getDynListMapByDynRowNo(bussinessParamsVo, dynRowNo, fetchItemsByBizType, ruleFetchMainDto, extendResultMap);
            result.put(dynRowNo, mapList);
        }
    }

    /**
     * Queries fetch items by organization, taxation system, tax category, tax area group range and
     * the business types in the row map. Each id is parsed with Long.parseLong, so a missing or
     * non-numeric value throws.
     */
    @Override
    protected DynamicObjectCollection getFetchItems(BussinessParamsVo bussinessParamsVo, Map<String, String> dynRowBizTypeMap) {
        // 业务类型集合
        Collection<String> values = dynRowBizTypeMap.values();
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        // 纳税组织
        Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
        // 征管管理体系ID
        Long taxSystemId = Long.parseLong((String) extendParams.get("taxationsys"));
        // 税种
        Long taxcategoryId = Long.parseLong((String) extendParams.get("taxcategory"));
        // 税收辖区组范围
        List<Long> taxAreaGroupIdList = null == bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange") ? new ArrayList<>() : (List<Long>) bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange");
        // When globalDynrowQuery has not stored a range, an empty group list is passed here.
        DynamicObjectCollection fetchItems = FetchItemBusiness.getFetchItems(orgId, taxSystemId, taxcategoryId, taxAreaGroupIdList, values);
        logger.info("获取所有相关取数项目条数：{}", CollectionUtils.isEmpty(fetchItems) ? 0 : fetchItems.size());
        return fetchItems;
    }

    /**
     * Collects every dynamic row listed by the column enums of the groups in range.
     */
    @Override
    protected Map<String, String> getDynRowBizTypeMapByCondition(BussinessParamsVo bussinessParamsVo) {
        // 动态行标识，业务类型
        Map<String, String> dynRowBizTypeMap = new HashMap<>(8);
        List<UsaTaxAreaGroupColumnEnum> list = getTaxAreaGroupColumnEnumList(bussinessParamsVo);
        list.stream().forEach(row ->
                row.getUsaDynRowEnumList().stream().forEach(dynRow -> {
                    // put returns the previous value, which is dropped. When two groups list the
                    // same identifier, the business type of the later group wins.
                    String s = dynRowBizTypeMap.put(dynRow.getDynRow(), dynRow.getBizType());
                })
        );
        return dynRowBizTypeMap;
    }

    /**
     * Groups the items by tax area group, reads rule-engine amounts per rule item, then emits one
     * row map per item in each group. Serial numbers restart for each group.
     */
    @Override
    public List<Map<String, Object>> getDynListMapByDynRowNo(BussinessParamsVo bussinessParamsVo, String dynRowNo, List<DynamicObject> fetchItemsByBizType, RuleFetchMainDto ruleFetchMainDto, Map<String, Map<String, Object>> extenResultMap) {
        List<Map<String, Object>> mapList = new ArrayList<>(16);
        // Maps a tax area group id to the list of fetch item ids in that group. For example, items
        // 101 and 102 in group A and 103 in group B give {A:[101,102], B:[103]}.
        Map<String, Object> taxAreaGroupProjectIdsMap = new HashMap<>(8);
        if (!ObjectUtils.isEmpty(fetchItemsByBizType)) {
            logger.info("usacit-getDynListMapByDynRowNo-获取到的取数项目业务类别集合:" + fetchItemsByBizType.toString());
            fetchItemsByBizType.stream().forEach(dynamicObject -> {
                String accessProjectId = dynamicObject.getString("id");
                String taxAreaGroupId = dynamicObject.getString("taxareagroup.id");
                //一个税收辖区对应多笔取数项目
                List<String> list = new ArrayList<>();
                // Reuses the list already stored for this group, so later items append to it
                // instead of replacing it.
                if (taxAreaGroupProjectIdsMap.containsKey(taxAreaGroupId)) {
                    list = (List<String>) taxAreaGroupProjectIdsMap.get(taxAreaGroupId);
                }
                list.add(accessProjectId);
                taxAreaGroupProjectIdsMap.put(taxAreaGroupId, list);
            });
        }
        //取引擎值
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = ruleFetchMainDto.getRuleFetchCellSummaryList();
        Map<String, String> amountResultMap = new HashMap<>(8);
        // Only summary cells whose fetch entry entity is "entryentity", ignoring case, contribute.
        // Amounts are keyed by rule item, which is compared against fetch item ids as strings
        // below. A later cell with the same rule item overwrites an earlier one.
        ruleFetchCellSummaryList.stream().forEach(cell -> {
            if (StringUtil.isNotBlank(cell.getFetchEntryentity()) && StringUtil.equalsIgnoreCase("entryentity", cell.getFetchEntryentity())) {
                amountResultMap.put(cell.getRuleItem(), cell.getAmount().toString());
            }

        });

        logger.info("usacit-getDynListMapByDynRowNo-税收辖区对应的所有取数项目:" + taxAreaGroupProjectIdsMap.toString());
        // Each group walks the full item list. An item passes when its id is in the group's list
        // or its own group id equals the group key.
        for (Map.Entry<String, Object> entry : taxAreaGroupProjectIdsMap.entrySet()) {
            String taxAreaGroup = entry.getKey();
            if (entry.getValue() instanceof List) {
                List<String> fetchItemList = (List<String>) entry.getValue();
                // Created fresh for each group. Because it is keyed by the fixed dynRowNo, it acts
                // as a single counter that restarts per group.
                Map<String, Integer> startSequenceMap = new HashMap<>();
                for (DynamicObject fetchItem : fetchItemsByBizType) {
                    Long xmId = fetchItem.getLong("id");
                    String xmIdString = String.valueOf(xmId);
                    //获取的取数项目在税收辖区集合中
                    if (!(fetchItemList.contains(xmIdString)
                            //或者不在，但属于当前税收辖区组
                            || (StringUtil.equalsIgnoreCase(taxAreaGroup, fetchItem.getString("taxareagroup.id")))
                    )) {
                        continue;
                    }
                    // Items are skipped when their group has no column enum, since there would be
                    // no column names to write to.
                    UsaTaxAreaGroupColumnEnum usaTaxAreaGroupColumnEnum = UsaTaxAreaGroupColumnEnum.getEnumByTaxAreaGroupId(taxAreaGroup);
                    if (null == usaTaxAreaGroupColumnEnum) {
                        continue;
                    }
                    //拿到当前动态行标识
                    UsaDynRowEnum usaDynRowEnum = UsaDynRowEnum.getEnumByDynRow(dynRowNo);
                    if (null == usaDynRowEnum) {
                        continue;
                    }
                    if (!startSequenceMap.containsKey(dynRowNo)) {
                        // The first item in a group gets the row's start number, and each later
                        // item adds one. With serial prefix "3" and start "1", group A's two items
                        // become "3.1" and "3.2", while group B's first item is "3.1" again. A
                        // non-numeric start number throws here.
                        startSequenceMap.put(dynRowNo, Integer.parseInt(usaDynRowEnum.getStartNumber()));
                    } else {
                        startSequenceMap.put(dynRowNo, startSequenceMap.get(dynRowNo) + 1);
                    }
                    HashMap<String, Object> map = new HashMap<>(8);
                    //因为是多个辖区共用一个动态行，所以只需取动态行中的一个列字段取到序号
                    String prefix = dynRowNo.split("#")[0];
                    map.put(prefix + "#" + usaTaxAreaGroupColumnEnum.getSerialNoColumn(), new StringBuilder(usaDynRowEnum.getDynSerialNo()).append(".").append(startSequenceMap.get(dynRowNo).toString()).toString());
                    map.put(prefix + "#" + usaTaxAreaGroupColumnEnum.getItemColumn(), xmId);
                    if (amountResultMap.containsKey(xmIdString)) {
                        map.put(prefix + "#" + usaTaxAreaGroupColumnEnum.getAmountColumn(), amountResultMap.get(xmIdString));
                    } else {
                        // Items with no engine amount are shown as "0.00" instead of leaving the
                        // column out.
                        map.put(prefix + "#" + usaTaxAreaGroupColumnEnum.getAmountColumn(), "0.00");
                    }
                    //设置报告项信息
                    setReportItem(xmId, mapList, prefix, usaTaxAreaGroupColumnEnum.getAmountColumn(), ruleFetchMainDto);
                    mapList.add(map);
                }
            }
        }

        logger.info("usacit-getDynListMapByDynRowNo-组装动态行对象结果:" + mapList.toString());
        return mapList;
    }


    /**
     * Builds the rule engine query. Returns null when draftpurpose is empty; otherwise filters by
     * taxation system, tax category, group range and a rule purpose that contains draftpurpose.
     */
    @Override
    protected RuleEngineParamDto getRuleEngineParamDto(BussinessParamsVo bussinessParamsVo, Set<Long> ids) {
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        String draftpurpose = (String) extendParams.get("draftpurpose");
        if (ObjectUtils.isEmpty(draftpurpose)) {
            return null;
        }
        // 模板ID
        Long templateId = (Long) extendParams.get("templateId");
        // 征管管理体系ID
        Long taxSystemId = Long.parseLong((String) extendParams.get("taxationsys"));
        // 税种ID
        Long taxcategoryId = Long.parseLong((String) extendParams.get("taxcategory"));
        // 组织ID
        Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
        // 开始时间
        Date startDate = bussinessParamsVo.getStartDate();
        // 结束时间
        Date endDate = bussinessParamsVo.getEndDate();
        QFilter taxcategoryQfilter = new QFilter("taxcategory", "=", taxcategoryId);
        // 税收辖区组范围
        List<Long> taxAreaGroupIdList = null == bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange") ? new ArrayList<>() : (List<Long>) bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange");
        // When the range is missing, this is an "in" filter over an empty list.
        QFilter taxAreaGroupFilter = new QFilter("taxareagroup", "in", taxAreaGroupIdList);
        QFilter accessConfigTypeQfilter = new QFilter("rulepurpose", "like", "%" + draftpurpose + "%");
        QFilter accessWhereFilter = new QFilter("taxationsys", "=", taxSystemId)
                .and(taxcategoryQfilter)
                .and(taxAreaGroupFilter)
                .and(accessConfigTypeQfilter);
        // Adds two conditions to the access filter: the rule's access project must be one of the
        // given ids, and the rule purpose must match draftpurpose.
        QFilter sharingPlanWhereFilter = new QFilter("taxationsys", "=", taxSystemId)
                .and(taxcategoryQfilter)
                .and(taxAreaGroupFilter)
                .and(new QFilter("ruleentity.rule.accessproject", "in", ids))
                .and(new QFilter("ruleentity.rule.rulepurpose", "like", "%" + draftpurpose + "%"));


        // For "sjjt", the period start moves to the first date of the start date's year, and only
        // if the tax category is among those returned for the SDS numbers. If the query fails or
        // the category is absent, the default at the end is used.
        if (StringUtil.equalsIgnoreCase(draftpurpose, "sjjt")) {
            TaxResult<List<DynamicObject>> result = TaxCategoryDataServiceHelper.queryTaxCategoryByNums(AbstractGtcpDeclareReportMultiPlugin.SDS);
            if (result != null && result.isSuccess()) {
                List<Long> taxcategoryIdList = result.getData().stream().map(row -> row.getLong("id")).collect(Collectors.toList());
                if (taxcategoryIdList.contains(taxcategoryId)) {
                    return new RuleEngineParamDto(
                            orgId,
                            DateUtils.getFirstDateOfYear(startDate),
                            endDate,
                            templateId,
                            accessWhereFilter,
                            sharingPlanWhereFilter,
                            ImmutableBiMap.of("originalSkssqq", startDate, "usaCitOrgIncludeUsaFt", bussinessParamsVo.getExtendParams().get("usaCitOrgIncludeUsaFt")),
                            draftpurpose);
                }
            }
        } else if (StringUtil.equalsIgnoreCase(draftpurpose, "nssb")) {
            // For "nssb", the period start comes from TaxPeriodBusiness for this organization,
            // system and category. The raw start date is still passed as "originalSkssqq".
            TaxResult<List<DynamicObject>> result = TaxCategoryDataServiceHelper.queryTaxCategoryByNums(AbstractGtcpDeclareReportMultiPlugin.SDS);
            if (result != null && result.isSuccess()) {
                List<Long> taxcategoryIdList = result.getData().stream().map(row -> row.getLong("id")).collect(Collectors.toList());

                if (taxcategoryIdList.contains(taxcategoryId)) {
                    return new RuleEngineParamDto(
                            orgId,
                            TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(orgId, taxSystemId, taxcategoryId, startDate),
                            endDate,
                            templateId,
                            accessWhereFilter,
                            sharingPlanWhereFilter,
                            ImmutableBiMap.of("originalSkssqq", startDate, "usaCitOrgIncludeUsaFt", bussinessParamsVo.getExtendParams().get("usaCitOrgIncludeUsaFt")),
                            draftpurpose);
                }
            }
        }
        // Default case: uses the unadjusted start date and sends no "originalSkssqq".
        // ImmutableBiMap rejects null values, so "usaCitOrgIncludeUsaFt" must be present in the
        // extend params.
        return new RuleEngineParamDto(orgId, startDate, endDate, templateId,
                accessWhereFilter,
                sharingPlanWhereFilter,
                ImmutableBiMap.of("usaCitOrgIncludeUsaFt", bussinessParamsVo.getExtendParams().get("usaCitOrgIncludeUsaFt")),
                draftpurpose);
    }


    /**
     * Turns each group id in the range into its column enum by its string form, skipping ids that
     * have none. Repeated ids give repeated enums.
     */
    private List<UsaTaxAreaGroupColumnEnum> getTaxAreaGroupColumnEnumList(BussinessParamsVo bussinessParamsVo) {
        List<UsaTaxAreaGroupColumnEnum> list = new ArrayList<>(8);
        // 税收辖区组范围
        List<Long> taxAreaGroupIdList = null == bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange") ? new ArrayList<>() : (List<Long>) bussinessParamsVo.getExtendParams().get("usaTaxAreaGroupRange");
        for (Long taxAreaGroupId : taxAreaGroupIdList) {
            UsaTaxAreaGroupColumnEnum usaTaxAreaGroupColumnEnum = UsaTaxAreaGroupColumnEnum.getEnumByTaxAreaGroupId(String.valueOf(taxAreaGroupId));
            if (null == usaTaxAreaGroupColumnEnum) {
                continue;
            }
            list.add(usaTaxAreaGroupColumnEnum);
        }
        return list;
    }
}
