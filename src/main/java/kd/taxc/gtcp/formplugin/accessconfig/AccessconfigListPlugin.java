/*
 * Adds list-page behaviour for access configuration records: toolbar clicks are checked or
 * remembered, new bills get a pre-filled organization, and selected public rules can be attached
 * to sharing plans. beforeItemClick writes the clicked new-type key (and, for copy, the source
 * row's organization) into the page cache, and beforeShowBill reads and then clears that key to
 * decide which organization id to pass to the opened form. Specified sharing runs in three steps:
 * beforeItemClick validates the selection, afterDoOperation opens a filtered sharing-plan list
 * once the operation succeeds, and closedCallBack merges the selected records into the chosen
 * plans and saves them. Bill numbers travel from afterDoOperation to closedCallBack through the
 * page cache key accessconfigno.
 */
package kd.taxc.gtcp.formplugin.accessconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxorg.GtcpCombineBusiness;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class AccessconfigListPlugin extends AbstractListPlugin {

    private static final String BASTAX_TAXORG = "bastax_taxorg";
    private static final String TBL_SHARE = "tblshare";
    private static final String TBL_PRIUSE = "tblpriuse";
    private static final String TBL_COPY = "tblcopy";
    private static final String SPECIFIEDSHARING = "specifiedsharing";
    private static final String TBLENABLE = "tblenable";
    private static final String SPECIFIED_SHARING = "specified_sharing";
    private static final String ID = "id";
    private static final String RULE_ID = "rule.id";
    private static final String RULE_NUMBER = "rule.number";
    private static final String RULE_TYPE = "ruletype";
    private static final String ENABLE = "enable";
    /**
     * Joins several validation errors into one message, one per line, using the platform's line
     * separator.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");
    private static final String GTCP_INCOME_SHARDINGPLAN = "gtcp_shardingplan";
    private static final String ACCESS_CONFIG_NAME = "gtcp_accessconfig";
    private static final String PUBLIC = "public";
    /**
     * Page cache key holding the toolbar item that was clicked; written in beforeItemClick and
     * read and cleared in beforeShowBill.
     */
    private static final String NEW_TYPE = "newtype";
    /**
     * Serves as the istaxpayer and status value in organization queries, as the enabled value
     * compared against access configurations, and as the custom parameter value passed under the
     * new-type key.
     */
    private static final String ONE = "1";


    public AccessconfigListPlugin() {
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // A null value means the bill was not opened through one of the three new-type toolbar
        // items, so no organization parameter is set at all.
        String newtype = getPageCache().get(NEW_TYPE);
        String oid = null;
        if (newtype != null) {

            if (TBL_SHARE.equalsIgnoreCase(newtype) || TBL_PRIUSE.equalsIgnoreCase(newtype)) {
                e.getParameter().setCustomParam(newtype, ONE);
                // The organization comes from the list's org filter only when exactly one
                // non-empty value is chosen; with zero or several organizations filtered the form
                // receives no org.
                List<Object> orgid = getControlFilters().getFilter("org.id");
                oid = orgid != null && orgid.size() == 1 && !"".equalsIgnoreCase(orgid.get(0).toString()) ? String.valueOf(orgid.get(0)) : null;
            } else if (TBL_COPY.equalsIgnoreCase(newtype)) {
                // The cache entry is written in beforeItemClick only when exactly one row was
                // selected at click time.
                oid = getPageCache().get(TBL_COPY);// 将要复制的原单据组织id传递给原表单

            }
            if (oid != null) {
                // The organization is kept only if it is a tax organization whose istaxpayer and
                // status both equal 1; otherwise it is dropped and setnull tells the opened form
                // that the org was cleared.
                DynamicObject[] load = BusinessDataServiceHelper.load(BASTAX_TAXORG,
                        "id", new QFilter[]{new QFilter("istaxpayer", QCP.equals, ONE).and("status", QCP.equals, ONE).and("id", QCP.equals, Long.valueOf(oid))});
                if (load != null && load.length != 0) {
                    HasPermOrgResult allPermOrgsByUserId = PermissionUtils.getAllPermOrgsByUserId("gtcp", ACCESS_CONFIG_NAME,
                            "47156aff000000ac", RequestContext.get().getCurrUserId());
                    // Users with all-organization permission skip the membership check; anyone
                    // else must have the loaded organization among their permitted organization
                    // ids.
                    if (!allPermOrgsByUserId.hasAllOrgPerm()) {
                        if (!allPermOrgsByUserId.getHasPermOrgs().contains(load[0].getLong("id"))) {
                            oid = null;
                            e.getParameter().setCustomParam("setnull", Boolean.TRUE);
                        }
                    }
                } else {
                    oid = null;
                    e.getParameter().setCustomParam("setnull", Boolean.TRUE);
                }

            }
            e.getParameter().setCustomParam("orgid", oid);
            // Clearing the key makes the org pre-fill apply to this one opening only, so bills
            // opened later by other means skip this block.
            getPageCache().put(NEW_TYPE, null);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (StringUtils.equalsIgnoreCase(itemKey, TBL_SHARE) ||
                StringUtils.equalsIgnoreCase(itemKey, TBL_PRIUSE)||StringUtils.equalsIgnoreCase(itemKey, TBL_COPY)) {
            // Remembered here because beforeShowBill runs later and cannot otherwise tell which
            // toolbar item opened the bill.
            getPageCache().put(NEW_TYPE, itemKey);
            if (StringUtils.equalsIgnoreCase(itemKey, TBL_COPY)&&getSelectRowsDetail()!=null&&getSelectRowsDetail().length==1) {
                getPageCache().put(TBL_COPY, String.valueOf(getSelectRowsDetail()[0].get("org.id")));// 将组织id存入缓存
            }

        } else if (StringUtils.equalsIgnoreCase(itemKey, SPECIFIEDSHARING)) {
            // Both checks cancel the click through evt.setCancel when validation fails, so the
            // bound operation does not run.
            checkSpecifiedSharing(evt);
        } else if (StringUtils.equalsIgnoreCase(itemKey, TBLENABLE)) {
            checkDuplicateWhenClickEnable(evt);
        }
    }

    /**
     * 指定共享方案
     *
     * @param evt BeforeItemClickEvent
     */
    private void checkSpecifiedSharing(BeforeItemClickEvent evt) {
        // An empty selection is rejected before any query is made.
        if (getSelectedRows().isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "AccessconfigListPlugin_0", "taxc-gtcp", new Object[0]));
            evt.setCancel(true);
        } else {
            // Errors are collected rather than stopping at the first, so the user sees every
            // reason at once.
            List<String> errorMsgList = new ArrayList(3);
            DynamicObject[] dynamicObjects = getSelectRowsDetail();
            final ListSelectedRowCollection accessConfigRows = getSelectedRows();
            List<Long> ids = new ArrayList<>();
            for (ListSelectedRow accessConfigRow : accessConfigRows) {
                Long primaryKeyValue = (Long) accessConfigRow.getPrimaryKeyValue();
                ids.add(primaryKeyValue);
            }
            // The selected records are re-queried so their tax system, tax category, tax area
            // group and creating organization can be compared across rows.
            DynamicObjectCollection accessConfigList = QueryServiceHelper.query(ACCESS_CONFIG_NAME, "id,taxationsys.id,taxcategory.id,taxareagroup.id,org.id", new QFilter[]{new QFilter(ID, QCP.in, ids)});
            Set<Long> taxationsysCollect = accessConfigList.stream().map(m -> m.getLong("taxationsys.id")).collect(Collectors.toSet());
            Set<Long> taxcategoryCollect = accessConfigList.stream().map(m -> m.getLong("taxcategory.id")).collect(Collectors.toSet());
            Set<Long> taxareagroupCollect = accessConfigList.stream().map(m -> m.getLong("taxareagroup.id")).collect(Collectors.toSet());
            Set<Long> orgCollect = accessConfigList.stream().map(m -> m.getLong("org.id")).collect(Collectors.toSet());
            // Each of the four sets must hold exactly one distinct id; for example two rows with
            // tax categories 10 and 11 give a set of size 2 and add the tax category error.
            if (taxationsysCollect.size() != 1) {
                errorMsgList.add(ResManager.loadKDString("税收制度不同无法批量指定共享方案。",
                        "AccessconfigListPlugin_11", "taxc-gtcp", new Object[0]));
            }
            if (taxcategoryCollect.size() != 1) {
                errorMsgList.add(ResManager.loadKDString("税种不同无法批量指定共享方案。",
                        "AccessconfigListPlugin_12", "taxc-gtcp", new Object[0]));
            }
            if (taxareagroupCollect.size() != 1) {
                errorMsgList.add(ResManager.loadKDString("税收辖区不同无法批量指定共享方案。",
                        "AccessconfigListPlugin_13", "taxc-gtcp", new Object[0]));
            }
            if(orgCollect.size() != 1) {
                errorMsgList.add(ResManager.loadKDString("创建组织不同无法批量指定共享方案，请重新选择。",
                        "AccessconfigListPlugin_20", "taxc-gtcp", new Object[0]));
            }
            // Row-level checks add one message per failing record, prefixed with its number: the
            // record must be enabled and its ruletype must be public.
            for (DynamicObject row : dynamicObjects) {
                if (!StringUtils.equalsIgnoreCase(row.getString(ENABLE), ONE)) {
                    String format = String.format(ResManager.loadKDString("%1$s: 只有可用的数据才能指定共享方案，请重新选择。 ",
                            "AccessconfigListPlugin_14", "taxc-gtcp", new Object[0]), row.getString("number"));
                    errorMsgList.add(format);
                }
                if (!StringUtils.equalsIgnoreCase(row.getString(RULE_TYPE), PUBLIC)) {
                    String format = String.format(ResManager.loadKDString("%1$s: 只有可分配规则才能指定共享方案，请重新选择。 ",
                            "AccessconfigListPlugin_15", "taxc-gtcp", new Object[0]), row.getString("number"));
                    errorMsgList.add(format);
                }
            }

            if (!errorMsgList.isEmpty()) {
                // A single error is shown as a notification; several are joined one per line and
                // shown as a failed operation result in a modal window.
                if (errorMsgList.size() == 1) {
                    this.getView().showErrorNotification(errorMsgList.get(0));
                } else {
                    String joinErrorMsg = String.join(SEPARATOR, errorMsgList);
                    this.getView().getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
                    OperationResult operationResult = new OperationResult();
                    operationResult.setSuccess(false);
                    operationResult.setMessage(joinErrorMsg);
                    this.getView().showOperationResult(operationResult);
                }
                // Cancelling stops the specified-sharing operation, so afterDoOperation never
                // opens the sharing-plan list.
                evt.setCancel(true);
            }
        }
    }

    /**
     * 判断重复建议启用校验
     *
     * @param evt
     */
    private void checkDuplicateWhenClickEnable(BeforeItemClickEvent evt) {
        final DynamicObject[] selectedRows = getSelectRowsDetail();
        Set<Long> privateSet = new HashSet<>();
        Set<Long> orgSet = new HashSet<>();
        Set<Long> accessProjectSet = new HashSet<>();
        Set<String> rulepurposeSet = new HashSet<>();
        // Only private rules trigger the duplicate check; their ids, organizations, access
        // projects and comma-separated rule purposes are gathered here.
        for (DynamicObject selectedRow : selectedRows) {
            if (StringUtil.equalsIgnoreCase(selectedRow.getString(RULE_TYPE), "private")) {
                privateSet.add(selectedRow.getLong(ID));
                orgSet.add(selectedRow.getLong("org.id"));
                accessProjectSet.add(selectedRow.getLong("accessproject.id"));
                String rulepurposes = selectedRow.getString("rulepurpose");
                Arrays.stream(rulepurposes.split(",")).forEach(row1 -> rulepurposeSet.add(row1));
            }
        }
        // If no selected row is private, enabling proceeds without any query.
        if (privateSet.isEmpty()) {
            return;
        }
        // All selected rows, public ones included, are then added to the id, org and project sets,
        // so the final lookup excludes every selected record and also matches their orgs and
        // projects.
        Arrays.stream(selectedRows).forEach(o -> {
            privateSet.add(o.getLong("id"));
            orgSet.add(o.getLong("org.id"));
            accessProjectSet.add(o.getLong("accessproject.id"));
        });
        // These filters feed the final existence check; org, access project and rule purpose are
        // matched as independent sets, so an org from one selected row and a project from another
        // can together produce a match.
        QFilter status = new QFilter(ENABLE, QCP.equals, true);// 可用
        QFilter ruletype = new QFilter("ruletype", QCP.equals, "private");// 自用
        QFilter noInid = new QFilter(ID, QCP.not_in, privateSet.toArray());// 过滤已选的数据
        QFilter org = new QFilter("org", QCP.in, orgSet.toArray());// 配置组织包含选择的数据的创建组织
        QFilter accessproject = new QFilter("accessproject", QCP.in, accessProjectSet.toArray());// 取数项目包含选择的数据的取数项目
        // Matches records whose rulepurpose contains any of the purposes gathered from the
        // selected private rows.
        QFilter rulepurpose = QFilter.ftlikeMultiValue(rulepurposeSet.toArray(new String[0]), new String[]{"rulepurpose"});// 规则用途包含选择的数据的规则用途

        // Restricts the first pass to selected records; combined with the ruletype filter, the
        // public rows added to privateSet above are excluded again.
        QFilter inIdQ = new QFilter(ID, QCP.in, privateSet.toArray());// 私有且包含在选择的数据中
        // 将规则用途按逗号拆分为多行，再按组织、取数项目、规则用途分组计数
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("accessconfigList", ACCESS_CONFIG_NAME, "org.id org,accessproject.id accessproject,rulepurpose", new QFilter[]{inIdQ, ruletype, rulepurpose}, null);) {

            // All three columns are typed as strings, so org and project ids are grouped by their
            // text form.
            final DataType[] dataTypes = {DataType.StringType, DataType.StringType, DataType.StringType};
            final RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[]{"org", "accessproject", "rulepurpose"}, dataTypes);
            Collection<Object[]> coll = new ArrayList<>(16);
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String tempRulePurpose = row.getString("rulepurpose");
                String[] tempRulePurposes = tempRulePurpose.split(",");
                if (ObjectUtils.isNotEmpty(tempRulePurposes)) {
                    for (String ruleConfig : tempRulePurposes) {
                        // Empty fragments, such as those produced by a trailing comma, are skipped
                        // so they form no tuples.
                        if (StringUtil.isNotEmpty(ruleConfig)) {
                            Object[] value = new Object[3];
                            value[0] = row.getString("org");
                            value[1] = row.getString("accessproject");
                            value[2] = ruleConfig;
                            coll.add(value);
                        }
                    }
                }
            }
            final CollectionInput inputs = new CollectionInput(rowMeta, coll);
            // Builds an in-memory dataset from the collected tuples so that the algo groupBy can
            // count duplicates.
            final DataSet newDataSet = Algo.create((this.getClass().getName())).createDataSet(new Input[]{inputs});
            // Example: selected private rows in org 100 and project 200 with purposes A,B and B
            // yield tuples (100,200,A), (100,200,B), (100,200,B); the group for B counts 2, so the
            // click is cancelled.
            try (DataSet smartGroupByDataSet = newDataSet.groupBy(new String[]{"org", "accessproject", "rulepurpose"}).count("total").finish()) {
                while (smartGroupByDataSet.hasNext()) {
                    Row row = smartGroupByDataSet.next();
                    int count = row.getInteger("total");
                    if (count > 1) {
                        this.getView().showErrorNotification(ResManager.loadKDString("创建组织和取数项目和规则用途相同时，自用规则不允许同时启用多条，请重新选择。",
                                "AccessconfigListPlugin_3", "taxc-gtcp", new Object[0]));
                        evt.setCancel(true);
                        // Returning here skips the database-wide check, since the click is already
                        // cancelled.
                        return;
                    }
                }
            }
        }

        // 根据选择的数据，组装查询条件，判断是否存在相同的配置，如果有弹提示，否则不管
        if (QueryServiceHelper.exists(ACCESS_CONFIG_NAME, new QFilter[]{status, ruletype, noInid, org, accessproject, rulepurpose})) {
            // Reached when an enabled private record outside the selection shares an org, access
            // project and rule purpose with the selected sets.
            this.getView().showErrorNotification(ResManager.loadKDString("创建组织和取数项目和规则用途相同时，自用规则不允许同时启用多条，请重新选择。",
                    "AccessconfigListPlugin_3", "taxc-gtcp", new Object[0]));
            evt.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // Runs only after the specified-sharing operation passed checkSpecifiedSharing, so the
        // selected records share one tax system, tax category and tax area group.
        if (SPECIFIED_SHARING.equalsIgnoreCase(evt.getOperateKey())) {
            final OperationResult operationResult = evt.getOperationResult();
            if (operationResult.isSuccess()) {
                // Opens the sharing-plan list; the rows the user chooses there come back in
                // closedCallBack.
                final ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(GTCP_INCOME_SHARDINGPLAN, true);
                final ListSelectedRowCollection accessConfigRows = getSelectedRows();
                List<Long> ids = new ArrayList<>();
                for (ListSelectedRow accessConfigRow : accessConfigRows) {
                    Long primaryKeyValue = (Long) accessConfigRow.getPrimaryKeyValue();
                    ids.add(primaryKeyValue);
                }
                // Reading just one of the selected records is enough because of that uniformity;
                // its values filter the sharing-plan list.
                DynamicObject dyo = QueryServiceHelper.queryOne(ACCESS_CONFIG_NAME, "id,taxationsys.id,taxcategory.id,taxareagroup.id", new QFilter[]{new QFilter(ID, QCP.in, ids)});
                QFilter filter = new QFilter("taxationsys", QCP.equals, dyo.getLong("taxationsys.id"));
                filter.and("taxcategory", QCP.equals, dyo.getLong("taxcategory.id"));
                long taxareagroupId = dyo.getLong("taxareagroup.id");
                // A taxareagroup id of 0 means the field is empty, and in that case plans are not
                // filtered by area group.
                if (taxareagroupId != 0) {
                    filter.and("taxareagroup", QCP.equals, dyo.getLong("taxareagroup.id"));
                }
                listShowParameter.getListFilterParameter().setFilter(filter);
                // The action id routes the list's return value to the specified-sharing branch of
                // closedCallBack.
                listShowParameter.setCloseCallBack(new CloseCallBack(this, SPECIFIEDSHARING));
                // Bill numbers of the processed records are cached comma-joined for the success
                // log written in closedCallBack.
                List<String> accessconfigList = new ArrayList<>(operationResult.getBillNos().values());
                this.getView().getPageCache().put("accessconfigno", String.join(",", accessconfigList));
                this.getView().showForm(listShowParameter);
            }
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (StringUtils.equalsIgnoreCase(closedCallBackEvent.getActionId(), SPECIFIEDSHARING)) {
            // 指定共享方案
            final Object returnData = closedCallBackEvent.getReturnData();
            // Return data is processed only when it is a list selection; any other value skips
            // straight to clearing the cached bill numbers.
            if (returnData instanceof ListSelectedRowCollection) {
                StringBuilder message = new StringBuilder();
                final ListSelectedRowCollection returnDataRows = (ListSelectedRowCollection) returnData;
                final ListSelectedRowCollection accessConfigRows = getSelectedRows();
                // Full sharing plans are loaded so that their rule entries can be modified and
                // then saved.
                final DynamicObject[] shardingPlans = BusinessDataServiceHelper.load(returnDataRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray(), EntityMetadataCache.getDataEntityType(GTCP_INCOME_SHARDINGPLAN));
                Arrays.stream(shardingPlans).forEach(shardingPlan -> {
                    // 共享方案规则
                    final DynamicObjectCollection ruleCollection = shardingPlan.getDynamicObjectCollection("ruleentity");
                    // rules holds ids of configurations already in the plan; ruleNumberNameMap
                    // maps access project number to name and keeps the first name when numbers
                    // repeat.
                    List<Long> rules = ruleCollection.stream().map(o -> o.getLong(RULE_ID)).collect(Collectors.toList());
                    Map<String, String> ruleNumberNameMap = ruleCollection.stream().collect(Collectors.toMap(o -> o.getString("rule.accessproject.number"), o -> o.getString("rule.accessproject.name"), (k1, k2) -> k1));

                    // 共享方案 取数项目以及拼接的规则用途
                    Map<String, List<String>> projectRulePurposeMap = new HashMap<>();
                    // Builds, per access project number, every rule purpose already covered by the
                    // plan's rules, dropping blanks. Example: two entries for project P with
                    // purposes A,B and C give P -> [A, B, C].
                    for (DynamicObject row : ruleCollection) {
                        List<String> rulePurposeList = new ArrayList<>(16);
                        if (StringUtil.isNotBlank(row.getString("rule.rulepurpose"))) {
                            rulePurposeList = Arrays.asList(row.getString("rule.rulepurpose").split(",")).stream().filter(s -> StringUtils.isNotBlank(s)).collect(Collectors.toList());
                        }
                        if (projectRulePurposeMap.containsKey(row.getString("rule.accessproject.number"))) {
                            projectRulePurposeMap.get(row.getString("rule.accessproject.number")).addAll(rulePurposeList);
                            projectRulePurposeMap.put(row.getString("rule.accessproject.number"), projectRulePurposeMap.get(row.getString("rule.accessproject.number")));
                        } else {
                            projectRulePurposeMap.put(row.getString("rule.accessproject.number"), rulePurposeList);
                        }
                    }
                    // 选择的数据
                    List<Long> seletRules = accessConfigRows.stream().map(o -> (Long) o.getPrimaryKeyValue()).collect(Collectors.toList());
                    // 共享方案=选择的数据
                    List<Long> existsRules = (List<Long>) CollectionUtils.intersection(rules, seletRules);
                    // 选择的数据， 遍历规则将规则写入到共享方案规则中去
                    DynamicObject[] selRules = BusinessDataServiceHelper.load(seletRules.toArray(), EntityMetadataCache.getDataEntityType(ACCESS_CONFIG_NAME));

                    // Each selected record not yet in the plan is added when its access project is
                    // new to the plan, or when none of its purposes overlap those already covered
                    // for that project; otherwise a conflict message is recorded.
                    for (DynamicObject row : selRules) {
                        Long id = row.getLong(ID);
                        if (!rules.contains(id)) {
                            if (!projectRulePurposeMap.containsKey(row.getString("accessproject.number"))) {
                                final DynamicObject dynamicObject = ruleCollection.addNew();
                                dynamicObject.set("rule", id); // 加入指定的accessconfig
                                // Registering the new project means a later selected record with
                                // the same project is checked against this record's purposes.
                                projectRulePurposeMap.put(row.getString("accessproject.number"), Arrays.asList(StringUtils.defaultString(row.getString("rulepurpose")).split(",")).stream().filter(s -> StringUtils.isNotBlank(s)).collect(Collectors.toList()));
                                ruleNumberNameMap.putIfAbsent(row.getString("accessproject.number"), row.getString("accessproject.name"));
                            } else {
                                List<String> list = projectRulePurposeMap.get(row.getString("accessproject.number"));
                                List<String> rulePurpose = Arrays.asList(row.getString("rulepurpose").split(",")).stream().filter(s -> StringUtils.isNotBlank(s)).collect(Collectors.toList());
                                List<String> existsRulePurposeList = (List<String>) CollectionUtils.intersection(list, rulePurpose);
                                if (ObjectUtils.isEmpty(existsRulePurposeList)) {
                                    final DynamicObject dynamicObject = ruleCollection.addNew();
                                    dynamicObject.set("rule", id); // 加入指定的accessconfig
                                    // Extending the list has the same effect: selecting two
                                    // records for project P that both carry purpose A adds the
                                    // first and reports the second as a conflict.
                                    list.addAll(rulePurpose);
                                } else {
                                    String format = String.format(ResManager.loadKDString("共享方案:%1$s 存在相同的取数项目:%2$s。",
                                            "AccessconfigListPlugin_18", "taxc-gtcp", new Object[0]), shardingPlan.getString("name"), ruleNumberNameMap.get(row.getString("accessproject.number")));
                                    message.append(format);
                                    message.append("\r\n");

                                }
                            }
                        }
                    }
                    // Lists the rule numbers of plan entries that were configured before this
                    // action and were also selected.
                    if (!existsRules.isEmpty()) {
                        List<String> messages = new ArrayList<>(8);
                        ruleCollection.forEach(o -> {
                            if (existsRules.contains(o.getLong(RULE_ID))) {
                                messages.add(o.getString(RULE_NUMBER));
                            }
                        });
                        String format = String.format(ResManager.loadKDString("共享方案:%1$s 已配置规则:%2$s。",
                                "AccessconfigListPlugin_19", "taxc-gtcp", new Object[0]), shardingPlan.getString("name"), String.join(", ", messages));
                        message.append(format);
                        message.append("\r\n");
                    }
                });
                // Every loaded plan is saved, whether or not entries were added to it.
                SaveServiceHelper.save(shardingPlans);
                // Any conflict or already-configured message turns the result into a tip and is
                // logged as is; only a message-free run logs the cached bill numbers as a success.
                if(StringUtils.isNotBlank(message)) {
                    this.getView().showTipNotification(message.toString());
                    GtcpCombineBusiness.saveDialog("19KIWPPM7UT=", ACCESS_CONFIG_NAME, ResManager.loadKDString("指定共享方案", "AccessconfigListPlugin_17",
                            "taxc-gtcp", new Object[0]), message.toString());
                } else {
                    this.getView().showSuccessNotification(ResManager.loadKDString("指定共享方案成功。",
                            "AccessconfigListPlugin_10", "taxc-gtcp", new Object[0]));
                    String number = this.getView().getPageCache().get("accessconfigno");
                    GtcpCombineBusiness.saveDialog("19KIWPPM7UT=", ACCESS_CONFIG_NAME, ResManager.loadKDString("指定共享方案", "AccessconfigListPlugin_17",
                            "taxc-gtcp", new Object[0]), String.format(ResManager.loadKDString("编号%1$s 指定共享方案成功。",
                            "AccessconfigListPlugin_16", "taxc-gtcp", new Object[0]), number));
                }
            }
            // Removed whatever the return data was, so the next specified-sharing run starts
            // without stale bill numbers.
            this.getView().getPageCache().remove("accessconfigno");
        }


    }

    /**
     * 获取选择的数据
     *
     * @return DynamicObject[]
     */
    private DynamicObject[] getSelectRowsDetail() {
        // Each call loads the selected configurations afresh by primary key, so callers receive
        // full objects rather than list row data.
        return BusinessDataServiceHelper.load(getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).toArray(), EntityMetadataCache.getDataEntityType(ACCESS_CONFIG_NAME));
    }
}
