// Stand-in for the base tax module's rule engine: matches access rules to an org and sums their source records in the store.
package kd.taxc.bdtaxr.business.rule.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.multidideclare.MultiDiTemplateHelper;
import kd.taxc.bdtaxr.business.rule.RuleAccessConfigService;
import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchDetailDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;

/**
 * Sequence of businessHandler: getAllOrgMatchAccessConfigMap, getAllOrgAccessAmount (which calls
 * handleBuildRuleAccessDetailDto per rule and then fills the amounts), handleBuildRuleFetchMainDto
 * (which calls getReportItemAccessProjectMap), callRuleFetchService (0 = nothing stored, empty result),
 * saveOrDelDraftData.
 *
 * Amount of one rule row (stand-in convention): the sum of the amount field (amountfield.fieldname) over
 * the records of the source entity (amountfield.fieldsubname, else the data source's subname/name) whose
 * org field equals the org and whose date field lies in the period. The data-source record may name
 * these fields in "orgfield" / "datefield" (defaults "org" / "bizdate"). conditionjson, when set, is a
 * JSON list of {"field","cp","value"} conditions. originAmount is that sum; fetchAmount is its absolute
 * value when "absolute" is true, negated when the data direction is "-1" or "2". Data types and advanced
 * configurations are not applied.
 */
public abstract class AbstractRuleEngineService implements RuleEngineService {

    protected static final String accessConfig_ProjectId = "accessproject.id";
    protected static final String entryentity = "entryentity";
    protected static final String bizname = "bizname";
    protected static final String amountfield = "amountfield";
    protected static final String datadirection = "datadirection";
    protected static final String absolute = "absolute";
    protected static final String filtercondition = "filtercondition";
    protected static final String datatype = "datatype";
    protected static final String ftable = "table";
    protected static final String advancedconf = "advancedconf";
    protected static final String conditionjson = "conditionjson";
    protected static final String advancedconfjson = "advancedconfjson";
    protected static final String vatrate = "vatrate";

    protected String accessConfigEntityName;

    protected abstract RuleAccessConfigService registerRuleAccessConfigService();

    protected abstract void saveOrDelDraftData(RuleFetchMainDto ruleFetchMainDto);

    @Override
    public RuleFetchMainDto businessHandler(RuleEngineParamDto engineParamDto) {
        Map<Long, List<DynamicObject>> configMap = getAllOrgMatchAccessConfigMap(engineParamDto);
        List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult = getAllOrgAccessAmount(engineParamDto, configMap);
        RuleFetchMainDto ruleFetchMainDto = handleBuildRuleFetchMainDto(engineParamDto, allOrgAccessResult);
        if (0L == callRuleFetchService(ruleFetchMainDto)) {
            return new RuleFetchMainDto(engineParamDto.getTaxOrgId(), engineParamDto.getSkssqq(),
                    engineParamDto.getSkssqz(), engineParamDto.getTemplateId(), engineParamDto.getDraftPurpose());
        }
        saveOrDelDraftData(ruleFetchMainDto);
        return ruleFetchMainDto;
    }

    /** Tax org id -> the access rules that apply to it. */
    public Map<Long, List<DynamicObject>> getAllOrgMatchAccessConfigMap(RuleEngineParamDto engineParamDto) {
        Map<Long, List<DynamicObject>> map = new LinkedHashMap<>();
        RuleAccessConfigService service = registerRuleAccessConfigService();
        Long orgId = engineParamDto.getTaxOrgId();
        if (orgId == null || service == null) {
            return map;
        }
        map.put(orgId, new ArrayList<>(service.queryOrgAccessConfigs(orgId, engineParamDto)));
        return map;
    }

    /** One map per org: org id -> per rule, entry name -> detail rows with their amounts filled. */
    protected List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> getAllOrgAccessAmount(RuleEngineParamDto engineParamDto,
            Map<Long, List<DynamicObject>> orgMatchAccessConfigMap) {
        List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> result = new ArrayList<>();
        if (orgMatchAccessConfigMap == null) {
            return result;
        }
        for (Map.Entry<Long, List<DynamicObject>> org : orgMatchAccessConfigMap.entrySet()) {
            List<Map<String, List<RuleAccessDetailDto>>> perConfig = new ArrayList<>();
            for (DynamicObject config : org.getValue()) {
                Map<String, List<RuleAccessDetailDto>> details = handleBuildRuleAccessDetailDto(org.getKey(), engineParamDto, config);
                for (List<RuleAccessDetailDto> rows : details.values()) {
                    for (RuleAccessDetailDto detail : rows) {
                        fillAccessAmount(detail);
                    }
                }
                perConfig.add(details);
            }
            Map<Long, List<Map<String, List<RuleAccessDetailDto>>>> orgMap = new HashMap<>(1);
            orgMap.put(org.getKey(), perConfig);
            result.add(orgMap);
        }
        return result;
    }

