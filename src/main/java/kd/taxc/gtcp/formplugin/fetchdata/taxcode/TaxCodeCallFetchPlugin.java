/*
 * Fetches a formula's value through the default tax-code call service, building a lock key from
 * the request parameters and relying on the base helper to lock, reuse any cached value and fall
 * back to "0.00" on error.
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
public class TaxCodeCallFetchPlugin extends AbstractTaxCodeCallFetchPlugin {

    private static final Log logger = LogFactory.getLog(TaxCodeCallFetchPlugin.class);

    @Override
    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {
        AbstractCallService callService = CallServiceFactory.getCallService(CallServiceFactory.CallServiceEnum.DEFAULT.getType());
        // The service call that produces the value happens later, inside the locked section of
        // callServiceAndReturnResultValue; here the DTO only feeds the key.
        TaxcodeResultDto paramDto = callService.initTaxCodeResultDtoNoCalculateSplitStartDate(param, formulaVo);
        //加锁防止重复查询
        Long tabTaxAreaGroup = ObjectUtils.isEmpty(param.get("codePluginParam_" + formulaVo.getFormulaKey() + "_" + 1)) ? paramDto.getTaxareagroup().longValue() : Long.parseLong((String) param.get("codePluginParam_" + formulaVo.getFormulaKey() + "_" + 1));
        String lockKey = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s", paramDto.getOrgId(), paramDto.getTaxationsys(), paramDto.getTaxtype(), paramDto.getReportkey(), tabTaxAreaGroup, paramDto.getTemplateId(),paramDto.getDraftpurpose(),paramDto.getSkssqq(), paramDto.getSkssqz(),formulaVo.getFormula());
        logger.info("TaxCodeCallFetchPlugin: reportkey:{} ,lockKey:{}", formulaVo.getFormulaKey(), lockKey);
        return callServiceAndReturnResultValue(param, formulaVo, callService, lockKey);
    }

}
