/*
 * Builds the rows of a report's dynamic rows by fetching items, running the rule engine and
 * grouping the results by dynamic row number. Both query and globalDynrowQuery call
 * batchFetchDynRowList, which first checks its inputs and asks the subclass which business type
 * feeds each row. It then loads the fetch items for those types and runs the rule engine once for
 * all of them. Items with no engine result get zero-amount cells, the subclass builds rows per row
 * number, and the cell results are saved. Subclasses must supply getDynRowBizTypeMap and
 * getDynListMapByDynRowNo, and they may override the protected hooks that change filtering,
 * defaults, extension results or engine parameters.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import com.google.common.collect.ImmutableBiMap;

import java.math.BigDecimal;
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.helper.bd.taxcategory.TaxCategoryDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.util.ObjectUtils;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.fetchitem.FetchItemBusiness;
import kd.taxc.gtcp.business.rule.GtcpDraftDynCalculateBusiness;
import kd.taxc.gtcp.business.rule.GtcpUSACITDraftDynCalculateBusiness;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;
import kd.taxc.gtcp.common.constant.GtcpConstant;
import kd.taxc.gtcp.formplugin.basedeclare.AbstractGtcpDeclareReportMultiPlugin;

import org.apache.commons.collections.CollectionUtils;

/**
 * 通用动态行取数抽象插件
 */
public abstract class AbstractGeneralDynamicRowListFetchPlugin extends AbstractDynamicListBasePlugin {
    private static final Log logger = LogFactory.getLog(AbstractGeneralDynamicRowListFetchPlugin.class);
    /**
     * Key of the template id in the extend params; the id is read by a cast to Long, so callers
     * must store it as a Long and not as a String.
     */
    protected static final String TEMPLATE_ID = "templateId";

