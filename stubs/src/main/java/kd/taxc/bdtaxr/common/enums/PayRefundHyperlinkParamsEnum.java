// Stand-in for the base tax module's pay/refund-bill -> draft page hyperlink table: only the members this project calls.
package kd.taxc.bdtaxr.common.enums;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

public enum PayRefundHyperlinkParamsEnum {
    OVERSEAS_VAT("Overseas_VAT"),
    OVERSEAS_CIT("Overseas_CIT"),
    USA_CIT("USA_CIT");

    private static final String DRAFT_PAGE = "gtcp_normal_declare";

    private final String templateType;

    PayRefundHyperlinkParamsEnum(String templateType) {
        this.templateType = templateType;
    }

    public static PayRefundHyperlinkParamsEnum getEnumByTemplateType(String templateTypeNumber) {
        for (PayRefundHyperlinkParamsEnum e : values()) {
            if (e.templateType.equals(templateTypeNumber)) {
                return e;
            }
        }
        return null;
    }

    public String getDraftNumber() { return DRAFT_PAGE; }

    public MultiLangEnumBridge getDraftName() {
        return new MultiLangEnumBridge("通用申报底稿编制", "PayRefundHyperlinkParamsEnum_0", "taxc-bdtaxr-common");
    }

    /** Opens the draft page read-only on the declaration main record (its org, period, system, category, area). */
    public FormShowParameter createGtcpFormShowParameter(DynamicObject declareMain) {
        Map<String, Object> params = new HashMap<>();
        params.put("org.id", declareMain.getLong("org.id"));
        params.put("orgid", declareMain.getString("org.id"));
        params.put("orgname", declareMain.getString("org.name"));
        params.put("skssqq", format(declareMain.getDate("skssqq")));
        params.put("skssqz", format(declareMain.getDate("skssqz")));
        params.put("billno", declareMain.getString("billno"));
        params.put("papers_status", declareMain.getString("billstatus"));
        params.put("taxationsys", declareMain.getString("taxsystem.id"));
        params.put("taxtype", declareMain.getString("taxtype.id"));
        params.put("taxcategory", declareMain.getString("taxtype.id"));
        params.put("taxareagroup", declareMain.getString("taxareagroup.id"));
        params.put("draftpurpose", declareMain.getString("draftpurpose"));
        params.put("remarks", declareMain.getString("remarks"));
        params.put("readonly", Boolean.TRUE);
        FormShowParameter param = new FormShowParameter();
        param.setFormId(DRAFT_PAGE);
        param.setCaption(getDraftName().getDescription());
        param.setCustomParams(params);
        return param;
    }

    private static String format(Date d) {
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
}
