/*
 * Supplies a base for tax-code fetch plugins: callServiceAndReturnResultValue runs a call service
 * under a distributed lock and memoises each formula's result in the context's cpValues map, so
 * repeated requests for the same formula reuse the first answer. Subclasses build the lock key and
 * choose the service; failures fall back to the "0.00" default.
 */
package kd.taxc.gtcp.formplugin.fetchdata.taxcode;

import java.util.Map;

import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.taxcode.callservice.AbstractCallService;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeResultDto;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractCodeGetValueBasePlugin;

import org.apache.commons.lang3.ObjectUtils;

public class AbstractTaxCodeCallFetchPlugin extends AbstractCodeGetValueBasePlugin {

    private static final Log logger = LogFactory.getLog(AbstractTaxCodeCallFetchPlugin.class);

    /**
     * Starts as the inherited context and can be replaced with setContext; the cache lookups below
     * read cpValues from this field.
     */
    private Context context = super.context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {
        return null;
    }

    @Override
    public String query(Map<String, Object> param) {
        return null;
    }

    /**
     * 基类默认赋值，后期如有需要可非必填的情况下自行赋值
     */
    protected String setDefaultValue() {
        return "0.00";
    }

    protected String callServiceAndReturnResultValue(Map<String, Object> param, FormulaVo formulaVo, AbstractCallService callService, String lockKey) {
        long startTime = System.currentTimeMillis();
        String combineName = setDefaultValue();
        String reportkey = formulaVo.getFormulaKey();
        //公式对应的缓存key
        String valueCacheKey = reportkey + formulaVo.getFormula();
        // A null lockKey becomes the literal "null" lock name through String.valueOf;
        // try-with-resources closes the lock before the catch and finally blocks run.
        try (DLock lock = DLock.create(String.valueOf(lockKey).trim())) {
            lock.lock();
            logger.info("税码CP插件执行加锁信息: DLock:{}", String.valueOf(DLock.getLockInfo(String.valueOf(lockKey).trim())));
            // isNotEmpty treats a missing or empty cached value as a miss, so such results are
            // fetched again.
            if (ObjectUtils.isNotEmpty(context.getCpValues().get(valueCacheKey))) {
                //直接返回缓存值
                combineName = (String) context.getCpValues().get(valueCacheKey);
                return combineName;
            } else {
                //正常执行返回
                logger.info("税码CP插件执行开始时间: reportkey:{} ,lockKey:{} ,startTime:{}", reportkey, lockKey, startTime);
                TaxcodeResultDto taxcodeResultDto = callService.callService(context, param, formulaVo);
                combineName = callService.getResultValue(taxcodeResultDto);
                //正常执行的返回值缓存起来
                context.getCpValues().put(valueCacheKey, combineName);
                return combineName;
            }
        } catch (Exception e) {
            logger.error("税码CP插件执行异常信息: reportkey:{} ,lockKey:{} ,throw exception :{}", reportkey, lockKey, e.getMessage());
            combineName = setDefaultValue();
            return combineName;
        } finally {
            logger.info("税码CP插件执行释放锁信息: DLock:{}", String.valueOf(DLock.getLockInfo(String.valueOf(lockKey).trim())));
            logger.info("税码CP插件执行结束时间: reportkey:{} ,lockKey:{} ,endTime:{},总共耗费{}ms", reportkey, lockKey, System.currentTimeMillis(), System.currentTimeMillis() - startTime);
        }
    }
}
