/*
 * Shows every saved sharing plan as a card in the plan card entry, edits the selected card through
 * header fields, and writes that one card back to the database. afterCreateNewData loads all plans
 * into card rows, each with its own rule and organisation sub-rows. Selecting a card copies its
 * values into the header (resetPlanName), and header edits are copied back onto the selected card
 * (propertyChanged). The save operation hands the selected card to save(), which runs the platform
 * save inside a new transaction and then refreshes. The page cache carries state between events:
 * the new and old card row, delete flags, search positions and the old values behind confirmation
 * prompts, all resolved in confirmCallBack by callback id.
 */
package kd.taxc.gtcp.formplugin.sharedplan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.common.db.DynamicObjectCollectionUtil;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.gtcp.business.taxorg.GtcpCombineBusiness;

import org.apache.commons.collections.CollectionUtils;

/**
 * 共享方案
 *
 */
public class SharingPlanPlugin extends AbstractFormPlugin implements SelectRowsEventListener, BeforeF7SelectListener, SearchEnterListener {
    private static final Log LOGGER = LogFactory.getLog(SharingPlanPlugin.class);
    private static final String SYSTEM_TYPE = "taxc-gtcp";
    private static final String REFRESH = "refresh";
    private static final String IMPORTDATA = "importdata";
    private static final String EXPORTDATA = "exportdata";
    private static final String SAVE = "save_sharding";
    private static final String INDEX = "index";
    private static final String NUMBER = "number";
    private static final String NAME = "name";
    private static final String TAXATIONSYS = "taxationsys";
    private static final String TAXCATEGORY = "taxcategory";
    private static final String TAXAREAGROUP = "taxareagroup";
    private static final String ORG = "org";
    private static final String RULE = "rule";
    private static final String PLANENTITY = "planentity";
    private static final String RULEENTITY = "ruleentity";
    private static final String ORGENTITY = "orgentity";
    private static final String OPT_PLANADD = "planadd";
    private static final String OPT_PLANDEL = "plandel";
    private static final String NEWROW = "newRow";
    private static final String OLDROW = "oldRow";
    private static final String ITEM_CLOSE = "bar_close";
    private static final String CARDSWITCH = "cardSwitch";
    private static final String SEARCHAP = "searchap";
    /**
     * Maps each header field key to the card-entry field that holds the same value for each plan
     * row. propertyChanged, resetPlanName, loadFormData, save and checkChangeData all read it to
     * move values between the header and a card.
     */
    private static final Map<String, String> MAP = new HashMap<>();
    /**
     * Column names of the in-memory DataSet built by buildDataSet; their order must match the
     * dataTypes array and the value indices used there.
     */
    private static final String[] FIELD_NAMES = new String[]{"index", "number", "name"};
    /**
     * Property paths on a card row, read by setOrgFilter to compare a card's tax system and tax
     * category with the header values.
     */
    private static final String CARD_TAXATIONSYS_ID = "cardtaxationsys.id";
    private static final String CARD_TAXCATEGORY_ID = "cardtaxcategory.id";
    private static final String GTCP_SHARDINGPLAN = "gtcp_shardingplan";

    static {
        // Only these five header keys are mirrored, so propertyChanged copies a change to a card
        // only for these fields.
        MAP.put(NAME, "cardname");
        MAP.put(NUMBER, "cardnumber");
        MAP.put(TAXATIONSYS, "cardtaxationsys");
        MAP.put(TAXCATEGORY, "cardtaxcategory");
        MAP.put(TAXAREAGROUP, "cardtaxareagroup");
    }

    /**
     * Wires the toolbar, the search box and the F7 listeners; only the org, rule and taxcategory
     * fields get beforeF7Select filtering.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("labelcreate");
        // 工具栏分录增加监听
        Toolbar toolbarMain = this.getControl("toolbarap");
        toolbarMain.addItemClickListener(this);
        OrgEdit taxOrgEdit = this.getControl("org");
        taxOrgEdit.addBeforeF7SelectListener(this);
        BasedataEdit ruleEdit = this.getControl("rule");
        ruleEdit.addBeforeF7SelectListener(this);
        BasedataEdit taxcategory = this.getControl("taxcategory");
        taxcategory.addBeforeF7SelectListener(this);
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
        search.addClickListener(this);
    }

    /**
     * The select-rows listener on the plan card entry drives selectRowsChange, which syncs the
     * header or asks about unsaved edits.
     */
    @Override
    public void initialize() {
        CardEntry planentity = this.getControl(PLANENTITY);
        planentity.addSelectRowsListener(this);
    }

    /**
     * Loads every plan into the card entry before binding, so afterBindData can select a row, and
     * disables the import and export buttons that lack permission.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 加载方案数据并校验按钮权限
        getPageCache().put("init", "true");
        loadFormData();
        this.checkPermission();
    }

    /**
     * 首次绑定时选中第一行，删除之后选中记录下的行
     */
    @Override
    public void afterBindData(EventObject e) {
        // With no delete flag the first card is selected; after a successful delete
        // (beforeDoOperation sets the flag) the row recorded there is selected instead. Clearing
        // the flag to null makes later bindings fall back to row 0.
        String delete = getPageCache().get("delete");
        if (ObjectUtils.isEmpty(delete)) {
            selectListRow(0);
        } else if (Boolean.TRUE.toString().equalsIgnoreCase(delete)) {
            String deleteAfterSelectRow = getPageCache().get("deleteAfterSelectRow");
            selectListRow(Integer.parseInt(deleteAfterSelectRow));
            getPageCache().put("delete", null);
        }
        // Runs after every binding because the row count decides whether the no-data panel or the
        // card panel is shown.
        this.setVisible();
    }

    /**
     * Pressing enter again with the same text (case ignored) steps to the next match without
     * rebuilding the index. Example: matches at rows 2 and 5 give row 2, then row 5, then the
     * last-row tip.
     */
    @Override
    public void search(SearchEnterEvent event) {
        String searchText = event.getText();
        String currentSearch = getPageCache().get("currentSearch");
        if (StringUtils.equalsIgnoreCase(currentSearch, searchText)) {
            this.selectListRowAndPutCache();
        } else {
            this.generateCardIndexs(searchText);
            this.selectListRowAndPutCache();
        }
    }

    /**
     * 查找出该名称/编码对应的tab页签列表,转换为cardIndexs存储在pageCache中
     *
     * @param searchText 查找的文本
     */
    private void generateCardIndexs(String searchText) {
        // Stores the text so a repeated search can be recognised, then finds the matching rows and
        // saves them in the page cache as "cardIndexs".
        getPageCache().put("currentSearch", searchText);
        List<Integer> list = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        // Wrapping the text in percent signs makes the like filter a contains match on either name
        // or number.
        final String text = "%" + searchText + "%";
        QFilter nameQ = new QFilter(NAME, QCP.like, text);
        QFilter numberQ = new QFilter(NUMBER, QCP.like, text);
        DataSet dataSet = buildDataSet();
        // Filters the in-memory DataSet of card index, number and name with the string form of the
        // OR of both like filters.
        DataSet tempDataSet = dataSet.filter(nameQ.or(numberQ).toString());
        for (Row row : tempDataSet) {
            list.add(row.getInteger(INDEX));
        }
        tempDataSet.close();
        // Matches are sorted so repeated enter presses move from the top card to the bottom one.
        Collections.sort(list);
        // Keys are positions "0", "1", … and values are row indices. Example: matches [5, 2] sort
        // to [2, 5] and are stored as {"0":2,"1":5}.
        Stream.iterate(0, i -> i + 1).limit(list.size()).forEach(i -> map.put(String.valueOf(i), list.get(i)));
        getPageCache().put("cardIndexs", SerializationUtils.toJsonString(map));
        // The focus is reset to -1 only when something matched, so the next step selects position
        // 0. With no matches the old focus stays, but the empty map makes selectListRowAndPutCache
        // do nothing.
        if (!map.isEmpty()) {
            getPageCache().put("focusCardIndex", "-1");
        }
    }

