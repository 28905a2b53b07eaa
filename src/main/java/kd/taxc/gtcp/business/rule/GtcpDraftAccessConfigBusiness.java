/*
 * Configures the inherited rule access service for this module: the constructor points it at the
 * gtcp_accessconfig and gtcp_shardingplan entities and builds their select field lists.
 */
package kd.taxc.gtcp.business.rule;

import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleAccessConfigService;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;

public class GtcpDraftAccessConfigBusiness  extends AbstractRuleAccessConfigService {
    public GtcpDraftAccessConfigBusiness() {
        this.accessConfigEntityName = "gtcp_accessconfig";
        accessConfigSelectFields = MetadataUtil.getAllSubFieldString(this.accessConfigEntityName);
        this.sharingplanEntityName = "gtcp_shardingplan";
        // The sharding plan select list is every field of that entity, then the inherited
        // access-project column, joined by a comma.
        sharingplanSelectFields = MetadataUtil.getAllSubFieldString(this.sharingplanEntityName) + "," + sharingPlan_Rule_AccessProject;
    }
}
