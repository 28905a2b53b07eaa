/*
 * Builds the business parameter map for a dynamic rate declaration. It starts from the interface's
 * default map and adds org, taxation system, tax type, period bounds, template and draft purpose,
 * all as strings, most under keys that DynamicRateRowFetchPlugin parses back.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.initparam.InitParams;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * @description 动态税率取值固定参数配置
 */
public class DynamicRateInitParams implements InitParams {

    @Override
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        Map<String, String> param = InitParams.super.buildBizParam(requestModel);
        param.put("orgid", requestModel.getOrgId().toString());
        param.put("taxationsys", requestModel.getTaxationsys().toString());
        // The extend params must contain both "taxtype" and "draftpurpose", because calling
        // toString on a missing entry throws.
        param.put("taxtype", requestModel.getExtendParams().get("taxtype").toString());
        param.put("skssqq", requestModel.getSkssqq());
        param.put("skssqz", requestModel.getSkssqz());
        param.put("templateid", requestModel.getTemplateId().toString());
        param.put("draftpurpose", requestModel.getExtendParams().get("draftpurpose").toString());
        return param;
    }
}
