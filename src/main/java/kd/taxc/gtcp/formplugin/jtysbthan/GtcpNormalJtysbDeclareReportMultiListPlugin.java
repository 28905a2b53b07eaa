/*
 * List plugin for the sjjt draft purpose that opens the draft page for a chosen declaration row.
 * When the list's org filter has exactly one value, that value is passed on as org.id. The page
 * opened is the draft page of the template enum for the declare type, shown in a new main tab. For
 * declared rows the caption is marked as declared, and when a row object is present a read request
 * model is serialized into the parameters.
 */
package kd.taxc.gtcp.formplugin.jtysbthan;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.formplugin.basedeclare.AbstractGtcpNormalDeclareReportMultiListPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class GtcpNormalJtysbDeclareReportMultiListPlugin extends AbstractGtcpNormalDeclareReportMultiListPlugin {


    @Override
    public String getDraftPurpose() {
        return "sjjt";
    }

    @Override
    protected void showDeclarePage(String type, Map<String, Object> customParams, String declarestatus, DynamicObject object) {
        // A single org filter value is parsed to a long; a non-numeric value is skipped and the
        // page opens without org.id.
        List<Object> orgValues = this.getControlFilters().getFilter("org.id");
        try {
            if (CollectionUtils.isNotEmpty(orgValues) && orgValues.size() == 1) {
                customParams.put("org.id", Long.parseLong(orgValues.get(0).toString()));
            }
        } catch (NumberFormatException ignored) {

        }
        FormShowParameter param = new FormShowParameter();
        TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(type);
        String formId = templateEnum.getDraftPage();
        // Nothing opens when the template enum has no draft page.
        if (ObjectUtils.isEmpty(formId)) {
            return;
        }
        if ("declared".equals(declarestatus)) {
            param.setFormId(formId);
            param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
            if (object != null) {
                DeclareRequestModel requestModel = new DeclareRequestModel();
                // The org here comes from the orgid string in customParams, not from the list
                // filter, while the id and the period come from the selected row.
                requestModel.setOrgId(Long.parseLong((String) customParams.get("orgid")));
                requestModel.setTemplateType(type);
                requestModel.setId(object.getLong("id"));
                requestModel.setSkssqq(DateUtils.format(object.getDate("skssqq")));
                requestModel.setSkssqz(DateUtils.format(object.getDate("skssqz")));
                requestModel.setOperation("read");
                requestModel.setRefresh(Boolean.FALSE);
                customParams.put("declareRequestData", SerializationUtils.toJsonString(requestModel));
            }

        } else {
            param.setFormId(formId);
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);

    }
}
