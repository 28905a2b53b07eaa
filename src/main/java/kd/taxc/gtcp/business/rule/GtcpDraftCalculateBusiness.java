/*
 * Supplies the inherited rule calculation service with one engine, a new GtcpDraftEngineBusiness,
 * so each calculation this service runs goes through that engine.
 */
package kd.taxc.gtcp.business.rule;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;

public class GtcpDraftCalculateBusiness extends AbstractRuleCalculateService {
    @Override
    protected List<RuleEngineService> registerRuleEngineService() {
        List<RuleEngineService> list = new ArrayList<>();
        list.add(new GtcpDraftEngineBusiness());
        return list;
    }
}
