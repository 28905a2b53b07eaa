// Stand-in for the base tax module's access-rule loader interface (rule engine): only what the engines need.
package kd.taxc.bdtaxr.business.rule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;

public interface RuleAccessConfigService {

    /** Access-rule records that apply to the org: its own private rules plus the public rules shared with it. */
    List<DynamicObject> queryOrgAccessConfigs(Long orgId, RuleEngineParamDto paramDto);
}
