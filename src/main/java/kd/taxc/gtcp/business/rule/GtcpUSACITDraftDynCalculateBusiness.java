/*
 * Registers a single new GtcpUSACITDraftDynEngineBusiness as the only engine of the inherited
 * calculation service, so its calculations follow that subclass's rules for skipping saves.
 */
package kd.taxc.gtcp.business.rule;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;

public class GtcpUSACITDraftDynCalculateBusiness extends AbstractRuleCalculateService {
    @Override
    protected List<RuleEngineService> registerRuleEngineService() {
        List<RuleEngineService> list = new ArrayList<>();
        list.add(new GtcpUSACITDraftDynEngineBusiness());
        return list;
    }

}
