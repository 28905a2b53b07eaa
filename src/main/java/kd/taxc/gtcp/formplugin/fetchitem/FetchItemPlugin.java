/*
 * Form plugin for a fetch-item bill that narrows lookup choices and clears fields that depend on
 * each other. It registers itself as the F7 listener on four basedata fields. The tax category and
 * tax area group lookups need a taxation system first and are filtered by it. The create org
 * lookup is limited to the tax orgs returned by GtcpCombineBusiness. Changing the taxation system
 * clears parent, area group, category and biztype. New data drops a default create org that is not
 * a tax org, and opening in add-new mode with a tree parent id is refused.
 */
package kd.taxc.gtcp.formplugin.fetchitem;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.taxorg.GtcpCombineBusiness;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * description:取值项目表单插件
 */
public class FetchItemPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
	private static final String CREATE_ORG = "createorg";
	private static final String PARENT = "parent";


	@Override
	public void registerListener(EventObject e) {
		// Only registered controls reach beforeF7Select; taxationsys is registered but has no
		// branch there, so its lookup stays unfiltered.
		BasedataEdit taxationSys = this.getControl("taxationsys");
		taxationSys.addBeforeF7SelectListener(this);
		BasedataEdit taxCategory = this.getControl("taxcategory");
		taxCategory.addBeforeF7SelectListener(this);
		BasedataEdit taxAreaGroup = this.getControl("taxareagroup");
		taxAreaGroup.addBeforeF7SelectListener(this);
		BasedataEdit createOrg = this.getControl(CREATE_ORG);
		createOrg.addBeforeF7SelectListener(this);
	}

	/**
	 * 控制税种、税收辖区分组及创建组织的选择范围
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String key = evt.getProperty().getName();
		// Values are read on every lookup so the filters follow the latest selections, not those
		// present when the form opened.
		DynamicObject taxationSys = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxationsys");
		DynamicObject taxCategory = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxcategory");
		DynamicObject taxAreaGroup = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("taxareagroup");
		if ("taxcategory".equals(key)) {
			if (taxationSys == null) {
				this.getView().showErrorNotification(ResManager.loadKDString("必须先选择税收制度才能选择税种。", "FetchItemPlugin_1", "taxc-gtcp"));
				// Cancelling the event keeps the lookup list from opening at all.
				evt.setCancel(true);
			} else {
				QFilter qFilter = new QFilter("taxationsysid", "=", taxationSys.get("id"));
				evt.addCustomQFilter(qFilter);
			}
		} else if ("taxareagroup".equals(key)) {
			if (taxationSys == null) {
				this.getView().showErrorNotification(ResManager.loadKDString("必须先选择税收制度才能选择税收辖区。", "FetchItemPlugin_2", "taxc-gtcp"));
				evt.setCancel(true);
			} else {
				QFilter groupFilter = getTaxAreaGroupFilter(taxationSys);
				evt.addCustomQFilter(groupFilter);
			}
		} else if (CREATE_ORG.equals(key)) {
			List<Long> allTaxOrgList = GtcpCombineBusiness.getAllTaxOrgs(this.getView());
			QFilter filter;
			if (CollectionUtils.isEmpty(allTaxOrgList)) {
				// With no tax orgs, "id is null" matches no rows, so the list is empty instead of
				// showing every org.
				filter = new QFilter("id", "is null", null);
			} else {
				filter = new QFilter("id", "in", allTaxOrgList);
			}
			evt.addCustomQFilter(filter);
		}
	}

	/**
	 * 按税收制度所属国家过滤出当前有效的税收辖区分组
	 */
	private QFilter getTaxAreaGroupFilter(DynamicObject taxationsys) {
		// Truncating to the first moment of today lets a group whose start date is today still
		// pass the "<=" check.
		Date now = DateUtils.getDayFirst(new Date());
		// A null end date counts as open-ended, so such areas are always current.
		QFilter endDateFilter = new QFilter("enddate", "is null", null).or("enddate", ">=", now);
		QFilter dateFilter = new QFilter("startdate", "<=", now).and(endDateFilter);
		QFilter groupFilter = new QFilter("country", "=", taxationsys.getLong("countryid.id"))
				.and("enable", "=", "1").and(dateFilter);
		// Only the group column of matching tax areas is read. For example, areas in groups 10, 10
		// and 20 give the set {10, 20}. With no matching areas the set is empty and the lookup
		// shows nothing.
		DynamicObjectCollection groups = QueryServiceHelper.query("bastax_taxarea", "group", new QFilter[]{groupFilter});
		Set<Long> groupIds = groups.stream().map(m -> m.getLong("group")).collect(Collectors.toSet());
		return new QFilter("id", "in", groupIds);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String eventName = e.getProperty().getName();
		if ("taxationsys".equals(eventName)) {
			this.getModel().setValue(PARENT, null);
			this.getModel().setValue("taxareagroup", null);
			this.getModel().setValue("taxcategory", null);
			this.getModel().setValue("biztype", null);
		}
		// biztype depends on all three fields, so a change to any one of them clears it.
		if ("taxationsys".equals(eventName) || "taxcategory".equals(eventName) || "taxareagroup".equals(eventName)) {
			this.getModel().setValue("biztype", null);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		DynamicObject createorg = (DynamicObject) this.getModel().getValue(CREATE_ORG);
		List<Long> allTaxOrgs = GtcpCombineBusiness.getAllTaxOrgs(this.getView());
		// A create org filled in by default is kept only if its id is in the user's tax org list.
		if (createorg != null) {
			long id = createorg.getLong("id");
			if (!allTaxOrgs.contains(id)) {
				this.getModel().setValue(CREATE_ORG, null);
			}
		}
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		FormShowParameter formShowParameter = e.getFormShowParameter();
		OperationStatus status = formShowParameter.getStatus();
		if (OperationStatus.ADDNEW.equals(status)) {
			Map<String, Object> customParams = formShowParameter.getCustomParams();
			Map<String, Object> treeParentId = (Map<String, Object>) customParams.get("tree_parent_id");
			// A non-empty tree_parent_id means a tree node other than "all" was chosen, so the
			// exception stops the new form from opening.
			if (MapUtils.isNotEmpty(treeParentId)) {
				throw new KDBizException(ResManager.loadKDString("只允许选择全部进行新增。", "FetchItemPlugin_4", "taxc-gtcp"));
			}
		}
	}
}
