// Stand-in for the base tax module's rule calculation service: runs the registered rule engines.
package kd.taxc.bdtaxr.business.rule.impl;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;

public abstract class AbstractRuleCalculateService {

    protected abstract List<RuleEngineService> registerRuleEngineService();

    /** Runs businessHandler of every registered engine, results in registration order. */
    public List<RuleFetchMainDto> calculateRuleAccess(RuleEngineParamDto paramDto) {
        List<RuleFetchMainDto> result = new ArrayList<>();
        List<RuleEngineService> engines = registerRuleEngineService();
        if (engines == null) {
            return result;
        }
        for (RuleEngineService engine : engines) {
            result.add(engine.businessHandler(paramDto));
        }
        return result;
    }
}
