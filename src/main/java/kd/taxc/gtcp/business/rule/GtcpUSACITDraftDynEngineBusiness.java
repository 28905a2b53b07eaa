/*
 * Variant of the dynamic draft engine whose businessHandler builds the summary the same way but
 * never calls saveOrDelDraftData. It returns the built summary without calling the fetch service
 * when the purpose is sjjt, whatever the tax category, or when the usaCitOrgIncludeUsaFt flag is
 * set. Otherwise it calls the fetch service and swaps in an empty DTO when that returns zero.
 */
package kd.taxc.gtcp.business.rule;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleEngineService;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;

public class GtcpUSACITDraftDynEngineBusiness extends GtcpDraftDynEngineBusiness {

    private static Log logger = LogFactory.getLog(AbstractRuleEngineService.class);

    public GtcpUSACITDraftDynEngineBusiness() {
        this.accessConfigEntityName = "gtcp_accessconfig";
    }

    @Override
    public RuleFetchMainDto businessHandler(RuleEngineParamDto engineParamDto) {
        //获取组织匹配的所有计算规则
        Map<Long, List<DynamicObject>> orgMatchAccessConfigMap = getAllOrgMatchAccessConfigMap(engineParamDto);
        // Read before fetching; only a String equal to true, ignoring case, counts, so a Boolean
        // true value does not stop the service call.
        Object usaCitOrgIncludeUsaFt = engineParamDto.getExtendParams().get("usaCitOrgIncludeUsaFt");
        //获取取数金额
        List<Map<Long, List<Map<String, List<RuleAccessDetailDto>>>>> allOrgAccessResult = getAllOrgAccessAmount(engineParamDto, orgMatchAccessConfigMap);
        //组装收入概况对象返回
        RuleFetchMainDto ruleFetchMainDto = handleBuildRuleFetchMainDto(engineParamDto, allOrgAccessResult);
        Date originalSkssqq = (Date) engineParamDto.getExtendParams().get("originalSkssqq");
        if(null != originalSkssqq){
            ruleFetchMainDto.setSkssqq(originalSkssqq);
        }

        //sjjt 用途直接返回，不保存
        if(StringUtil.equalsIgnoreCase(engineParamDto.getDraftPurpose(), "sjjt")){
            return ruleFetchMainDto;
        }

        //特殊组织，不保存数据
        if (usaCitOrgIncludeUsaFt instanceof String && StringUtil.equalsIgnoreCase((String) usaCitOrgIncludeUsaFt,
                "true")) {
            return ruleFetchMainDto;
        }

        // Unlike the parent, a non-zero id returns the summary as is, with no save or delete step.
        if(0L == callRuleFetchService(ruleFetchMainDto)){
            //无申报数据，ID返回为0，则不异步保存接口
            return new RuleFetchMainDto(engineParamDto.getTaxOrgId(), engineParamDto.getSkssqq(),
                    engineParamDto.getSkssqz(), engineParamDto.getTemplateId(), engineParamDto.getDraftPurpose());
        }

        return ruleFetchMainDto;
    }

}
