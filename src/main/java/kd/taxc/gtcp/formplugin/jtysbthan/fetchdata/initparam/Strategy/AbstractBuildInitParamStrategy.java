/*
 * Builds strategy-specific parameters in a fixed sequence. buildBizParam first derives a
 * comparison type from the provision plan, the org's tax period and the length of the declared
 * period. It then looks up the matching GtcpComparisonSchemeEnum, hands it to the subclass's
 * hanleParams, and finally adds a JSON list of sheets to hide. Subclasses must implement
 * hanleParams and may override doCalculateCompareMethod or hideSheetList. The query methods parse
 * taxationsys, taxcategory and taxareagroup from the extend params as longs, so those keys must be
 * present and numeric.
 */
package kd.taxc.gtcp.formplugin.jtysbthan.fetchdata.initparam.Strategy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.provision.GtcpProvisionPlanBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.common.enums.GtcpComparisonSchemeEnum;

import org.apache.commons.lang3.ObjectUtils;

public abstract class AbstractBuildInitParamStrategy {

    /**
     * The result can hold schemeEnumType, the keys from hanleParams and hideSheetList. If no
     * comparison type is found and no sheets are hidden, it is empty.
     */
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        Map<String, String> resultMap = new HashMap<>(8);
        // An empty string means no scheme applies. In that case hanleParams is not called and no
        // scheme-related keys are written.
        String compareMethod = calculateCompareMethod(requestModel);
        if(ObjectUtils.isNotEmpty(compareMethod)){
            resultMap.put("schemeEnumType",compareMethod);
            // The enum found by type is passed to hanleParams as is, so subclasses receive it
            // directly.
            GtcpComparisonSchemeEnum comparisonSchemeEnum = GtcpComparisonSchemeEnum.getComparisonSchemeEnumByType(compareMethod);
            Map<String, String> hanleParams = hanleParams(requestModel,comparisonSchemeEnum);
            if(ObjectUtils.isNotEmpty(hanleParams)) {
                resultMap.putAll(hanleParams);
            }
        }
        List<String> hideSheetList = hideSheetList(requestModel);
        // The hideSheetList key is only written for a non-empty list, so the base class's default
        // never adds it.
        if(!kd.bos.dataentity.utils.ObjectUtils.isEmpty(hideSheetList)) {
            resultMap.put("hideSheetList", SerializationUtils.toJsonString(hideSheetList));
        }
        return resultMap;
    }

    /**
     * Given the resolved scheme, returns the extra entries for this template type; a null or empty
     * map adds nothing.
     */
    protected abstract Map<String, String> hanleParams(DeclareRequestModel requestModel, GtcpComparisonSchemeEnum comparisonSchemeEnum);

    protected String calculateCompareMethod(DeclareRequestModel requestModel) {
        // An empty provision plan returns "" before the period range is computed or the tax period
        // is queried.
        String plan = queryProsionPlan(requestModel);
        if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(plan)) {
            return "";
        }
        Date startDate = DateUtils.stringToDate(requestModel.getSkssqq());
        Date endDate = DateUtils.stringToDate(requestModel.getSkssqz());
        // The range is the tax limit label that DateUtils.getTaxLimit derives from the period
        // start and end dates.
        String range = calculateBdPeriodDiffer(startDate, endDate);
        return doCalculateCompareMethod(requestModel, plan, range);
    }


    /**
     * Resolves the scheme from the plan, the org's tax period and the range. It returns the
     * scheme's bdtype, or "" when no combination matches.
     */
    protected String doCalculateCompareMethod(DeclareRequestModel requestModel, String plan, String range) {
        String queryTaxperiod = queryTaxperiod(requestModel);
        GtcpComparisonSchemeEnum comparisonSchemeEnumByJtAndBdplan = GtcpComparisonSchemeEnum.getComparisonSchemeEnumByJtAndBdplan(plan, queryTaxperiod, range);
        if (!kd.bos.dataentity.utils.ObjectUtils.isEmpty(comparisonSchemeEnumByJtAndBdplan)) {
            return comparisonSchemeEnumByJtAndBdplan.getBdtype();
        }
        return "";
    }

    /**
     * Looks up the minimum provision plan for the org, taxation system, category and area group
     * within the declared period.
     */
    protected String queryProsionPlan(DeclareRequestModel requestModel) {
        Map<String, Object> extendParams = requestModel.getExtendParams();
        return GtcpProvisionPlanBusiness.queryMinProvisionPlan(requestModel.getOrgId(), Long.parseLong(extendParams.get("taxationsys").toString()), Long.parseLong(extendParams.get("taxcategory").toString()), Long.parseLong(extendParams.get("taxareagroup").toString()), DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()));
    }

    protected String calculateBdPeriodDiffer(Date startDate, Date endDate) {
        return DateUtils.getTaxLimit(startDate, endDate);
    }

    /**
     * Looks up the org's minimum tax limit for the same taxation system, category and area group;
     * it is not limited by period.
     */
    protected String queryTaxperiod(DeclareRequestModel requestModel) {
        Map<String, Object> extendParams = requestModel.getExtendParams();
        return GtcpTaxOrgCommonBusiness.queryMinHwsTaxlimitByOrgId(requestModel.getOrgId(), Long.parseLong(extendParams.get("taxationsys").toString()), Long.parseLong(extendParams.get("taxcategory").toString()), Long.parseLong(extendParams.get("taxareagroup").toString()));
    }

    /**
     * By default no sheet is hidden.
     */
    protected List<String> hideSheetList(DeclareRequestModel requestModel){
        return new ArrayList<>();
    }


}
