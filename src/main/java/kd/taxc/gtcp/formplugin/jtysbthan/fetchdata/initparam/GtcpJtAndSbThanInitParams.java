/*
 * Builds the parameter map for a declare request. It starts from the default map of InitParams,
 * then merges in what the strategy for the request's template type returns. Last, it writes the
 * org, taxation system, tax category, tax area group, period bounds and template id as fixed keys.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.initparam;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.initparam.InitParams;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.initparam.Strategy.AbstractBuildInitParamStrategy;
import kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.initparam.Strategy.BuildInitParamFactory;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpJtAndSbThanInitParams implements InitParams {

    /**
     * 构造接口初始化参数
     *
     * @param requestModel 请求模型
     * @return 返回接口请求参数
     */
    @Override
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel){
        // The interface's default map is the base. It is returned unchanged when the early exit
        // below is taken.
        Map<String, String> param = InitParams.super.buildBizParam(requestModel);
        // If the extend params are empty, or lack either taxcategory or taxareagroup, no strategy
        // runs and none of the fixed keys below are added.
        if (ObjectUtils.isEmpty(requestModel.getExtendParams())|| ObjectUtils.isEmpty(requestModel.getExtendParams().get("taxcategory"))|| ObjectUtils.isEmpty(requestModel.getExtendParams().get("taxareagroup"))){
            return param;
        }
        String orgId = requestModel.getOrgId().toString();
        String taxationsys = requestModel.getTaxationsys().toString();
        String taxcategory = requestModel.getExtendParams().get("taxcategory").toString();
        String taxareagroup = requestModel.getExtendParams().get("taxareagroup").toString();
        String templateid = requestModel.getTemplateId().toString();
        String templateType = requestModel.getTemplateType();
        // The factory returns null for a template type it does not know, so such requests get only
        // the fixed keys.
        AbstractBuildInitParamStrategy initParamStrategy = BuildInitParamFactory.getBuildInitParamStrategyByTemplatetype(templateType);
        if (ObjectUtils.isNotEmpty(initParamStrategy)) {
            Map<String, String>  bizParam = initParamStrategy.buildBizParam(requestModel);
            // Strategy entries are merged before the fixed keys are written. If a strategy also
            // returned, say, "taxcategory", the request's own value written below wins.
            param.putAll(bizParam);
        }
        param.put("orgid",orgId);
        param.put("taxationsys",taxationsys);
        param.put("taxcategory",taxcategory);
        param.put("taxareagroup",taxareagroup);
        param.put("skssqq",requestModel.getSkssqq());
        param.put("skssqz",requestModel.getSkssqz());
        param.put("templateid",templateid);
        return param;
    }



}
