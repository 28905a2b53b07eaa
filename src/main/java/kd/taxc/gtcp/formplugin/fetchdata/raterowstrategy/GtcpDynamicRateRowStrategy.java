/*
 * Computes the tax on tabynssde for each rate object according to its rate type, and appends
 * bdtaxr_tax_details rows to the caller's dataDynamicList. The excess-bracket branch labelled 超额累计
 * taxes the slice of the amount inside each bracket and sums the slices. The full-progressive
 * branch labelled 全额累进 finds one matching bracket and applies its rate to the whole amount. Any
 * other type applies the object's flat taxrate. Each computed total is written into the shared
 * context parameters under reportkey plus "_sumAmount", while the method itself returns
 * "taxcodeName|codenumber".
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
import kd.taxc.bdtaxr.common.utils.BigDecimalUtil;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

/**
 * Description:动态税率生成通用特定状况行策略实现类
 * 
 */
public class GtcpDynamicRateRowStrategy extends AbstractGtcpDynamicRateStrategy{

    private static final Log logger = LogFactory.getLog(GtcpDynamicRateRowStrategy.class);

    /**
     * Suffix for the context parameter key; for example, reportkey "r1" stores its total under
     * "r1_sumAmount".
     */
    private static final String param_TaxRax_sumAmount = "_sumAmount";

    /**
     * Seeds the context total with "0.00" so a later read of the key finds a value even when
     * calculateResult writes none. It returns a percentage-formatted placeholder.
     */
    public String setDefaultValue(Context context, String reportkey) {
        context.getParam().put(reportkey + param_TaxRax_sumAmount, "0.00");
        return "0.00%";
    }

