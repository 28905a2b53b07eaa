/*
 * Computes the trade-tax additional relief for a row by running the "SLLX-03" rate strategy twice
 * over the same detail list, once for exemption and once for reduction. Rate entries come from
 * rateMapWithType under "SLLX-03_2" and "SLLX-03_1", with an empty list when a key is absent.
 * getReportKeyList returns the two report keys these runs use.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.AbstractGtcpDynamicRateStrategy;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.GtcpDynamicRateStrategyFactory;

public class AdditionalTradeTaxDynamicRateRowFetchPlugin extends AbstractAdditionalDynamicRateRowFetchPlugin {

    @Override
    public String calculate(List<DynamicObject> dataDynamicList,Context context,Map<String, Object> param,
                                Map<String,List<DynamicObject>> rateMapWithType,
                                BigDecimal tabynssde,String reportkey,String codenumber,String taxcodeName,String combineName){
        AbstractGtcpDynamicRateStrategy dyynamicReliefRateStrategy = GtcpDynamicRateStrategyFactory
                .getGtcpDynamicRateStrategyByType("SLLX-03");
        // 免征
        combineName =dyynamicReliefRateStrategy.calculateResult(context,param,rateMapWithType.containsKey("SLLX-03_2")?rateMapWithType.get("SLLX-03_2"):new ArrayList<>(),dataDynamicList,
                tabynssde,"Exemption_for_addition#trade_tax_amount",codenumber,taxcodeName);
        // 减征
        dyynamicReliefRateStrategy.calculateResult(context,param,rateMapWithType.containsKey("SLLX-03_1")?rateMapWithType.get("SLLX-03_1"):new ArrayList<>(),dataDynamicList,
                tabynssde,"Discount_on_addition#Discount_on_addition_tax_amount",codenumber,taxcodeName);
        // Only the exemption run's result is returned. The reduction run's return value is
        // dropped, though that run is still passed the shared dataDynamicList.
        return combineName;
    }

    @Override
    public List<String> getReportKeyList(String reportKey) {
        // The reportKey argument is ignored, so the same two keys come back for any input.
        return Arrays.asList(
                "Exemption_for_addition#trade_tax_amount",
                "Discount_on_addition#Discount_on_addition_tax_amount"
        );
    }


}
