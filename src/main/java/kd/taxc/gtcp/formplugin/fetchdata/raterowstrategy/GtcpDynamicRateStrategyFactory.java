/*
 * Resolves a string type code to the rate strategy held by one enum constant;
 * getGtcpDynamicRateStrategyByType scans the constants and returns the strategy whose code
 * matches, or null when none does.
 */
package kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy;

public class GtcpDynamicRateStrategyFactory {


    /**
     * Matching uses String.equals on the stored code, so it is case-sensitive and a null type
     * returns null; for example "minimumtax" yields the minimum-tax strategy.
     */
    public static AbstractGtcpDynamicRateStrategy getGtcpDynamicRateStrategyByType(String type) {
        for (GtcpDynamicRateStrategyEnum gtcpDynamicRateStrategyEnum :GtcpDynamicRateStrategyEnum.values()){
            if (gtcpDynamicRateStrategyEnum.type.equals(type)) {
                return gtcpDynamicRateStrategyEnum.gtcpDynamicRateStrategy;
            }
        }
        return null;
    }


    enum GtcpDynamicRateStrategyEnum {
        /**
         * Each strategy is built once when the enum class loads, so every lookup of a code gets
         * the same shared instance.
         */
        RATEROW("rate", new GtcpDynamicRateRowStrategy()),
        MINIMUM_TAX("minimumtax", new GtcpDynamicMinimumTaxRowStrategy()),
        SLLX_03("SLLX-03", new GtcpDynamicReliefRateStrategy());

        private String type;
        private AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategy;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public AbstractGtcpDynamicRateStrategy getGtcpDynamicRateStrategy() {
            return gtcpDynamicRateStrategy;
        }

        public void setGtcpDynamicRateStrategy(AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategy) {
            this.gtcpDynamicRateStrategy = gtcpDynamicRateStrategy;
        }

        GtcpDynamicRateStrategyEnum(String type, AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategy) {
            this.type = type;
            this.gtcpDynamicRateStrategy = gtcpDynamicRateStrategy;
        }
    }
}