    /**
     * 删除无用的多余行
     *
     * @param dynamicList
     * @return
     */
    @Override
    public List<DynamicObject> delFilterTaxrateRow(List<DynamicObject> dynamicList) {
        // Keeps only objects whose string form contains "bd_taxrate", a substring test on
        // toString.
        return dynamicList.stream().filter(s -> s.toString().contains("bd_taxrate")).collect(Collectors.toList());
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
        long orgid = 0, country = 0, taxationsys = 0, taxtype = 0, taxareagroup = 0, draftid = 0, templateid = 0 ;
        String draftpurpose = "";
        Date skssqq =  new Date();
        Date skssqz = new Date();
        // Same parsing contract as the minimum-tax strategy: most ids are numeric strings, but
        // reportId and templateId must be Long values, and the dates stay at the current time when
        // param is empty.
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
        for (DynamicObject dynamicObject : dynamicList) {
            // Every object must carry a taxratetype reference; its number selects the branch and
            // its id is copied onto each detail row.
            DynamicObject taxratetypeDy = dynamicObject.getDynamicObject("taxratetype");
            String taxratetype = taxratetypeDy.getString("number");
            Long taxratetypeid = taxratetypeDy.getLong("id");
            if("SLLX-04".equals(taxratetype)){
                //超额累计税率
                DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("entryentity");
                BigDecimal totalAmount = BigDecimal.ZERO;
                // An empty entry collection stores no total for this object, so any earlier value
                // under the key, such as the seeded "0.00", stays in place.
                if (dynamicObjects != null && dynamicObjects.size() > 0) {
                    for (int i = 0; i < dynamicObjects.size(); i++) {
                        DynamicObject entry = dynamicObjects.get(i);

                        // Unlike the minimum-tax strategy, entries are not skipped when their
                        // extent is empty.
                        DynamicObject taxDetails = BusinessDataServiceHelper.newDynamicObject("bdtaxr_tax_details");
                        String extent = entry.getString("extent");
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

                        BigDecimal intervalamount = BigDecimal.ZERO;
                        // A single bound gives the slice of tabynssde on that side of it. A bound
                        // with neither 大于 nor 小于 leaves the slice at zero.
                        if (list.size()  == 1){
                            //在返回的取值区间中只存在一个数字
                            BigDecimal amount = new BigDecimal(list.get(0));
                            // The "above" slice is tabynssde minus the bound, or zero when
                            // tabynssde does not exceed it.
                            if (extent.contains(ResManager.loadKDString("大于","GtcpDynamicRateRowStrategy_0","taxc-gtcp",new Object[]{}))){
                                if (tabynssde.compareTo(amount) > 0 ){
                                    intervalamount = BigDecimalUtil.subtractObject(tabynssde, amount ,2);
                                }else {
                                    intervalamount = BigDecimal.ZERO;
                                }
                            }else if (extent.contains(ResManager.loadKDString("小于","GtcpDynamicRateRowStrategy_1","taxc-gtcp",new Object[]{}))){
                                if (tabynssde.compareTo(amount) > 0 ){
                                    intervalamount = amount;
                                }else {
                                    intervalamount = BigDecimalUtil.subtractObject(tabynssde, BigDecimal.ZERO ,2);
                                }
                            }

                        }else {
                            //最大值
                            BigDecimal max = new BigDecimal(list.get(1));
                            BigDecimal min = new BigDecimal(list.get(0));
                            //区间范围值
                            if (tabynssde.compareTo(min) < 0){
                                intervalamount = BigDecimal.ZERO;
                            }else if(tabynssde.compareTo(max) > 0 ) {
                                intervalamount = BigDecimalUtil.subtractObject(max, min,2);
                            }else {
                                intervalamount = BigDecimalUtil.subtractObject(tabynssde, min,2);
                            }
                        }

                        taxDetails.set("orgid", orgid);
                        taxDetails.set("intervalamount", intervalamount);
                        taxDetails.set("draftid", draftid);
                        // The slice tax is intervalamount times the entry's minimumtax percentage,
                        // divided by 100.
                        taxDetails.set("intervalrateamount", BigDecimalUtil.divideObject(BigDecimalUtil.multiplyObject(intervalamount,entry.getBigDecimal("minimumtax"),4),100,2));
                        taxDetails.set("range", entry.get("extent"));
                        taxDetails.set("reportkey", reportkey);
                        taxDetails.set("skssqq", skssqq);
                        taxDetails.set("skssqz", skssqz);

                        taxDetails.set("taxareagroup", taxareagroup);
                        taxDetails.set("taxationsys", taxationsys);
                        // A fixed code-type id shared by all three branches here, and different
                        // from the one the minimum-tax strategy uses.
                        taxDetails.set("taxcodetype", 1652818108961927168L);
                        taxDetails.set("taxrate", entry.getString("minimumtax"));
                        taxDetails.set("taxtype", taxtype);
                        taxDetails.set("templateid", templateid);
                        taxDetails.set("taxratetype", taxratetypeid);
                        taxDetails.set("draftpurpose", draftpurpose);

                        taxDetails.set("datastatus", "0");
                        dataDynamicList.add(taxDetails);
                            // Adds the same value stored as intervalrateamount, so the total
                            // equals the sum of the rows' slice taxes. Example: brackets "0-100"
                            // at 10 and "大于100" at 20 with tabynssde 150 give 100×10/100 +
                            // 50×20/100 = 20.
                            totalAmount = BigDecimalUtil.addObject(totalAmount, BigDecimalUtil.divideObject(BigDecimalUtil.multiplyObject(intervalamount,entry.getBigDecimal("minimumtax"),4),100,2));
                    }
                    logger.info("超额累计税率算出的最终金额："+ totalAmount);
                    // Each object of this type overwrites the same key, so with several objects
                    // the last one's total is kept.
                    context.getParam().put(reportkey + param_TaxRax_sumAmount, totalAmount);
                }
            }else if ("SLLX-05".equals(taxratetype)){
                //全额累进税率
                DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("entryentity");
                BigDecimal totalAmount = BigDecimal.ZERO;
                BigDecimal taxrate = BigDecimal.ZERO;
                if (dynamicObjects != null && dynamicObjects.size() > 0) {
                    // Reset for each object; the first entry whose bounds match fixes taxrate, and
                    // later entries are only recorded.
                    boolean flag = false;
                    for (DynamicObject dyn : dynamicObjects) {
                        String extent = dyn.getString("extent");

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
                        // Matching follows the minimum-tax strategy: 大于 is checked before 小于, 等于
                        // also admits equality, and two numbers form an inclusive range.
                        if (!flag){
                            if (list.size()  == 1){
                                //在返回的取值区间中只存在一个数字
                                BigDecimal amount = new BigDecimal(list.get(0));
                                //大于
                                if (extent.contains(ResManager.loadKDString("大于","GtcpDynamicRateRowStrategy_0","taxc-gtcp",new Object[]{}))){
                                    if (tabynssde.compareTo(amount) > 0 ){
                                        taxrate = dyn.getBigDecimal("minimumtax");
                                        flag = true;
                                    }
                                    //等于
                                    if (extent.contains(ResManager.loadKDString("等于","GtcpDynamicRateRowStrategy_2","taxc-gtcp",new Object[]{}))
                                            && tabynssde.compareTo(amount) == 0 ){
                                        taxrate = dyn.getBigDecimal("minimumtax");
                                        flag = true;
                                    }

                                    //小于
                                }else if (extent.contains(ResManager.loadKDString("小于","GtcpDynamicRateRowStrategy_1","taxc-gtcp",new Object[]{}))){
                                    // Strict less-than; a matching 等于 in the same text admits
                                    // equality as well.
                                    if (tabynssde.compareTo(amount) < 0){
                                        taxrate = dyn.getBigDecimal("minimumtax");
                                        flag =  true;
                                    }
                                    //等于
                                    if (extent.contains(ResManager.loadKDString("等于","GtcpDynamicRateRowStrategy_2","taxc-gtcp",new Object[]{}))
                                            && tabynssde.compareTo(amount) == 0 ){
                                        taxrate = dyn.getBigDecimal("minimumtax");
                                        flag =  true;
                                    }
                                }else if (extent.contains(ResManager.loadKDString("等于","GtcpDynamicRateRowStrategy_2","taxc-gtcp",new Object[]{}))
                                        && tabynssde.compareTo(amount) == 0 ){
                                    taxrate = dyn.getBigDecimal("minimumtax");
                                    flag =  true;
                                }
                            }else {
                                //最大值
                                BigDecimal max = new BigDecimal(list.get(1));
                                BigDecimal min = new BigDecimal(list.get(0));
                                //区间范围值
                                if (tabynssde.compareTo(min) >= 0 && tabynssde.compareTo(max) <= 0){
                                    taxrate = dyn.getBigDecimal("minimumtax");
                                    flag = true;
                                }
                            }
                        }
                        // Created for every entry whether matched or not, and without the interval
                        // fields that the 超额累计 rows carry.
                        DynamicObject taxDetails = BusinessDataServiceHelper.newDynamicObject("bdtaxr_tax_details");

                        taxDetails.set("orgid", orgid);
                        taxDetails.set("draftid", draftid);
                        taxDetails.set("range", dyn.get("extent"));
                        taxDetails.set("reportkey", reportkey);
                        taxDetails.set("skssqq", skssqq);
                        taxDetails.set("skssqz", skssqz);

                        taxDetails.set("taxareagroup", taxareagroup);
                        taxDetails.set("taxationsys", taxationsys);
                        taxDetails.set("taxcodetype", 1652818108961927168L);
                        taxDetails.set("taxrate", dyn.getString("minimumtax"));
                        taxDetails.set("taxtype", taxtype);
                        taxDetails.set("templateid", templateid);
                        taxDetails.set("taxratetype", taxratetypeid);
                        taxDetails.set("draftpurpose", draftpurpose);

                        taxDetails.set("datastatus", "0");
                        dataDynamicList.add(taxDetails);
                    }
                    logger.info("全额累进税率:" + taxrate.toString());
                    logger.info("全额累进金额:" + tabynssde.toString());
                    // The whole amount is taken as a percentage times the matched rate; for
                    // example, tabynssde 150 with rate 20 gives 150×0.01×20 = 30. If no bracket
                    // matched, taxrate is still zero and the total is zero.
                    totalAmount = BigDecimalUtil.multiplyObject(BigDecimalUtil.multiplyObject(tabynssde,new BigDecimal("0.01"),10),taxrate,2);
                    logger.info("全额累进税率算出的最终金额："+ totalAmount);
                    // Written only when the entry collection is non-empty, overwriting any earlier
                    // total under the same key.
                    context.getParam().put(reportkey + param_TaxRax_sumAmount ,totalAmount);
                }
            }else {
                // The flat branch reads taxrate from the object itself rather than from entries.
                // For example, tabynssde 1000 at taxrate 25 gives 1000×0.01×25 = 250.
                BigDecimal amount = BigDecimalUtil.multiplyObject(BigDecimalUtil.multiplyObject(tabynssde,new BigDecimal("0.01"),10),dynamicObject.getBigDecimal("taxrate"),2);
                DynamicObject taxDetails = BusinessDataServiceHelper.newDynamicObject("bdtaxr_tax_details");
                taxDetails.set("orgid", orgid);
                // With a single band covering the whole amount, the interval amount and the
                // interval tax both hold the computed tax.
                taxDetails.set("intervalamount", amount);
                taxDetails.set("draftid", draftid);
                taxDetails.set("intervalrateamount", amount);
                // Records a fixed localized range label because this type has no bracket text of
                // its own.
                taxDetails.set("range", ResManager.loadKDString("区间>0","GtcpDynamicRateRowStrategy_3","taxc-gtcp",new Object[]{}));
                taxDetails.set("reportkey", reportkey);
                taxDetails.set("skssqq", skssqq);
                taxDetails.set("skssqz", skssqz);

                taxDetails.set("taxareagroup", taxareagroup);
                taxDetails.set("taxationsys", taxationsys);
                taxDetails.set("taxcodetype", 1652818108961927168L);
                taxDetails.set("taxrate", dynamicObject.getString("taxrate"));
                taxDetails.set("taxtype", taxtype);
                taxDetails.set("templateid", templateid);
                taxDetails.set("taxratetype", taxratetypeid);
                taxDetails.set("draftpurpose", draftpurpose);

                taxDetails.set("datastatus", "0");
                dataDynamicList.add(taxDetails);
                // Overwrites the seeded default with the flat-rate tax for this report key.
                context.getParam().put(reportkey + param_TaxRax_sumAmount, amount);
                logger.info("比例税率算出的最终金额："+ amount);
            }
        }

        // The computed amounts reach the caller only through the context parameters. The return
        // value just joins name and code, e.g. "A" and "001" give "A|001".
        return taxcodeName + "|" + codenumber;
    }
}
