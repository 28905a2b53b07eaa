// Stand-in for the base tax module's access-rule loader: reads private rules and sharing plans from the store.
package kd.taxc.bdtaxr.business.rule.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.business.rule.RuleAccessConfigService;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;

public abstract class AbstractRuleAccessConfigService implements RuleAccessConfigService {

    /** Field path of the access project of a sharing-plan rule. */
    protected static final String sharingPlan_Rule_AccessProject = "ruleentity.rule.accessproject";
    private static final String RULE_PREFIX = "ruleentity.rule.";

    protected String accessConfigEntityName;
    protected String accessConfigSelectFields;
    protected String sharingplanEntityName;
    protected String sharingplanSelectFields;

    /**
     * The org's enabled private rules matching accessWhereFilter, then the enabled public rules of the
     * sharing plans that contain the org and match sharingPlanWhereFilter; a private rule wins over a
     * shared one for the same access project.
     */
    @Override
    public List<DynamicObject> queryOrgAccessConfigs(Long orgId, RuleEngineParamDto paramDto) {
        List<DynamicObject> result = new ArrayList<>();
        Set<Long> ownProjects = new HashSet<>();
        List<QFilter> own = new ArrayList<>();
        own.add(new QFilter("org", "=", orgId));
        own.add(new QFilter("ruletype", "=", "private"));
        own.add(new QFilter("enable", "=", "1"));
        if (paramDto.getAccessWhereFilter() != null) {
            own.add(paramDto.getAccessWhereFilter());
        }
        for (DynamicObject config : BusinessDataServiceHelper.load(accessConfigEntityName, fields(accessConfigSelectFields),
                own.toArray(new QFilter[0]))) {
            result.add(config);
            ownProjects.add(config.getLong("accessproject.id"));
        }
        if (sharingplanEntityName == null) {
            return result;
        }
        List<QFilter> plan = new ArrayList<>();
        plan.add(new QFilter("orgentity.org", "=", orgId));
        if (paramDto.getSharingPlanWhereFilter() != null) {
            plan.add(paramDto.getSharingPlanWhereFilter());
        }
        Set<Long> ruleIds = new LinkedHashSet<>();
        for (DynamicObject sharingPlan : BusinessDataServiceHelper.load(sharingplanEntityName, fields(sharingplanSelectFields),
                plan.toArray(new QFilter[0]))) {
            DynamicObjectCollection rows = sharingPlan.getDynamicObjectCollection("ruleentity");
            for (DynamicObject row : rows) {
                DynamicObject rule = row.getDynamicObject("rule");
                if (rule != null) {
                    ruleIds.add(rule.getLong("id"));
                }
            }
        }
        if (ruleIds.isEmpty()) {
            return result;
        }
        List<QFilter> shared = new ArrayList<>();
        shared.add(new QFilter("id", "in", new ArrayList<>(ruleIds)));
        shared.add(new QFilter("ruletype", "=", "public"));
        shared.add(new QFilter("enable", "=", "1"));
        shared.addAll(ruleLevelFilters(paramDto.getSharingPlanWhereFilter()));
        for (DynamicObject config : BusinessDataServiceHelper.load(accessConfigEntityName, fields(accessConfigSelectFields),
                shared.toArray(new QFilter[0]))) {
            if (!ownProjects.contains(config.getLong("accessproject.id"))) {
                result.add(config);
            }
        }
        return result;
    }

    /**
     * The "ruleentity.rule.*" parts of the sharing-plan filter, re-rooted on the rule itself, so that
     * each rule of a matching plan is checked on its own.
     */
    protected List<QFilter> ruleLevelFilters(QFilter sharingPlanWhereFilter) {
        List<QFilter> list = new ArrayList<>();
        if (sharingPlanWhereFilter == null) {
            return list;
        }
        for (QFilter part : sharingPlanWhereFilter.recombine()) {
            String property = part.getProperty();
            if (property == null || !property.startsWith(RULE_PREFIX)) {
                continue;
            }
            list.add(new QFilter(property.substring(RULE_PREFIX.length()), part.getCP(), part.getValue()));
        }
        return list;
    }

    private static String fields(String selectFields) {
        return selectFields == null || selectFields.trim().isEmpty() ? "id" : selectFields;
    }
}
