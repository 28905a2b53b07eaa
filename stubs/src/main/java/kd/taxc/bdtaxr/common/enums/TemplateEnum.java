// Stand-in for the base tax module's template types of the accrual drafts: only the members this project calls.
package kd.taxc.bdtaxr.common.enums;

public enum TemplateEnum {
    OVERSEAS_VAT("Overseas_VAT", "gtcp_accrual_declare_than"),
    OVERSEAS_CIT("Overseas_CIT", "gtcp_accrual_declare_than"),
    USA_CIT("USA_CIT", "gtcp_accrual_declare_than"),
    OVERSEAS_VAT_RTA("Overseas_VAT_RTA", "gtcp_jt_declare_than"),
    OVERSEAS_CIT_RTA("Overseas_CIT_RTA", "gtcp_jt_declare_than"),
    USA_CIT_RTA("USA_CIT_RTA", "gtcp_jt_declare_than");

    private final String declareType;
    private final String draftPage;

    TemplateEnum(String declareType, String draftPage) {
        this.declareType = declareType;
        this.draftPage = draftPage;
    }

    public static TemplateEnum getEnumByDeclareType(String templateType) {
        for (TemplateEnum e : values()) {
            if (e.declareType.equals(templateType)) {
                return e;
            }
        }
        return null;
    }

    public String getDraftPage() { return draftPage; }
}
