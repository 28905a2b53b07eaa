/*
 * Fills and restricts the tax organization field "org" and the tax area group field "taxareagroup"
 * on the share factor bill. For new data it chooses a default organization, either the current one
 * or the first permitted one, and then that organization's first area group. Before either F7
 * lookup opens, the candidate rows are cut down to ids returned by UsaShareFactorBusiness. After
 * an organization is picked through F7, the area group is refilled for it. These handlers only
 * fire because registerListener attaches them to the controls.
 */
package kd.taxc.gtcp.formplugin.sharefactor;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.sharefactor.UsaShareFactorBusiness;

import org.apache.commons.lang3.ObjectUtils;

public class UsaShareFactorEdit extends AbstractBillPlugIn implements BeforeF7SelectListener, AfterF7SelectListener {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Org gets both the before and the after listener, because a change of organization must
        // re-derive the area group.
        BasedataEdit orgEdit = this.getControl("org");
        orgEdit.addBeforeF7SelectListener(this);
        orgEdit.addAfterF7SelectListener(this);

        // The area group control only needs its candidates limited; nothing depends on a later
        // change to it.
        BasedataEdit taxAreaGroupEdit = this.getControl("taxareagroup");
        taxAreaGroupEdit.addBeforeF7SelectListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        // 设置组织和组织地区
        Map<String, String> permOrgMap = UsaShareFactorBusiness.queryTaxcMainUSAMap(this.getView().getFormShowParameter().getAppId(), "gtcp_usasharefactor", "47156aff000000ac");
        if (ObjectUtils.isNotEmpty(permOrgMap)) {
            // Stays 0 only if no usable organization key is found; it is then passed to the area
            // group query below.
            Long defaultOrg = 0L;
            // 判断当前组织是否在正常使用+有权限组织中
            if (!permOrgMap.containsKey(String.valueOf(RequestContext.get().getOrgId()))) {
                // 获取 permOrgMap 的第一个key
                String value = "";
                // Takes the first key in the map's iteration order and stops at once. For example,
                // with keys "100","200" it picks "100".
                for (Map.Entry<String, String> entry : permOrgMap.entrySet()) {
                    if (StringUtil.isBlank(value)) {
                        value = entry.getKey();
                        break;
                    }

                }
                // Parsing happens here before the blank check on the next line, so a blank first
                // key would fail in Long.valueOf.
                this.getModel().setValue("org", Long.valueOf(value));
                defaultOrg = StringUtil.isNoneBlank(value) ? Long.valueOf(value) : defaultOrg;
            } else {
                // 当前组织在有权限组织中
                this.getModel().setValue("org", RequestContext.get().getOrgId());
                // The same id that was written to the model feeds the area query, so the model is
                // not read back.
                defaultOrg = RequestContext.get().getOrgId();
            }
            // 获取地区
            List<Long> list = UsaShareFactorBusiness.queryOrgTaxAreaGroupByOrgId(defaultOrg, this.getView().getFormShowParameter().getAppId(), "gtcp_usasharefactor", "47156aff000000ac");
            // Only the first returned area group is used as the default; an empty or null list
            // clears the field.
            this.getModel().setValue("taxareagroup", ObjectUtils.isEmpty(list) ? null : list.get(0));

        }

    }

    /**
     * 基础资料F7选择之前事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        // Key matching ignores case, so the property name must equal "org" or "taxareagroup" apart
        // from case.
        if (StringUtil.equalsIgnoreCase(key, "org")) {
            // 限定可选的税务组织
            List<Long> list = UsaShareFactorBusiness.queryBastaxTaxOrgIdUSA(this.getView().getFormShowParameter().getAppId(), "gtcp_usasharefactor", "47156aff000000ac");
            // An "in" filter over the permitted ids means only those organizations appear in the
            // lookup list.
            QFilter qFilter = new QFilter("id", "in", list);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        } else if (StringUtil.equalsIgnoreCase(key, "taxareagroup")) {
            // 获取当前组织
            if (ObjectUtils.isEmpty(this.getModel().getValue("org"))) {
                // 提示
                this.getView().showTipNotification(ResManager.loadKDString("请先选择税务组织。", "UsaShareFactorEdit_0", "taxc-gtcp", new Object[0]));
                // Cancelling stops the lookup from opening with no organization, since the area
                // groups depend on it.
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // A basedata field holds a DynamicObject, so the organization id is read with
            // getLong("id").
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            List<Long> list = UsaShareFactorBusiness.queryOrgTaxAreaGroupByOrgId(org.getLong("id"), this.getView().getFormShowParameter().getAppId(), "gtcp_usasharefactor", "47156aff000000ac");
            QFilter qFilter = new QFilter("id", "in", list);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

    /**
     * 基础资料F7选择之后
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        // Only the organization control reacts; other sources leave the area group unchanged.
        if (afterF7SelectEvent.getSource() instanceof OrgEdit) {
            Long selectOrgId = 0L;
            ListSelectedRow listSelectedRows = afterF7SelectEvent.getListSelectedRow();
            Object inputValue = afterF7SelectEvent.getInputValue();
            if (ObjectUtils.isNotEmpty(listSelectedRows)) {
                // A picked row supplies its primary key, which is used only when it is a Long;
                // otherwise 0 is kept.
                selectOrgId = listSelectedRows.getPrimaryKeyValue() instanceof Long ? (Long) listSelectedRows.getPrimaryKeyValue() : selectOrgId;
            } else if (ObjectUtils.isEmpty(listSelectedRows) && ObjectUtils.isNotEmpty(inputValue)) {
                // Typed input is parsed as a number, for example "123" becomes 123L; a non-numeric
                // string would throw.
                selectOrgId = ObjectUtils.isNotEmpty(inputValue) ? Long.valueOf((String) inputValue) : selectOrgId;
            }

            // 设置组织地区
            List<Long> list = UsaShareFactorBusiness.queryOrgTaxAreaGroupByOrgId(selectOrgId, this.getView().getFormShowParameter().getAppId(), "gtcp_usasharefactor", "47156aff000000ac");
            this.getModel().setValue("taxareagroup", ObjectUtils.isEmpty(list) ? null : list.get(0));
        }
    }
}
