/*
 * Fetches a formula's value through the additional-tax call service, building a lock key from the
 * formula's parameters and delegating locking, caching and fallback to the base helper.
 */
package kd.taxc.gtcp.formplugin.fetchdata.taxcode;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.taxcode.callservice.AbstractCallService;
import kd.taxc.bdtaxr.business.taxcode.callservice.CallServiceFactory;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeResultDto;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;

import org.apache.commons.lang3.ObjectUtils;

public class AdditionalTaxCallFetchPlugin extends AbstractTaxCodeCallFetchPlugin {

    private static final Log logger = LogFactory.getLog(AdditionalTaxCallFetchPlugin.class);

    @Override
    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {
        //增值税附加
        AbstractCallService callService = CallServiceFactory.getCallService(CallServiceFactory.CallServiceEnum.ADDITIONALTAX.getType());
        TaxcodeResultDto paramDto = callService.initTaxCodeResultDtoNoCalculateSplitStartDate(param, formulaVo);
        //加锁防止重复查询
        long taxTypeTab = ObjectUtils.isEmpty(param.get("codePluginParam_" + formulaVo.getFormulaKey() + "_" + 1)) ? 0 : Long.parseLong((String) param.get("codePluginParam_" + formulaVo.getFormulaKey() + "_" + 1));
        // Ten parts joined by underscores; requests differing in any part, including the formula
        // text, lock separately.
        String lockKey = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s", paramDto.getOrgId(), paramDto.getTaxationsys(), taxTypeTab, paramDto.getReportkey(), paramDto.getTaxareagroup(), paramDto.getTemplateId(),paramDto.getDraftpurpose(),paramDto.getSkssqq(), paramDto.getSkssqz(),formulaVo.getFormula());
        logger.info("AdditionalTaxCallFetchPlugin: reportkey:{} ,lockKey:{}", formulaVo.getFormulaKey(), lockKey);
        return callServiceAndReturnResultValue(param, formulaVo, callService, lockKey);

    }

}
