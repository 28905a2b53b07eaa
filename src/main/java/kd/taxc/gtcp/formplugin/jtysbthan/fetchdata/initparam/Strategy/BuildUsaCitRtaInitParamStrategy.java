/*
 * Builds the initial parameters for comparing a US corporate income tax accrual draft ("sjjt")
 * with its filing draft ("nssb"). hanleParams always resolves a filing draft id for the requested
 * period. It resolves an accrual draft id from the same period, or from the previous accrual
 * period when the comparison lands on the accrual side. It then calls fetchFixRowNumber, which
 * uses both ids to choose which tax-area tabs to show or hide and to collect their item lists and
 * fixed cell values. All of these values go into one string map as IDs or JSON.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.initparam.Strategy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.business.draft.UsaCitBussiness;
import kd.taxc.gtcp.common.enums.GtcpComparisonSchemeEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupThanTaxesEnum;
import kd.taxc.gtcp.common.enums.UsaThanTaxAreaGroupTabEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

public class BuildUsaCitRtaInitParamStrategy extends AbstractBuildInitParamStrategy{
    private static final Log logger = LogFactory.getLog(BuildUsaCitRtaInitParamStrategy.class);


    @Override
    protected Map<String,String> hanleParams(DeclareRequestModel requestModel, GtcpComparisonSchemeEnum comparisonSchemeEnum) {
        String orgId = requestModel.getOrgId().toString();
        String skssqq = requestModel.getSkssqq();
        String skssqz = requestModel.getSkssqz();
        // Absent taxation system and tax category fall back to "0" so that the Long.parseLong
        // calls below always get a number.
        String taxationsys = requestModel.getTaxationsys() != null ? requestModel.getTaxationsys().toString() : "0";
        String taxcategory = requestModel.getExtendParams().get("taxcategory") != null ? requestModel.getExtendParams().get("taxcategory").toString() : "0";
        String taxareagroup = requestModel.getExtendParams() != null ? requestModel.getExtendParams().get("taxareagroup").toString() : "0";
        Map<String,String> resultMap = new HashMap<>(8);
        List<String> sbbIdList = new ArrayList<>(4);
        List<String> jtsbbIdList = new ArrayList<>(4);
        String thanmethod = comparisonSchemeEnum.getThanPlan();
        String jtPlan = comparisonSchemeEnum.getJtPlan();
        String taxperiod = comparisonSchemeEnum.getTaxperiod();
        // The filing draft is always looked up for the requested period, whatever the accrual plan
        // is.
        sbbIdList.add(GtcpDraftBussiness.getSbbId("USA_CIT",Long.valueOf(Long.parseLong(orgId)),DateUtils.stringToDate(skssqq),DateUtils.stringToDate(skssqz),Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf(Long.parseLong(taxareagroup)),"nssb"));
        // When the accrual plan matches the tax period, the accrual draft comes from the same
        // dates as the filing draft.
        if(jtPlan.equalsIgnoreCase(taxperiod)){
            jtsbbIdList.add(GtcpDraftBussiness.getSbbId("USA_CIT",Long.valueOf(Long.parseLong(orgId)),DateUtils.stringToDate(skssqq),DateUtils.stringToDate(skssqz),Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf(Long.parseLong(taxareagroup)),"sjjt"));
        }else{
            // Only a "jt" result adds an accrual id here. Any other result leaves jtsbbIdList
            // empty, so jtId becomes "0" below.
            String comparePeroid = GtcpDraftBussiness.comparePeroid(taxperiod, jtPlan, thanmethod);
            if ("jt".equalsIgnoreCase(comparePeroid)) {
                //查询上一期申报草稿数据
                ImmutablePair<Date, Date> immutablePair = GtcpDraftBussiness.getLastPeriod(DateUtils.stringToDate(skssqq),DateUtils.stringToDate(skssqz),jtPlan);
                // No previous period means no accrual draft id is added.
                if(ObjectUtils.isNotEmpty(immutablePair)){
                     jtsbbIdList.add(GtcpDraftBussiness.getSbbId("USA_CIT",Long.valueOf(Long.parseLong(orgId)),immutablePair.left,immutablePair.right,Long.valueOf(Long.parseLong(taxationsys)),Long.valueOf(Long.parseLong(taxcategory)),Long.valueOf(Long.parseLong(taxareagroup)),"sjjt"));
                }
            }
        }
        // An empty list falls back to "0", and fetchFixRowNumber then queries draft id 0.
        String jtId = ObjectUtils.isNotEmpty(jtsbbIdList) ? jtsbbIdList.get(0) : "0";
        String sbId = ObjectUtils.isNotEmpty(sbbIdList) ? sbbIdList.get(0) : "0";
        logger.info("jtId:{} " + jtId);
        logger.info("sbId:{} " + sbId);
        resultMap.put("jtId",jtId);
        resultMap.put("sbId",sbId);
        // Must run after jtId and sbId are put, because it adds further keys to the same
        // resultMap.
        fetchFixRowNumber(jtId, sbId,resultMap,requestModel.getCustomEvent(),requestModel.getId());
        resultMap.put("jtSbbIdList", SerializationUtils.toJsonString(jtsbbIdList));
        resultMap.put("sbbIdList",SerializationUtils.toJsonString(sbbIdList));
        return resultMap;
    }

    /**
     * Splits the known tab names into shown and hidden lists. Accrual items and cell values come
     * from the jtId draft. Reporting items and cell values come from the sbId draft. Every result
     * goes into resultMap as JSON or plain strings.
     */
    private void fetchFixRowNumber(String jtId, String sbId, Map<String, String> resultMap, String customEvent,Long draftId) {
        List<String> jtTabByDraftId = UsaCitBussiness.queryUsaCitDraftTabByDraftId(Long.parseLong(jtId));
        List<String> sbTabByDraftId = UsaCitBussiness.queryUsaCitDraftTabByDraftId(Long.parseLong(sbId));
        logger.info("jtTabByDraftId:{}", SerializationUtils.toJsonString(jtTabByDraftId));
        logger.info("sbTabByDraftId:{}", SerializationUtils.toJsonString(sbTabByDraftId));
        List<String> allhideTabs = new ArrayList<>(12);
        List<String> allshowTabs = new ArrayList<>(12);
        // Two extra tab names are appended to the enum's names, so they are tested like any other
        // tax area.
        List<String> alltaxAreaGroupNameList = UsaTaxAreaGroupColumnEnum.getAlltaxAreaGroupNameList();
        alltaxAreaGroupNameList.add("Texas (FT)");
        alltaxAreaGroupNameList.add("State income tax overview");
        logger.info("customEvent" + customEvent);
        // On recalc or add, a tab is shown if either draft contains a tab of the same name,
        // ignoring case. For example, a tab "texas (ft)" in the filing draft shows "Texas (FT)",
        // and every unmatched name is hidden.
        if("recalc".equalsIgnoreCase(customEvent) || "add".equalsIgnoreCase(customEvent)){
            logger.info("jtAndSbTabList");
            List<String>jtAndSbTabList = new ArrayList<>(16);
            jtAndSbTabList.addAll(jtTabByDraftId);
            jtAndSbTabList.addAll(sbTabByDraftId);
            for (String taxArea : alltaxAreaGroupNameList) {
                boolean ishide = true;
                for (String tab : jtAndSbTabList) {
                    if (taxArea.equalsIgnoreCase(tab)){
                        allshowTabs.add(taxArea);
                        ishide = false;
                        break;
                    }
                }
                if(ishide){
                    allhideTabs.add(taxArea);
                }
            }
        }else{
            //针对从申报保存数据同步过来的TAB号 与 申报草稿中TAB数据
            List<String> showTabs = UsaCitBussiness.queryUsaCitDraftThanTabByDraftId(draftId);
            for (String taxArea : alltaxAreaGroupNameList) {
                if(showTabs.contains(taxArea)){
                    continue;
                }
                allhideTabs.add(taxArea);
            }
            allshowTabs.addAll(showTabs);
        }
        List<String> accrualItemList = UsaTaxAreaGroupThanTaxesEnum.getAccrualItemListByTaxAreaGroupName(allshowTabs);
        List<String> reportingItemList = UsaTaxAreaGroupThanTaxesEnum.getReportingItemListByTaxAreaGroupName(allshowTabs);
        // The Texas (FT) accrual and reporting items are appended directly, only when that tab is
        // shown.
        if(allshowTabs.contains("Texas (FT)")){
            accrualItemList.add("Amount_to_be_accrued#RTA_Texas_FT_Accrual");
            reportingItemList.add("Total_amount_due_and_payable#RTA_Texas_FT_Reporting");
        }
        resultMap.put("accrualItemList",SerializationUtils.toJsonString(accrualItemList));
        resultMap.put("reportingItemList",SerializationUtils.toJsonString(reportingItemList));
        String allshowTabList = SerializationUtils.toJsonString(allshowTabs);
        String allhideTabsStr = SerializationUtils.toJsonString(allhideTabs);
        resultMap.put("allshowTabList",allshowTabList);
        // The key "tabList" holds the hidden tabs, not the shown ones.
        resultMap.put("tabList",allhideTabsStr);
        logger.info("allshowTabList:{}",allshowTabList);
        logger.info("tabList:{}",allhideTabsStr);
        Map<String, String> accuralMap = UsaThanTaxAreaGroupTabEnum.getTabCellkeysByTabList(allshowTabs, "accural");
        // Accrual cell values are read from the accrual draft.
        Map<String, String> accuralValueMap = GtcpDraftBussiness.queryFixCellValue(Long.parseLong(jtId), new ArrayList<>(accuralMap.keySet()));
        resultMap.putAll(buildFixRowResult(accuralMap,accuralValueMap));
        Map<String, String> reportingMap =  UsaThanTaxAreaGroupTabEnum.getTabCellkeysByTabList(allshowTabs, "reporting");
        // Reporting cell values are read from the filing draft, using the reporting cell keys of
        // the same shown tabs.
        Map<String,String> reportingValueMap = GtcpDraftBussiness.queryFixCellValue(Long.parseLong(sbId), new ArrayList<>(reportingMap.keySet()));
        resultMap.putAll(buildFixRowResult(reportingMap,reportingValueMap));

    }

    /**
     * Renames each cell key in the value map through the key map and keeps the value. A null or
     * empty value map gives an empty result.
     */
    private Map<String, String> buildFixRowResult(Map<String, String> accuralMap, Map<String, String> accuralValueMap) {
        Map<String,String> resultMap = new HashMap<>(12);
        if(ObjectUtils.isNotEmpty(accuralValueMap)){
            Iterator<Map.Entry<String, String>> iterator = accuralValueMap.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, String> next = iterator.next();
                resultMap.put(accuralMap.get(next.getKey()),next.getValue());
            }
        }
        return resultMap;
    }


    /**
     * Forces the period to "year" when the range is "year". It then returns the matching scheme's
     * bdtype, or an empty string when no scheme matches the plan, period and range.
     */
    @Override
    protected String doCalculateCompareMethod(DeclareRequestModel requestModel,String plan,String range) {
        String queryTaxperiod = queryTaxperiod(requestModel);
        if("year".equals(range)){
            queryTaxperiod = "year";
        }
        GtcpComparisonSchemeEnum comparisonSchemeEnumByJtAndBdplan = GtcpComparisonSchemeEnum.getComparisonSchemeEnumByJtAndBdplan(plan, queryTaxperiod,range);
        if(!kd.bos.dataentity.utils.ObjectUtils.isEmpty(comparisonSchemeEnumByJtAndBdplan)){
            return comparisonSchemeEnumByJtAndBdplan.getBdtype();
        }
        return "";
    }
}
