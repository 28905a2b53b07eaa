// Stand-in for the base tax module's rule engine interface: only the members this project calls.
package kd.taxc.bdtaxr.business.rule;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;

public interface RuleEngineService {

    RuleFetchMainDto businessHandler(RuleEngineParamDto engineParamDto);
}
