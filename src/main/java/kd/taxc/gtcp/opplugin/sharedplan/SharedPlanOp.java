/*
 * Registers a validator for the sharing plan operation that checks each plan's rule rows and
 * organization rows, reporting problems with addErrorMessage instead of throwing. For each entity
 * it reads the header taxation system, tax category and tax area group as ids, using 0 when the
 * field is empty. Rule rows are checked either by looking up rule ids in gtcp_accessconfig or,
 * when rows hold whole rule objects, by checkRuleWhenImport. Organization rows are checked by
 * checkOgrWhenImport only if the rule checks pass. That check uses a tax org list loaded once per
 * registration and compares each plan with the rest of the batch and with saved plans.
 */
package kd.taxc.gtcp.opplugin.sharedplan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.gtcp.business.taxorg.GtcpCombineBusiness;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Operation plugin whose only hook adds one anonymous validator, so all checks run inside that
 * validator's validate pass.
 */
public class SharedPlanOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Loaded once, before the validator runs, and captured by it; every entity in the batch is
        // checked against the same list in checkOgrWhenImport.
        List<Long> allTaxOrgs = GtcpCombineBusiness.getAllTaxOrgs("gtcp_shardingplan");

        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // Each entity is checked on its own, and errors are attached to that entity. An
                // empty rule or org collection stops further checks for it, with rules tested
                // first.
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject currentObj = dataEntity.getDataEntity();
                    // A missing reference becomes 0 so the later keys and filters get a number;
                    // for example, an empty tax area group gives 0 and later selects the "is null"
                    // filter.
                    long taxareagroup = currentObj.get("taxareagroup") == null ? 0L : currentObj.getLong("taxareagroup.id");
                    Long taxcategory = currentObj.get("taxcategory") == null ? 0L : currentObj.getLong("taxcategory.id");
                    Long taxSys = currentObj.get("taxationsys") == null ? 0L : currentObj.getLong("taxationsys.id");
                    DynamicObjectCollection rules = currentObj.getDynamicObjectCollection("ruleentity");
                    DynamicObjectCollection orgs = currentObj.getDynamicObjectCollection("orgentity");
                    if (rules.isEmpty()) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("共享规则范围不能为空。", "SharedPlanOp_0", "taxc-gtcp",  new Object[0]));
                    } else if (orgs.isEmpty()) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("共享组织范围不能为空。", "SharedPlanOp_1", "taxc-gtcp", new Object[0]));
                    } else {
                        // 导入或者WS，rule为ID时校验取数项目是否重复
                        if (CollectionUtils.isNotEmpty(rules) && rules.get(0).get("rule") instanceof Long) {
                            // Rows whose first rule value is a Long are treated as holding plain
                            // ids, so every row's value is read as an id and resolved against
                            // gtcp_accessconfig.
                            List<Long> ruleIds = rules.stream().map(o -> o.getLong("rule")).collect(Collectors.toList());
                            QFilter qFilter = new QFilter("id", "in", ruleIds);
                            // One row comes back per matching config, and its accessproject id is
                            // what the duplicate test below compares.
                            DynamicObjectCollection collection = QueryServiceHelper.query("gtcp_accessconfig", "id,number,accessproject.id,taxationsys.id", new QFilter[]{qFilter});
                            // 判断规则是否重复
                            Set<Long> set = collection.stream().map(o -> o.getLong("accessproject.id")).collect(Collectors.toSet());
                            // More rule rows than distinct access projects means at least two
                            // rules share a project; for example, three rules with projects 10, 10
                            // and 20 give a set of size 2.
                            if (rules.size() > set.size()) {
                                StringBuilder info = new StringBuilder();
                                collection.forEach(o -> {
                                    // remove succeeds only for the first row of each project, so
                                    // only later repeats add their number; in the 10, 10, 20 case
                                    // only the second config with project 10 is listed.
                                    if (!set.remove(o.getLong("accessproject.id"))) info.append(o.getString("number")).append(' ');
                                });
                                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("存在取数项目相同的取数规则：%1$s。", "SharedPlanOp_2", "taxc-gtcp", new Object[0]), info));
                                // Skips the organization check for this entity once a duplicate
                                // project is reported.
                                continue;

                            }
                        }
                        // Org checks run when the rules are not whole objects, or when
                        // checkRuleWhenImport returns false (no blocking error). They also need
                        // the first org row to hold a DynamicObject.
                        if ((!CollectionUtils.isNotEmpty(rules) || !(rules.get(0).get("rule") instanceof DynamicObject))
                                || !checkRuleWhenImport(dataEntity, taxareagroup, taxcategory, taxSys, rules)) {
                            // 头部校验通过，下面校验组织
                            if (!(orgs.isEmpty() || !(orgs.get(0).get("org") instanceof DynamicObject)))
                                checkOgrWhenImport(dataEntity, currentObj, taxareagroup, taxcategory, taxSys, orgs);
                        }
                    }
                }
            }

            // Runs the org checks in order, and each failing step returns before the next: empty
            // codes, duplicates, non-tax orgs, disabled orgs, the allowed-org list, then conflicts
            // with other plans.
            private void checkOgrWhenImport(ExtendedDataEntity dataEntity, DynamicObject currentObj, long taxareagroup, Long taxcategory, Long taxSys, DynamicObjectCollection orgs) {
                boolean orgCheckResult = false;
                for (DynamicObject org : orgs) {
                    // Every row with a missing org or empty number adds its own message, so two
                    // blank rows give two messages before the method returns.
                    if (org.get("org") == null || StringUtils.isEmpty(((DynamicObject) org.get("org")).getString("number"))) {
                        orgCheckResult = true;
                        addErrorMessage(dataEntity, ResManager.loadKDString("组织编码不能为空。", "SharedPlanOp_3", "taxc-gtcp", new Object[0]));
                    }
                }
                if (orgCheckResult) {
                    return;
                }
                // 组织能否重复
                Set<Long> orgSet = orgs.stream().map(o -> o.getLong("org.id")).collect(Collectors.toSet());
                // Same duplicate test as for rules: more rows than distinct org ids means a
                // repeat, and only the second and later occurrences are listed by number.
                if (orgs.size() > orgSet.size()) {
                    StringBuilder info = new StringBuilder();
                    orgs.forEach(o -> {
                        if (!orgSet.remove(o.getLong("org.id"))) {
                            info.append(o.getString("org.number")).append(' ');
                        }
                    });
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s存在重复的共享组织。", "SharedPlanOp_4", "taxc-gtcp", new Object[0]), info));
                    return;
                }
                // 组织存在且启用, 同时为申报组织
                List<Long> orgsList = orgs.stream().map(o -> o.getLong("org.id")).collect(Collectors.toList());
                // Built here but used only in the second bastax_taxorg query, where it picks out
                // orgs whose status is not "1".
                QFilter statusQ = new QFilter("status", "!=", "1");
                QFilter idQ = new QFilter("id", "in", orgsList.toArray());
                // The first query uses only the id filter, so any org id not returned has no tax
                // org record and is reported as a non-tax organization.
                DynamicObjectCollection collection = QueryServiceHelper.query("bastax_taxorg", "id,org.number,org.name", new QFilter[]{idQ});
                Set<Long> taxOrgIds = collection.stream().map(m -> m.getLong("id")).collect(Collectors.toSet());
                List<DynamicObject> noTaxOrg = orgs.stream().filter(m -> !taxOrgIds.contains(m.getLong("org.id"))).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(noTaxOrg)) {
                    StringBuilder info = new StringBuilder();
                    noTaxOrg.forEach(o -> info.append(o.getString("org.number")).append(' '));
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s：组织为非税务组织。", "SharedPlanOp_5", "taxc-gtcp", new Object[0]), info));
                    return;
                }
                // By this point every org exists as a tax org, so any row returned here has a
                // status other than "1" and is reported as disabled.
                collection = QueryServiceHelper.query("bastax_taxorg", "org.number,org.name", new QFilter[]{statusQ, idQ});
                if (!collection.isEmpty()) {
                    StringBuilder info = new StringBuilder();
                    collection.forEach(o -> info.append(o.getString("org.number")).append(' '));
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s：组织被禁用。", "SharedPlanOp_6", "taxc-gtcp", new Object[0]), info));
                    return;
                }
                // Stops at the first org missing from the list loaded in onAddValidators and
                // reports one generic message without naming the org.
                for (Long orgId : orgsList) {
                    if (!allTaxOrgs.contains(orgId)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("该组织不满足校验，请检查。", "SharedPlanOp_7", "taxc-gtcp", new Object[0]));
                        return;
                    }
                }
                // 组织 税种 税收制度,是否已配置共享方案
                List<String> otherOrgList = new ArrayList<>();
                // Collects keys from the other entities in the same batch that have a taxation
                // system and a different id. This catches two new plans that claim the same org
                // and tax combination.
                Arrays.stream(this.dataEntities).forEach(o -> {
                    DynamicObject obj = o.getDataEntity();
                    long localTaxSys = obj.get("taxationsys") == null ? 0L : obj.getLong("taxationsys.id");
                    long localtaxcategory = obj.get("taxcategory") == null ? 0L : obj.getLong("taxcategory.id");
                    long localtaxareagroup = obj.get("taxareagroup") == null ? 0L : obj.getLong("taxareagroup.id");
                    // Entities with no taxation system (0) are ignored, and the entity being
                    // checked is excluded by comparing id strings.
                    if (localTaxSys != 0L && !StringUtils.equalsIgnoreCase(obj.getString("id"), currentObj.getString("id"))) {
                        DynamicObjectCollection dynamicObjects = obj.getDynamicObjectCollection("orgentity");
                        otherOrgList.addAll(dynamicObjects.stream().map(row -> row.getLong("org.id") + "#" + localTaxSys + "#" + localtaxcategory + "#" + localtaxareagroup).collect(Collectors.toList()));
                    }
                });
                // Keys join org id, taxation system, tax category and tax area group with '#'. For
                // example, org 100, system 5, category 7 and no area group give "100#5#7#0", so
                // only an exact match on all four counts as a clash.
                List<String> orgsStrList = orgs.stream().map(o -> o.getLong("org.id") + "#" + taxSys + "#" + taxcategory + "#" + taxareagroup).collect(Collectors.toList());
                // Keys shared by the current plan and another plan in the batch; this collection
                // is also extended below with clashes from saved plans.
                List<String> intersection = (List<String>) CollectionUtils.intersection(otherOrgList, orgsStrList);
                if (intersection.isEmpty()) {
                    // Saved plans are searched only when the batch itself shows no clash. The
                    // filter excludes the current plan by id and matches the same org list and tax
                    // header.
                    QFilter idFilter = new QFilter("id", "!=", currentObj.get("id"));
                    List<Long> orgIds = orgs.stream().map(o -> o.getLong("org.id")).collect(Collectors.toList());
                    QFilter orgQ = new QFilter("orgentity.org", "in", orgIds);
                    QFilter taxQ = new QFilter("taxationsys", "=", taxSys);
                    QFilter taxcategoryQ = new QFilter("taxcategory", "=", taxcategory);
                    QFilter taxareagroupQ;
                    // A header area group of 0 means the field was empty, so saved plans must also
                    // have no area group, not an id of 0.
                    if (taxareagroup == 0L)
                        taxareagroupQ = new QFilter("taxareagroup", "is null", null);
                    else
                        taxareagroupQ = new QFilter("taxareagroup", "=", taxareagroup);
                    DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("gtcp_shardingplan", "orgentity.org.id", new QFilter[]{idFilter, orgQ,taxQ, taxcategoryQ, taxareagroupQ});
                    // Each matching saved org is turned into a key in the same format so the
                    // reporting below handles batch and saved clashes alike.
                    dynamicObjectCollection.forEach(row -> intersection.add(row.getLong("orgentity.org.id") + "#" + taxSys + "#" + taxcategory + "#" + taxareagroup));
                }
                if (!intersection.isEmpty()) {
                    StringBuilder error = new StringBuilder();
                    // Takes the org id part of each key; it is compared with the row's org.id read
                    // as a string.
                    List<String> dupOrgs = intersection.stream().map(m -> m.split("#")[0]).collect(Collectors.toList());
                    orgs.forEach(o -> {
                        // The contains check on the message keeps an org number from being listed
                        // twice when several keys point to the same org.
                        if (dupOrgs.contains(o.getString("org.id")) && !error.toString().contains(o.getString("org.number"))) {
                            error.append(o.getString("org.number")).append(' ');
                        }
                    });
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s：组织已配置共享方案。", "SharedPlanOp_8", "taxc-gtcp", new Object[0]), error));
                }
            }

            // Returns true when it reports a blocking error and false when the rule rows pass.
            // Enable and rule type problems add messages but do not change the return value.
            private boolean checkRuleWhenImport(ExtendedDataEntity dataEntity, long taxareagroup, Long taxcategory, Long taxSys, DynamicObjectCollection rules) {
                // 取数规则能否重复
                boolean flag = false;
                for (DynamicObject rule : rules) {

                        // Like the org check, each blank rule row adds its own message before the
                        // method returns true.
                        if (rule.get("rule") == null || StringUtils.isEmpty(((DynamicObject) rule.get("rule")).getString("number"))) {
                            flag = true;
                            addErrorMessage(dataEntity, ResManager.loadKDString("共享规则编号不能为空。", "SharedPlanOp_9", "taxc-gtcp", new Object[0]));
                        }

                }
                if (flag)
                    return true;
                // Distinct rule ids. More rows than ids means the same rule was entered twice, and
                // that case is reported with the duplicate-project message.
                Set<Long> ruleSet = rules.stream().filter(o -> null != o.getDynamicObject("rule")).map(o -> o.getDynamicObject("rule").getLong("id")).collect(Collectors.toSet());
                if (rules.size() > ruleSet.size()) {
                    StringBuilder info = new StringBuilder();
                    rules.forEach(o -> {
                        // Only the second and later rows of the same rule id fail remove and have
                        // their number listed.
                        if (!ruleSet.remove(o.getLong("rule.id"))) {
                            info.append(o.getString("rule.number")).append(' ');
                        }
                    });
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("存在取数项目相同的取数规则：%1$s。", "SharedPlanOp_2", "taxc-gtcp", new Object[0]), info));
                    return true;
                }
                // 取数项目是否重复
                Set<Long> fetchItemSet = rules.stream().filter(o -> null != o.getDynamicObject("rule")).map(o -> o.getDynamicObject("rule").getLong("accessproject.id")).collect(Collectors.toSet());
                // Different rules can still point at one access project; this set counts distinct
                // projects across the rule objects.
                if (rules.size() > fetchItemSet.size()) {
                    StringBuilder info = new StringBuilder();
                    rules.forEach(o -> {
                        if (o.getDynamicObject("rule") != null && !fetchItemSet.remove(o.getDynamicObject("rule").getLong("accessproject.id"))) {
                            info.append(o.getString("rule.number")).append(' ');
                        }
                    });
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("存在取数项目相同的取数规则：%1$s。", "SharedPlanOp_2", "taxc-gtcp", new Object[0]), info));
                    return true;
                }
                // 规则是否启用，是否可以分配
                rules.forEach(o -> {
                    // Each rule row that is not enabled or not of type "public" adds a message.
                    // The loop does not stop, so one row can add both messages.
                    if (!StringUtils.equalsIgnoreCase(o.getString("rule.enable"), "1")) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("此取数规则未启用。", "SharedPlanOp_10", "taxc-gtcp", new Object[0]));
                    }
                    if (!StringUtils.equalsIgnoreCase(o.getString("rule.ruletype"), "public")) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("只有可分配规则可以共享。", "SharedPlanOp_11", "taxc-gtcp", new Object[0]));
                    }
                });
                // Queries the distinct rules by id to compare their tax settings with the plan
                // header.
                QFilter qFilter = new QFilter("id", "in", ruleSet);
                DynamicObjectCollection collection = QueryServiceHelper.query("gtcp_accessconfig", "id,number,accessproject.id,taxationsys.id,taxcategory.id,taxareagroup.id", new QFilter[]{qFilter});
                // 税收制度是否统一
                Set<Long> taxSysSet = collection.stream().map(m -> m.getLong("taxationsys.id")).collect(Collectors.toSet());
                // All rules must share exactly one taxation system equal to the header's. For
                // example, rules with systems {5} and header 5 pass, while {5, 6} fails.
                if (CollectionUtils.isNotEmpty(taxSysSet) && taxSysSet.size() == 1 && taxSysSet.stream().findFirst().get().equals(taxSys)) {
                    //税种是否统一
                    Set<Long> taxcategorySet = collection.stream().map(m -> m.getLong("taxcategory.id")).collect(Collectors.toSet());
                    if (CollectionUtils.isNotEmpty(taxcategorySet) && taxcategorySet.size() == 1 && taxcategorySet.stream().findFirst().get().equals(taxcategory)) {
                        //税收区域是否统一
                        Set<Long> taxareagroupSet = collection.stream().map(m -> m.getLong("taxareagroup.id")).collect(Collectors.toSet());
                        // The tax area group is compared to the header value the same way. An
                        // empty header area group is compared as 0.
                        if (CollectionUtils.isNotEmpty(taxareagroupSet) && taxareagroupSet.size() == 1 && taxareagroupSet.stream().findFirst().get().equals(taxareagroup)) {
                            // Checks that the header tax category belongs to the header taxation
                            // system in bd_taxcategory.
                            QFilter taxCategoryFilter = new QFilter("taxationsysid", "=", taxSys).and("id", "=", taxcategory);
                            boolean exists = QueryServiceHelper.exists("bd_taxcategory", new QFilter[]{taxCategoryFilter});
                            if (!exists) {
                                addErrorMessage(dataEntity, ResManager.loadKDString("当前税种与税收制度不匹配。", "SharedPlanOp_15", "taxc-gtcp", new Object[0]));
                                return true;
                            }
                            // Only reached when all three tax fields match and the category fits
                            // the system, which lets the caller go on to the org checks.
                            return false;
                        } else {
                            addErrorMessage(dataEntity, ResManager.loadKDString("税收区域不一致。", "SharedPlanOp_14", "taxc-gtcp", new Object[0]));
                            return true;
                        }
                    } else {
                        addErrorMessage(dataEntity, ResManager.loadKDString("税种不一致。", "SharedPlanOp_13", "taxc-gtcp", new Object[0]));
                        return true;
                    }
                } else {
                    addErrorMessage(dataEntity, ResManager.loadKDString("税收制度不一致。", "SharedPlanOp_12", "taxc-gtcp", new Object[0]));
                    return true;
                }

            }
        });
    }
}
