/*
 * Builds the initial parameters for comparing overseas VAT accrual drafts ("sjjt") with filing
 * drafts ("nssb"). It returns only the two draft id lists as JSON under "jtSbbIdList" and
 * "sbbIdList". When the accrual plan equals the tax period, each list gets the single draft for
 * the requested dates. Otherwise the comparison result from GtcpDraftBussiness.comparePeroid
 * decides which side keeps one draft and which side gets every draft in the period.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.initparam.Strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.common.enums.GtcpComparisonSchemeEnum;

public class BuildVatRtaInitParamStrategy extends AbstractBuildInitParamStrategy{
    @Override
    protected Map<String, String> hanleParams(DeclareRequestModel requestModel, GtcpComparisonSchemeEnum comparisonSchemeEnum) {
        String orgId = requestModel.getOrgId().toString();
        String skssqq = requestModel.getSkssqq();
        String skssqz = requestModel.getSkssqz();
        // Missing taxation system and tax category default to "0" so the later Long.parseLong
        // calls receive a number.
        String taxationsys = requestModel.getTaxationsys() != null ? requestModel.getTaxationsys().toString() : "0";
        String taxcategory = requestModel.getExtendParams().get("taxcategory") != null ? requestModel.getExtendParams().get("taxcategory").toString() : "0";
        String taxareagroup = requestModel.getExtendParams() != null ? requestModel.getExtendParams().get("taxareagroup").toString() : "0";
        Map<String,String> resultMap = new HashMap<>(8);
        List<String> sbbIdList = new ArrayList<>(4);
        List<String> jtsbbIdList = new ArrayList<>(4);
        String thanmethod = comparisonSchemeEnum.getThanPlan();
        String jtPlan = comparisonSchemeEnum.getJtPlan();
        String taxperiod = comparisonSchemeEnum.getTaxperiod();
        // With equal plan and period, exactly one filing draft and one accrual draft are looked up
        // for the same dates.
        if(jtPlan.equalsIgnoreCase(taxperiod)){
            sbbIdList.add(GtcpDraftBussiness.getSbbId("Overseas_VAT",Long.valueOf(Long.parseLong(orgId)),DateUtils.stringToDate(skssqq),DateUtils.stringToDate(skssqz),Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf(Long.parseLong(taxareagroup)),"nssb"));
            jtsbbIdList.add(GtcpDraftBussiness.getSbbId("Overseas_VAT",Long.valueOf(Long.parseLong(orgId)),DateUtils.stringToDate(skssqq),DateUtils.stringToDate(skssqz),Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf(Long.parseLong(taxareagroup)),"sjjt"));

        }else{
            // Only the results "jt" and "sb" are handled. Any other result leaves both lists
            // empty, and they are serialized as empty JSON arrays.
            String comparePeroid = GtcpDraftBussiness.comparePeroid(taxperiod, jtPlan, thanmethod);
            if("jt".equalsIgnoreCase(comparePeroid)){
                sbbIdList.add(GtcpDraftBussiness.getSbbId("Overseas_VAT",Long.valueOf(Long.parseLong(orgId)),DateUtils.stringToDate(skssqq),DateUtils.stringToDate(skssqz),Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf(Long.parseLong(taxareagroup)),"nssb"));
                // On the "jt" side, one filing draft is compared with every accrual draft found in
                // the requested dates, with the period split by jtPlan.
                jtsbbIdList.addAll(GtcpDraftBussiness.getSbbIdListByPeriod("Overseas_VAT",Long.valueOf(Long.parseLong(orgId)),DateUtils.stringToDate(skssqq),DateUtils.stringToDate(skssqz),Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf(Long.parseLong(taxareagroup)),"sjjt",jtPlan));
            }else if("sb".equalsIgnoreCase(comparePeroid)){
                // On the "sb" side the roles swap: every filing draft in the requested dates,
                // split by taxperiod, is compared with a single accrual draft.
                sbbIdList.addAll(GtcpDraftBussiness.getSbbIdListByPeriod("Overseas_VAT",Long.valueOf(Long.parseLong(orgId)),DateUtils.stringToDate(skssqq),DateUtils.stringToDate(skssqz),Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf(Long.parseLong(taxareagroup)),"nssb",taxperiod));
                jtsbbIdList.add(GtcpDraftBussiness.getSbbId("Overseas_VAT",Long.valueOf(Long.parseLong(orgId)),DateUtils.stringToDate(skssqq),DateUtils.stringToDate(skssqz),Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf(Long.parseLong(taxareagroup)),"sjjt"));
            }
        }
        // Unlike the income tax strategy, no single jtId or sbId and no tab data are put here,
        // only the two lists.
        resultMap.put("jtSbbIdList", SerializationUtils.toJsonString(jtsbbIdList));
        resultMap.put("sbbIdList",SerializationUtils.toJsonString(sbbIdList));
        return resultMap;
    }
}
