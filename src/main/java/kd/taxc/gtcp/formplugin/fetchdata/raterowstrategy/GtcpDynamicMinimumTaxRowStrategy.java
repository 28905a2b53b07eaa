/*
 * Picks a minimum tax amount for the amount tabynssde from bracketed entry rows and records every
 * bracket as a detail row. delFilterTaxrateRow narrows the candidate objects first.
 * calculateResult then reads the report context from param and walks each object's entryentity
 * rows. It parses numeric bounds out of each row's extent text and tests tabynssde against them.
 * The first matching row in a collection supplies the amount. Each row with a non-empty extent
 * also becomes a bdtaxr_tax_details object appended to the caller's dataDynamicList.
 */
package kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Description:动态最低税额生成特定状况行策略实现类
 * 
 */
public class GtcpDynamicMinimumTaxRowStrategy extends AbstractGtcpDynamicRateStrategy{

    private static final Log logger = LogFactory.getLog(GtcpDynamicMinimumTaxRowStrategy.class);


    /**
     * Only returns the placeholder and, unlike the rate strategy, stores nothing in the context
     * parameters.
     */
    public String setDefaultValue(Context context,String reportkey) {
        return "0.00";
    }

    /**
     * 删除无用的多余行
     *
     * @param dynamicList
     * @return
     */
    @Override
    public List<DynamicObject> delFilterTaxrateRow(List<DynamicObject> dynamicList) {
        // Keeps only objects whose string form contains "bd_minimumtax"; the test is a substring
        // match on toString, so any other object is dropped.
        return dynamicList.stream().filter(s -> s.toString().contains("bd_minimumtax")).collect(Collectors.toList());
    }

