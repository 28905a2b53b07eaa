/*
 * Generates loss-cell formulas for the dynamic rows of a corporate income tax declaration.
 * queryByDeclareRequestModel derives the first day of the tax year from the request and hands it
 * to buildFormula as a yyyy-MM-dd string. buildFormula matches dynamic groups against the
 * prefix-to-income-cell map that each subclass returns from getDynRowNoTaxableIncomeRowCol. In a
 * matched group, a row whose loss year equals that year gets a formula taking the negative part of
 * taxable income, and every other row reads a P value. All formulas are collected in one map keyed
 * by cell key.
 */
package kd.taxc.gtcp.formplugin.customformula.cit;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicCustomFormulaPlugin;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;

public abstract class AbstractGtcpCitDynamicCustomFormulaPlugin extends AbstractDynamicCustomFormulaPlugin {
    /**
     * 动态行只需要实现此方法
     */
    public abstract Map<String, String> getDynRowNoTaxableIncomeRowCol();

    /**
     * Returns an empty map when the extend parameters or the dynamic rows are missing; otherwise
     * the map holds only what buildFormula adds.
     */
    @Override
    public Map<String, FormulaVo> queryByDeclareRequestModel(DeclareRequestModel requestModel, List<DynamicRowModel> dynList) {
        // 设置动态db行历史弥补亏损公式
        Map<String, FormulaVo> resultMap = new HashMap<>(12);
        Map<String, Object> extendParams = requestModel.getExtendParams();
        if (ObjectUtils.isEmpty(extendParams)) {
            return resultMap;
        }
        if (ObjectUtils.isEmpty(dynList)) {
            return resultMap;
        }
        // taxationsys and taxcategory must be numeric strings, because Long.parseLong throws
        // NumberFormatException on null or non-numeric text.
        Long taxSystemId = Long.parseLong((String) extendParams.get("taxationsys"));
        Long taxcategoryId = Long.parseLong((String) extendParams.get("taxcategory"));
        String draftpurpose = (String) extendParams.get("draftpurpose");
        String startDate = requestModel.getSkssqq();
        Date firstDateOfTaxYear = null;
        // Only a draftpurpose of nssb or sjjt, compared ignoring case, sets the date; for any
        // other value the date stays null.
        if (StringUtil.equalsIgnoreCase("nssb", draftpurpose)) {
            //获取申报期间起始日期
            firstDateOfTaxYear = TaxPeriodBusiness.getTaxPeriodStartMonthAndDay(requestModel.getOrgId(), taxSystemId, taxcategoryId, DateUtils.stringToDate2(startDate) );
        } else if (StringUtil.equalsIgnoreCase("sjjt", draftpurpose)) {
            //获取申报期间所在年度的第一天
            firstDateOfTaxYear = DateUtils.getFirstDateOfYear(DateUtils.stringToDate2(startDate));
        }
        // Despite its name, this holds a full date string; buildFormula parses it back and
        // compares only its year.
        String currentYear = DateUtils.format(firstDateOfTaxYear, "yyyy-MM-dd");
        buildFormula(dynList, currentYear, resultMap);
        return resultMap;
    }

    /**
     * 设置动态行公式
     * @param dynList
     */
    public void buildFormula(List<DynamicRowModel> dynList , String currentYear, Map<String, FormulaVo> resultMap) {
        Map<String, String> dynRowNoTaxableIncomeRowCol = getDynRowNoTaxableIncomeRowCol();
        if (ObjectUtils.isEmpty(dynRowNoTaxableIncomeRowCol)) {
            // 未设置动态行无应纳税所得额列
            return;
        }
        for (DynamicRowModel dyn : dynList) {
            String dynRowNo = dyn.getDynRowNo();
            for(Map.Entry<String, String> entry : dynRowNoTaxableIncomeRowCol.entrySet()) {
                String dynRowTaxableIncomeNo = entry.getKey();
                String taxableIncomeRowCol = entry.getValue();
                // Only the group numbered prefix plus #1, compared ignoring case, is handled; for
                // the general subclass that is general_dyn#1.
                if (StringUtil.equalsIgnoreCase(dynRowTaxableIncomeNo + "#1", dynRowNo)) {
                    List<Map<String, String>> rowList = dyn.getRowList();
                    if (ObjectUtils.isEmpty(rowList)) {
                        continue;
                    }
                    for (int i = 0 ; i < rowList.size(); i++) {
                        Map<String, String> row = rowList.get(i);
                        // Each row must hold a key ending in #years_losses_incurred, or
                        // Optional.get throws NoSuchElementException; if several keys match, the
                        // first in map iteration order wins.
                        Optional<String> keyOptional = row.keySet().stream().filter(o -> o.endsWith("#years_losses_incurred")).findFirst();
                        String yearsLossesIncurred = row.get(keyOptional.get());
                        boolean isCurrentYear = false;
                        if (StringUtil.isNotEmpty(yearsLossesIncurred) && StringUtil.isNotEmpty(currentYear)) {
                            // The year of currentYear is rendered as decimal text and compared
                            // with the row's loss-year text; an empty value on either side leaves
                            // isCurrentYear false.
                            if (StringUtil.equalsIgnoreCase(yearsLossesIncurred, String.valueOf(DateUtils.getYearOfDate(DateUtils.stringToDate2(currentYear)) ))) {
                                isCurrentYear = true;
                            }
                        }
                        Set<Map.Entry<String, String>> entries = rowList.get(i).entrySet();
                        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> next = iterator.next();
                            String dynreportItemKey = next.getKey();
                            if (!ObjectUtils.isEmpty(dynreportItemKey) && dynreportItemKey.endsWith("#loss")) {
                                // The written key is built from the prefix and the 1-based row
                                // index, not from the matched key, so the second row of
                                // general_dyn yields general_dyn#2#loss.
                                String baseFormulavokey = dynRowTaxableIncomeNo + "#" + (i + 1);
                                if (isCurrentYear) {
                                    // 当年亏损取应纳税所得额的负数部分
                                    FormulaVo fv = new FormulaVo();
                                    fv.setFormulaType("1");
                                    String fvokey = baseFormulavokey + "#loss";
                                    fv.setFormulaKey(fvokey);
                                    // Income of 300 gives 0 and income of -300 gives -300, so only
                                    // a current-year loss is recorded.
                                    String fvo = "if({Q["+taxableIncomeRowCol+"]} >=0,0,{Q["+taxableIncomeRowCol+"]})";
                                    fv.setFormula(fvo);
                                    resultMap.put(fvokey, fv);
                                } else {
                                    FormulaVo vo = new FormulaVo();
                                    vo.setFormulaType("1");
                                    String formulavokey = baseFormulavokey + "#loss";
                                    vo.setFormulaKey(formulavokey);
                                    // The P name joins the prefix and the cell key with an
                                    // underscore, for example {P[general_dyn_general_dyn#2#loss]}.
                                    String formulavo = "{P[" + dynRowTaxableIncomeNo + "_" + formulavokey + "]}";
                                    vo.setFormula(formulavo);
                                    resultMap.put(formulavokey, vo);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
