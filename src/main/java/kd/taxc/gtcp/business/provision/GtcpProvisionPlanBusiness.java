/*
 * Works out which provision accrual cycles apply to an organization for one tax system, tax area,
 * tax category and filing period. querySharePlanByOrgIds reads the shared provision plans of a set
 * of organizations and maps each matching rule to a key built from tax system, tax area, tax type
 * and cycle, with the organization ids as values. queryAllJtPlanBySharePlan calls it for a single
 * organization and takes the cycle back out of each key. queryMinProvisionPlan then picks the
 * shortest of month, season and year.
 */
package kd.taxc.gtcp.business.provision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.helper.tctb.provision.ProvisionSharePlanDataServiceHelper;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpProvisionPlanBusiness {

    public static String queryMinProvisionPlan(Long orgId, Long taxationsysId, Long categoryId, Long taxareaId, Date skssqq, Date skssqz) {
        // 入参校验
        if (ObjectUtils.isEmpty(orgId) || ObjectUtils.isEmpty(taxationsysId) || ObjectUtils.isEmpty(categoryId) || ObjectUtils.isEmpty(taxareaId) || ObjectUtils.isEmpty(skssqq) || ObjectUtils.isEmpty(skssqz)) {
            return "";
        }

        // 根据准备金共用计提获取不同的计提规则周期
        List<String> planList = queryAllJtPlanBySharePlan(orgId, taxationsysId, categoryId, taxareaId, skssqq, skssqz);
        // An empty string comes back when an argument is missing, when no rule matches, or when
        // the found cycles include none of month, season and year. Example: the cycles [year,
        // season] give "season".
        if (ObjectUtils.isNotEmpty(planList)) {
            // 获取月 季 年中 申报周期最短的那个 存在月取月; 存在季度取季; 存在年取年
            if (planList.contains("month")) {
                return "month";
            }
            if (planList.contains("season")) {
                return "season";
            }
            if (planList.contains("year")) {
                return "year";
            }
        }
        return "";
    }


    public static Map<String, Set<Long>> querySharePlanByOrgIds(List<Long> orgList, Long taxationsysId, Long categoryId, Long taxareaId, Date skssqq, Date skssqz) {
        Map<String, Set<Long>> planMap = new HashMap<>(12);
        // 入参校验
        if (ObjectUtils.isEmpty(orgList) || ObjectUtils.isEmpty(taxationsysId) || ObjectUtils.isEmpty(categoryId) || ObjectUtils.isEmpty(taxareaId) || ObjectUtils.isEmpty(skssqq) || ObjectUtils.isEmpty(skssqz)) {
            return planMap;
        }

        // 根据orgid 查询准备金共用计提
        List<DynamicObject> sharePlans = (List<DynamicObject>)ProvisionSharePlanDataServiceHelper.queryProvisionSharePlanByOrgIds(orgList).getData();
        for (DynamicObject sharePlan : sharePlans) {
            DynamicObjectCollection orgentity = sharePlan.getDynamicObjectCollection("orgentity");
            List<Long> orgs = new ArrayList<>(8);
            // Only organizations that are on the plan and also in orgList are kept, so plan
            // members outside orgList never show up in the result.
            for (DynamicObject org : orgentity) {
                if (orgList.contains(org.getDynamicObject("org").getLong("id"))) {
                    orgs.add(org.getDynamicObject("org").getLong("id"));
                }
            }
            DynamicObjectCollection ruleentity = sharePlan.getDynamicObjectCollection("ruleentity");
            for (DynamicObject rule : ruleentity) {
                DynamicObject plan = rule.getDynamicObject("rule");
                String taxsystem = plan.getString("taxsystem.id");
                String taxarea = plan.getString("taxarea.id");
                String taxtype = plan.getString("taxtype.id");
                // 使用区间
                Date beginTime = DateUtils.trunc(plan.getDate("startdate"), "yyyy-MM-dd");
                Date endTime = DateUtils.trunc(plan.getDate("enddate"), "yyyy-MM-dd");
                Date[] dates = DateUtils.getIntersectionDate(beginTime, endTime, skssqq, skssqz);
                if (!taxationsysId.toString().equalsIgnoreCase(taxsystem) || !taxareaId.toString().equalsIgnoreCase(taxarea) || !categoryId.toString().equalsIgnoreCase(taxtype) || ObjectUtils.isEmpty(dates)) {
                    continue;
                }
                String cycle = plan.getString("cycle");
                // Example: tax system 1, tax area 2, tax type 3 and cycle month give the key
                // 1-2-3-month. Rules from different share plans with the same key add their
                // organizations to one set, and a plan with no kept organizations still creates
                // the key with an empty set.
                String planMapKey = String.format("%s-%s-%s-%s", taxsystem, taxarea, taxtype, cycle);
                Set<Long> planOrgs = planMap.computeIfAbsent(planMapKey, d-> new HashSet<>());
                planOrgs.addAll(orgs);
            }
        }
        return planMap;
    }

    public static List<String> queryAllJtPlanBySharePlan(Long orgId, Long taxationsysId, Long categoryId, Long taxareaId, Date skssqq, Date skssqz) {
        List<String> jtPlanList = new ArrayList<>(3);
        // 入参校验
        if (ObjectUtils.isEmpty(orgId) || ObjectUtils.isEmpty(taxationsysId) || ObjectUtils.isEmpty(categoryId) || ObjectUtils.isEmpty(taxareaId) || ObjectUtils.isEmpty(skssqq) || ObjectUtils.isEmpty(skssqz)) {
            return jtPlanList;
        }
        Map<String, Set<Long>> planByOrgIds = querySharePlanByOrgIds(Collections.singletonList(orgId), taxationsysId, categoryId, taxareaId, skssqq, skssqz);
        Set<Map.Entry<String, Set<Long>>> entries = planByOrgIds.entrySet();
        for (Iterator<Map.Entry<String, Set<Long>>> iterator = entries.iterator(); iterator.hasNext();) {
            Map.Entry<String, Set<Long>> next = iterator.next();
            Set<Long> longSet = next.getValue();
            // Keys whose set lacks orgId, such as keys created with an empty set, are skipped.
            if (longSet.contains(orgId)) {
                // 键的第四段为计提周期
                String nextKey = next.getKey();
                String[] split = nextKey.split("-");
                // With the key 1-2-3-season the split gives four parts, and index 3 holds season.
                jtPlanList.add(split[3]);
            }
        }
        return jtPlanList;
    }

}
