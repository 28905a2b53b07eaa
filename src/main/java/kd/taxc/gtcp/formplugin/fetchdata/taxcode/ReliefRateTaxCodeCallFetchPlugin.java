/*
 * Fetches a formula's value through the relief tax-rate call service; it builds a lock key from
 * the DTO the service initialises and hands off to the base helper for locking, caching and the
 * "0.00" fallback.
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
public class ReliefRateTaxCodeCallFetchPlugin extends AbstractTaxCodeCallFetchPlugin {

    private static final Log logger = LogFactory.getLog(ReliefRateTaxCodeCallFetchPlugin.class);

    @Override
    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {
        //优惠税率税码
        AbstractCallService callService = CallServiceFactory.getCallService(CallServiceFactory.CallServiceEnum.TAXRATE_RELIEFRATE.getType());
        TaxcodeResultDto paramDto = callService.initTaxCodeResultDtoNoCalculateSplitStartDate(param, formulaVo);
        //加锁防止重复查询
        Long tabTaxAreaGroup = ObjectUtils.isEmpty(param.get("codePluginParam_" + formulaVo.getFormulaKey() + "_" + 1)) ? paramDto.getTaxareagroup().longValue() : Long.parseLong((String) param.get("codePluginParam_" + formulaVo.getFormulaKey() + "_" + 1));
        // The formula text is the last part, so two formulas on the same report and period lock
        // independently.
        String lockKey = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s", paramDto.getOrgId(), paramDto.getTaxationsys(), paramDto.getTaxtype(), paramDto.getReportkey(), tabTaxAreaGroup, paramDto.getTemplateId(), paramDto.getDraftpurpose(), paramDto.getSkssqq(), paramDto.getSkssqz(), formulaVo.getFormula());
        logger.info("TaxCodeCallFetchPlugin: reportkey:{} ,lockKey:{}", formulaVo.getFormulaKey(), lockKey);
        return callServiceAndReturnResultValue(param, formulaVo, callService, lockKey);
    }

}
