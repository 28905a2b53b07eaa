// Stand-in for the base tax module's tax-code call service: only the members this project calls.
package kd.taxc.bdtaxr.business.taxcode.callservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeResultDto;
import kd.taxc.bdtaxr.common.helper.TaxcCombineBusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxccode.TaxcCodeDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.ttc.TtcCalculateServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public abstract class AbstractCallService {

    /** Address type "tax area" used in the determination's address-type map. */
    private static final Long ADDRESS_TYPE = 1036241275604686848L;
    private static final BigDecimal HUNDRED = new BigDecimal("100");

    private final String type;

    protected AbstractCallService(String type) {
        this.type = type;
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

    /**
     * Runs the tax-code calculation of the cell: the tax code determined for the org, taxation system,
     * tax type and area (TtcCalculateServiceHelper over the stored tax codes) and, by type:
     * default = "name|number"; taxrate_notreliefrate = the code's rate (bd_taxrate other than SLLX-03)
     * as a fraction; taxrate_reliefrate = that rate x (1 - relief), relief = the SLLX-03 percentage
     * (valuetype "2" is an amount and is skipped) as a fraction; additionaltax = base x rate with
     * relief, additionaltax_notreliefrate = base x rate (2 decimals). Arguments: codePluginParam_key_0 =
     * base amount, codePluginParam_key_1 = the tax type (additional tax) or the sheet's area (others).
     * No code: "0.00".
     */
    public TaxcodeResultDto callService(Context context, Map<String, Object> param, FormulaVo formulaVo) {
        TaxcodeResultDto dto = initTaxCodeResultDtoNoCalculateSplitStartDate(param, formulaVo);
        boolean additional = type.startsWith("additionaltax");
        Long arg1 = toLong(param.get("codePluginParam_" + formulaVo.getFormulaKey() + "_1"));
        Long taxType = additional && arg1 != null ? arg1 : dto.getTaxtype();
        Long area = !additional && arg1 != null ? arg1 : dto.getTaxareagroup();
        Map<Long, Long> address = new HashMap<>();
        if (area != null) {
            address.put(area, ADDRESS_TYPE);
        }
        List<String> codes = TtcCalculateServiceHelper.getTaxCodeAndRateByCondition(dto.getOrgId(), 0L, dto.getTaxationsys(),
                param.get("ttctag") == null ? null : param.get("ttctag").toString(), new Date(),
                Collections.singletonList(taxType), new ArrayList<Map<Long, Long>>(), Collections.singletonList(address),
                new ArrayList<Map<Long, Long>>(), new ArrayList<Map<Long, Long>>()).getData();
        DynamicObject code = codes.isEmpty() ? null : TaxcCodeDataServiceHelper.loadTaxcCodeByNumber(codes.get(0)).getData();
        if (code == null) {
            dto.setValue("0.00");
            return dto;
        }
        if (CallServiceFactory.CallServiceEnum.DEFAULT.getType().equals(type)) {
            dto.setValue(code.getString("name") + "|" + code.getString("number"));
            return dto;
        }
        BigDecimal rate = BigDecimal.ZERO;
        BigDecimal relief = BigDecimal.ZERO;
        for (DynamicObject ext : TaxcCombineBusinessDataServiceHelper.loadExtentByTaxcCodeNumbers(Collections.singletonList(
                code.getString("number"))).getData()) {
            if (!ext.containsProperty("taxratetype") || ext.getDynamicObject("taxratetype") == null) {
                continue;
            }
            BigDecimal fraction = ext.getBigDecimal("taxrate").divide(HUNDRED, 6, RoundingMode.HALF_UP);
            if ("SLLX-03".equalsIgnoreCase(ext.getString("taxratetype.number"))) {
                relief = "2".equals(ext.getString("valuetype")) ? relief : fraction;
            } else {
                rate = fraction;
            }
        }
        boolean withRelief = !type.endsWith("notreliefrate");
        BigDecimal effective = withRelief ? rate.multiply(BigDecimal.ONE.subtract(relief)) : rate;
        if (additional) {
            BigDecimal base = toDecimal(param.get("codePluginParam_" + formulaVo.getFormulaKey() + "_0"));
            dto.setValue(base.multiply(effective).setScale(2, RoundingMode.HALF_UP).toPlainString());
        } else {
            dto.setValue(effective.stripTrailingZeros().toPlainString());
        }
        return dto;
    }

    /** The cell value of a calculated result. */
    public String getResultValue(TaxcodeResultDto resultDto) {
        return resultDto == null ? null : resultDto.getValue();
    }

    private static BigDecimal toDecimal(Object value) {
        try {
            return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static Long toLong(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
    }
}
