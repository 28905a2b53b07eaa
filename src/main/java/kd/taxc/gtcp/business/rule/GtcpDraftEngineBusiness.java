/*
 * Implements the draft engine that reuses the inherited summary building and adds two adjustments.
 * After the summary is built it restores the original period start and the draft purpose from the
 * request. When report items are mapped to access projects, it first adds the report items listed
 * for the request's taxation system and tax type, then rewrites keys that
 * FixedCellFetchTransFormProjectEnum can translate into project ids.
 */
package kd.taxc.gtcp.business.rule;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.rule.RuleAccessConfigService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleEngineService;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.gtcp.common.enums.FixedCellFetchTransFormProjectEnum;

public class GtcpDraftEngineBusiness extends AbstractRuleEngineService {
    private static Log logger = LogFactory.getLog(GtcpDraftEngineBusiness.class);
    public GtcpDraftEngineBusiness() {
        this.accessConfigEntityName = "gtcp_accessconfig";
    }

    /**
     * Own holder, so this engine's access config service is a separate instance from the dynamic
     * engine's, created on first use and shared by all instances of this class.
     */
    private static class RuleAccessConfigServiceInner {
        private final static RuleAccessConfigService ruleFetchBusiness = new GtcpDraftAccessConfigBusiness();
    }

    public static RuleAccessConfigService getRuleFetchBusiness() {
        return GtcpDraftEngineBusiness.RuleAccessConfigServiceInner.ruleFetchBusiness;
    }

    @Override
    protected RuleAccessConfigService registerRuleAccessConfigService() {
        return getRuleFetchBusiness();
    }

    @Override
    protected void saveOrDelDraftData(RuleFetchMainDto fetchSummaryDtoList){

    }

    @Override
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto engineParamDto,
                                                           List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult){
        RuleFetchMainDto ruleFetchMainDto = super.handleBuildRuleFetchMainDto(engineParamDto,allOrgAccessResult);
        Date originalSkssqq = (Date) engineParamDto.getExtendParams().get("originalSkssqq");
        if(null != originalSkssqq){
            ruleFetchMainDto.setSkssqq(originalSkssqq);
        }
        // A null purpose leaves whatever purpose the inherited builder set.
        if(null != engineParamDto.getDraftPurpose()){
            ruleFetchMainDto.setPurpose(engineParamDto.getDraftPurpose());
        }
        return ruleFetchMainDto;
    }


    @Override
    protected Map<String, String> getReportItemAccessProjectMap(RuleEngineParamDto engineParamDto, Set<String> accessProjectIdList) {
        // Mutates the caller's set, so the inherited lookup below also sees the fixed report
        // items, and the caller's set keeps them after return.
        accessProjectIdList.addAll(FixedCellFetchTransFormProjectEnum.getReportItemList(engineParamDto.getTaxationSys(), engineParamDto.getTaxType()));
        Map<String, String> newReportItemAccessProjectMap = new HashMap<>();
        Map<String, String> reportItemAccessProjectMap = super.getReportItemAccessProjectMap(engineParamDto, accessProjectIdList);
        for (Map.Entry<String, String> entry : reportItemAccessProjectMap.entrySet()) {
            // An entry K to V whose key the enum maps to P is stored as P to K and V is dropped;
            // untranslated entries are copied unchanged. If two entries land on the same key, the
            // one iterated last wins.
            String projectId = FixedCellFetchTransFormProjectEnum.getProjectId(entry.getKey(), engineParamDto.getTaxationSys(), engineParamDto.getTaxType());
            if(null != projectId){
                newReportItemAccessProjectMap.put(projectId, entry.getKey());
            }else{
                newReportItemAccessProjectMap.put(entry.getKey(), entry.getValue());
            }
        }
        return newReportItemAccessProjectMap;
    }
}
