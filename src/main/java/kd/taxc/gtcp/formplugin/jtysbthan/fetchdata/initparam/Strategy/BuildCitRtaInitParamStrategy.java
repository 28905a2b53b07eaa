/*
 * Resolves the ids for the CIT comparison. The current period's id is found with getSbbId using
 * "Overseas_CIT" and kind "nssb". The "sjjt" id comes from either the same period or the previous
 * one, depending on the scheme. The first ids are returned along with both lists as JSON. The
 * class also makes a year-long period compare as "year", and hides country-specific sheets that do
 * not belong to the request's taxation system.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.initparam.Strategy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.common.enums.GtcpComparisonSchemeEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

public class BuildCitRtaInitParamStrategy extends AbstractBuildInitParamStrategy {

    @Override
    protected Map<String, String> hanleParams(DeclareRequestModel requestModel, GtcpComparisonSchemeEnum comparisonSchemeEnum) {
        String orgId = requestModel.getOrgId().toString();
        String skssqq = requestModel.getSkssqq();
        String skssqz = requestModel.getSkssqz();
        // A null taxation system becomes "0", which still parses as a long in the calls below.
        String taxationsys = requestModel.getTaxationsys()!=null?requestModel.getTaxationsys().toString():"0";
        String taxcategory =  requestModel.getExtendParams().get("taxcategory")!=null?requestModel.getExtendParams().get("taxcategory").toString():"0";
        String taxareagroup = requestModel.getExtendParams() != null ? requestModel.getExtendParams().get("taxareagroup").toString() : "0";
        Map<String, String> resultMap = new HashMap<>(8);
        List<String> sbbIdList = new ArrayList<>(4);
        List<String> jtsbbIdList = new ArrayList<>(4);
        // These three scheme values decide whether, and for which period, the "sjjt" id is looked
        // up.
        String thanmethod = comparisonSchemeEnum.getThanPlan();
        String jtPlan = comparisonSchemeEnum.getJtPlan();
        String taxperiod = comparisonSchemeEnum.getTaxperiod();
        // Exactly one entry, whatever getSbbId returns, is always added for the current period
        // with kind "nssb".
        sbbIdList.add(GtcpDraftBussiness.getSbbId("Overseas_CIT",Long.valueOf(Long.parseLong(orgId)), DateUtils.stringToDate(skssqq), DateUtils.stringToDate(skssqz),Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf( Long.parseLong(taxareagroup)),"nssb"));
        // When jtPlan and taxperiod match ignoring case, the "sjjt" id is taken for the same
        // period as the declaration.
        if (jtPlan.equalsIgnoreCase(taxperiod)) {
            jtsbbIdList.add(GtcpDraftBussiness.getSbbId("Overseas_CIT",Long.valueOf(Long.parseLong(orgId)),DateUtils.stringToDate(skssqq), DateUtils.stringToDate(skssqz),Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf(Long.parseLong(taxareagroup)),"sjjt"));
        } else {
            // Otherwise comparePeroid decides, and only a "jt" result looks up the previous jtPlan
            // period via getLastPeriod. Any other result, or an empty pair, leaves the list empty.
            String comparePeroid = GtcpDraftBussiness.comparePeroid(taxperiod, jtPlan, thanmethod);
            if ("jt".equalsIgnoreCase(comparePeroid)) {
                ImmutablePair<Date, Date> immutablePair = GtcpDraftBussiness.getLastPeriod(DateUtils.stringToDate(skssqq), DateUtils.stringToDate(skssqz), jtPlan);
                if (ObjectUtils.isNotEmpty(immutablePair)) {
                    jtsbbIdList.add(GtcpDraftBussiness.getSbbId("Overseas_CIT",Long.valueOf(Long.parseLong(orgId)),immutablePair.getLeft(), immutablePair.getRight(), Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)), Long.valueOf(Long.parseLong(taxareagroup)),"sjjt"));
                }
            }
        }
        // An empty list yields "0". For example, no "sjjt" lookup gives jtId "0" and jtSbbIdList
        // "[]".
        resultMap.put("jtId", ObjectUtils.isNotEmpty(jtsbbIdList) ? jtsbbIdList.get(0) : "0");
        resultMap.put("sbId", ObjectUtils.isNotEmpty(sbbIdList) ? sbbIdList.get(0) : "0");
        // Both lists are also passed whole as JSON strings, alongside the single first ids.
        resultMap.put("jtSbbIdList", SerializationUtils.toJsonString(jtsbbIdList));
        resultMap.put("sbbIdList", SerializationUtils.toJsonString(sbbIdList));
        return resultMap;
    }


    @Override
    protected String doCalculateCompareMethod(DeclareRequestModel requestModel, String plan, String range) {
        // The same resolution as the base class, except that the org's tax period may be replaced.
        String queryTaxperiod = queryTaxperiod(requestModel);
        //核心加喻频，年的可以跟别的频率进行比较
       if("year".equals(range)){
           queryTaxperiod="year";
       }
        GtcpComparisonSchemeEnum comparisonSchemeEnumByJtAndBdplan = GtcpComparisonSchemeEnum.getComparisonSchemeEnumByJtAndBdplan(plan, queryTaxperiod, range);
        if (!kd.bos.dataentity.utils.ObjectUtils.isEmpty(comparisonSchemeEnumByJtAndBdplan)) {
            return comparisonSchemeEnumByJtAndBdplan.getBdtype();
        }
        return "";
    }

    @Override
    protected List<String> hideSheetList(DeclareRequestModel requestModel) {
        // All seven country-specific sheets start hidden. The sheets of the request's taxation
        // system are then un-hidden.
        List<String> hideSheetList = new ArrayList<>(12);
        hideSheetList.add("Solidarity surcharge");
        hideSheetList.add("Trade tax");
        hideSheetList.add("Local income tax");
        hideSheetList.add("Inhabitants tax proportional");
        hideSheetList.add("Inhabitants tax normquota");
        hideSheetList.add("Enterprise tax");
        hideSheetList.add("Special enterprise tax");
        // A null request model returns all seven sheets hidden.
        if (ObjectUtils.isNotEmpty(requestModel)) {
            String taxationsys = requestModel.getTaxationsys().toString();
            String taxcategory = requestModel.getExtendParams().get("taxcategory").toString();
            if (ObjectUtils.isNotEmpty(taxationsys) && ObjectUtils.isNotEmpty(taxcategory)) {
                // For JAP, five sheets are removed, so only Solidarity surcharge and Trade tax
                // stay hidden. For DEU, those two are removed and the other five stay hidden. Any
                // other system keeps all seven hidden.
                if (StringUtil.equalsIgnoreCase(taxationsys, TaxationsysMappingEnum.JAP.getId().toString())) {
                    hideSheetList.remove("Local income tax");
                    hideSheetList.remove("Inhabitants tax proportional");
                    hideSheetList.remove("Inhabitants tax normquota");
                    hideSheetList.remove("Enterprise tax");
                    hideSheetList.remove("Special enterprise tax");
                } else if (StringUtil.equalsIgnoreCase(taxationsys, TaxationsysMappingEnum.DEU.getId().toString())) {
                    hideSheetList.remove("Solidarity surcharge");
                    hideSheetList.remove("Trade tax");
                }
            }
        }
        return hideSheetList;
    }
}