    /**
     * 特定状况行计算逻辑
     * @param param
     * @param dynamicList
     * @param dataDynamicList
     * @param tabynssde
     * @param reportkey
     * @param codenumber
     * @param taxcodeName
     * @return
     */
    @Override
    public String calculateResult(Context context, Map<String, Object> param, List<DynamicObject> dynamicList, List<DynamicObject> dataDynamicList, BigDecimal tabynssde, String reportkey, String codenumber, String taxcodeName) {
        // Identifiers keep the value 0 when param is null or empty. Otherwise orgid, taxationsys,
        // taxtype and taxareagroup must be numeric strings, while reportId and templateId must
        // already be Long values because they are cast, not parsed.
        long orgid = 0, country = 0, taxationsys = 0, taxtype = 0, taxareagroup = 0, draftid = 0, templateid = 0 ;
        String draftpurpose = "";
        // Both period dates default to the current time and are replaced only when param has
        // entries.
        Date skssqq =  new Date();
        Date skssqz = new Date();
        if (param!=null && param.size()>0){
            orgid = Long.parseLong((String) param.get("orgid"));
            taxationsys = Long.parseLong((String) param.get("taxationsys"));
            taxtype = Long.parseLong((String) param.get("taxtype"));
            draftid = (long) param.get("reportId");
            templateid = (long) param.get("templateId");
            taxareagroup = Long.parseLong((String) param.get("taxareagroup"));
            skssqq =  DateUtils.stringToDate((String) param.get("skssqq"));
            skssqz = DateUtils.stringToDate((String) param.get("skssqz"));
            draftpurpose = (String) param.get("draftpurpose");
        } ;
        // Stays BigDecimal.ZERO when no row matches, so the method then returns "0" rather than
        // the "0.00" of setDefaultValue.
        BigDecimal taxamonut = BigDecimal.ZERO;
        for (DynamicObject dynamicObject : dynamicList) {
            DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("entryentity");
            if (dynamicObjects != null && dynamicObjects.size() > 0) {
                // Reset for each outer object, so within one collection only the first matching
                // row sets the amount. A match in a later object still overwrites it, leaving the
                // last object's first match as the result.
                boolean flag = false;
                for (DynamicObject dyn : dynamicObjects) {
                    // Rows with an empty extent are skipped entirely, so they produce neither a
                    // match nor a detail row.
                    if (ObjectUtils.isEmpty(dyn.getString("extent"))) {
                        continue;
                    }
                    String extent = "";
                    // When the extent starts with the localized prefix, the first five characters
                    // are dropped before the bounds are parsed; otherwise the whole text is used.
                    if (dyn.getString("extent").startsWith(ResManager.loadKDString("最低税额","GtcpDynamicMinimumTaxRowStrategy_0","taxc-gtcp",new Object[]{}))){
                        extent = dyn.getString("extent").substring(5);
                    }else {
                        extent = dyn.getString("extent");
                    }
                    List<String> list = new ArrayList<>(16) ;
                    //获取取值区间数字
                    Pattern pattern = Pattern.compile(extent.trim().indexOf(".")== -1?"\\d+":"\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(extent.trim());
                    while (matcher.find()){
                        list.add(matcher.group());
                    }
                    //升序排列
                    Collections.sort(list,new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return new BigDecimal(o1).compareTo(new BigDecimal(o2));
                        }
                    });
                    if (!flag){
                        // A single bound is read through the keywords, with 大于 tested before 小于.
                        // Example: extent "大于等于100" and tabynssde 100 fails the strict test but
                        // passes the equality test, so the row's minimumtax is taken.
                        if (list.size()  == 1){
                            //在返回的取值区间中只存在一个数字
                            BigDecimal amount = new BigDecimal(list.get(0));
                            //大于
                            if (extent.contains(ResManager.loadKDString("大于","GtcpDynamicMinimumTaxRowStrategy_1","taxc-gtcp",new Object[]{}))){
                                if (tabynssde.compareTo(amount) > 0 ){
                                    taxamonut = dyn.getBigDecimal("minimumtax");
                                    flag = true;
                                }
                                //等于
                                if (extent.contains(ResManager.loadKDString("等于","GtcpDynamicMinimumTaxRowStrategy_2","taxc-gtcp",new Object[]{}))
                                        && tabynssde.compareTo(amount) == 0 ){
                                    taxamonut = dyn.getBigDecimal("minimumtax");
                                    flag = true;
                                }

                                //小于
                            }else if (extent.contains(ResManager.loadKDString("小于","GtcpDynamicMinimumTaxRowStrategy_3","taxc-gtcp",new Object[]{}))){
                                // Strict less-than; a matching 等于 in the same text admits
                                // equality as well.
                                if (tabynssde.compareTo(amount) < 0){
                                    taxamonut = dyn.getBigDecimal("minimumtax");
                                    flag =  true;
                                }
                                //等于
                                if (extent.contains(ResManager.loadKDString("等于","GtcpDynamicMinimumTaxRowStrategy_2","taxc-gtcp",new Object[]{}))
                                        && tabynssde.compareTo(amount) == 0 ){
                                    taxamonut = dyn.getBigDecimal("minimumtax");
                                    flag =  true;
                                }
                            }else if (extent.contains(ResManager.loadKDString("等于","GtcpDynamicMinimumTaxRowStrategy_2","taxc-gtcp",new Object[]{}))
                                    && tabynssde.compareTo(amount) == 0 ){
                                taxamonut = dyn.getBigDecimal("minimumtax");
                                flag =  true;
                            }
                        }else {
                            //最大值
                            BigDecimal max = new BigDecimal(list.get(1));
                            BigDecimal min = new BigDecimal(list.get(0));
                            //区间范围值
                            if (tabynssde.compareTo(min) >= 0 && tabynssde.compareTo(max) <= 0){
                                taxamonut = dyn.getBigDecimal("minimumtax");
                                flag = true;
                            }
                        }
                    }

                    // Built for every row that got past the empty-extent check, whether or not it
                    // matched, so the caller receives the full bracket table.
                    DynamicObject taxDetails = BusinessDataServiceHelper.newDynamicObject(BDTAXR_TAX_DETAILS);
                    taxDetails.set("orgid", orgid);
                    taxDetails.set("draftid", draftid);
                    taxDetails.set("range", dyn.get("extent"));
                    taxDetails.set("reportkey", reportkey);
                    taxDetails.set("skssqq", skssqq);
                    taxDetails.set("skssqz", skssqz);

                    taxDetails.set("taxareagroup", taxareagroup);
                    taxDetails.set("taxationsys", taxationsys);
                    // Both type fields take the same fixed id here, whereas the rate strategy
                    // stores the entry's own taxratetype id.
                    taxDetails.set("taxcodetype", 1652818532024594432L);
                    taxDetails.set("taxrate", dyn.getString("minimumtax"));
                    taxDetails.set("taxtype", taxtype);
                    taxDetails.set("templateid", templateid);
                    taxDetails.set("taxratetype", 1652818532024594432L);
                    taxDetails.set("draftpurpose", draftpurpose);

                    taxDetails.set("datastatus", "0");
                    dataDynamicList.add(taxDetails);
                }

                logger.info("最小税额:" + tabynssde.toString());
                logger.info("最小税额金额:" + taxamonut.toString());
            }
        }

        // Returned as BigDecimal.toString, so its scale is the scale of the stored minimumtax
        // value.
        return taxamonut.toString();
    }

}
