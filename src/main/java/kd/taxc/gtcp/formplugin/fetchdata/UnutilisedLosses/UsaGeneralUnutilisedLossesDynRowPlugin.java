/*
 * Supplies the federal variant of the unutilised-losses table: it reads the prior draft's
 * Federation_dyn#1 rows and adds one zeroed current-year row. The base class calls getDynRowList
 * when loading the previous draft and generarateCurrentYearMap when it appends the new year's row.
 */
package kd.taxc.gtcp.formplugin.fetchdata.UnutilisedLosses;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;

@GlobalDynamicRowPluginFlag
public class UsaGeneralUnutilisedLossesDynRowPlugin extends AbstractGeneralUnutilisedLossesDynRowPlugin {

    @Override
    protected List<String> getDynRowList() {
        // Only this Federation identifier is requested from the previous draft.
        return Collections.singletonList("Federation_dyn#1");
    }

    @Override
    protected Map<String, Map<String, Object>> generarateCurrentYearMap(BussinessParamsVo bussinessParamsVo) {
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        String dynRowNo = extendParams.get("dynRowNo").toString();
        Long taxSystemId = Long.parseLong((String) extendParams.get("taxationsys"));
        Long taxcategoryId = Long.parseLong((String) extendParams.get("taxcategory"));
        String draftpurpose = (String) extendParams.get("draftpurpose");
        Long taxareagroupId = Long.parseLong((String) extendParams.get("taxareagroup"));
        Date startDate = bussinessParamsVo.getStartDate();
        Date firstDateOfTaxYear = null;
        // The loss year label comes from the tax-period start date for draft purpose nssb and from
        // the calendar year of the start date for sjjt; for any other purpose the date stays null
        // before it is formatted.
        if (StringUtil.equalsIgnoreCase("nssb", draftpurpose)) {
            firstDateOfTaxYear = TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(Long.valueOf(bussinessParamsVo.getOrgId()), taxSystemId, taxcategoryId, startDate);
        } else if (StringUtil.equalsIgnoreCase("sjjt", draftpurpose)) {
            firstDateOfTaxYear = DateUtils.getFirstDateOfYear(startDate);
        }
        Map<String, Map<String, Object>> map = new HashMap<>();
        Map<String, Object> valueMap = new HashMap<>();
        // The jurisdiction is the fixed federal tax area group id from
        // UsaTaxAreaGroupColumnEnum.Federation, not the request's taxareagroup parameter. The
        // expiry year is 2099 and every amount starts at zero.
        valueMap.put("Federation_dyn#tax_jurisdiction", UsaTaxAreaGroupColumnEnum.Federation.getTaxAreaGroupId());
        valueMap.put("Federation_dyn#years_losses_incurred", DateUtils.format(firstDateOfTaxYear, "yyyy"));
        valueMap.put("Federation_dyn#years_losses_expire", "2099");
        valueMap.put("Federation_dyn#loss", 0);
        valueMap.put("Federation_dyn#manual_adjustment", 0);
        valueMap.put("Federation_dyn#loss_used_prior_tothisyear", 0);
        valueMap.put("Federation_dyn#unused_expired_loss", 0);
        valueMap.put("Federation_dyn#remaining_unused_loss", 0);
        valueMap.put("Federation_dyn#loss_used_this_year", 0);
        valueMap.put("Federation_dyn#loss_carryforward", 0);
        // The row is keyed by the request's dynRowNo, so the base class adds it after that table's
        // carried rows.
        map.put(dynRowNo, valueMap);
        return map;
    }
}