    /** Entry name -> one detail per row of that entry (field names are the base names plus the entry's suffix). */
    protected Map<String, List<RuleAccessDetailDto>> handleBuildRuleAccessDetailDto(Long orgId, RuleEngineParamDto engineParamDto,
            DynamicObject accessConfig) {
        Map<String, List<RuleAccessDetailDto>> map = new LinkedHashMap<>();
        for (String name : entryNames(accessConfig)) {
            String suffix = name.substring(entryentity.length());
            List<RuleAccessDetailDto> list = new ArrayList<>();
            for (DynamicObject row : accessConfig.getDynamicObjectCollection(name)) {
                DynamicObject field = row.getDynamicObject(amountfield + suffix);
                DynamicObject table = row.getDynamicObject(ftable + suffix);
                if (field == null || table == null) {
                    continue;
                }
                BigDecimal rate = row.containsProperty(vatrate + suffix) ? row.getBigDecimal(vatrate + suffix) : null;
                list.add(new RuleAccessDetailDto(accessConfig, orgId, engineParamDto.getSkssqq(), engineParamDto.getSkssqz(),
                        row.getString(bizname + suffix), table.getLong("id"), field.getLong("id"),
                        row.getString(datadirection + suffix), row.getString(absolute + suffix),
                        row.getString(filtercondition + suffix), row.getString(datatype + suffix),
                        row.getString(advancedconf + suffix), row.getString(conditionjson + suffix),
                        row.getString(advancedconfjson + suffix), field.getString("fieldsubname"), field.getString("fieldname"), rate));
            }
            map.put(name, list);
        }
        return map;
    }

