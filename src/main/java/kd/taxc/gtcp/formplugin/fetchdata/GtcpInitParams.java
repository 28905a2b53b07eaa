/*
 * Builds the global rule-fetch engine's parameters by adding the org, taxation system, tax period
 * start and end, and template id from the declare request to the interface's default map.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.initparam.InitParams;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 全局取数规则引擎的参数
 *
 * @description 全局取数规则引擎的参数
 */
public class GtcpInitParams implements InitParams {

    @Override
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        Map<String, String> param = InitParams.super.buildBizParam(requestModel);
        // orgId, taxationsys and templateId are turned into text with toString, so the request
        // needs to carry all three.
        param.put("orgid", requestModel.getOrgId().toString());
        param.put("taxationsys", requestModel.getTaxationsys().toString());
        // draftpurpose and taxtype are copied only when extend params exist and the value is
        // non-empty, so both keys can be absent.
        if (ObjectUtils.isNotEmpty(requestModel.getExtendParams()) && ObjectUtils.isNotEmpty(requestModel.getExtendParams().get("draftpurpose"))) {
            param.put("draftpurpose", requestModel.getExtendParams().get("draftpurpose").toString());
        }
        if (ObjectUtils.isNotEmpty(requestModel.getExtendParams()) && ObjectUtils.isNotEmpty(requestModel.getExtendParams().get("taxtype"))) {
            param.put("taxtype", requestModel.getExtendParams().get("taxtype").toString());
        }
        param.put("skssqq", requestModel.getSkssqq());
        param.put("skssqz", requestModel.getSkssqz());
        param.put("templateid", requestModel.getTemplateId().toString());
        return param;
    }
}
