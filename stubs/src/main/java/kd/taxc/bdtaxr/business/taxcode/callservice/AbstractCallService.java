// Stand-in for the base tax module's tax-code call service: only the members this project calls.
package kd.taxc.bdtaxr.business.taxcode.callservice;

import java.util.Map;

import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeResultDto;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public abstract class AbstractCallService {

    private final String type;

    protected AbstractCallService(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** Request DTO from the cell plug-in's param map (dates "yyyy-MM-dd"), period not split by start date. */
    public TaxcodeResultDto initTaxCodeResultDtoNoCalculateSplitStartDate(Map<String, Object> param, FormulaVo formulaVo) {
        TaxcodeResultDto dto = new TaxcodeResultDto();
        dto.setOrgId(toLong(param.get("orgid")));
        dto.setTaxationsys(toLong(param.get("taxationsys")));
        dto.setTaxtype(toLong(param.get("taxtype")));
        dto.setTaxareagroup(toLong(param.get("taxareagroup")));
        dto.setTemplateId(toLong(param.get("templateId") != null ? param.get("templateId") : param.get("templateid")));
        dto.setDraftpurpose(param.get("draftpurpose") == null ? null : param.get("draftpurpose").toString());
        dto.setReportkey(formulaVo.getFormulaKey());
        dto.setSkssqq(param.get("skssqq") == null ? null : DateUtils.stringToDate(param.get("skssqq").toString()));
        dto.setSkssqz(param.get("skssqz") == null ? null : DateUtils.stringToDate(param.get("skssqz").toString()));
        return dto;
    }

    /** Runs the tax-code calculation of the cell (tax-code service, later job). */
    public TaxcodeResultDto callService(Context context, Map<String, Object> param, FormulaVo formulaVo) {
        throw new UnsupportedOperationException("AbstractCallService.callService");
    }

    /** The cell value of a calculated result. */
    public String getResultValue(TaxcodeResultDto resultDto) {
        return resultDto == null ? null : resultDto.getValue();
    }

    private static Long toLong(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
    }
}
