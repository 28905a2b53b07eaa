/*
 * Computes an additional tax rate by passing the "NotSLLX-03" rate rows to the "rate" strategy and
 * returning whatever combined name that strategy produces. The report key list is only the key
 * that was passed in.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.AbstractGtcpDynamicRateStrategy;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.GtcpDynamicRateStrategyFactory;

/**
* @description 附加税的税率取值：动态取值
*/
public class AdditionalTradeTaxRateDynamicRateRowFetchPlugin extends AbstractAdditionalDynamicRateRowFetchPlugin {

    @Override
    public String calculate(List<DynamicObject> dataDynamicList, Context context, Map<String, Object> param, Map<String, List<DynamicObject>> rateMapWithType,
                               BigDecimal tabynssde, String reportkey, String codenumber, String taxcodeName, String combineName) {
        AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory.getGtcpDynamicRateStrategyByType("rate");
        // 仅使用 NotSLLX-03 类型的税率行，写入 taxrate#trade_tax_taxrate
        combineName = gtcpDynamicRateStrategyByType.calculateResult(context, param,
                rateMapWithType.containsKey("NotSLLX-03") ? rateMapWithType.get("NotSLLX-03") : new ArrayList<>(),
                dataDynamicList, tabynssde, "taxrate#trade_tax_taxrate", codenumber, taxcodeName);
        return combineName;
    }

    @Override
    public List<String> getReportKeyList(String reportKey) {
        return Collections.singletonList(reportKey);
    }
}
