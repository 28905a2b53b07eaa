/*
 * Serves the list of tax payment and refund bills. queryBastaxTaxOrg supplies the tax-org ids that
 * both the org lookup and the org filter combo use. When the list is opened with an isFromDraft
 * custom parameter, filter defaults are cleared and rows are limited to one draft id. For the
 * payrefund operation, beforeDoOperation checks the selection and copies bill fields into the
 * operation parameter; afterDoOperation passes them to a modal confirmation form, and closing that
 * form refreshes the list. Clicking a draft bill number checks permissions before
 * openDraftPageOrDeclarePage opens the declaration draft page.
 */
package kd.taxc.gtcp.formplugin.payrefund;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.Donothing;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.PayRefundHyperlinkParamsEnum;
import kd.taxc.bdtaxr.common.enums.TaxationSysEnum;
import kd.taxc.bdtaxr.common.helper.bd.taxationsys.TaxAtionsysDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.metadata.MetadataUtil;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class GtcpTaxPayRefundListPlugin extends AbstractListPlugin {
    /**
     * openDraftPageOrDeclarePage passes the draft's org id and org name to the draft page under
     * these custom-parameter keys.
     */
    private static final String ORGID_KEY = "orgid";
    private static final String ORGNAME_KEY = "orgname";
	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		 // Only the org lookup is narrowed, to the ids from queryBastaxTaxOrg, and the filter is
		 // added to the lookup's existing filters; other fields' lookups are left as they are.
		 if ("org.id".equalsIgnoreCase(args.getFieldName())) {
			 List<Long> taxpayers = queryBastaxTaxOrg(this.getView());
			 QFilter orgFilter = new QFilter("id", "in", taxpayers);
			 args.getQfilters().add(orgFilter);
	      }
	}
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		FilterContainerInitEvent contInitEvent = args.getFilterContainerInitEvent();
		// 获取过滤面板字段
		List<FilterColumn> filterColumnList = contInitEvent.getCommonFilterColumns();
		for (FilterColumn column : filterColumnList) {
			// The org column becomes a fixed combo of permitted tax orgs, queried by those ids to
			// get their display names.
			if ("org.name".equals(column.getFieldName())) {
				List<Long> idList = queryBastaxTaxOrg(getView());
				long orgId = RequestContext.get().getOrgId();
				QFilter authFilter = new QFilter("id", "in", idList);
	    		DynamicObjectCollection orgCol = QueryServiceHelper.query("bastax_taxorg", "org.id as id,org.name as name", new QFilter[] { authFilter });
	    		List<ComboItem> comboItems = orgCol.stream().map(dyo -> {
	    			ComboItem item = new ComboItem();
	    			item.setValue(dyo.getString("id"));
	    			item.setCaption(new LocaleString(dyo.getString("name")));
	    			return item;
	    		}).collect(Collectors.toList());
	    		CommonFilterColumn typeColumn = (CommonFilterColumn) column;
	    		typeColumn.setComboItems(comboItems);
	    		// The default org is the current request org if it is permitted, else the first
	    		// permitted org; with no permitted orgs no default is set. Example: permitted
	    		// [101, 205] with current org 205 gives "205", with current org 300 gives "101".
	    		if(idList.contains(orgId)) {
	    			 typeColumn.setDefaultValue(String.valueOf(orgId));
	    		 } else {
	    			 if (CollectionUtils.isNotEmpty(idList)) {
			                typeColumn.setDefaultValue(String.valueOf(idList.get(0)));
			            }
	    		 }
			}else if("taxationsys.name".equalsIgnoreCase(column.getFieldName())){
				// The taxation-system combo skips the row whose primary key equals
				// TaxationSysEnum.CHAIN_MAINLAND's id; a null or unsuccessful result leaves the
				// column unchanged.
				TaxResult<List<DynamicObject>> result = TaxAtionsysDataServiceHelper.queryTaxAtionsysByIds(null);
				if (result !=null && result.isSuccess()) {
					List<DynamicObject> list = result.getData();
					List<ComboItem> comboItems = list.stream().filter(row -> !TaxationSysEnum.CHAIN_MAINLAND.getId().equals(row.getPkValue())).map(dyo -> {
						ComboItem item = new ComboItem();
						item.setValue(dyo.getString("id"));
						item.setCaption(new LocaleString(dyo.getString("name")));
						return item;
					}).collect(Collectors.toList());
					CommonFilterColumn typeColumn = (CommonFilterColumn) column;
					typeColumn.setComboItems(comboItems);
					
				}
			}
		}
		// 从草稿打开时，过滤面板不使用默认值
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String isFromDraft = (String) customParams.get("isFromDraft");
 		// Any non-empty isFromDraft value clears every column's default, including the org default
 		// set above. This runs after that loop, so it overrides it; setFilter makes the same
 		// check.
 		if(ObjectUtils.isNotEmpty(isFromDraft)){
			for (FilterColumn column : filterColumnList) {
				column.setDefaultValue(null);
			}
		}

	}

	@Override
	public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
		super.filterContainerSearchClick(args);
		Map<String, List<Map<String, List<Object>>>> filterMap = args.getSearchClickEvent().getFilterValues();
		// Only the custom filter is read. When one of its entries names skssqq, that entry's
		// values are stored as JSON under the page-cache key skssqq, and a later search overwrites
		// them.
		List<Map<String, List<Object>>> customList = filterMap.get("customfilter");
		if (null != customList && customList.size() > 0) {
			for (Map<String, List<Object>> map : customList) {
				List<Object> fileName = map.get("FieldName");
				int index = fileName.indexOf("skssqq");
				if (index != -1) {
					List<Object> valueList = map.get("Value");
					this.getPageCache().put("skssqq", SerializationUtils.toJsonString(valueList));
				}
			}
		}
	}
	
	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String isFromDraft = (String) customParams.get("isFromDraft");
		// When opened from a draft, all list filters are dropped and the main-org filter becomes
		// the always-true condition 1 = 1. Rows are then limited only by draftid equal to the
		// passed draftid.
		if(ObjectUtils.isNotEmpty(isFromDraft)){
			setFilterEvent.getQFilters().clear();
			setFilterEvent.setMainOrgQFilter(new QFilter("1", "=", 1));
			setFilterEvent.getQFilters().add(new QFilter("draftid", "=", customParams.get("draftid")));
		}
	}
	/**
	 * 将所属期列显示为“起始日期-截止日期”
	 * @param event
	 */
	public void packageData(PackageDataEvent event) {
		DynamicObject data = event.getRowData();
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
		// Only the skssqq column is reformatted. Its cell shows the period start and end, each in
		// the DateUtils Chinese year-month-day pattern, joined by a hyphen.
		if("skssqq".equals(columnDesc.getKey())) {
			String skssqq = DateUtils.format(data.getDate("skssqq"), new DateUtils().yyyymmddChinese());
			String skssqz = DateUtils.format(data.getDate("skssqz"), new DateUtils().yyyymmddChinese());
			event.setFormatValue(skssqq+"-"+skssqz);
		}
	}

	@Override
    public void beforeShowBill(BeforeShowBillFormEvent event) {
       super.beforeShowBill(event);
       // For a new bill, the org id goes to the bill form as the orgId custom parameter only when
       // the org filter holds exactly one value; zero or several orgs pass nothing.
       if ("ADDNEW".equalsIgnoreCase(event.getParameter().getBillStatus().toString())) {
           List<Object> orgList = this.getControlFilters().getFilter("org.id");
           if (ObjectUtils.isNotEmpty(orgList) && orgList.size() == 1) {
               event.getParameter().getShowParameter().getCustomParams().put("orgId", orgList.get(0));
           }
       }
    }

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		ListSelectedRowCollection listSelectedData = args.getListSelectedData();
		// Only a Donothing operation with key payrefund is checked here; every other operation
		// passes through unchanged.
		if(args.getSource() instanceof Donothing) {
			String operateKey = ((Donothing) args.getSource()).getOperateKey();
			if("payrefund".equalsIgnoreCase(operateKey)) {
				// Selecting more than one row cancels the operation with an error; otherwise the
				// first row returned by the bill query is used.
				if(ObjectUtils.isNotEmpty(listSelectedData) && listSelectedData.size() > 1) {
					this.getView().showErrorNotification(ResManager.loadKDString("不支持批量确认缴/退税，请重新选择。", "GtcpTaxPayRefundListPlugin_0", "taxc-gtcp", new Object[0]));
					args.setCancel(true);
					return;
				}else {
					Object[] primaryKeyValues = listSelectedData.getPrimaryKeyValues();
					DynamicObjectCollection dynamicObjectCollection = GtcpTaxPayRefundBussiness.queryTaxPayRefundByIdList(Arrays.asList(primaryKeyValues));
					if(ObjectUtils.isNotEmpty(dynamicObjectCollection)) {
						DynamicObject dynamicObject = dynamicObjectCollection.get(0);
						String payrefstatus = dynamicObject.getString("payrefstatus");
						// Confirmation is allowed only when the status is nopay or norefund,
						// compared ignoring case; any other status, empty included, cancels the
						// operation.
						boolean isAllowConfim = !"nopay".equalsIgnoreCase(payrefstatus) && !"norefund".equalsIgnoreCase(payrefstatus);
						if(isAllowConfim) {
							this.getView().showErrorNotification(ResManager.loadKDString("仅状态为未缴税/未退税的数据可确认缴/退税，当前数据不符合条件。", "GtcpTaxPayRefundListPlugin_1", "taxc-gtcp", new Object[0]));
							args.setCancel(true);
							return;
						}

						// These bill fields are written into the operation's own parameter map.
						// afterDoOperation reads that map back and hands every entry to the
						// confirmation form, so renaming a key here changes what that form
						// receives.
						Map<String, Object> parameterMap = new HashMap<>(8);
						parameterMap.put("id",dynamicObject.getLong("id"));
						parameterMap.put("org",dynamicObject.getLong("org"));
						parameterMap.put("taxationsys",dynamicObject.getLong("taxationsys"));
						parameterMap.put("taxationsys.number",dynamicObject.getString("taxationsys.number"));
						parameterMap.put("taxcategory",dynamicObject.getLong("taxcategory"));
						parameterMap.put("taxcategory.number",dynamicObject.getString("taxcategory.number"));
						parameterMap.put("taxareagroup",dynamicObject.getLong("taxareagroup"));
						parameterMap.put("taxestype",dynamicObject.getString("taxestype"));
						parameterMap.put("datasouce",dynamicObject.getString("datasouce"));
						parameterMap.put("draftid.billno",dynamicObject.getString("draftid.billno"));
						parameterMap.put("draftid",dynamicObject.getString("draftid"));
						parameterMap.put("skssqz",dynamicObject.getDate("skssqz"));
						parameterMap.put("declaredate",dynamicObject.getDate("draftid.entryentity.declaredate"));
						((Donothing) args.getSource()).getParameter().putAll(parameterMap);
					}
				}

			}
		}
	}

	@Override
    public void afterDoOperation(final AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        final String operateKey = evt.getOperateKey();
		// After a successful payrefund, the parameters filled in beforeDoOperation open the
		// confirmation form modally. Its close callback reaches closedCallBack, which refreshes
		// the list.
		if("payrefund".equalsIgnoreCase(operateKey) && evt.getOperationResult().isSuccess()){
			Map<String, Object> parameterMap = ((Donothing) evt.getSource()).getParameter();
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId("gtcp_taxpay_refund_confim");
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.getCustomParams().putAll(parameterMap);
			formShowParameter.setCloseCallBack(new CloseCallBack(this,"payrefund"));
			getView().showForm(formShowParameter);
		} else if("unpayrefund".equalsIgnoreCase(operateKey)) {
			// For unpayrefund, the success message shows when the whole operation succeeded or at
			// least one bill succeeded. The list is refreshed in every case, even when all bills
			// failed.
			if(evt.getOperationResult().isSuccess() || evt.getOperationResult().getSuccessPkIds().size() > 0) {
				this.getView().showSuccessNotification(ResManager.loadKDString("取消缴/退税成功。", "GtcpTaxPayRefundListPlugin_6", "taxc-gtcp", new Object[0]));
			}
			this.getView().invokeOperation("refresh");
		}
	}
	
	/**
	 * 超链接监听
	 * 有全部组织权限时直接打开申报底稿；否则需有“查看底稿”权限，并校验当前用户对底稿页面所属组织的查询权限
	 * @param args
	 */
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// 获取申报底稿超链接的字段名
		String fieldName = args.getFieldName();
		// Both field-name forms of the draft bill number are handled. Cancelling the click stops
		// the default hyperlink action, so only the code below opens a page.
		if ("draftid.billno".equals(fieldName)|| "draftid_billno".equals(fieldName)) {
			args.setCancel(true);
			// 管理范围校验
			HasPermOrgResult allPermOrgs = PermissionUtils.getAllPermOrgs(this.getView());
			// Access requires all-org permission or the specific permission item "2KBDG21ABT42";
			// the second check runs only when the first fails.
			boolean flag = allPermOrgs.hasAllOrgPerm() || (!allPermOrgs.hasAllOrgPerm()
					&& PermissionUtils.hasSpecificPerm(this.getView(), "2KBDG21ABT42"));
			if(flag) {
				long userId = RequestContext.get().getCurrUserId();
				// 获取单据列表
				BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
				// 获取当前行信息
				ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
				// 获取申报底稿主键
				DynamicObject dynamicObject = QueryServiceHelper.queryOne("gtcp_taxpay_refund_bill", "org,draftid", new QFilter[] { new QFilter("id", "=", currentSelectedRowInfo.getPrimaryKeyValue()) });
				if (dynamicObject == null) {
					return;
				}
				long accountorgId = dynamicObject.getLong("org");
				// Users without all-org permission also need query permission on the draft page
				// for the bill's org. Users with all-org permission go straight to opening the
				// page.
				if (!allPermOrgs.hasAllOrgPerm()) {
					// 查询底稿任务数据获取申报详情
					QFilter qFilter = new QFilter("id", "=", dynamicObject.getLong("draftid"));
					String table = "tpo_declare_main_tsd";
					DynamicObject object = BusinessDataServiceHelper.loadSingle(table, MetadataUtil.getAllFieldString(table), new QFilter[] { qFilter });
					if(object == null) {
						this.getView().showErrorNotification(ResManager.loadKDString("您要读取的申报底稿任务数据在系统中不存在，可能已经被删除。", "GtcpTaxPayRefundListPlugin_2", "taxc-gtcp", new Object[0]));
						return;
					}
					// The template type comes from the loaded draft's template number. When that
					// is empty, the raw templatetype field is queried instead, and that value
					// selects the hyperlink enum.
					String templatetype = object.getString("templatetype.number");
					if (EmptyCheckUtils.isEmpty(templatetype)) {
						QFilter idFilter = new QFilter("id", "=", object.getLong("id"));
						DynamicObject queryObject = QueryServiceHelper.queryOne(table, "templatetype", new QFilter[] { idFilter });
						templatetype = queryObject.getString("templatetype");
					}
					PayRefundHyperlinkParamsEnum hyperlinkParamsEnum = PayRefundHyperlinkParamsEnum.getEnumByTemplateType(templatetype);
					if (ObjectUtils.isEmpty(hyperlinkParamsEnum)) {
						return;
					}
					String draftPage = hyperlinkParamsEnum.getDraftNumber();
					MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(draftPage);
					String appid = mainEntityType.getAppId();
					// Permitted orgs for the draft page are computed for the current user under
					// that page's app. The bill's org must be among them, or an error naming the
					// draft page is shown.
					HasPermOrgResult orgs = PermissionUtils.getAllPermOrgsByUserId(appid, draftPage, "47150e89000000ac", userId);
					boolean viewflag = orgs.getHasPermOrgs().contains(accountorgId);
					if(!viewflag) {
						String description = hyperlinkParamsEnum.getDraftName().getDescription();
						this.getView().showErrorNotification(String.format(ResManager.loadKDString("无“%s”的“查询”权限，请联系管理员。", "GtcpTaxPayRefundListPlugin_3", "taxc-gtcp", new Object[0]), description));
						return;
					}
				}

				// 打开申报底稿页面
				openDraftPageOrDeclarePage(dynamicObject);
			}else {
				this.getView().showErrorNotification(ResManager.loadKDString("无“税金缴纳/退还单”的“查看底稿”权限，请联系管理员。", "GtcpTaxPayRefundListPlugin_4", "taxc-gtcp", new Object[0]));
			}
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Closing any child form refreshes the list, so status changes made in the confirmation
		// form appear at once.
		this.getView().invokeOperation("refresh");
	}
	
	/**
	 * Collects the tax orgs whose taxation-system entry is not 1. Results are limited to permitted
	 * orgs only when the user lacks all-org permission and the permitted set is non-empty;
	 * otherwise every matching tax org is returned. The query yields one row per entry, so the ids
	 * are de-duplicated. Example: org 101 with entries 2 and 3 gives rows 101 and 101, which
	 * become [101].
	 */
	public static List<Long> queryBastaxTaxOrg(IFormView view) {
		HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
		QFilter qFilter = new QFilter("entryentity.entry_taxationsys", "!=", 1L);
		DynamicObjectCollection taxOrgs;
		if (EmptyCheckUtils.isNotEmpty(hasPermOrgResult) && (!hasPermOrgResult.hasAllOrgPerm()) && EmptyCheckUtils.isNotEmpty(hasPermOrgResult.getHasPermOrgs())) {
			QFilter authFilter = new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs());
			taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id,org.name as name,entryentity.entry_taxationsys as taxationsys", new QFilter[] { authFilter, qFilter });
		} else {
			taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id,org.name as name,entryentity.entry_taxationsys as taxationsys", new QFilter[] { qFilter });
		}
		return taxOrgs.stream().map(taxOrgRow -> taxOrgRow.getLong("id")).distinct().collect(Collectors.toList());
	}

    /**
	 * 打开申报底稿页面
	 */
	private void openDraftPageOrDeclarePage(DynamicObject dynamicObject) {
		// Nothing opens when the bill has no draft id.
		if (ObjectUtils.isEmpty(dynamicObject) || ObjectUtils.isEmpty(dynamicObject.getLong("draftid"))) {
			return;
		}
		// The draft is loaded from TSD001's declare main table by its id, and the page parameters
		// below are built from it.
		DynamicObject object = BusinessDataServiceHelper.loadSingle(dynamicObject.getLong("draftid"),MultiTableEnum.TSD001.getDeclareMainTable());
		String templateType = object.getString("templatetype.number");
		// 申报底稿参数
		Map<String, Object> customParams = new HashMap<>(4);
		customParams.put(ORGID_KEY,object.getLong("org.id"));
		customParams.put(ORGNAME_KEY,object.getString("org.name"));
		Date skssqq = object.getDate("skssqq");
		Date skssqz = object.getDate("skssqz");
		String startDate = DateUtils.format(skssqq, "yyyy-MM-dd");
		customParams.put("skssqq",startDate);
		customParams.put("skssqz",DateUtils.format(skssqz, "yyyy-MM-dd"));
		customParams.put("draftpurpose",object.getString("draftpurpose"));
		FormShowParameter param = new FormShowParameter();
		param.setCustomParams(customParams);
		// The custom parameters built above apply only when no enum matches the template type. A
		// match replaces the whole parameter with one the enum builds from the draft.
		PayRefundHyperlinkParamsEnum enumByTemplateType = PayRefundHyperlinkParamsEnum.getEnumByTemplateType(templateType);
		if (enumByTemplateType != null) {
			param = enumByTemplateType.createGtcpFormShowParameter(object);
		}
		param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// Drafts whose purpose is nssb get a fixed caption. The form id is set last, so
		// gtcp_normal_declare overrides any form id the enum set.
		if("nssb".equals(object.getString("draftpurpose"))){
			param.setCaption(ResManager.loadKDString("通用申报底稿编制", "GtcpTaxPayRefundListPlugin_5", "taxc-gtcp", new Object[0]));
		}
		param.setFormId("gtcp_normal_declare");
		getView().showForm(param);
	}

}