    /**
     * 获取动态行
     *
     * @param bussinessParamsVo 入参
     * @return 动态行列表
     */
    @Override
    public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin query");
        // Runs the full batch for every mapped row number, including the save, even though only
        // one row is returned; each call to query repeats the whole fetch.
        Map<String, List<Map<String, Object>>> fetchItemListMap = batchFetchDynRowList(bussinessParamsVo);
        // A null map means the row mapping or the fetch-item list was empty, or the rule engine
        // calculation failed. That differs from an empty map, which is returned when a required
        // parameter is missing; both give an empty result here.
        if (fetchItemListMap == null) {
            return new ArrayList<>();
        }
        // 动态行标识
        String dynRowNo = bussinessParamsVo.getExtendParams().get("dynRowNo").toString();
        // Returns an empty list, not null, when the map holds no entry for this row number; an
        // empty map means the base-data check failed, while null means no row mapping or no fetch
        // items were found, or the rule engine calculation failed.
        return fetchItemListMap.get(dynRowNo) == null ? new ArrayList<>() : fetchItemListMap.get(dynRowNo);
    }

    /**
     * 获取所有动态行
     *
     * @param bussinessParamsVo 入参
     * @return 全局动态行列表
     */
    @Override
    public List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin globalDynrowQuery");
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        // A direct cast: a template id stored as a String would throw ClassCastException here,
        // before any fetching.
        Long templateId = (Long) extendParams.get(TEMPLATE_ID);
        // Both a null map and an empty map end up as an empty list from buildGlobalDynRow, since
        // an empty map has no entries to loop over.
        Map<String, List<Map<String, Object>>> fetchItemListMap = batchFetchDynRowList(bussinessParamsVo);
        return buildGlobalDynRow(templateId, fetchItemListMap);
    }

    /**
     *
     * @param templateId        模板id
     * @param fetchItemListMap  key 动态行标识；value 动态行列表
     * @return 全局动态行列表
     */
    private List<DynamicRowModel> buildGlobalDynRow(Long templateId, Map<String, List<Map<String, Object>>> fetchItemListMap) {
        List<DynamicRowModel> list = new ArrayList<>(8);
        if (null == fetchItemListMap) {
            return list;
        }
        // One model per row number key, so a row whose biz type matched no fetch items still
        // appears, with an empty row list.
        for (Map.Entry<String, List<Map<String, Object>>> entry : fetchItemListMap.entrySet()) {
            DynamicRowModel dynamicRowModel = new DynamicRowModel();
            dynamicRowModel.setTemplateId(templateId);
            dynamicRowModel.setDynRowNo(entry.getKey());
            List<Map<String, String>> rowList = new ArrayList<>(8);
            for (Map<String, Object> row : entry.getValue()) {
                // Each row becomes a new string-valued map; every value is converted with
                // ObjectUtils.getStringByType, so callers of globalDynrowQuery see strings, not
                // the BigDecimal or other objects the subclass put in.
                rowList.add(new HashMap<String, String>() {
                    {
                        for (Map.Entry<String, Object> rowEntry : row.entrySet()) {
                            put(rowEntry.getKey(), ObjectUtils.getStringByType(rowEntry.getValue()));
                        }
                    }
                });
            }
            dynamicRowModel.setRowList(rowList);
            list.add(dynamicRowModel);
        }
        return list;
    }

    /**
     * 根据动态行和接口入参，获得动态行标识和动态行列表的对应关系
     *
     * @param bussinessParamsVo 接口入参
     * @return 动态行标识和动态行列表的对应关系
     */
    private Map<String, List<Map<String, Object>>> batchFetchDynRowList(BussinessParamsVo bussinessParamsVo) {
        // Filled in place by buildFetchDynRowList; it is returned as an empty map only when the
        // input check below fails.
        Map<String, List<Map<String, Object>>> result = new HashMap<>(8);
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin batchFetchDynRowList");
        // 校验入参
        if (bussinessParamsVo.getStartDate() == null || bussinessParamsVo.getEndDate() == null || extendParams.get(TEMPLATE_ID) == null ||
                extendParams.get("taxationsys") == null || extendParams.get("taxcategory") == null || extendParams.get("taxareagroup") == null ||
                bussinessParamsVo.getOrgId() == null) {
            return result;
        }
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin bussinessParamsVo");
        // 获得所有动态行标识和取数事项类型的对应关系
        Map<String, String> dynRowBizTypeMap = getDynRowBizTypeMapByCondition(bussinessParamsVo);
        if (null == dynRowBizTypeMap || kd.bos.dataentity.utils.ObjectUtils.isEmpty(dynRowBizTypeMap)) {
            return null;
        }
        // 获取取数事项列表
        DynamicObjectCollection fetchItems = getFetchItems(bussinessParamsVo, dynRowBizTypeMap);
        if (null == fetchItems || kd.bos.dataentity.utils.ObjectUtils.isEmpty(fetchItems)) {
            return null;
        }
        logger.info("start AbstractGeneralDynamicRowListFetchPlugin fetchItems" + fetchItems.size());

        // 计算取数规则
        RuleFetchMainDto ruleFetchMainDto = calculateRuleAccess(bussinessParamsVo, fetchItems);
        if (ruleFetchMainDto == null) {
            return null;
        }
        logger.info("得到取数计算结果：{}",ruleFetchMainDto.getRuleFetchCellSummaryList()==null?0:ruleFetchMainDto.getRuleFetchCellSummaryList().size());
        // Must run before the rows are built, so subclasses reading ruleFetchMainDto also see the
        // zero-amount cells for items the engine skipped, and before the save, so those cells are
        // stored too.
        dealWithRuleFetchMainDto(ruleFetchMainDto, fetchItems);
        logger.info("处理取数计算结果结束：{}",ruleFetchMainDto.getRuleFetchCellSummaryList()==null?0:ruleFetchMainDto.getRuleFetchCellSummaryList().size());
        // 取数构建动态行
        buildFetchDynRowList(bussinessParamsVo, result, dynRowBizTypeMap, fetchItems, ruleFetchMainDto);
        logger.info("取数构建动态行：{}",ruleFetchMainDto.getRuleFetchCellSummaryList()==null?0:ruleFetchMainDto.getRuleFetchCellSummaryList().size());
        // 动态行取数结果保存
        if (!kd.bos.dataentity.utils.ObjectUtils.isEmpty(ruleFetchMainDto)
                && !kd.bos.dataentity.utils.ObjectUtils.isEmpty(ruleFetchMainDto.getRuleFetchCellSummaryList())) {
            // 取数结果保存入库
            RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();
            ruleFetchService.addCellData(ruleFetchMainDto);
            logger.info("动态行取数结果保存成功");
        }
        return result;
    }

    /**
     * Groups the fetch items by the business type mapped to each row number and hands each group
     * to the subclass. Example: with the map {"A1":"sr","B1":"cb"} and items whose biztype.number
     * is "SR" and "cb", A1 gets the "SR" item because the match ignores case, and B1 gets the "cb"
     * item. Two row numbers mapped to the same type both get the same items.
     */
    protected void buildFetchDynRowList(BussinessParamsVo bussinessParamsVo, Map<String, List<Map<String, Object>>> result, Map<String, String> dynRowBizTypeMap, DynamicObjectCollection fetchItems, RuleFetchMainDto ruleFetchMainDto) {
        for (Map.Entry<String, String> entry : dynRowBizTypeMap.entrySet()) {
            // 动态行标识
            String dynRowNo = entry.getKey();
            // 根据动态行标识对应的取数事项类型，获取对应的取数事项
            List<DynamicObject> fetchItemsByBizType = fetchItems.stream().filter(m ->
                    StringUtil.equalsIgnoreCase(dynRowBizTypeMap.get(dynRowNo), m.getString("biztype.number"))).collect(Collectors.toList());
            // An empty list is stored rather than skipping the key, so query later finds the row
            // number and returns an empty list for it.
            if (CollectionUtils.isEmpty(fetchItemsByBizType)) {
                result.put(dynRowNo, new ArrayList<>());
                logger.info("获取{}动态行标识所有相关取数项目条数：{}",dynRowNo,0);
                continue;
            }
            // Called once for each row number that has items, and always with the full fetch item
            // list rather than the filtered one; the default returns null, so
            // getDynListMapByDynRowNo must cope with a null map.
            Map<String, Map<String, Object>> extendResultMap = getExtendResultMap(bussinessParamsVo, fetchItems);
            // 根据动态行标识获取映射规则，处理明细数据，获得动态行
            List<Map<String, Object>> mapList = getDynListMapByDynRowNo(bussinessParamsVo,
                    dynRowNo, fetchItemsByBizType, ruleFetchMainDto,extendResultMap);
            result.put(dynRowNo, mapList);
        }
    }

    /**
     * 处理取数计算结果，未取到结果的取数项目补充零金额的默认结果
     *
     * @param ruleFetchMainDto 计算引擎取数返回值
     * @param fetchItems       取数项目列表
     */
    protected void dealWithRuleFetchMainDto(RuleFetchMainDto ruleFetchMainDto, DynamicObjectCollection fetchItems ) {
        // Ids are taken as strings so they can be compared with the rule item strings on the
        // engine cells.
        List<String> fetchItemIds = fetchItems.stream().map(o -> o.getString("id")).collect(Collectors.toList());
        // 从取数结果中获取金额 ItemId-amount
        Map<String, String> amountResultMap = new HashMap<>(8);
        // Only cells whose fetch entry entity is "entryentity" (case ignored) count as a result;
        // if two cells share a rule item the later amount overwrites, but only the presence of the
        // key is used below.
        ruleFetchMainDto.getRuleFetchCellSummaryList().stream().forEach(cell -> {
            if (!kd.bos.dataentity.utils.ObjectUtils.isEmpty(cell.getFetchEntryentity()) && "entryentity".equalsIgnoreCase(cell.getFetchEntryentity())) {
                amountResultMap.put(cell.getRuleItem(), cell.getAmount().toString());
            }
        });

        // 若没有取到结果，则填充默认值，排除项除外
        List<String> entrytityexcludeItems = getEntrytityExcludeItems(fetchItems);
        // Example: items 101, 102 and 103; the engine returned an entryentity cell only for 101,
        // and the exclude list is [103]. One zero cell is added, for 102, with
        // "gtcp_accessconfig", the item id passed twice, both amounts ZERO and entity
        // "entryentity".
        fetchItemIds.stream().forEach(access -> {
            if (!amountResultMap.containsKey(access) && !entrytityexcludeItems.contains(access)) {
                RuleFetchCellSummaryDto cellSummaryDto = new RuleFetchCellSummaryDto("gtcp_accessconfig", access, access,
                        null, BigDecimal.ZERO, BigDecimal.ZERO, "entryentity");
                ruleFetchMainDto.getRuleFetchCellSummaryList().add(cellSummaryDto);
            }
        });
        // 扩展处理
        dealWithRuleFetchMainDtoExtend(ruleFetchMainDto,fetchItems);
    }

    /**
     * Empty by default; subclasses override it to change the cell list further before the rows are
     * built and saved.
     */
    protected void dealWithRuleFetchMainDtoExtend(RuleFetchMainDto ruleFetchMainDto, DynamicObjectCollection fetchItems){

    }

    /**
     * 获取不填充默认取数结果的取数项目id，默认为空
     * @param fetchItems
     */
    protected List<String> getEntrytityExcludeItems(DynamicObjectCollection fetchItems) {
        // An empty list means every fetch item without an entryentity result gets a zero cell.
        return new ArrayList<>(2);
    }

    /**
     * 获取动态行业务类型,可根据条件获取不同类型的业务类型
     *
     * @return map key 动态行标识， value 事件类型
     */
    protected Map<String, String> getDynRowBizTypeMapByCondition(BussinessParamsVo bussinessParamsVo) {
        // By default the mapping ignores the params; override it to pick a different row-to-type
        // map per request.
        return getDynRowBizTypeMap();
    }

    /**
     * 获取扩展金额等计算结果
     * @param bussinessParamsVo
     * @param fetchItemListMap
     */
    protected Map<String, Map<String, Object>> getExtendResultMap(BussinessParamsVo bussinessParamsVo, DynamicObjectCollection fetchItemListMap){
     // Returns null by default; the value is passed unchanged to getDynListMapByDynRowNo for every
     // row number.
     return null;
    }

    /**
     * 通过入参和取数事项，获取动态行标识对应的动态行
     *
     * @param bussinessParamsVo     入参
     * @param dynRowNo              动态行标识
     * @param fetchItemsByBizType   取数事项列表
     * @param ruleFetchMainDto      取数引擎返回结果
     * @param extendResultMap       扩展计算结果
     * @return 动态行列表
     */
    public abstract List<Map<String, Object>> getDynListMapByDynRowNo(BussinessParamsVo bussinessParamsVo, String dynRowNo,
                                                                      List<DynamicObject> fetchItemsByBizType, RuleFetchMainDto ruleFetchMainDto, Map<String, Map<String, Object>> extendResultMap);

    /**
     * 获取动态行标识和取数项目业务类型的对应关系
     *
     * @return key-动态行标识；value-取数项目业务类型
     */
    protected abstract Map<String, String> getDynRowBizTypeMap();

    /**
     * 获取取数项目
     *
     * @param bussinessParamsVo 入参
     * @param dynRowBizTypeMap  动态行标识和取数项目业务类型的对应关系
     * @return 取数项目列表
     */
    protected DynamicObjectCollection getFetchItems(BussinessParamsVo bussinessParamsVo, Map<String, String> dynRowBizTypeMap) {
        // The mapped biz types are passed on as they are, so a type used by several row numbers
        // appears more than once.
        Collection<String> values = dynRowBizTypeMap.values();
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
        Long taxSystemId = Long.parseLong((String) extendParams.get("taxationsys"));
        Long taxcategoryId = Long.parseLong((String) extendParams.get("taxcategory"));
        Long taxareagroupId = Long.parseLong((String) extendParams.get("taxareagroup"));
        DynamicObjectCollection fetchItems = FetchItemBusiness.getFetchItems(orgId, taxSystemId, taxcategoryId, taxareagroupId, values);
        logger.info("获取所有相关取数项目条数：{}",CollectionUtils.isEmpty(fetchItems) ? 0 : fetchItems.size());
        return fetchItems;
    }


    /**
     * 获取规则引擎返回结果
     *
     * @param bussinessParamsVo 入参
     * @param fetchItems        取数项目列表
     * @return 引擎计算结果
     */
    private RuleFetchMainDto calculateRuleAccess(BussinessParamsVo bussinessParamsVo, DynamicObjectCollection fetchItems) {
        // An empty DTO, not null, is returned for no items or no engine params, so the caller goes
        // on to default filling and row building.
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto();
        if (CollectionUtils.isEmpty(fetchItems)) {
            return ruleFetchMainDto;
        }
        // 取数项目id列表
        Set<Long> ids = fetchItems.stream().map(m -> m.getLong("id")).collect(Collectors.toSet());
        RuleEngineParamDto paramDto = getRuleEngineParamDto(bussinessParamsVo, ids);
        // 调用规则引擎计算
        try {
            // 规则引擎计算获得返回值，入参设置空时返回结果为空
            if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(paramDto)) {
                return ruleFetchMainDto;
            }
            List<RuleFetchMainDto> ruleFetchMainDtoList;
            // 指定模板使用美国企业所得税的计算服务
            if (null != paramDto.getTemplateId() && paramDto.getTemplateId().equals(1686895520800370688L)) {
                GtcpUSACITDraftDynCalculateBusiness service = new GtcpUSACITDraftDynCalculateBusiness();
                ruleFetchMainDtoList = service.calculateRuleAccess(paramDto);
            } else {
                GtcpDraftDynCalculateBusiness service = new GtcpDraftDynCalculateBusiness();
                ruleFetchMainDtoList = service.calculateRuleAccess(paramDto);
            }
            // Only the first engine result is used; an empty list throws, and the catch below
            // turns that into null.
            return ruleFetchMainDtoList.get(0);
        } catch (Exception e) {
            String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
            logger.error("动态行取数报错:{}", exceptionStackTraceMessage);
            // Engine failures are logged and null is returned, so no default cells are added
            // and nothing is saved.
            return null;
        }
    }

    /**
     * Builds the engine input: the org, the period, the template, a rule filter and an item
     * filter. The start of the period depends on the draft purpose and the tax category, and some
     * cases also pass the original start date as an extra parameter.
     */
    protected RuleEngineParamDto getRuleEngineParamDto(BussinessParamsVo bussinessParamsVo, Set<Long> ids) {
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        // 规则用途，为空时不计算
        String draftpurpose = (String) extendParams.get("draftpurpose");
        if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(draftpurpose)) {
            return null;
        }
        Long templateId = (Long) extendParams.get(TEMPLATE_ID);
        Long taxSystemId = Long.parseLong((String) extendParams.get("taxationsys"));
        Long taxcategoryId = Long.parseLong((String) extendParams.get("taxcategory"));
        Long taxareagroupId = Long.parseLong((String) extendParams.get("taxareagroup"));
        Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
        // 规则执行起始时间
        Date startDate = bussinessParamsVo.getStartDate();
        // 规则执行结束时间
        Date endDate = bussinessParamsVo.getEndDate();
        // 附加过滤条件
        QFilter taxcategoryQfilter = new QFilter("taxcategory", "=", taxcategoryId);
        QFilter taxareagroupQfilter = new QFilter("taxareagroup", "=", taxareagroupId);
        // 规则用途
        QFilter accessConfigTypeQfilter = new QFilter("rulepurpose", "like", "%" + draftpurpose + "%");
        // 引擎预置参数-规则过滤条件
        QFilter accessWhereFilter = new QFilter("taxationsys", "=", taxSystemId)
                .and(taxcategoryQfilter)
                .and(taxareagroupQfilter)
                .and(accessConfigTypeQfilter);
        // 引擎预置参数-取数项过滤条件
        QFilter sharingPlanWhereFilter = new QFilter("taxationsys", "=", taxSystemId)
                .and(taxcategoryQfilter)
                .and(taxareagroupQfilter)
                .and(new QFilter("ruleentity.rule.accessproject", "in", ids))
                .and(new QFilter("ruleentity.rule.rulepurpose", "like", "%" + draftpurpose + "%"));
        // For "sjjt", VAT categories keep the period start. Income-tax categories, those found by
        // the SDS numbers, start from the first day of the start date's year, so a period starting
        // mid-year is fetched from the start of the year. Both of these pass the original start
        // and the category id.
        if (StringUtil.equalsIgnoreCase(draftpurpose, "sjjt")) {
            // 增值税，使用 取数期间日期
            if (GtcpConstant.ZZS_ID.contains(taxcategoryId)) {
                return new RuleEngineParamDto(orgId, startDate, endDate, templateId, accessWhereFilter,
                        sharingPlanWhereFilter, ImmutableBiMap.of("originalSkssqq", startDate, "taxcategory", taxcategoryId), draftpurpose);
            } else {
                // 所得税使用 取数期间的年初
                TaxResult<List<DynamicObject>> result = TaxCategoryDataServiceHelper.queryTaxCategoryByNums(AbstractGtcpDeclareReportMultiPlugin.SDS);
                // If the category query fails or the category is not in the returned list, control
                // falls through to the default DTO below, with the unchanged start date and no
                // extra parameters.
                if (result != null && result.isSuccess()) {
                    List<Long> taxcategoryIdList = result.getData().stream().map(row -> row.getLong("id")).collect(Collectors.toList());
                    if (taxcategoryIdList.contains(taxcategoryId)) {
                        return new RuleEngineParamDto(orgId, DateUtils.getFirstDateOfYear(startDate), endDate, templateId, accessWhereFilter,
                                sharingPlanWhereFilter, ImmutableBiMap.of("originalSkssqq", startDate, "taxcategory", taxcategoryId), draftpurpose);
                    }
                }
            }
        } else if (StringUtil.equalsIgnoreCase(draftpurpose, "nssb")) {
            // 所得税使用 税期起始日期
            TaxResult<List<DynamicObject>> result = TaxCategoryDataServiceHelper.queryTaxCategoryByNums(AbstractGtcpDeclareReportMultiPlugin.SDS);
            if (result != null && result.isSuccess()) {
                List<Long> taxcategoryIdList = result.getData().stream().map(row -> row.getLong("id")).collect(Collectors.toList());
                if (taxcategoryIdList.contains(taxcategoryId)) {
                    // For "nssb" with an income-tax category, the start date comes from
                    // TaxPeriodBusiness for the org, system and category. Only the original start
                    // date is passed as an extra parameter, without the category id.
                    return new RuleEngineParamDto(orgId,TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(orgId, taxSystemId,taxcategoryId, startDate),
                        	endDate, templateId, accessWhereFilter, sharingPlanWhereFilter,
                        	ImmutableBiMap.of("originalSkssqq", startDate), draftpurpose);

                }
            }
        }
        // Used for any other purpose, and for "sjjt" or "nssb" requests whose category matched
        // none of the branches above.
        return new RuleEngineParamDto(orgId, startDate, endDate, templateId, accessWhereFilter, sharingPlanWhereFilter, draftpurpose);
    }

    /**
     * 设置报告项公式
     *
     * @param xmId       取数项ID
     * @param mapList    报告项结果
     * @param prefix     前缀
     * @param suffix     后缀
     * @param fetchMainDto 取数结果
     */
    protected void setReportItem(Long xmId, List<Map<String, Object>> mapList, String prefix, String suffix, RuleFetchMainDto fetchMainDto){
        // With no result DTO or no cell list, there is nothing to tag, so the method returns
        // without change.
        if (fetchMainDto == null) {
            return;
        }
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = fetchMainDto.getRuleFetchCellSummaryList();
        if (ruleFetchCellSummaryList == null) {
            return;
        }
        for (RuleFetchCellSummaryDto summaryDto : ruleFetchCellSummaryList) {
            // The item id is compared as a string with the cell's rule item, ignoring case, and
            // every matching cell gets the same report item.
            if (summaryDto.getRuleItem().equalsIgnoreCase(xmId.toString())) {
                // The middle number is the position the next row will take, so the caller must
                // call this before adding that row. Example: prefix "P", suffix "S" and a mapList
                // already holding 2 rows give "P#3#S".
                summaryDto.setReportItem(prefix + "#" + (mapList.size() + 1) + "#" + suffix);
            }
        }
    }

}