    /**
     * Rebuilds the match index for the typed text and returns the matching names and numbers as
     * suggestions. Because currentSearch is updated here, a later enter with the same text just
     * steps from the reset focus.
     */
    @Override
    public List<String> getSearchList(SearchEnterEvent evt) {
        String searchText = evt.getText();
        this.generateCardIndexs(searchText);
        return this.filterDataSet(searchText);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The key is the header field that changed; only the first change set entry is read.
        String key = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();
        // Tax system, tax category and tax area group are base data fields. Their new value is a
        // DynamicObject, and the card stores only its id.
        boolean isF7 = TAXATIONSYS.equalsIgnoreCase(key) || TAXCATEGORY.equalsIgnoreCase(key) || TAXAREAGROUP.equalsIgnoreCase(key);
        if (MAP.containsKey(key)) {
            // getSelectRows falls back to row 0 when no card is selected.
            int selectRow = getSelectRows();
            if (isF7) {
                // Clearing the field gives a null DynamicObject, which writes a null id to the
                // card.
                DynamicObject newValueDyo = (DynamicObject) e.getChangeSet()[0].getNewValue();
                Object id = newValueDyo == null ? null : newValueDyo.get("id");
                this.getModel().setValue(MAP.get(key), id, selectRow);
            } else {
                if (selectRow >= 0) {
                    // A multilingual name arrives as a locale collection; getLangValue picks the
                    // text for the current request language before it is stored on the card.
                    if (newValue instanceof LocaleDynamicObjectCollection) {
                        //多语言获取
                        getModel().setValue(MAP.get(key), getLangValue(newValue), selectRow);
                    } else {
                        getModel().setValue(MAP.get(key), newValue, selectRow);
                    }
                }
            }
        }
        // Collects the rule ids on the selected card; a confirmation is needed only when the card
        // already has rules that the change would clear.
        Set<Object> ids = new HashSet<>();
        if (isF7) {
            // 获取计划分录全部数据
            DynamicObjectCollection collection = getModel().getEntryEntity(PLANENTITY);
            // The selected card row, whose rule sub-rows decide whether a prompt is shown.
            DynamicObject newRowObject = (DynamicObject) collection.get(this.getSelectRows());
            DynamicObjectCollection ruleCol = newRowObject.getDynamicObjectCollection(RULEENTITY);
            // Blank rule rows have a null rule id and are skipped, so a card holding only an empty
            // rule line counts as having no rules.
            ruleCol.stream().filter(ruleRow -> ruleRow.getString("rule.id") != null).forEach(ruleRow -> ids.add(ruleRow.getString("rule.id")));
            String oldValueKey = "old-" + key;
            String changeKey = key + "_change";
            // newRow and oldRow differ while selectRowsChange is switching cards and resetPlanName
            // is rewriting the header. This check keeps those rewrites from prompting or clearing
            // dependants, so only a user edit on the current card gets here.
            if (StringUtils.equalsIgnoreCase(getPageCache().get(NEWROW), getPageCache().get(OLDROW))) {
                if (CollectionUtils.isNotEmpty(ids)) {
                    DynamicObject oldValue = (DynamicObject) e.getChangeSet()[0].getOldValue();
                    String oldTaxSysId = oldValue == null ? null : oldValue.getString("id");
                    // A "true" change flag means confirmCallBack has just restored the old value
                    // after Cancel. That restore fires this event again, so the flag is consumed
                    // here instead of prompting a second time.
                    if (!Boolean.TRUE.toString().equals(getPageCache().get(changeKey))) {
                        // Keeps the previous id so confirmCallBack can put it back when the user
                        // cancels.
                        getPageCache().put(oldValueKey, oldTaxSysId);
                        String mainDesc;
                        if (TAXATIONSYS.equalsIgnoreCase(key)) {
                            mainDesc = ResManager.loadKDString("修改税收制度，将会清空税种，共享规则与共享组织，确定要修改吗？", "SharingPlanPlugin_15", SYSTEM_TYPE, new Object[0]);
                        } else if (TAXCATEGORY.equalsIgnoreCase(key)) {
                            mainDesc = ResManager.loadKDString("修改税种，将会清空共享规则与共享组织，确定要修改吗？", "SharingPlanPlugin_1", SYSTEM_TYPE, new Object[0]);
                        } else {
                            mainDesc = ResManager.loadKDString("修改税收区域，将会清空共享规则与共享组织，确定要修改吗？", "SharingPlanPlugin_2", SYSTEM_TYPE, new Object[0]);
                        }
                        // Uses the field key as the callback id so confirmCallBack knows which
                        // field's prompt was answered.
                        this.showMsg(mainDesc, key);
                    } else {
                        getPageCache().remove(oldValueKey);
                        getPageCache().put(changeKey, Boolean.FALSE.toString());
                    }
                } else if (TAXATIONSYS.equalsIgnoreCase(key)) {
                    this.getModel().setValue(TAXCATEGORY, null);
                    this.getModel().setValue(TAXAREAGROUP, null);
                }
            }
        }
    }

