/*
 * Resolves a formula's value with the additional-tax call service variant for non-relief rates; it
 * derives the request parameters, builds a lock key from them and passes both to the base helper,
 * which serialises identical requests and caches the result in the context.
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

/**
 * @description:封装计算公式 ===>数据提取 锁和缓存的统一调用
 */
public class AdditionalTaxNotReliefRateCallFetchPlugin extends AbstractTaxCodeCallFetchPlugin {

    private static final Log logger = LogFactory.getLog(AdditionalTaxNotReliefRateCallFetchPlugin.class);

    @Override
    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {
        //增值税附加
        AbstractCallService callService = CallServiceFactory.getCallService(CallServiceFactory.CallServiceEnum.ADDITIONALTAX_NOTRELIEFRATE.getType());
        // The DTO supplies every lock-key part except the tab value and the formula.
        TaxcodeResultDto paramDto = callService.initTaxCodeResultDtoNoCalculateSplitStartDate(param, formulaVo);
        //加锁防止重复查询
        long taxTypeTab = ObjectUtils.isEmpty(param.get("codePluginParam_" + formulaVo.getFormulaKey() + "_" + 1)) ? 0 : Long.parseLong((String) param.get("codePluginParam_" + formulaVo.getFormulaKey() + "_" + 1));
        String lockKey = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s", paramDto.getOrgId(), paramDto.getTaxationsys(), taxTypeTab, paramDto.getReportkey(), paramDto.getTaxareagroup(), paramDto.getTemplateId(),paramDto.getDraftpurpose(),paramDto.getSkssqq(), paramDto.getSkssqz(),formulaVo.getFormula());
        logger.info("AdditionalTaxNotReliefRateCallFetchPlugin: reportkey:{} ,lockKey:{}", formulaVo.getFormulaKey(), lockKey);
        return callServiceAndReturnResultValue(param, formulaVo, callService, lockKey);
    }
}
