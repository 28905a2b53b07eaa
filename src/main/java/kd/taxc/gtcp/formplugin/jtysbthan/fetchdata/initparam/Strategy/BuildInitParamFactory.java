/*
 * Maps a template type string to its strategy instance through a nested enum. The lookup scans the
 * constants in declaration order, compares ignoring case and returns the first match. It returns
 * null when nothing matches, and the caller then skips strategy parameters.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.initparam.Strategy;

public class BuildInitParamFactory {

    /**
     * Returns the strategy of the first constant whose template type equals the argument ignoring
     * case, for example "overseas_cit_rta" gives the CIT strategy, or null if none matches.
     */
    public static AbstractBuildInitParamStrategy getBuildInitParamStrategyByTemplatetype(String templatetype) {
        BuildInitParamEnum[] initParamEnums = BuildInitParamEnum.values();
        for (BuildInitParamEnum initParamEnum : initParamEnums) {
            if (templatetype.equalsIgnoreCase(initParamEnum.getTemplatetype())) {
                return initParamEnum.getAbstractBuildInitParamStrategy();
            }
        }
        return null;
    }

    /**
     * Each constant builds its strategy once, when the enum is initialized, so the same instance
     * is returned for every request of that template type.
     */
    enum BuildInitParamEnum {
        OVERSEAS_VAT_RTA("Overseas_VAT_RTA",new BuildVatRtaInitParamStrategy()),
        OVERSEAS_CIT_RTA("Overseas_CIT_RTA", new BuildCitRtaInitParamStrategy()),
        USA_CIT_RTA("USA_CIT_RTA", new BuildUsaCitRtaInitParamStrategy());
        /**
         * 模板类型
         */
        private String templatetype;
        /**
         * 策略
         */
        private AbstractBuildInitParamStrategy AbstractBuildInitParamStrategy;

        BuildInitParamEnum(String templatetype, AbstractBuildInitParamStrategy abstractBuildInitParamStrategy) {
            this.templatetype = templatetype;
            AbstractBuildInitParamStrategy = abstractBuildInitParamStrategy;
        }

        public String getTemplatetype() {
            return templatetype;
        }

        /**
         * Enum constants are single shared instances, so this setter changes the mapping for all
         * later lookups in the JVM.
         */
        public void setTemplatetype(String templatetype) {
            this.templatetype = templatetype;
        }

        public AbstractBuildInitParamStrategy getAbstractBuildInitParamStrategy() {
            return AbstractBuildInitParamStrategy;
        }

        /**
         * Replacing the strategy here likewise affects every later lookup of that template type.
         */
        public void setAbstractBuildInitParamStrategy(AbstractBuildInitParamStrategy abstractBuildInitParamStrategy) {
            AbstractBuildInitParamStrategy = abstractBuildInitParamStrategy;
        }
    }
}