    /**
     * Shows a Yes/No confirmation whose No button is labelled as cancel and Yes as confirm-clear.
     * The answer comes back to confirmCallBack under callBackId.
     */
    private void showMsg(String mainDesc, String callBackId) {
        String leftDesc = ResManager.loadKDString("取消", "SharingPlanPlugin_3", SYSTEM_TYPE, new Object[0]);
        String rightDesc = ResManager.loadKDString("确认清空", "SharingPlanPlugin_4", SYSTEM_TYPE, new Object[0]);
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackId, this);
        Map<Integer, String> btnNameMaps = new HashMap<>();
        btnNameMaps.put(MessageBoxResult.No.getValue(), leftDesc);
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), rightDesc);
        MessageBoxOptions options = MessageBoxOptions.YesNo;
        getView().showConfirm(mainDesc, "", options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Reads the header tax system once; every branch below needs it before opening a picker.
        String key = beforeF7SelectEvent.getProperty().getName();
        DynamicObject taxationsys = (DynamicObject) getModel().getValue(TAXATIONSYS);
        // The tax category picker needs only a tax system and is limited to categories whose
        // taxationsysid equals it.
        if (TAXCATEGORY.equalsIgnoreCase(key)) {
            if (taxationsys == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "SharingPlanPlugin_16", SYSTEM_TYPE, new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            QFilter qFilter = new QFilter("taxationsysid", QCP.equals, taxationsys.get("id"));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            return;
        }
        // The org and rule pickers need all three header values, checked in order: tax system,
        // then tax category, then area group. The first one missing cancels the picker with its
        // own message.
        DynamicObject taxcategory = (DynamicObject) getModel().getValue(TAXCATEGORY);
        DynamicObject taxareagroup = (DynamicObject) getModel().getValue(TAXAREAGROUP);
        if (taxationsys == null) {
            beforeF7SelectEvent.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择税收制度。", "SharingPlanPlugin_5", SYSTEM_TYPE, new Object[0]));
            return;
        }
        if (taxcategory == null) {
            beforeF7SelectEvent.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择税收税种。", "SharingPlanPlugin_6", SYSTEM_TYPE, new Object[0]));
            return;
        }
        if (taxareagroup == null) {
            beforeF7SelectEvent.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择税收辖区。", "SharingPlanPlugin_7", SYSTEM_TYPE, new Object[0]));
            return;
        }
        // The property name is read again to choose which filter to add; other field names get no
        // further filter.
        if (StringUtils.equalsIgnoreCase(beforeF7SelectEvent.getProperty().getName(), ORG)) {
            // 参数，过滤全部已经有所属方案的组织
            setOrgFilter(beforeF7SelectEvent, taxationsys, taxcategory, taxareagroup);
        } else if (StringUtils.equalsIgnoreCase(beforeF7SelectEvent.getProperty().getName(), RULE)) {
            setRuleFilter(beforeF7SelectEvent, taxationsys, taxcategory, taxareagroup);
        }
    }

    /**
     * 设置组织过滤
     *
     * @param beforeF7SelectEvent
     */
    private void setOrgFilter(BeforeF7SelectEvent beforeF7SelectEvent, DynamicObject taxationSys, DynamicObject taxCategory, DynamicObject taxAreaGroup) {
        // Limits the organisation picker to organisations the user may use that are not yet in any
        // plan with the same tax system, tax category and area group. permOrgs comes from
        // GtcpCombineBusiness for the current view.
        List<Long> permOrgs = GtcpCombineBusiness.getAllTaxOrgs(this.getView());
        // 当前用户没有任何权限，不显示任何组织
        if (!ObjectUtils.isEmpty(permOrgs)) {
            // Copies the permission list under a new name; it is used only for the final in
            // filter.
            List<Long> orgs = permOrgs;
            HashSet<Object> ids = new HashSet<>();
            // 获取计划分录全部数据
            DynamicObjectCollection allPlan = getModel().getEntryEntity(PLANENTITY);
            // A missing area group is compared as 0, so plans without an area group match each
            // other.
            final long taxareagroupid = taxAreaGroup == null ? 0 : taxAreaGroup.getLong("id");
            // 过滤全部数据，获取与其共享方案 税收制度、税收税种、税收辖区完全相同的数据
            List<DynamicObject> filterAllPlan = allPlan.stream().filter(m -> {
                // Keeps cards whose tax system, tax category and area group all equal the header
                // values. Their organisations, including those on the selected card when it
                // matches, are excluded from the picker.
                if (m.getLong(CARD_TAXATIONSYS_ID) != taxationSys.getLong("id")) {
                    return false;
                }
                if (m.getLong(CARD_TAXCATEGORY_ID) != taxCategory.getLong("id")) {
                    return false;
                }
                long cardtaxareagroup = m.get("cardtaxareagroup") == null ? 0 : m.getLong("cardtaxareagroup.id");
                return cardtaxareagroup == taxareagroupid;
            }).collect(Collectors.toList());
            filterAllPlan.forEach(plan -> {
                ids.addAll(DynamicObjectCollectionUtil.getPkValueSet(plan.getDynamicObjectCollection(ORGENTITY), "org.id"));
            });
            // The organisation rows of the current plan row are added too, which covers rows
            // chosen on this card that its card fields may not yet match.
            DynamicObjectCollection orgList = getModel().getEntryEntity(ORGENTITY);
            if (CollectionUtils.isNotEmpty(orgList)) {
                Set<Long> orgIds = orgList.stream().map(m -> m.getLong("org.id")).collect(Collectors.toSet());
                ids.addAll(orgIds);
            }
            // The not_in filter is added only when there is something to exclude.
            if (CollectionUtils.isNotEmpty(ids)) {
                final QFilter notInOrgFilter = new QFilter("id", QCP.not_in, ids);
                // 组织过滤
                beforeF7SelectEvent.getCustomQFilters().add(notInOrgFilter);
            }
            // 限定为有权限的组织
            final QFilter inOrgFilter = new QFilter("id", QCP.in, orgs);
            // 组织过滤
            beforeF7SelectEvent.getCustomQFilters().add(inOrgFilter);
        } else {
            // An empty permission list leaves only an id 0 filter, which the code relies on to
            // show no organisations.
            QFilter filter = new QFilter("id", "=", 0L);
            // 组织过滤
            beforeF7SelectEvent.getCustomQFilters().add(filter);
        }
    }

    /**
     * 设置共享规则过滤
     *
     * @param beforeF7SelectEvent
     */
    private void setRuleFilter(BeforeF7SelectEvent beforeF7SelectEvent, DynamicObject taxationsys, DynamicObject taxcategory, DynamicObject taxareagroup) {
        // 获取规则分录
        DynamicObjectCollection rules = getModel().getEntryEntity(RULEENTITY);
        // 去除已经选择的规则
        Set<Object> ids = rules.stream()
                .filter(object -> object.getPkValue() != null && object.getDynamicObject("rule") != null)
                .map(o -> o.getDynamicObject("rule").get("id"))
                .collect(Collectors.toSet());
        // Excludes rules already chosen on the current card, counting only rows that have a
        // primary key and a rule. Rules from an access project already used on the card are
        // excluded as well. The result is then limited to rules with the same tax system, tax
        // category and area group as the header. Both getCustomQFilters().add and addCustomQFilter
        // add to the same custom filter list.
        if (CollectionUtils.isNotEmpty(ids)) {
            final QFilter notInOrgFilter = new QFilter("id", QCP.not_in, ids);
            // 规则过滤
            beforeF7SelectEvent.getCustomQFilters().add(notInOrgFilter);
        }
        // 同一个接入数据方案下的规则，不可同时添加到同一个共享方案。
        // 去除重复接入的资源，空值的情况下，不进行过滤
        Set<Object> accessprojectIds = rules.stream()
                .filter(object -> object.getPkValue() != null && object.getDynamicObject("rule") != null)
                .map(o -> o.getDynamicObject("rule").get("accessproject.id"))
                .collect(Collectors.toSet());
        // When no chosen rule has an access project, no access project filter is added.
        if (CollectionUtils.isNotEmpty(accessprojectIds)) {
            QFilter accessprojectFilter = new QFilter("accessproject", QCP.not_in, accessprojectIds);
            beforeF7SelectEvent.getCustomQFilters().add(accessprojectFilter);
        }
        // 规则，过滤条件为 共享规则-税收制度 等于本分录的税收制度
        QFilter taxationsysFilter = new QFilter("taxationsys", QCP.equals, taxationsys.get("id"));
        // 规则，过滤条件为 共享规则-税收税种 等于本分录的税收税种
        QFilter taxcategoryFilter = new QFilter("taxcategory", QCP.equals, taxcategory.get("id"));
        // 规则，过滤条件为 共享规则-税收辖区 等于本分录的税收辖区
        QFilter taxareagroupFilter = new QFilter("taxareagroup", QCP.equals, taxareagroup.get("id"));
        beforeF7SelectEvent.getCustomQFilters().add(taxareagroupFilter);
        beforeF7SelectEvent.addCustomQFilter(taxationsysFilter);
        beforeF7SelectEvent.addCustomQFilter(taxcategoryFilter);
    }

    /**
     * 新增或删除方案分录前的处理
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Adding a plan is refused while the selected card differs from its database copy, so new
        // cards are not created over unsaved edits.
        Object source = args.getSource();
        if (source instanceof NewEntry && StringUtils.equalsIgnoreCase(((NewEntry) source).getOperateKey(), OPT_PLANADD)) {
            if (checkChangeData(this.getSelectRows())) {
                this.getView().showTipNotification(ResManager.loadKDString("检测到您有更改内容，请先保存后再新增共享方案。", "SharingPlanPlugin_8", SYSTEM_TYPE, new Object[0]));
                args.setCancel(true);
            }
        } else if (source instanceof DeleteEntry && StringUtils.equalsIgnoreCase(((DeleteEntry) source).getOperateKey(), OPT_PLANDEL)) {
            // 当前选中行数据
            DynamicObject row = (DynamicObject) this.getModel().getEntryEntity(PLANENTITY).get(this.getSelectRows());
            // An id of 0 marks a card that was never saved, so the entry delete goes ahead without
            // a database call.
            long planId = row.getLong("id");
            if (planId == 0) {
                return;
            }
            // Loads the full plan and runs the platform delete operation on it, so the entity's
            // own delete validation applies.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(planId, EntityMetadataCache.getDataEntityType(GTCP_SHARDINGPLAN));
            OperationResult result = OperationServiceHelper.executeOperate("delete", GTCP_SHARDINGPLAN, new DynamicObject[]{dynamicObject}, OperateOption.create());
            if (result.isSuccess()) {
                // The row to select next is one less than the row's property at index 1, or 0 when
                // the entry is empty or that value plus one exceeds the row count. Example: value
                // 3 with 5 rows gives 2; value 5 with 5 rows gives 0.
                int i = row.getInt(1) - 1;
                int entryCount = getModel().getEntryRowCount(PLANENTITY);
                if (entryCount == 0 || row.getInt(1) + 1 > entryCount) {
                    i = 0;
                }
                // The delete flag and target row are read by afterBindData once the view is bound
                // again.
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "SharingPlanPlugin_19", SYSTEM_TYPE, new Object[0]), 3000);
                // 删除成功，设置删除标识
                getPageCache().put("delete", "true");
                // 删除成功后记录需要选中的行
                getPageCache().put("deleteAfterSelectRow", String.valueOf(i));
            } else {
                // 拼接删除失败信息
                List<OperateErrorInfo> errors = result.getAllErrorInfo();
                // Builds one error text from the result message, every operation error and every
                // validation error message, in that order.
                List<ValidateResult> vas = result.getValidateResult().getValidateErrors();
                StringBuilder error = new StringBuilder(result.getMessage());
                for (OperateErrorInfo opError : errors) {
                    error.append(opError.getMessage());
                }
                for (ValidateResult va : vas) {
                    for (OperateErrorInfo operr : va.getAllErrorInfo()) {
                        error.append(operr.getMessage());
                    }
                }
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("删除失败：%1$s。", "SharingPlanPlugin_18", SYSTEM_TYPE, new Object[0]), error));
                // Cancelling keeps the card in the entry when the database delete failed.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Any operation can change the row count, so panel visibility is recomputed first.
        this.setVisible();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        int selectRow = getSelectRows();
        if (StringUtils.equalsIgnoreCase(operateKey, OPT_PLANADD)) {
            // 停留在当前行
            this.selectListRow(selectRow);
            // For a new card, fetches the next code-rule number and writes it to both the header
            // and the card. The card's name and base data fields are then cleared.
            String number = this.getCodeRuleNumber();
            this.getModel().setValue(NUMBER, number, selectRow);
            this.getModel().setValue(MAP.get(NAME), null, selectRow);
            this.getModel().setValue(MAP.get(NUMBER), number, selectRow);
            this.getModel().setValue(MAP.get(TAXATIONSYS), null, selectRow);
            this.getModel().setValue(MAP.get(TAXCATEGORY), null, selectRow);
            this.getModel().setValue(MAP.get(TAXAREAGROUP), null, selectRow);
            // Makes the new card current before creating sub-rows, so the blank rule row and org
            // row attach to it and show an input line on the card.
            getModel().setEntryCurrentRowIndex(PLANENTITY, selectRow);
            // 规则分录前端卡片
            getModel().createNewEntryRow(RULEENTITY);
            // 组织分录前端卡片
            getModel().createNewEntryRow(ORGENTITY);
        } else if (StringUtils.equalsIgnoreCase(operateKey, OPT_PLANDEL)) {
            // 删除分录之后刷新单据
            getView().invokeOperation(REFRESH);
        } else if (StringUtils.equalsIgnoreCase(operateKey, SAVE)) {
            // 操作成功后保存当前方案并重新选中该行
            OperationResult result = afterDoOperationEventArgs.getOperationResult();
            // The save operation's own result decides whether save() writes the selected card; the
            // same card is then selected again.
            int select = this.getSelectRows();
            if (result.isSuccess()) {
                save();
                this.selectListRow(select);
            }
        }
    }

    /**
     * 选中行改变
     *
     * @param evt
     */
    @Override
    public void selectRowsChange(SelectRowsEvent evt) {
        // 选中行
        List<Integer> newRows = evt.getNewRows();
        // Events without a new row are ignored.
        List<Integer> oldRows = evt.getOldRows();
        if (newRows == null || newRows.isEmpty()) {
            return;
        }
        Integer newRowIndex = newRows.get(0);
        Integer oldRowIndex = oldRows.get(0);
        // Switching away from a card with unsaved edits asks whether to discard them. Both rows
        // are cached for confirmCallBack, and the header is not reset until the user answers.
        if (this.checkChangeData(evt.getOldRows().get(0)) && !newRowIndex.equals(oldRowIndex)) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CARDSWITCH, this);
            Map<Integer, String> btnNameMaps = new HashMap<>(2);
            btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("返回编辑", "SharingPlanPlugin_9", SYSTEM_TYPE, new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "SharingPlanPlugin_10", SYSTEM_TYPE, new Object[0]));
            MessageBoxOptions options = MessageBoxOptions.YesNo;
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "SharingPlanPlugin_11", SYSTEM_TYPE, new Object[0]);
            this.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
            getPageCache().put(NEWROW, String.valueOf(newRowIndex));
            getPageCache().put(OLDROW, String.valueOf(oldRowIndex));
            return;
        } else {
            // oldRow is first set to the previous row, or left as it was when the same row is
            // reselected, so propertyChanged sees differing rows while resetPlanName rewrites the
            // header. It is then set to the new row so later header edits count as edits to this
            // card.
            getPageCache().put(NEWROW, String.valueOf(newRowIndex));
            getPageCache().put(OLDROW, newRowIndex.equals(oldRowIndex) ? String.valueOf(getPageCache().get(OLDROW)) : String.valueOf(oldRowIndex));
            this.resetPlanName(newRowIndex);
            getPageCache().put(OLDROW, String.valueOf(newRowIndex));
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Closing is cancelled first and only reopened by confirmCallBack when the user chooses to
        // leave without saving; with no changes the close goes ahead.
        if (StringUtils.equalsIgnoreCase(evt.getItemKey(), ITEM_CLOSE)) {
            if (this.checkChangeData(this.getSelectRows())) {
                evt.setCancel(true);
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(ITEM_CLOSE, this);
                Map<Integer, String> btnNameMaps = new HashMap<>(2);
                btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("返回编辑", "SharingPlanPlugin_9", SYSTEM_TYPE, new Object[0]));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "SharingPlanPlugin_10", SYSTEM_TYPE, new Object[0]));
                MessageBoxOptions options = MessageBoxOptions.YesNo;
                String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "SharingPlanPlugin_11", SYSTEM_TYPE, new Object[0]);
                this.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Refresh re-runs the form's refresh operation, import uses the form caption as the list
        // name, and export opens the plan list.
        final String itemKey = evt.getItemKey();
        if (StringUtils.equalsIgnoreCase(itemKey, REFRESH)) {
            this.getView().invokeOperation(REFRESH);
        } else if (StringUtils.equalsIgnoreCase(itemKey, IMPORTDATA)) {
            this.importData(this.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue());
        } else if (StringUtils.equalsIgnoreCase(itemKey, EXPORTDATA)) {
            this.showExportDataForm();
        }
    }

    /**
     * 判断选中行与数据库中的数据相比是否改变
     *
     * @return 修改了返回true
     */
    private boolean checkChangeData(int row) {
        // Compares the card's number and name, rule ids and organisation ids with the database
        // copy loaded by the card's id; other fields are not compared. A card with no database
        // copy counts as changed, and an empty entry counts as unchanged.
        boolean change = false;
        // 获取计划分录全部数据
        DynamicObjectCollection collection = getModel().getEntryEntity(PLANENTITY);
        if (collection.isEmpty()) {
            return false;
        }
        // 当前选中行数据
        DynamicObject newRowObject = (DynamicObject) collection.get(row);
        DynamicObject planRow = BusinessDataServiceHelper.loadSingle(GTCP_SHARDINGPLAN,
                "id,number,name,creator,createtime,ruleentity,ruleentity.rule,ruleentity.id,orgentity,orgentity.org,orgentity.id",
                new QFilter[]{new QFilter("id", QCP.equals, newRowObject.getLong("id"))});
        if (ObjectUtils.isEmpty(planRow)) {
            change = true;
        } else {
            List<String> ruleEntityList = planRow.getDynamicObjectCollection(RULEENTITY).stream().map(o -> o.getString("rule.id")).collect(Collectors.toList());
            List<String> orgEntityList = planRow.getDynamicObjectCollection(ORGENTITY).stream().map(o -> o.getString("org.id")).collect(Collectors.toList());
            // isEqualCollection ignores order but counts duplicates: [a,b] equals [b,a], but [a]
            // does not equal [a,a].
            List<String> planEntity = Arrays.asList(planRow.getString(NUMBER), planRow.getString(NAME));
            List<String> ruleList = new ArrayList<>();
            List<String> orgList = new ArrayList<>();
            DynamicObjectCollection ruleCol = newRowObject.getDynamicObjectCollection(RULEENTITY);
            // A blank rule or org row adds null, so a card holding one empty line differs from a
            // database copy that has none.
            ruleCol.forEach(ruleRow -> ruleList.add(ruleRow.getString("rule.id")));
            DynamicObjectCollection orgCol = newRowObject.getDynamicObjectCollection(ORGENTITY);
            orgCol.forEach(orgRow -> orgList.add(orgRow.getString("org.id")));
            List<String> plan = Arrays.asList(newRowObject.getString(MAP.get(NUMBER)), newRowObject.getString(MAP.get(NAME)));
            if (!CollectionUtils.isEqualCollection(plan, planEntity) || !CollectionUtils.isEqualCollection(ruleList, ruleEntityList) || !CollectionUtils.isEqualCollection(orgList, orgEntityList)) {
                change = true;
            }
        }
        return change;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Routes every confirmation answer by the callback id given when it was shown.
        String fieldKey = messageBoxClosedEvent.getCallBackId();
        if (StringUtils.equalsIgnoreCase(fieldKey, ITEM_CLOSE)) {
            // Only the close prompt closes the view, and only when Yes is answered.
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                this.getView().close();
            }
        } else if (StringUtils.equalsIgnoreCase(fieldKey, CARDSWITCH)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                // Yes on the card-switch prompt throws away the old card's edits by rewriting it
                // from the database before moving to the new card.
                String oldRow = getPageCache().get(OLDROW);
                DynamicObjectCollection collection = getModel().getEntryEntity(PLANENTITY);
                // 先前选中行数据
                DynamicObject oldObject = (DynamicObject) collection.get(Integer.parseInt(oldRow));
                // 重新从数据库获取数据
                DynamicObject planRow = BusinessDataServiceHelper.loadSingle(GTCP_SHARDINGPLAN,
                        "id,number,name,taxationsys,taxcategory,taxareagroup,creator,createtime,ruleentity,ruleentity.rule,ruleentity.id,ruleentity.rule.accessproject,orgentity,orgentity.org,orgentity.id",
                        new QFilter[]{new QFilter("id", QCP.equals, oldObject.getLong("id"))});
                // When the plan exists, the card's number, name and three base data fields are
                // restored, and its rule and org sub-rows are rebuilt from the stored ids.
                if (null != planRow) {
                    List<String> ruleList = planRow.getDynamicObjectCollection(RULEENTITY).stream().map(o -> o.getString("rule.id")).collect(Collectors.toList());
                    List<String> orgList = planRow.getDynamicObjectCollection(ORGENTITY).stream().map(o -> o.getString("org.id")).collect(Collectors.toList());
                    oldObject.set(MAP.get("number"), planRow.getString("number"));
                    oldObject.set(MAP.get("name"), planRow.getString("name"));
                    String oid = planRow.getString("id");
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(Long.valueOf(oid), GTCP_SHARDINGPLAN);
                    oldObject.set(MAP.get("taxationsys"), dynamicObject.getDynamicObject(TAXATIONSYS));
                    oldObject.set(MAP.get("taxcategory"), dynamicObject.getDynamicObject(TAXCATEGORY));
                    oldObject.set(MAP.get("taxareagroup"), dynamicObject.getDynamicObject(TAXAREAGROUP));
                    // The old card is made current before its sub-rows are deleted and recreated,
                    // so the changes go to that card and not the newly chosen one.
                    getModel().setEntryCurrentRowIndex(PLANENTITY, Integer.parseInt(oldRow));
                    getModel().deleteEntryData(RULEENTITY);
                    ruleList.forEach(o -> {
                        int subRowIndex = getModel().createNewEntryRow(RULEENTITY);
                        getModel().setValue(RULE, Long.valueOf(o), subRowIndex);
                    });
                    getModel().deleteEntryData(ORGENTITY);
                    orgList.forEach(o -> {
                        int subRowIndex = getModel().createNewEntryRow(ORGENTITY);
                        getModel().setValue(ORG, Long.valueOf(o), subRowIndex);
                    });
                    this.getView().updateView(PLANENTITY);
                }
                // The header still shows the old card here because resetPlanName has not run. If
                // no stored plan has that number, the old card was never saved and its row is
                // removed.
                String number = getModel().getDataEntity().getString(NUMBER);
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(GTCP_SHARDINGPLAN, "id", new QFilter[]{new QFilter("number", QCP.equals, number)});
                if (dynamicObject == null) {
                    getModel().deleteEntryRow(PLANENTITY, Integer.parseInt(oldRow));
                }
                // Selecting the cached new row fires selectRowsChange again; with the edits
                // discarded, that pass syncs the header normally.
                this.selectListRow(Integer.parseInt(getPageCache().get(NEWROW)));
            } else {
                // No returns to the card that was being edited.
                this.selectListRow(Integer.parseInt(getPageCache().get(OLDROW)));
            }
        } else if (TAXATIONSYS.equalsIgnoreCase(fieldKey) || TAXCATEGORY.equalsIgnoreCase(fieldKey) || TAXAREAGROUP.equalsIgnoreCase(fieldKey)) {
            String oldValueKey = "old-" + fieldKey;
            String changeKey = fieldKey + "_change";
            // Yes clears all rules and organisations and leaves one blank row in each. The change
            // flag is reset so the next edit prompts normally.
            if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
                getModel().deleteEntryData(RULEENTITY);
                getModel().createNewEntryRow(RULEENTITY);
                getModel().deleteEntryData(ORGENTITY);
                getModel().createNewEntryRow(ORGENTITY);
                getPageCache().put("init", "false");
                getPageCache().put(changeKey, "false");
                // Clearing the dependants fires propertyChanged for them, but the card now has
                // only blank rule rows, so no further prompt appears.
                if (TAXATIONSYS.equalsIgnoreCase(fieldKey)) {
                    this.getModel().setValue(TAXCATEGORY, null);
                    this.getModel().setValue(TAXAREAGROUP, null);
                }
            } else {
                // Cancel restores the stored old id. The "true" flag tells the resulting
                // propertyChanged not to prompt again.
                String oldTaxSys = getPageCache().get(oldValueKey);
                getPageCache().put(changeKey, "true");
                getModel().setValue(fieldKey, Long.parseLong(oldTaxSys));
            }
        }
    }

    /**
     * 重新设置共享方案名称
     */
    private void resetPlanName(Integer startRowIndex) {
        // An index of -1 is treated as the first card.
        if (-1 == startRowIndex) {
            startRowIndex = 0;
        }
        // Reads a one-row slice of the plan entry. When it is empty the header fields are cleared
        // instead of copied.
        DynamicObject[] planentities = getModel().getEntryEntity(PLANENTITY, startRowIndex, startRowIndex + 1);
        if (planentities != null && planentities.length > 0) {
            getModel().setValue(NUMBER, planentities[0].get(MAP.get(NUMBER)));
            getModel().setValue(NAME, planentities[0].get(MAP.get(NAME)));
            getModel().setValue(TAXATIONSYS, planentities[0].get(MAP.get(TAXATIONSYS)));
            getModel().setValue(TAXCATEGORY, planentities[0].get(MAP.get(TAXCATEGORY)));
            getModel().setValue(TAXAREAGROUP, planentities[0].get(MAP.get(TAXAREAGROUP)));
        } else {
            getModel().setValue(NUMBER, "");
            getModel().setValue(NAME, "");
            getModel().setValue(TAXATIONSYS, null);
            getModel().setValue(TAXCATEGORY, null);
            getModel().setValue(TAXAREAGROUP, null);
        }
        // Each header field is refreshed on the client after its model value is set.
        this.getView().updateView(NUMBER);
        this.getView().updateView(NAME);
        this.getView().updateView(TAXATIONSYS);
        this.getView().updateView(TAXCATEGORY);
        this.getView().updateView(TAXAREAGROUP);
    }

    /**
     * Returns the first selected card index, or 0 when none is selected.
     */
    private int getSelectRows() {
        int rowIndex = 0;
        EntryGrid planEntry = this.getControl(PLANENTITY);
        int[] ids = planEntry.getSelectRows();
        if (!ObjectUtils.isEmpty(ids)) {
            rowIndex = ids[0];
        }
        return rowIndex;
    }

    /**
     * 获取当前语言的多语言数据
     */
    private String getLangValue(Object object) {
        // Walks the locale rows until one has a localeid equal to the current request language,
        // then returns that row's "name". It returns null when no row matches or the value is not
        // a locale collection.
        String value = null;
        String lang = RequestContext.get().getLang().toString();
        if (object instanceof LocaleDynamicObjectCollection) {
            LocaleDynamicObjectCollection valueCol = (LocaleDynamicObjectCollection) object;
            Iterator iterator = valueCol.iterator();
            String localeid;
            String version;
            do {
                if (!iterator.hasNext()) {
                    return value;
                }
                DynamicObject langObj = (DynamicObject) iterator.next();
                localeid = langObj.getString("localeid");
                version = langObj.getString("name");
            } while (lang == null || !lang.equals(localeid));
            value = version;
        }
        return value;
    }

    private void setVisible() {
        // Shows the no-data panel when there are no cards, otherwise the card panel and the plan
        // entry.
        int row = getModel().getEntryRowCount(PLANENTITY);
        if (row > 0) {
            this.getView().setVisible(Boolean.FALSE, "flexnodata");
            this.getView().setVisible(Boolean.TRUE, "flexdata", PLANENTITY);
        } else {
            this.getView().setVisible(Boolean.TRUE, "flexnodata");
            this.getView().setVisible(Boolean.FALSE, "flexdata", PLANENTITY);
        }
    }

    /**
     * 卡片分录设置选中行
     *
     * @param rowIndex 需要选中的行
     */
    private void selectListRow(int rowIndex) {
        // 计划卡片分录
        CardEntry planCardEntry = this.getControl(PLANENTITY);
        // Indices outside the entry are ignored. Example: with 3 rows, index 3 fails the check
        // because 3 + 1 > 3.
        int entryCount = getModel().getEntryRowCount(PLANENTITY);
        if (entryCount == 0 || rowIndex + 1 > entryCount) {
            return;
        }
        int nowRow = this.getSelectRows();
        // selectCard only moves the UI selection. selectRowsChanged fires the listener with the
        // previous index, so selectRowsChange runs its unsaved-change check and header sync.
        planCardEntry.selectCard(rowIndex);
        planCardEntry.selectRowsChanged(Collections.singletonList(rowIndex), Collections.singletonList(nowRow));
    }

    /**
     * 获取编码规则编码
     */
    private String getCodeRuleNumber() {
        // Passes a blank plan object to the code rule service to get the next number for a new
        // card.
        DynamicObject dataInfo = BusinessDataServiceHelper.newDynamicObject(GTCP_SHARDINGPLAN);
        ICodeRuleService codeRuleService = ServiceFactory.getService(ICodeRuleService.class);
        return codeRuleService.readNumber(GTCP_SHARDINGPLAN, dataInfo, null);
    }

    /**
     * 加载页面数据
     */
    private void loadFormData() {
        // Loads every plan with no filter, ordered by number, with the fields the cards, sub-rows
        // and header need.
        DynamicObject[] planRows = BusinessDataServiceHelper.load(GTCP_SHARDINGPLAN,
                "id,number,name,taxationsys,taxcategory,taxareagroup,creator,createtime,ruleentity,ruleentity.rule,ruleentity.rule.accessproject,ruleentity.id,orgentity,orgentity.org,orgentity.id", new QFilter[0],
                "number asc");
        // When no plan exists, the existing entry rows are left as they are and not deleted.
        if (planRows.length > 0) {
            getModel().deleteEntryData(PLANENTITY);
            Arrays.stream(planRows).forEach(planRow -> {
                int rowIndex = getModel().createNewEntryRow(PLANENTITY);
                getModel().setValue("id", planRow.get("id"), rowIndex);
                getModel().setValue(MAP.get(NUMBER), planRow.get("number"), rowIndex);
                getModel().setValue(MAP.get(NAME), planRow.get("name"), rowIndex);
                getModel().setValue(MAP.get(TAXATIONSYS), planRow.get(TAXATIONSYS), rowIndex);
                getModel().setValue(MAP.get(TAXCATEGORY), planRow.get(TAXCATEGORY), rowIndex);
                getModel().setValue(MAP.get(TAXAREAGROUP), planRow.get(TAXAREAGROUP), rowIndex);
                getModel().setValue("creator", planRow.get("creator"), rowIndex);
                getModel().setValue("createtime", planRow.get("createtime"), rowIndex);
                // Each loaded card is stamped with the current user and time, which save later
                // writes as modifier and modify time.
                getModel().setValue("modifier", RequestContext.get().getCurrUserId(), rowIndex);
                getModel().setValue("modifytime", new Date(), rowIndex);
                // The new card is made current first so the rule and org rows created next belong
                // to it.
                getModel().setEntryCurrentRowIndex(PLANENTITY, rowIndex);
                // 规则分录
                DynamicObjectCollection ruleCol = planRow.getDynamicObjectCollection(RULEENTITY);
                // ruleentryid and orgentryid keep the stored sub-row ids, so save can reuse them
                // when rebuilding the sub-entries.
                ruleCol.forEach(ruleRow -> {
                    int subRowIndex = getModel().createNewEntryRow(RULEENTITY);
                    getModel().setValue(RULE, ruleRow.get(RULE), subRowIndex);
                    getModel().setValue("accessproject", ruleRow.get("rule.accessproject"), subRowIndex);
                    getModel().setValue("ruleentryid", ruleRow.get("id"), subRowIndex);
                });
                // 组织分录
                DynamicObjectCollection orgCol = planRow.getDynamicObjectCollection(ORGENTITY);
                orgCol.forEach(orgRow -> {
                    int subRowIndex = getModel().createNewEntryRow(ORGENTITY);
                    getModel().setValue(ORG, orgRow.get(ORG), subRowIndex);
                    getModel().setValue("orgentryid", orgRow.get("id"), subRowIndex);
                });
            });
            this.getView().updateView(RULEENTITY);
            this.getView().updateView(ORGENTITY);
        }
        // Stores a JSON snapshot of the loaded plans in the page cache under the plan entry key.
        getPageCache().put(PLANENTITY, SerializationUtils.toJsonString(this.getPlanCacheMap(planRows)));
    }

    /**
     * 将数据转换为三层map，第一层key为共享方案id，第二层key为planentity、ruleentity、orgentity，
     * 最内层为对应实体的关键列字段值，如共享方案的（编码、名称、税收制度）
     *
     * @param rows 数据库数据
     */
    private Map<String, Map<String, List<String>>> getPlanCacheMap(DynamicObject[] rows) {
        // Builds one entry per plan id holding three lists: number, name and tax system id for the
        // plan, then its rule ids and its organisation ids in stored order. Example: plan 7 with
        // one rule r1 and no organisations maps to {"7": {planentity:[number,name,taxsysId],
        // ruleentity:[r1], orgentity:[]}}.
        Map<String, Map<String, List<String>>> planCacheMap = new HashMap<>();
        Arrays.stream(rows).forEach(planRow -> {
            Map<String, List<String>> planEntityMap = new HashMap<>();
            List<String> ruleList = new ArrayList<>();
            List<String> orgList = new ArrayList<>();
            DynamicObjectCollection ruleCol = planRow.getDynamicObjectCollection(RULEENTITY);
            ruleCol.forEach(ruleRow -> ruleList.add(ruleRow.getString("rule.id")));
            DynamicObjectCollection orgCol = planRow.getDynamicObjectCollection(ORGENTITY);
            orgCol.forEach(orgRow -> orgList.add(orgRow.getString("org.id")));
            planEntityMap.put(PLANENTITY, Arrays.asList(planRow.getString(NUMBER),
                    planRow.getString(NAME), planRow.getString("taxationsys.id")));
            planEntityMap.put(RULEENTITY, ruleList);
            planEntityMap.put(ORGENTITY, orgList);
            planCacheMap.put(planRow.getString("id"), planEntityMap);
        });
        return planCacheMap;
    }

    /**
     * 若没有某个按钮对应的权限则禁用该按钮
     */
    private void checkPermission() {
        // Each button is disabled when the user lacks its specific permission item; the buttons
        // stay enabled otherwise.
        if (!PermissionUtils.hasSpecificPerm(this.getView(), "4730fc9f000003ae")) {
            this.getView().setEnable(Boolean.FALSE, IMPORTDATA);
        }
        if (!PermissionUtils.hasSpecificPerm(this.getView(), "4730fc9f000004ae")) {
            this.getView().setEnable(Boolean.FALSE, EXPORTDATA);
        }
    }

    /**
     * 保存数据库
     *
     */
    private void save() {
        // Writes only the selected card. An existing plan is loaded and overwritten; a new one
        // gets creator and create time from the card. With no cards it returns without saving.
        DynamicObjectCollection collection = getModel().getEntryEntity(PLANENTITY);
        if (collection.isEmpty()) {
            return;
        }
        // 开启事务
        try (TXHandle h = TX.requiresNew()) {
            // Any exception is logged, marks the new transaction for rollback and is rethrown. A
            // failed save result only shows a message.
            try {
                List<DynamicObject> forSaveObjArr = new ArrayList<>(10);
                // 卡片分录当前选中行
                DynamicObject row = (DynamicObject) collection.get(this.getSelectRows());
                final Long planId = row.getLong("id");
                DynamicObject planObject = BusinessDataServiceHelper.newDynamicObject(GTCP_SHARDINGPLAN);
                // An id above 0 means the plan already exists.
                if (!ObjectUtils.isEmpty(planId) && planId > 0) {
                    // 已存在的方案从数据库加载后覆盖行数据
                    planObject = BusinessDataServiceHelper.loadSingle(planId, GTCP_SHARDINGPLAN);
                } else {
                    planObject.set("creator", row.get("creator"));
                    planObject.set("createtime", row.get("createtime"));
                }
                planObject.set(NUMBER, row.get(MAP.get(NUMBER)));
                planObject.set(NAME, row.get(MAP.get(NAME)));
                planObject.set(TAXATIONSYS, row.get(MAP.get(TAXATIONSYS)));
                planObject.set(TAXCATEGORY, row.get(MAP.get(TAXCATEGORY)));
                planObject.set(TAXAREAGROUP, row.get(MAP.get(TAXAREAGROUP)));
                planObject.set("modifier", row.get("modifier"));
                planObject.set("modifytime", row.get("modifytime"));
                // Each save writes status "C" and enable 1 regardless of the stored values.
                planObject.set("status", "C");
                planObject.set("enable", 1);
                // 共享方案规则分录
                DynamicObjectCollection ruleCol = row.getDynamicObjectCollection(RULEENTITY);
                // Stored rule rows are cleared and rebuilt from the card in order, with seq
                // counting from 0. Each row keeps its old entry id through ruleentryid.
                DynamicObjectCollection ruleCollection = planObject.getDynamicObjectCollection(RULEENTITY);
                ruleCollection.clear();
                // 规则分录赋值
                Stream.iterate(0, i -> i + 1).limit(ruleCol.size()).forEach(index -> {
                    DynamicObject rule = (DynamicObject) ruleCol.get(index);
                    DynamicObject ruleRow = ruleCollection.addNew();
                    ruleRow.set("seq", index);
                    ruleRow.set("id", rule.get("ruleentryid"));
                    // Assumes every rule row has a rule chosen, since the cast result is read
                    // directly.
                    ruleRow.set(RULE, ((DynamicObject) rule.get(RULE)).get("id"));
                });
                // 共享方案组织分录
                DynamicObjectCollection orgCol = row.getDynamicObjectCollection(ORGENTITY);
                // Organisation rows are rebuilt the same way as the rule rows, reusing orgentryid.
                DynamicObjectCollection orgCollection = planObject.getDynamicObjectCollection(ORGENTITY);
                orgCollection.clear();
                // 组织分录赋值
                Stream.iterate(0, i -> i + 1).limit(orgCol.size()).forEach(index -> {
                    DynamicObject org = (DynamicObject) orgCol.get(index);
                    DynamicObject orgRow = orgCollection.addNew();
                    orgRow.set("seq", index);
                    orgRow.set("id", org.get("orgentryid"));
                    orgRow.set(ORG, ((DynamicObject) org.get(ORG)).get("id"));
                });
                forSaveObjArr.add(planObject);

                // The platform save operation runs the entity's validations; on success a
                // notification is shown and the form is refreshed.
                OperationResult result = OperationServiceHelper.executeOperate("save", GTCP_SHARDINGPLAN, forSaveObjArr.toArray(new DynamicObject[0]), OperateOption.create());

                if (result.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "SharingPlanPlugin_12", SYSTEM_TYPE, new Object[0]), 3000);
                    getView().invokeOperation(REFRESH);
                } else {
                    // 拼接保存失败信息
                    List<OperateErrorInfo> errors = result.getAllErrorInfo();
                    // Failure text is assembled like the delete failure text: the result message,
                    // then operation errors, then validation errors.
                    List<ValidateResult> vas = result.getValidateResult().getValidateErrors();
                    StringBuilder error = new StringBuilder(result.getMessage());
                    for (OperateErrorInfo opError : errors) {
                        error.append(opError.getMessage());
                    }
                    for (ValidateResult va : vas) {
                        for (OperateErrorInfo operr : va.getAllErrorInfo()) {
                            error.append(operr.getMessage());
                        }
                    }
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("保存失败：%1$s。", "SharingPlanPlugin_13", SYSTEM_TYPE, new Object[0]), error));
                }
            } catch (Exception ex) {
                LOGGER.error("保存失败：{}", ExceptionUtils.getExceptionStackTraceMessage(ex));
                h.markRollback();
                throw ex;
            }
        }
    }

    /**
     * 导入
     */
    private void importData(String entityName) {
        // Opens the platform import start form as a modal for the plan entity, with the current
        // caption as the list name and one plugin map marked Enabled. Closing it triggers a
        // refresh through closedCallBack.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_importstart");
        showParameter.setCustomParam("BillFormId", GTCP_SHARDINGPLAN);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        List<Map<String, Object>> plugins = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("Enabled", Boolean.TRUE);
        plugins.add(map);
        showParameter.setCustomParam("ListName", entityName);
        showParameter.setCustomParam("plugins", plugins);
        showParameter.setCloseCallBack(new CloseCallBack(this, IMPORTDATA));
        this.getView().showForm(showParameter);
    }

    /**
     * 展示导出数据表单
     */
    private void showExportDataForm() {
        // Opens the plan list as a modal for export. Its close callback id matches no branch in
        // closedCallBack, so closing it changes nothing here.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId(GTCP_SHARDINGPLAN);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, EXPORTDATA));
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only closing the import form triggers a refresh.
        final String actionId = closedCallBackEvent.getActionId();
        if (StringUtils.equalsIgnoreCase(actionId, IMPORTDATA)) {
            this.getView().invokeOperation(REFRESH);
        }
    }

    /**
     * 选中下一个搜索到的行，并将缓存中的焦点序号设置为该行
     */
    private void selectListRowAndPutCache() {
        // Moves the focus to the next stored match and selects that card. When the focus is
        // already at the last match, a tip is shown instead. Example with two matches: focus -1
        // selects position 0, then position 1, then the tip.
        Map<String, Integer> map = SerializationUtils.fromJsonString(getPageCache().get("cardIndexs"), Map.class);
        if (!map.isEmpty()) {
            int focusCardIndex = Integer.parseInt(getPageCache().get("focusCardIndex"));
            if (map.size() - 1 > focusCardIndex) {
                String nextFocusCardIndex = String.valueOf(focusCardIndex + 1);
                this.selectListRow(map.get(nextFocusCardIndex));
                getPageCache().put("focusCardIndex", nextFocusCardIndex);
            } else if (map.size() - 1 == focusCardIndex) {
                this.getView().showTipNotification(ResManager.loadKDString("已搜索到最后一行!", "SharingPlanPlugin_14", SYSTEM_TYPE, new Object[0]));
            }
        }
    }

    /**
     * 将方案分录的行号、编码、名称转换为dataSet
     */
    private DataSet buildDataSet() {
        // Builds one row per card: its row index, its card number and its card name, in
        // FIELD_NAMES order.
        DataType[] dataTypes = new DataType[]{DataType.IntegerType, DataType.StringType, DataType.StringType};
        RowMeta rowMeta = RowMetaFactory.createRowMeta(FIELD_NAMES, dataTypes);
        Collection<Object[]> coll = new ArrayList<>(16);
        int entryRowCount = getModel().getEntryRowCount(PLANENTITY);
        for (int i = 0; i < entryRowCount; i++) {
            Object[] value = new Object[FIELD_NAMES.length];
            DynamicObject planEntry = (DynamicObject) getModel().getEntryEntity(PLANENTITY).get(i);
            value[0] = i;
            value[1] = planEntry.getString(MAP.get(NUMBER));
            value[2] = planEntry.getString(MAP.get(NAME));
            coll.add(value);
        }
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        // The DataSet is created over the collected rows so QFilter strings can filter them in
        // memory.
        return Algo.create(GTCP_SHARDINGPLAN).createDataSet(new Input[]{inputs});
    }

    /**
     * Returns card names that match the text, then card numbers that match it. A card matching on
     * both gives two entries. Example: "01" against number "SP01" and name "Plan01" returns
     * [Plan01, SP01].
     */
    private List<String> filterDataSet(String searchText) {
        List<String> list = new ArrayList<>();
        // 进行模糊查询
        final String text = "%" + searchText + "%";
        final QFilter nameQ = new QFilter(NAME, QCP.like, text);
        final QFilter numberQ = new QFilter(NUMBER, QCP.like, text);
        // 创建数据集
        final DataSet dataSet = buildDataSet();
        // The set is copied before the name filter so the same data can also be filtered by
        // number.
        final DataSet nameDataSet = dataSet.copy().filter(nameQ.toString());
        final DataSet numberDataSet = dataSet.filter(numberQ.toString());
        if (!nameDataSet.isEmpty()){
            nameDataSet.forEach(o -> list.add(o.getString(NAME)));
        }
        if (!numberDataSet.isEmpty()){
            numberDataSet.forEach(o -> list.add(o.getString(NUMBER)));
        }
        nameDataSet.close();
        numberDataSet.close();
        return list;
    }
}
