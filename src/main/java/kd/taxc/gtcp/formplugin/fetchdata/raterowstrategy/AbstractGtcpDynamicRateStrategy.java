/*
 * Base for strategies that turn a tax code's rate definitions into detail rows and a result
 * string. Subclasses must implement calculateResult and may override setDefaultValue, which
 * returns "0.00" here. They may also override delFilterTaxrateRow, which here returns its input
 * list unchanged.
 */
package kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;

/**
 * Description:动态税率生成通用特定状况行策略抽象类
 * 
 */
public abstract class AbstractGtcpDynamicRateStrategy {

    /**
     * Entity name the minimum-tax subclass passes to newDynamicObject for each detail row.
     */
    public static final String BDTAXR_TAX_DETAILS = "bdtaxr_tax_details";

    public static final String PARAMKEY = "codePluginParam";

    public abstract String calculateResult(Context context ,Map<String, Object> param, List<DynamicObject> dynamicList, List<DynamicObject> dataDynamicList, BigDecimal tabynssde, String reportkey, String codenumber, String taxcodeName);

    public String setDefaultValue(Context context, String reportkey){
        return "0.00";
    };

    /**
     * 删除无用的多余行
     * @param dynamicList
     * @return
     */
    public List<DynamicObject> delFilterTaxrateRow (List<DynamicObject> dynamicList){
        return dynamicList;
    }

}
