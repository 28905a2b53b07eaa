/*
 * Runs a rule engine that turns the access configurations matched to a tax organisation into a
 * fetch result grouped by configuration entry tables. businessHandler drives the order: match
 * configurations per org, fetch amounts through the inherited getAllOrgAccessAmount, then fold
 * them in handleBuildRuleFetchMainDto into cell summaries, one card per entry, whose details
 * mirror the fetched rows. handleBuildRuleAccessDetailDto builds, for one configuration, a map
 * from entry property name to detail DTOs, and the summary step filters such maps on that name
 * prefix. The access config service is a single instance held in a static holder and shared by
 * every instance.
 */
package kd.taxc.gtcp.business.rule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.business.rule.RuleAccessConfigService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleEngineService;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchDetailDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.common.constant.GtcpConstant;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpDraftDynEngineBusiness extends AbstractRuleEngineService{
    private static Log logger = LogFactory.getLog(AbstractRuleEngineService.class);
    public GtcpDraftDynEngineBusiness() {
        // The entity name must be set before any inherited processing, since
        // handleBuildRuleAccessDetailDto reads this entity's metadata and every cell summary
        // records it.
        this.accessConfigEntityName = "gtcp_accessconfig";
    }

    @Override
    protected RuleAccessConfigService registerRuleAccessConfigService() {
        return getRuleFetchBusiness();
    }

    /**
     * Holder idiom: the JVM creates the access config service once, on the first call to
     * getRuleFetchBusiness, and all instances of this class and of subclasses that keep
     * registerRuleAccessConfigService share it.
     */
    private static class RuleAccessConfigServiceInner {
        private final static RuleAccessConfigService ruleFetchBusiness = new GtcpDraftAccessConfigBusiness();
    }

    public static RuleAccessConfigService getRuleFetchBusiness() {
        return RuleAccessConfigServiceInner.ruleFetchBusiness;
    }

    /**
     * The built summary is returned unsaved when the purpose is sjjt and the tax category is
     * outside GtcpConstant.ZZS_ID; otherwise it goes to callRuleFetchService, and a zero id from
     * that call yields a fresh empty DTO instead.
     */
    @Override
    public RuleFetchMainDto businessHandler(RuleEngineParamDto engineParamDto) {
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(engineParamDto.getTaxOrgId(), engineParamDto.getSkssqq(),
                engineParamDto.getSkssqz(), engineParamDto.getTemplateId(), engineParamDto.getDraftPurpose());
        //获取组织匹配的所有计算规则
        Map<Long, List<DynamicObject>> orgMatchAccessConfigMap = getAllOrgMatchAccessConfigMap(engineParamDto);
        //获取取数金额
        List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult = getAllOrgAccessAmount(engineParamDto, orgMatchAccessConfigMap);
        //组装收入概况对象返回
        ruleFetchMainDto = handleBuildRuleFetchMainDto(engineParamDto, allOrgAccessResult);
        // When present, the extended parameter must be a Date or the cast throws
        // ClassCastException; it replaces the period start taken from the request.
        Date originalSkssqq = (Date) engineParamDto.getExtendParams().get("originalSkssqq");
        if(null != originalSkssqq){
            ruleFetchMainDto.setSkssqq(originalSkssqq);
        }

        //sjjt 用途下，非增值税类税种直接返回，不保存
        if(StringUtil.equalsIgnoreCase(engineParamDto.getDraftPurpose(), "sjjt")
                && !GtcpConstant.ZZS_ID.contains(engineParamDto.getExtendParams().get("taxcategory"))){
            return ruleFetchMainDto;
        }

        // The fresh DTO carries the request's own period start, not originalSkssqq, and none of
        // the built summaries.
        if(0L == callRuleFetchService(ruleFetchMainDto)){
            //无申报数据，ID返回为0，则不异步保存接口
            return new RuleFetchMainDto(engineParamDto.getTaxOrgId(), engineParamDto.getSkssqq(),
                    engineParamDto.getSkssqz(), engineParamDto.getTemplateId(), engineParamDto.getDraftPurpose());
        }
        //保存或者删除草稿数据
        saveOrDelDraftData(ruleFetchMainDto);
        return ruleFetchMainDto;
    }

    @Override
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto engineParamDto, List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult) {
        logger.info("start handleBuildRuleFetchMainDto");
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(engineParamDto.getTaxOrgId(), engineParamDto.getSkssqq(),
                engineParamDto.getSkssqz(), engineParamDto.getTemplateId(), engineParamDto.getDraftPurpose());
        // Same period-start override as in businessHandler, so callers that use this method alone
        // also get it.
        Date originalSkssqq = (Date) engineParamDto.getExtendParams().get("originalSkssqq");
        if(null != originalSkssqq){
            ruleFetchMainDto.setSkssqq(originalSkssqq);
        }

        Set<String> accessProjectIdList = new HashSet<>();
        allOrgAccessResult.stream().filter(orgMap -> orgMap.containsKey(engineParamDto.getTaxOrgId())).forEach(
                orgMap -> {
                    orgMap.get(engineParamDto.getTaxOrgId()).stream().forEach(
                            entryMap -> {
                                entryMap.entrySet().stream().forEach(
                                        entry -> {
                                            entry.getValue().stream().forEach(
                                                    detailDto -> {
                                                        accessProjectIdList.add(detailDto.getAccessConfigObject()
                                                                .getString(accessConfig_ProjectId));
                                                    }
                                            );
                                        }
                                );
                            }
                    );
                }
        );

        // Only the first result map holding the tax org id is used; if none holds it, the empty
        // map skips the loop and the DTO keeps just its header fields.
        Map<Long, List<Map<String, List<RuleAccessDetailDto>>>> orgAccessResult = allOrgAccessResult.stream()
                .filter(o -> o.containsKey(engineParamDto.getTaxOrgId())).findFirst().orElseGet(()-> new HashMap<>());
        //按分录组装收入概况
        for (Map.Entry<Long, List<Map<String, List<RuleAccessDetailDto>>>> singleOrgAccessResult : orgAccessResult.entrySet()) {
            List<Map<String, List<RuleAccessDetailDto>>> allAccessConfigResultList = singleOrgAccessResult.getValue();
            List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = new ArrayList<>();
            ruleFetchMainDto.getRuleFetchCellSummaryList().addAll(ruleFetchCellSummaryList);
            //遍历所有取数规则
            for (Map<String, List<RuleAccessDetailDto>> singleAccessConfigResultMap : allAccessConfigResultList) {
                // Keys are entry property names, as built by handleBuildRuleAccessDetailDto, so
                // only entry tables whose names carry the inherited entryentity prefix become
                // summaries.
                singleAccessConfigResultMap.entrySet().stream().filter(entry -> entry.getKey().startsWith(entryentity)).forEach(
                        entry -> {
                            String entryName = entry.getKey();
                            List<RuleAccessDetailDto> accessDetailDtoList = entry.getValue();
                            List<RuleFetchDetailDto> ruleFetchDetailDtoList = new ArrayList<>(accessDetailDtoList.size());
                            // 取数金额汇总值
                            BigDecimal sumFetchAmount = BigDecimal.ZERO;
                            // 单元格汇总值
                            BigDecimal sumOriginAmount = BigDecimal.ZERO;
                            // Rule id, name and project id come from the first non-empty
                            // configuration object among the details; with an empty list or no
                            // such object they stay empty strings.
                            DynamicObject accessConfigObject = null;
                            for (RuleAccessDetailDto accessDetailDto : accessDetailDtoList) {
                                if(ObjectUtils.isEmpty(accessConfigObject)){
                                    accessConfigObject = accessDetailDto.getAccessConfigObject();
                                }
                                RuleFetchDetailDto fetchDetailDto = new RuleFetchDetailDto(accessDetailDto.getSkssqq(),
                                        accessDetailDto.getSkssqz(), accessDetailDto.getBizName(),
                                        accessDetailDto.getDataSource(), accessDetailDto.getAmountField(),
                                        accessDetailDto.getFetchType(), accessDetailDto.getFetchDirection(),
                                        accessDetailDto.getFetchAmount(), accessDetailDto.getOriginAmount(),
                                        accessDetailDto.getAbsolute(), accessDetailDto.getFilterCondition(),
                                        accessDetailDto.getConditionJson());
                                ruleFetchDetailDtoList.add(fetchDetailDto);
                                // Both sums add every row, so rows of 100 and 50.5 give a card and
                                // summary amount of 150.5; a null amount makes add throw
                                // NullPointerException.
                                sumFetchAmount = sumFetchAmount.add(accessDetailDto.getFetchAmount());
                                sumOriginAmount = sumOriginAmount.add(accessDetailDto.getOriginAmount());
                            }

                            String ruleId = "";
                            String ruleName = "";
                            String projectId = "";
                            if(null != accessConfigObject){
                                ruleId = accessConfigObject.getString("id");
                                ruleName = accessConfigObject.getString("name");
                                projectId = accessConfigObject.getString(accessConfig_ProjectId);
                            }
                            // One card per entry, carrying the rule name, id, tax org and fetched
                            // sum plus all detail rows.
                            RuleFetchCardDto cardDto = new RuleFetchCardDto(ruleName, ruleId, ruleName, engineParamDto.getTaxOrgId(), sumFetchAmount);
                            cardDto.getRuleFetchDetailList().addAll(ruleFetchDetailDtoList);
                            List<RuleFetchCardDto> ruleFetchCardList = new ArrayList<>();
                            ruleFetchCardList.add(cardDto);
                            // The summary records the configuration entity, rule, project and
                            // entry name with both sums; its fourth argument is left null.
                            RuleFetchCellSummaryDto cellSummaryDto = new RuleFetchCellSummaryDto(accessConfigEntityName, ruleId,
                                    projectId, null, sumFetchAmount, sumOriginAmount, entryName);
                            cellSummaryDto.getRuleFetchCardList().addAll(ruleFetchCardList);
                            ruleFetchCellSummaryList.add(cellSummaryDto);
                            ruleFetchMainDto.setRuleFetchCellSummaryList(ruleFetchCellSummaryList);
                        }
                );
            }
        }
        logger.info("finish handleBuildRuleFetchMainDto");
        return ruleFetchMainDto;

    }

    /**
     * Builds, for one access configuration, a map from each entry property name to one detail DTO
     * per row of that entry, each tagged with the given org, the request period and the
     * configuration itself; an entry with no rows maps to an empty list.
     */
    protected Map<String, List<RuleAccessDetailDto>> handleBuildRuleAccessDetailDto(Long orgId,
                        RuleEngineParamDto engineParamDto, DynamicObject accessConfig) {
        Map<String, List<RuleAccessDetailDto>> map = new HashMap<>(1);
        Date skssqq = engineParamDto.getSkssqq();
        Date skssqz = engineParamDto.getSkssqz();
        DataEntityPropertyCollection properties = accessConfig.getDataEntityType().getProperties();
        properties.stream().forEach(property -> {
            if(property instanceof EntryProp){
                String name = property.getName();
                // Column names are the base constants plus the part of the entry name after the
                // entryentity prefix: an entry named with the prefix followed by 2 reads each
                // column constant with 2 appended. An entry property whose name is shorter than
                // the prefix makes substring throw.
                String suffix = name.substring(entryentity.length());
                DynamicObjectCollection collection = accessConfig.getDynamicObjectCollection(name);
                List<RuleAccessDetailDto> list = new ArrayList<>(8);
                //缓存一行数据到detailDto
                IDataEntityProperty vatRateProperty = MetadataServiceHelper.getDataEntityType(accessConfigEntityName).findProperty(vatrate);
                for (DynamicObject row : collection) {
                    String bizName = row.getString(bizname + suffix);
                    // The amount field and data source references must be set on every row; a null
                    // reference throws NullPointerException here or at the ftable read below.
                    String amountFieldEntity = row.getDynamicObject(amountfield + suffix).getString("fieldsubname");
                    String amountFieldNum = row.getDynamicObject(amountfield + suffix).getString("fieldname");
                    Long amountFieldId = row.getDynamicObject(amountfield + suffix).getLong("id");
                    String dataDirection = row.getString(datadirection + suffix);
                    String absoluteB = row.getString(absolute + suffix);
                    String filterCondition = row.getString(filtercondition + suffix);
                    String dataType = row.getString(datatype + suffix);
                    Long dataSourceId = row.getDynamicObject(ftable + suffix).getLong("id");
                    String advancedConf = row.getString(advancedconf + suffix);
                    String conditionJsonS = row.getString(conditionjson + suffix);
                    String advancedConfJson = row.getString(advancedconfjson + suffix);
                    // 税率字段存在时才读取
                    BigDecimal vatRate = null != vatRateProperty ? row.getBigDecimal(vatrate + suffix) : null;
                    RuleAccessDetailDto detailDto = new RuleAccessDetailDto(accessConfig, orgId, skssqq, skssqz, bizName,
                            dataSourceId, amountFieldId, dataDirection, absoluteB, filterCondition, dataType,
                            advancedConf, conditionJsonS, advancedConfJson, amountFieldEntity, amountFieldNum, vatRate);
                    list.add(detailDto);
                }
                // The initial capacity of one only sizes the map; it grows when a configuration
                // has several entry tables.
                map.put(name, list);
            }
        });
        return map;
    }

    @Override
    protected void saveOrDelDraftData(RuleFetchMainDto ruleFetchMainList) {

    }

    @Override
    public Map<Long, List<DynamicObject>> getAllOrgMatchAccessConfigMap(RuleEngineParamDto engineParamDto) {
        return super.getAllOrgMatchAccessConfigMap(engineParamDto);
    }
}
