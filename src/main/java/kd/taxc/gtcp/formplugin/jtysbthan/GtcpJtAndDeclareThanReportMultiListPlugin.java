/*
 * Limits the shared declaration report list to the three comparison template types: overseas VAT,
 * overseas CIT and USA CIT, the types the comparison form produces.
 */
package kd.taxc.gtcp.formplugin.jtysbthan;

import java.util.Arrays;
import java.util.List;

import kd.taxc.gtcp.formplugin.basedeclare.AbstractGtcpNormalDeclareReportMultiListPlugin;

/**
 * description: 集团申报比对
 *
 */
public class GtcpJtAndDeclareThanReportMultiListPlugin extends AbstractGtcpNormalDeclareReportMultiListPlugin {

    @Override
    protected List<String> getTemplateTypeList() {
        return Arrays.asList("Overseas_VAT_RTA", "Overseas_CIT_RTA", "USA_CIT_RTA");
    }
}
