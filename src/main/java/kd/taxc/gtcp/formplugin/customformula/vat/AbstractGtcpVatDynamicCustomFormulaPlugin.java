/*
 * Generates amount and tax formulas for VAT detail dynamic rows. queryByDeclareRequestModel
 * gathers project ids from vat_Item cells and fetches the org's matching rule-engine access
 * configs through getAllOrgMatchAccessConfigMap. dealwithEntrytity then records which ids have a
 * tax rate, an entryentity or an entryentity1. buildFormula reads those three maps, so they must
 * be filled before it runs. Only the group named by the subclass's getDyndynRowNo is processed,
 * and each of its rows either reads both values from P, derives tax as amount times rate, or
 * derives amount as tax divided by rate.
 */
package kd.taxc.gtcp.formplugin.customformula.vat;

import com.google.common.collect.ImmutableBiMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicCustomFormulaPlugin;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.rule.GtcpDraftDynEngineBusiness;

public abstract class AbstractGtcpVatDynamicCustomFormulaPlugin extends AbstractDynamicCustomFormulaPlugin {

    /**
     * Returns an empty map when the extend parameters or the dynamic rows are missing; otherwise
     * the result holds only what buildFormula adds.
     */
    @Override
    public Map<String, FormulaVo> queryByDeclareRequestModel(DeclareRequestModel requestModel, List<DynamicRowModel> dynList) {
        // 设置动态db行公式
        Map<String, FormulaVo> resultMap = new HashMap<>(12);
        Map<String, Object> extendParams = requestModel.getExtendParams();
        if (ObjectUtils.isEmpty(extendParams)) {
            return resultMap;
        }
        if (ObjectUtils.isEmpty(dynList)) {
            return resultMap;
        }
        // 收集动态行中的项目id
        List<Long> idList = new ArrayList<>(12);
        for (DynamicRowModel dyn : dynList) {
            String dynRowNo = dyn.getDynRowNo();
            // Ids are collected from groups with any of the three prefixes, regardless of which
            // group the subclass formats.
            if (dynRowNo.startsWith("vat_Gtc_Sales") || dynRowNo.startsWith("vat_Gtc_Purchases") || dynRowNo.startsWith("vat_stc_Sales")) {
                List<Map<String, String>> rowList = dyn.getRowList();
                if (ObjectUtils.isEmpty(rowList)) {
                    continue;
                }
                for (Map<String, String> row : rowList) {
                    Set<Map.Entry<String, String>> entries = row.entrySet();
                    Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> next = iterator.next();
                        String nextKey = next.getKey();
                        if (!ObjectUtils.isEmpty(nextKey) && nextKey.endsWith("#vat_Item")) {
                            // Only the first #vat_Item key of a row is taken, and its value must
                            // be numeric text or Long.parseLong throws NumberFormatException;
                            // duplicate ids are kept.
                            idList.add(Long.parseLong(next.getValue()));
                            break;
                        }
                    }
                }
            }
        }
        // The engine returns configs grouped by org, and only the list for the request's org is
        // used.
        List<DynamicObject> dynamicObjects = getAllOrgMatchAccessConfigMap(requestModel, idList);
        Map<String, String> entryentityMap = new HashMap<>(12);
        Map<String, String> entryentity1Map = new HashMap<>(12);
        // 绑定公式中必须关联税率
        Map<String, String> rateMap = new HashMap<>(12);
        // The maps record presence only: each key is an accessproject id and every value is the
        // string true.
        dealwithEntrytity(entryentityMap, entryentity1Map, rateMap, dynamicObjects);
        buildFormula(dynList, entryentityMap, entryentity1Map, rateMap, resultMap);
        return resultMap;
    }
    /**
     * 设置动态行公式
     * @param dynList
     */
    public void buildFormula(List<DynamicRowModel> dynList, Map<String, String> entryentityMap, Map<String, String> entryentity1Map,
            Map<String, String> rateMap, Map<String, FormulaVo> resultMap) {
        // An empty group name from the subclass means no formulas are built.
        String dyndynRowNo = getDyndynRowNo();
        if (ObjectUtils.isEmpty(dyndynRowNo)) {
            return;
        }
        for (DynamicRowModel dyn : dynList) {
            String dynRowNo = dyn.getDynRowNo();
            // Only the group numbered name plus #1 is handled, and the comparison is
            // case-sensitive.
            if ((dyndynRowNo+"#1").equals(dynRowNo)) {
                List<Map<String, String>> rowList = dyn.getRowList();
                if (ObjectUtils.isEmpty(rowList)) {
                    continue;
                }
                for (int i = 0 ; i < rowList.size(); i++) {
                    Set<Map.Entry<String, String>> entries = rowList.get(i).entrySet();
                    Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> next = iterator.next();
                        String nextKey = next.getKey();
                        if (!ObjectUtils.isEmpty(nextKey) && nextKey.endsWith("#vat_Item")) {
                            String nextValue = next.getValue();
                            // The row value is looked up as a string in the three maps, so it must
                            // match the accessproject id text exactly. The base key uses the
                            // 1-based row index, so the second row of vat_Gtc_Sales_Fatch_Item
                            // gives vat_Gtc_Sales_Fatch_Item#2.
                            String baseFormulavokey = dyndynRowNo + "#" + (i + 1);
                            // With no rate, or with both or neither entry collection, amount and
                            // tax each read a P value named by group and key, for example
                            // {P[vat_Gtc_Sales_Fatch_Item_vat_Gtc_Sales_Fatch_Item#2#vat_Amount]}.
                            if (!rateMap.containsKey(nextValue) || (entryentityMap.containsKey(nextValue) && entryentity1Map.containsKey(nextValue)) ||
                                    (!entryentityMap.containsKey(nextValue) && !entryentity1Map.containsKey(nextValue))) {
                                // 无税率，或两个分录都有/都没有
                                FormulaVo vo = new FormulaVo();
                                vo.setFormulaType("1");
                                String formulavokey = baseFormulavokey + "#vat_Amount";
                                vo.setFormulaKey(formulavokey);
                                String formulavo = "{P[" + dyndynRowNo + "_" + formulavokey + "]}";
                                vo.setFormula(formulavo);
                                resultMap.put(formulavokey, vo);
                                FormulaVo fv = new FormulaVo();
                                fv.setFormulaType("1");
                                String fvokey = baseFormulavokey + "#vat_Tax";
                                fv.setFormulaKey(fvokey);
                                String fvo = "{P[" + dyndynRowNo + "_" + fvokey + "]}";
                                fv.setFormula(fvo);
                                resultMap.put(fvokey, fv);
                            } else {
                                // 有税率
                                if (rateMap.containsKey(nextValue) && ((!entryentityMap.containsKey(nextValue)) || (!entryentity1Map.containsKey(nextValue)))) {
                                    if (entryentityMap.containsKey(nextValue) && !entryentity1Map.containsKey(nextValue)) {
                                        // 只有entryentity：税额 = 金额 * 税率
                                        FormulaVo vo = new FormulaVo();
                                        vo.setFormulaType("1");
                                        String formulavokey = baseFormulavokey + "#vat_Amount";
                                        vo.setFormulaKey(formulavokey);
                                        String formulavo = "{P[" + dyndynRowNo + "_" + formulavokey + "]}";
                                        vo.setFormula(formulavo);
                                        resultMap.put(formulavokey, vo);
                                        FormulaVo fv = new FormulaVo();
                                        fv.setFormulaType("1");
                                        String fvokey = baseFormulavokey + "#vat_Tax";
                                        fv.setFormulaKey(fvokey);
                                        // An amount of 1000 with a rate cell of 0.13 gives a tax
                                        // of 130; the rate is read from the row's own
                                        // #vat_Tax_rate cell.
                                        String fvo = "{Q[" + baseFormulavokey + "#vat_Amount]} * {Q[" + baseFormulavokey + "#vat_Tax_rate]}";
                                        fv.setFormula(fvo);
                                        resultMap.put(fvokey, fv);
                                    } 
                                    if (!entryentityMap.containsKey(nextValue) && entryentity1Map.containsKey(nextValue)) {
                                        // 只有entryentity1：金额 = 税额 / 税率
                                        FormulaVo vo = new FormulaVo();
                                        vo.setFormulaType("1");
                                        String formulavokey = baseFormulavokey + "#vat_Amount";
                                        vo.setFormulaKey(formulavokey);
                                        // A tax of 130 with a rate of 0.13 gives an amount of
                                        // 1000; a zero rate yields 0.00 instead of dividing.
                                        String formulavo = "if({Q["+baseFormulavokey+"#vat_Tax_rate]} == 0,0.00,{Q["+baseFormulavokey+"#vat_Tax]} / {Q["+baseFormulavokey+"#vat_Tax_rate]})";
                                        vo.setFormula(formulavo);
                                        resultMap.put(formulavokey, vo);
                                        FormulaVo fv = new FormulaVo();
                                        fv.setFormulaType("1");
                                        String fvokey = baseFormulavokey + "#vat_Tax";
                                        fv.setFormulaKey(fvokey);
                                        String fvo = "{P[" + dyndynRowNo + "_" + fvokey + "]}";
                                        fv.setFormula(fvo);
                                        resultMap.put(fvokey, fv);
                                    } 
                                } 
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Subclasses return the dynamic group name whose rows receive formulas; #1 is appended when
     * matching.
     */
    public abstract String getDyndynRowNo();

    /**
     * Builds rule-engine filters from the request and returns the access configs matched for the
     * request's org. Unlike the caller, this takes the tax system from requestModel.getTaxationsys
     * rather than from the extend parameters.
     */
    public List<DynamicObject> getAllOrgMatchAccessConfigMap(DeclareRequestModel requestModel, List<Long> idList) {
        //获取规则
        Map<String, Object> extendParams = requestModel.getExtendParams();
        Long templateId = requestModel.getTemplateId();
        Long taxSystemId = requestModel.getTaxationsys();
        // taxcategory and taxareagroup must be numeric strings in the extend parameters, or
        // Long.parseLong throws NumberFormatException.
        Long taxcategoryId = Long.parseLong((String) extendParams.get("taxcategory"));
        Long taxareagroupId = Long.parseLong((String) extendParams.get("taxareagroup"));
    
        Long orgId = requestModel.getOrgId();
        // The rule period spans skssqq to skssqz of the request.
        Date startDate = DateUtils.stringToDate2(requestModel.getSkssqq());
        Date endDate = DateUtils.stringToDate2(requestModel.getSkssqz());
    
        QFilter taxcategoryQfilter = new QFilter("taxcategory", "=", taxcategoryId);
        QFilter taxareagroupQfilter = new QFilter("taxareagroup","=",taxareagroupId);
    
        String draftpurpose = (String) extendParams.get("draftpurpose");
        // rulepurpose only has to contain draftpurpose; a null draftpurpose concatenates into the
        // pattern %null%.
        QFilter accessConfigTypeQfilter = new QFilter("rulepurpose", "like","%" + draftpurpose + "%");
        // This filter applies the tax system, category, area group, project ids and purpose to the
        // access configs themselves.
        QFilter accessWhereFilter = new QFilter("taxationsys","=",taxSystemId).and(taxcategoryQfilter).and(taxareagroupQfilter).and("accessproject", "in", idList).and(accessConfigTypeQfilter);
        // The sharing-plan filter repeats the same conditions, reaching project and purpose
        // through ruleentity.rule.
        QFilter sharingPlanWhereFilter = new QFilter("taxationsys", "=", taxSystemId).and(taxcategoryQfilter).and(taxareagroupQfilter).and(new QFilter("ruleentity.rule.accessproject","in", idList)).and(new QFilter("ruleentity.rule.rulepurpose","like","%" + draftpurpose + "%"));
    
        // The extra parameters pass originalSkssqq as the period start along with the tax category
        // id; draftpurpose is also passed separately.
        RuleEngineParamDto ruleEngineParamDto = new RuleEngineParamDto(orgId, startDate, endDate, templateId, accessWhereFilter, sharingPlanWhereFilter, ImmutableBiMap.of("originalSkssqq",startDate,"taxcategory", taxcategoryId), draftpurpose);
        Map<Long, List<DynamicObject>> allOrgMatchAccessConfigMap = new GtcpDraftDynEngineBusiness().getAllOrgMatchAccessConfigMap(ruleEngineParamDto);
        return allOrgMatchAccessConfigMap.get(requestModel.getOrgId());
    }

    /**
     * Flags accumulate across configs and are never cleared. If one config of an id has
     * entryentity and another has entryentity1, the id lands in both maps and buildFormula treats
     * it as the both case.
     */
    public void dealwithEntrytity(Map<String, String> entryentityMap, Map<String, String> entryentity1Map, Map<String, String> rateMap, List<DynamicObject> dynamicObjects) {
        if (!ObjectUtils.isEmpty(dynamicObjects)) {
            for (int i = 0; i < dynamicObjects.size(); i++) {
                String id = dynamicObjects.get(i).getString("accessproject.id");
                // Configs without an accessproject id are ignored.
                if (!ObjectUtils.isEmpty(id)) {
                    String taxrate = dynamicObjects.get(i).getString("taxrate.taxrate");
                    // A non-empty taxrate.taxrate text marks the id as having a rate, which
                    // buildFormula needs before deriving either value.
                    if (!ObjectUtils.isEmpty(taxrate)) {
                        rateMap.put(id, "true");
                    }
                    DynamicObjectCollection entryentity = dynamicObjects.get(i).getDynamicObjectCollection("entryentity");
                    if (!ObjectUtils.isEmpty(entryentity)) {
                        entryentityMap.put(id, "true");
                    }
                    DynamicObjectCollection entryentity1 = dynamicObjects.get(i).getDynamicObjectCollection("entryentity1");
                    if (!ObjectUtils.isEmpty(entryentity1)) {
                        entryentity1Map.put(id, "true");
                    }
                }
            }
        }
    }
}