    /**
     * One cell summary per rule and entry, for the tax org; the summaries of the main entry get the
     * report item that getReportItemAccessProjectMap gives for the rule's access project.
     */
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto engineParamDto,
            List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult) {
        Long orgId = engineParamDto.getTaxOrgId();
        RuleFetchMainDto mainDto = new RuleFetchMainDto(orgId, engineParamDto.getSkssqq(), engineParamDto.getSkssqz(),
                engineParamDto.getTemplateId(), null);
        List<Map<String, List<RuleAccessDetailDto>>> configs = new ArrayList<>();
        for (Map<Long, List<Map<String, List<RuleAccessDetailDto>>>> orgMap : allOrgAccessResult) {
            if (orgMap.containsKey(orgId)) {
                configs.addAll(orgMap.get(orgId));
            }
        }
        Set<String> projectIds = new LinkedHashSet<>();
        for (Map<String, List<RuleAccessDetailDto>> config : configs) {
            for (List<RuleAccessDetailDto> rows : config.values()) {
                for (RuleAccessDetailDto detail : rows) {
                    projectIds.add(detail.getAccessConfigObject().getString(accessConfig_ProjectId));
                }
            }
        }
        Map<String, String> reportItems = getReportItemAccessProjectMap(engineParamDto, projectIds);
        for (Map<String, List<RuleAccessDetailDto>> config : configs) {
            for (Map.Entry<String, List<RuleAccessDetailDto>> entry : config.entrySet()) {
                if (!entry.getKey().startsWith(entryentity) || entry.getValue().isEmpty()) {
                    continue;
                }
                RuleFetchCellSummaryDto cell = buildCellSummary(orgId, entry.getKey(), entry.getValue());
                if (entryentity.equals(entry.getKey()) && reportItems != null) {
                    cell.setReportItem(reportItems.get(cell.getRuleItem()));
                }
                mainDto.getRuleFetchCellSummaryList().add(cell);
            }
        }
        return mainDto;
    }

    /**
     * Binding between report items and access projects: the cells of the template (templateId) that
     * name an "accessProject". Each given key maps to its counterpart (access project id -> cell key,
     * cell key -> access project id), null when unbound; subclasses add their own mappings.
     */
    protected Map<String, String> getReportItemAccessProjectMap(RuleEngineParamDto engineParamDto, Set<String> accessProjectIdList) {
        Map<String, String> bound = new HashMap<>();
        Map<String, Object> template = MultiDiTemplateHelper.getTemplateJson(engineParamDto.getTemplateId());
        Object sheets = template == null ? null : template.get("sheets");
        if (sheets instanceof List) {
            for (Object sheet : (List<?>) sheets) {
                Object cells = sheet instanceof Map ? ((Map<?, ?>) sheet).get("cells") : null;
                if (!(cells instanceof Map)) {
                    continue;
                }
                for (Map.Entry<?, ?> cell : ((Map<?, ?>) cells).entrySet()) {
                    Object project = cell.getValue() instanceof Map ? ((Map<?, ?>) cell.getValue()).get("accessProject") : null;
                    if (project != null) {
                        String projectId = String.valueOf(hostsim.Values.toLong(project));
                        bound.put(projectId, String.valueOf(cell.getKey()));
                        bound.put(String.valueOf(cell.getKey()), projectId);
                    }
                }
            }
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : accessProjectIdList) {
            map.put(key, bound.get(key));
        }
        return map;
    }

    /** Stores the fetch result; returns the id of the stored result, 0 when there is nothing to store. */
    protected long callRuleFetchService(RuleFetchMainDto ruleFetchMainDto) {
        if (ruleFetchMainDto == null || ruleFetchMainDto.getRuleFetchCellSummaryList().isEmpty()) {
            return 0L;
        }
        return new RuleFetchServiceImpl().saveFetchData(ruleFetchMainDto);
    }

    private RuleFetchCellSummaryDto buildCellSummary(Long orgId, String entryName, List<RuleAccessDetailDto> details) {
        BigDecimal sumFetch = BigDecimal.ZERO;
        BigDecimal sumOrigin = BigDecimal.ZERO;
        List<RuleFetchDetailDto> detailList = new ArrayList<>();
        for (RuleAccessDetailDto d : details) {
            detailList.add(new RuleFetchDetailDto(d.getSkssqq(), d.getSkssqz(), d.getBizName(), d.getDataSource(), d.getAmountField(),
                    d.getFetchType(), d.getFetchDirection(), d.getFetchAmount(), d.getOriginAmount(), d.getAbsolute(),
                    d.getFilterCondition(), d.getConditionJson()));
            sumFetch = sumFetch.add(d.getFetchAmount());
            sumOrigin = sumOrigin.add(d.getOriginAmount());
        }
        DynamicObject config = details.get(0).getAccessConfigObject();
        String ruleId = config.getString("id");
        String ruleName = config.getString("name");
        RuleFetchCardDto card = new RuleFetchCardDto(ruleName, ruleId, ruleName, orgId, sumFetch);
        card.getRuleFetchDetailList().addAll(detailList);
        RuleFetchCellSummaryDto cell = new RuleFetchCellSummaryDto(accessConfigEntityName, ruleId,
                config.getString(accessConfig_ProjectId), null, sumFetch, sumOrigin, entryName);
        cell.getRuleFetchCardList().add(card);
        return cell;
    }

    private List<String> entryNames(DynamicObject accessConfig) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : accessConfig.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && property.getName().startsWith(entryentity)) {
                names.add(property.getName());
            }
        }
        return names;
    }

    /** Fills originAmount and fetchAmount of one rule row from its data source (see the class comment). */
    protected void fillAccessAmount(RuleAccessDetailDto detail) {
        BigDecimal origin = queryDataSourceAmount(detail);
        BigDecimal fetch = origin;
        if ("true".equalsIgnoreCase(detail.getAbsolute()) || "1".equals(detail.getAbsolute())) {
            fetch = fetch.abs();
        }
        if ("-1".equals(detail.getFetchDirection()) || "2".equals(detail.getFetchDirection())) {
            fetch = fetch.negate();
        }
        detail.setOriginAmount(origin);
        detail.setFetchAmount(fetch);
    }

    private BigDecimal queryDataSourceAmount(RuleAccessDetailDto detail) {
        String field = detail.getAmountFieldNum();
        DynamicObject table = findDataSource(detail);
        if (isBlank(field) || table == null) {
            return BigDecimal.ZERO;
        }
        String entity = detail.getAmountFieldEntity();
        if (isBlank(entity)) {
            entity = table.getString("name");
            if (!"true".equalsIgnoreCase(table.getString("ischild")) && !isBlank(table.getString("subname"))) {
                entity = table.getString("subname");
            }
        }
        String orgField = optional(table, "orgfield", "org");
        String dateField = optional(table, "datefield", "bizdate");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(orgField, "=", detail.getOrgId()));
        if (detail.getSkssqq() != null) {
            filters.add(new QFilter(dateField, ">=", detail.getSkssqq()));
        }
        if (detail.getSkssqz() != null) {
            filters.add(new QFilter(dateField, "<=", endOfDay(detail.getSkssqz())));
        }
        filters.addAll(conditionFilters(detail.getConditionJson()));
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject row : QueryServiceHelper.query(entity, field, filters.toArray(new QFilter[0]))) {
            BigDecimal value = row.getBigDecimal(field);
            if (value != null) {
                sum = sum.add(value);
            }
        }
        return sum;
    }

    /** The data-source record of the rule row the detail was built from. */
    private DynamicObject findDataSource(RuleAccessDetailDto detail) {
        DynamicObject config = detail.getAccessConfigObject();
        for (String name : entryNames(config)) {
            String suffix = name.substring(entryentity.length());
            for (DynamicObject row : config.getDynamicObjectCollection(name)) {
                DynamicObject table = row.getDynamicObject(ftable + suffix);
                if (table != null && detail.getDataSource() != null && table.getLong("id") == detail.getDataSource()) {
                    return table;
                }
            }
        }
        return null;
    }

    private static List<QFilter> conditionFilters(String json) {
        List<QFilter> list = new ArrayList<>();
        if (isBlank(json)) {
            return list;
        }
        List<Map<String, Object>> conditions = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() { }.getType());
        for (Map<String, Object> c : conditions) {
            Object cp = c.get("cp");
            list.add(new QFilter(String.valueOf(c.get("field")), cp == null ? "=" : cp.toString(), c.get("value")));
        }
        return list;
    }

    private static String optional(DynamicObject record, String property, String defaultName) {
        if (record.containsProperty(property) && !isBlank(record.getString(property))) {
            return record.getString(property);
        }
        return defaultName;
    }

    private static Date endOfDay(Date date) {
        return new Date(date.getTime() + 24L * 3600 * 1000 - 1);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
