/*
 * Turns each configured rate row into a new bdtaxr_tax_details record appended to dataDynamicList,
 * and reports one amount back both as the return value and in the formula context parameters.
 * Header values such as org, period and template come from param and are copied onto every record;
 * the amount comes from each row's taxrate, scaled down when the row marks it as a percentage.
 */
package kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

/**
 * @description: 减免税费
 */
public class GtcpDynamicReliefRateStrategy extends AbstractGtcpDynamicRateStrategy{

    /**
     * Suffix appended to reportkey to form the context parameter key under which the amount is
     * stored.
     */
    private static final String param_TaxRax_sumAmount = "_sumAmount";

    @Override
    public String calculateResult(Context context,Map<String, Object> param, List<DynamicObject> dynamicList, List<DynamicObject> dataDynamicList, BigDecimal tabynssde, String reportkey, String codenumber, String taxcodeName) {
        long orgid = 0;
        long country = 0;
        long taxationsys = 0;
        long taxtype = 0;
        long taxareagroup = 0;
        long draftid = 0;
        long templateid = 0;
        String draftpurpose = "";
        Date skssqq = new Date();
        Date skssqz = new Date();
        // With a null or empty param, records get zero ids, an empty draftpurpose and the current
        // date for both period bounds; reportId and templateId are cast directly to long, while
        // the other ids arrive as strings and are parsed.
        if (param != null && param.size() > 0) {
            orgid = Long.parseLong((String) param.get("orgid"));
            taxationsys = Long.parseLong((String) param.get("taxationsys"));
            taxtype = Long.parseLong((String) param.get("taxtype"));
            draftid = (long) param.get("reportId");
            templateid = (long) param.get("templateId");
            taxareagroup = Long.parseLong((String) param.get("taxareagroup"));
            skssqq = DateUtils.stringToDate((String) param.get("skssqq"));
            skssqz = DateUtils.stringToDate((String) param.get("skssqz"));
            draftpurpose = (String) param.get("draftpurpose");
        }

        BigDecimal amount = BigDecimal.ZERO;
        for (DynamicObject entryRow : dynamicList) {
            DynamicObject taxratetypeDy = entryRow.getDynamicObject("taxratetype");
            amount  = entryRow.getBigDecimal("taxrate");
            String valuetype = entryRow.getString("valuetype");
            // A valuetype of "1" marks a percentage: 13 becomes 13/100 = 0.130000, rounded half-up
            // to six places.
            if("1".equalsIgnoreCase(valuetype)){
                amount = amount.divide(new BigDecimal("100"),6,BigDecimal.ROUND_HALF_UP);
            }
            Long taxratetypeid = taxratetypeDy.getLong("id");
            DynamicObject taxDetails = BusinessDataServiceHelper.newDynamicObject("bdtaxr_tax_details");
            taxDetails.set("orgid", orgid);
            taxDetails.set("intervalamount", amount);
            taxDetails.set("draftid", draftid);
            taxDetails.set("intervalrateamount", amount);
            taxDetails.set("reportkey", reportkey);
            taxDetails.set("skssqq", skssqq);
            taxDetails.set("skssqz", skssqz);
            taxDetails.set("taxareagroup",taxareagroup);
            taxDetails.set("taxationsys", taxationsys);
            taxDetails.set("taxcodetype",1652818108961927168L);
            // The record keeps the row's unscaled rate text, while intervalamount and
            // intervalrateamount hold the scaled amount.
            taxDetails.set("taxrate", entryRow.getString("taxrate"));
            taxDetails.set("taxtype", taxtype);
            taxDetails.set("templateid", templateid);
            taxDetails.set("taxratetype", taxratetypeid);
            taxDetails.set("draftpurpose", draftpurpose);
            taxDetails.set("datastatus","0");

            dataDynamicList.add(taxDetails);
        }
        //缓存到计算公式中
        context.getParam().put(reportkey + param_TaxRax_sumAmount, amount);

        return amount.toString();
    }



}
