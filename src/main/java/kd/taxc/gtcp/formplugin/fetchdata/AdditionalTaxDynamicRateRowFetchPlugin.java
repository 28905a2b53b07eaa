/*
 * Works out the tax for one report row from a rate found through the tax calculation service. It
 * writes bdtaxr_tax_details rows for the rate's bands and leaves the computed total in the formula
 * context. queryByFormulaVo reads ids, period dates and the row amount from the param map, then
 * asks the service for matching tax code numbers. It takes a distributed lock keyed on the row and
 * opens a new transaction, where it deletes the row's earlier detail records. It then loads the
 * first code's rate objects and, by rate type, builds new detail records and a total stored under
 * reportkey + "_sumAmount".
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineBusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxccode.TaxcCodeDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.ttc.TtcCalculateServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractCodeGetValueBasePlugin;
import kd.taxc.bdtaxr.common.utils.BigDecimalUtil;
import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

public class AdditionalTaxDynamicRateRowFetchPlugin extends AbstractCodeGetValueBasePlugin {
    private static final Log logger = LogFactory.getLog(AdditionalTaxDynamicRateRowFetchPlugin.class);
    /**
     * Starts as the inherited context and can be replaced through setContext. Every sum this class
     * produces is put into this field's param map, so a caller that swaps the context must do so
     * before queryByFormulaVo runs.
     */
    private Context context = super.context;
    public void setContext(Context context){
        this.context = context;
    }
    private static final String BDTAXR_TAX_DETAILS = "bdtaxr_tax_details";
    /**
     * Suffix of the context param key that holds the row's computed tax total; for example, report
     * key R gives the key R_sumAmount.
     */
    private static final String param_TaxRax_sumAmount = "_sumAmount";

    @Override
    public String query(Map<String, Object> param) {
        return null;
    }

    @Override
    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {

        // Only method that does the work, and it always handles one row. It returns "name|number"
        // of the tax code found, or "0.00%" when no code matches or a step before the lock throws.
        String reportkey = formulaVo.getFormulaKey();
        DLock lock =null;
        TXHandle tx = null;
        // Returned as is when the lock cannot be taken, and overwritten with name|number once a
        // tax code is loaded.
        String combineName = "0.0%";
        try {
            long orgid = 0;
            long country = 0;
            long taxationsys = 0;
            long taxtype = 0;
            long taxareagroup = 0;
            long draftid =0;
            long templateid = 0;
            String draftpurpose = "";
            String ttctag = "";

            long tabtaxareagroup = 0;
            long taxtypeTab = 0;
            BigDecimal tabynssde = BigDecimal.ZERO;
            Date skssqq = new Date();
            Date skssqz = new Date();

            Map<Long, Long> taxProduct = new HashMap<>(16);
            Map<Long, Long> addressType = new HashMap<>(16);
            Map<Long, Long> taxAptitude = new HashMap<>(16);
            Map<Long, Long> process =  new HashMap<>(16);

            // With a null or empty map every id stays 0, both period dates are the current time,
            // the four condition maps stay empty and tabynssde stays zero.
            if(param != null && param.size() > 0){
                orgid = Long.parseLong((String)param.get("orgid"));
                taxationsys = Long.parseLong((String)param.get("taxationsys"));
                taxtype = Long.parseLong((String)param.get("taxtype"));
                taxProduct = (Map<Long, Long>) param.get("taxProduct");
                addressType = (Map<Long, Long>) param.get("addressType");
                taxAptitude = (Map<Long, Long>) param.get("taxAptitude");
                process = (Map<Long, Long>) param.get("process");
                // reportId and templateId are cast straight to Long, while the other ids arrive as
                // strings and are parsed. A mismatched type throws before the lock, so the call
                // ends in the catch block's zero result.
                draftid = (Long)param.get("reportId");
                templateid = (Long)param.get("templateId");
                taxareagroup =  Long.parseLong((String)param.get("taxareagroup"));
                skssqq = DateUtils.stringToDate((String)param.get("skssqq")) ;
                skssqz = DateUtils.stringToDate((String)param.get("skssqz"));
                ttctag = (String)param.get("ttctag");
                draftpurpose = (String)param.get("draftpurpose");

                // The row amount comes from the first plugin param of this formula key. A missing
                // or non-numeric value throws here, with no transaction open yet, so the call
                // returns "0.00%".
                tabynssde =  new BigDecimal((String)param.get("codePluginParam_" + reportkey + "_0"));
                // The second plugin param is optional, and taxtypeTab stays 0 when it is empty. It
                // only drives the service lookup and the lock key; the delete filter and the saved
                // rows use taxtype instead.
                taxtypeTab = EmptyCheckUtils.isEmpty(param.get("codePluginParam_" + reportkey + "_1"))?taxtypeTab:Long.parseLong((String) param.get("codePluginParam_" + reportkey + "_1"));


            }

            logger.info("AdditionalTaxDynamicRateRowFetchPlugin: taxtypeTab: " + taxtypeTab);

            //1. 调用计税主键查询服务,组装参数获取查询税率的参数
            Date validDate = new Date();
            List<Long> taxTypeList = new ArrayList<>(16);
            taxTypeList.add(taxtypeTab);
            List<Map<Long,Long>> taxProductList = new ArrayList<>(16);
            // Each condition map goes in as a one-element list, or its list stays empty when the
            // map is null.
            if(taxProduct != null){
                taxProductList.add(taxProduct);
            }
            List<Map<Long,Long>> addressTypeList = new ArrayList<>(16);
            if(addressType != null){
                addressTypeList.add(addressType);
            } else {
                // Without an address map a one-entry default is built. Since tabtaxareagroup is
                // still 0 here, the entry's key is taxareagroup.
                addressType = new HashMap<>(16);
                addressType.put((0L==tabtaxareagroup?taxareagroup:tabtaxareagroup), 1036241275604686848L);
                addressTypeList.add(addressType);
            }
            List<Map<Long,Long>> taxAptitudeList = new ArrayList<>(16);
            if(taxAptitude != null){
                taxAptitudeList.add(taxAptitude);
            }
            List<Map<Long,Long>> processList = new ArrayList<>(16);
            if(process != null){
                processList.add(process);
            }
            logger.info("AdditionalTaxDynamicRateRowFetchPlugin: 开始条用计税服务找税码等");
            // This call runs before the lock, so a failure here is caught with tx still null and
            // yields "0.00%". country is still 0 and validDate is the current time.
            TaxResult<List<String>> result = TtcCalculateServiceHelper.getTaxCodeAndRateByCondition(orgid,country,taxationsys,ttctag,validDate,taxTypeList,taxProductList,addressTypeList,
                    taxAptitudeList,processList);

            // The key joins the same identity fields as the delete filter below, with taxtypeTab
            // in place of taxtype, and the dates are formatted by Date.toString. Calls for the
            // same row therefore run their delete-then-save one at a time.
            String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s", orgid, taxationsys, taxtypeTab, reportkey, taxareagroup,templateid,
                    draftpurpose, skssqq, skssqz);
            logger.info("AdditionalTaxDynamicRateRowFetchPlugin key: " + key);

            lock= DLock.create(key);
            // Waits up to 10 seconds. If the lock is not obtained, nothing is deleted or saved, no
            // sum is set and "0.0%" is returned.
            if(lock.tryLock(10000)){
                logger.info("AdditionalTaxDynamicRateRowFetchPlugin " + " lock start");
                // The delete and the save share this new transaction, so a later failure rolls
                // back the delete as well.
                tx = TX.requiresNew();
                logger.info("AdditionalTaxDynamicRateRowFetchPlugin: 组装过滤条件");
                // 先删除税明表已有的数据
                QFilter qfilter = new QFilter("orgid", "=", orgid);
                qfilter.and(new QFilter("taxationsys", "=", taxationsys));
                qfilter.and(new QFilter("taxtype", "=", taxtype));
                qfilter.and(new QFilter("reportkey", "=", reportkey));
                qfilter.and(new QFilter("taxareagroup", "=", taxareagroup));
                qfilter.and(new QFilter("templateid", "=", templateid));
                qfilter.and(new QFilter("draftpurpose", "=", draftpurpose));
                qfilter.and(new QFilter("skssqq", "=", skssqq));
                qfilter.and(new QFilter("skssqz", "=", skssqz));
                qfilter.and(new QFilter("datastatus", "=", "0"));

                // Only rows with datastatus "0" are removed, the same status given to every row
                // saved below. Re-running the row therefore replaces its details instead of adding
                // duplicates.
                DeleteServiceHelper.delete(BDTAXR_TAX_DETAILS, new QFilter[]{qfilter});
                logger.info("AdditionalTaxDynamicRateRowFetchPlugin: 返回税码编号:" + result.getData() );
                // The delete above still applies when no code comes back. The sum is then set to
                // the string "0.00", not a BigDecimal.
                if(EmptyCheckUtils.isEmpty(result.getData())){
                    context.getParam().put(reportkey + param_TaxRax_sumAmount, "0.00");
                    return "0.00%";
                }
                // Only the first code number is used, even when the service returns several.
                String codenumber = result.getData().get(0); // 税码编号

                TaxResult<DynamicObject> taxResult = TaxcCodeDataServiceHelper.loadTaxcCodeByNumber(codenumber);

                // A null payload makes the next line throw inside the transaction, which marks a
                // rollback and rethrows.
                DynamicObject resultDynamicObject = taxResult.getData();
                String taxcodeName = resultDynamicObject.getString("name");

                combineName = taxcodeName + "|" + codenumber;
                List<String> codeNumerList = new ArrayList<>(16);
                codeNumerList.add(codenumber);
                logger.info("AdditionalTaxDynamicRateRowFetchPlugin: combineName:"+combineName);

                TaxResult<List<DynamicObject>> dynamicResult = TaxcCombineBusinessDataServiceHelper.loadExtentByTaxcCodeNumbers(codeNumerList);
                // Keeps only objects whose string form contains "bd_taxrate"; each kept object is
                // one rate definition handled by the loop below.
                List<DynamicObject> dynamicObjectList = dynamicResult.getData().
                        stream().filter(s->s.toString().contains("bd_taxrate")).collect(Collectors.toList());
                List<DynamicObject> dataDynamicList = new ArrayList<>(16);

                // Each branch writes the same sum key, so with several rate objects the last one
                // to set it wins. The two progressive branches set nothing when the rate has no
                // entry rows.
                for (DynamicObject dynamicObject : dynamicObjectList) {
                    DynamicObject taxratetypeDy = dynamicObject.getDynamicObject("taxratetype"); //税率类型
                    String taxratetype = taxratetypeDy.getString("number"); //税率类型编码
                    Long taxratetypeid = taxratetypeDy.getLong("id"); //税率类型ID

                    // Progressive by band: each entry row is a band whose extent text holds one or
                    // two bounds. The tax is the sum, over all bands, of the part of tabynssde
                    // inside the band times that band's minimumtax percent.
                    if("SLLX-04".equals(taxratetype)){
                        DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("entryentity"); // 税率子单据
                        // 缓存计税总额
                        BigDecimal totalAmount = BigDecimal.ZERO;
                        if(dynamicObjects != null && dynamicObjects.size()>0){
                            for (DynamicObject dynamicObject1 : dynamicObjects) {
                                DynamicObject taxDetails = BusinessDataServiceHelper.newDynamicObject(BDTAXR_TAX_DETAILS);
                                // 累进增量税率有多行区间明细，取计税依据在扩展信息之间范围[1,扩展信息] (0,扩展信息] (扩展信息,+∞),最低税率
                                // 只取最低税率
                                String extent = dynamicObject1.getString("extent");
                                List<String> list = new ArrayList<String>(16);
                                //生成正则表达式
                                Pattern pattern = Pattern.compile(extent.trim().indexOf(".") == -1 ?  "\\d+"
                                        : "\\d+(\\.\\d+)?");
                                //创建匹配器对象
                                Matcher matcher = pattern.matcher(extent.trim());
                                while(matcher.find()){
                                    //收集匹配到的数字
                                    list.add(matcher.group());
                                }

                                // The numeric sort makes list.get(0) the lower bound and
                                // list.get(1) the upper bound, whatever order they appear in the
                                // text.
                                Collections.sort(list, new Comparator<String>() {
                                    @Override
                                    public int compare(String p1, String p2) {
                                        return new BigDecimal(p1).compareTo(new BigDecimal(p2));
                                    }
                                });
                                //录入的依据值在扩展信息范围外，计算值均为0
                                BigDecimal intervalamount = BigDecimal.ZERO;  //区间计税依据
                                // 扩展字符串中正则之后只有一个数字时,比较符号只有两种
                                if(list.size() == 1){
                                    // With one bound and "大于" (greater than), the band takes the
                                    // excess: bound 100 and amount 250 give 150. With "小于" (less
                                    // than), it takes the amount capped at the bound: 250 gives
                                    // 100 and 60 gives 60. Text with neither word leaves 0.
                                    BigDecimal amount = new BigDecimal(list.get(0)) ;
                                    if(extent.contains(ResManager.loadKDString("大于","AdditionalTaxDynamicRateRowFetchPlugin_0", "taxc-gtcp",new Object[0]))){
                                        if(tabynssde.compareTo(amount)>0){
                                            intervalamount = BigDecimalUtil.subtractObject(tabynssde,amount,2);
                                        }else{
                                            intervalamount = BigDecimal.ZERO;
                                        }
                                    }else if (extent.contains(ResManager.loadKDString("小于","AdditionalTaxDynamicRateRowFetchPlugin_1", "taxc-gtcp",new Object[0]))){
                                        if(tabynssde.compareTo(amount)>0){
                                            intervalamount = amount;
                                        }else{
                                            intervalamount = BigDecimalUtil.subtractObject(tabynssde,BigDecimal.ZERO,2);
                                        }
                                    }
                                }else{
                                    // With two or more numbers, the lowest two are used. An amount
                                    // below min gives 0, above max gives the full width, otherwise
                                    // the part above min: band 100 to 300 gives 150 for 250 and
                                    // 200 for 400. A text with no number also reaches this branch,
                                    // and list.get(1) throws there.
                                    BigDecimal max = new BigDecimal(list.get(1));
                                    BigDecimal min = new BigDecimal(list.get(0));
                                    if(tabynssde.compareTo(min)<0){
                                        intervalamount = BigDecimal.ZERO;
                                    }else{
                                        if(tabynssde.compareTo(max)>0){
                                            intervalamount = BigDecimalUtil.subtractObject(max,min,2);
                                        }else{
                                            intervalamount = BigDecimalUtil.subtractObject(tabynssde,min,2);
                                        }
                                    }
                                }
                                taxDetails.set("orgid", orgid);
                                taxDetails.set("intervalamount", intervalamount);
                                taxDetails.set("draftid", draftid);
                                // The band tax is intervalamount times minimumtax divided by 100;
                                // for example, 150 at 3 gives 4.5. The same figure is added to
                                // totalAmount below.
                                taxDetails.set("intervalrateamount", BigDecimalUtil.divideObject(BigDecimalUtil.multiplyObject(intervalamount,dynamicObject1.getBigDecimal("minimumtax"),4),100,2));
                                taxDetails.set("range",dynamicObject1.get("extent"));
                                taxDetails.set("reportkey", reportkey);
                                taxDetails.set("skssqq",skssqq);
                                taxDetails.set("skssqz",skssqz);
                                taxDetails.set("taxareagroup",taxareagroup);
                                taxDetails.set("taxationsys",taxationsys);
                                taxDetails.set("taxcodetype",1652818108961927168L);
                                taxDetails.set("taxrate",dynamicObject1.getString("minimumtax"));
                                taxDetails.set("taxtype",taxtype);
                                taxDetails.set("templateid",templateid);
                                taxDetails.set("taxratetype",taxratetypeid); //税率类型

                                taxDetails.set("draftpurpose", draftpurpose);
                                taxDetails.set("datastatus", "0");
                                dataDynamicList.add(taxDetails);

                                totalAmount = BigDecimalUtil.addObject(totalAmount, BigDecimalUtil.divideObject(BigDecimalUtil.multiplyObject(intervalamount,dynamicObject1.getBigDecimal("minimumtax"),4),100,2));
                            }
                            // Stored as a BigDecimal, and only when the rate has entry rows.
                            context.getParam().put(reportkey + param_TaxRax_sumAmount, totalAmount);
                        }

                    }else if("SLLX-05".equals(taxratetype)){
                        // 全额累进税率
                        DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("entryentity"); // 税率子单据
                        // 缓存计税总额
                        BigDecimal totalAmount = BigDecimal.ZERO;
                        // 缓存税率
                        BigDecimal taxrate =BigDecimal.ZERO;
                        // Full progressive: one band is chosen for the whole amount, and the tax
                        // is tabynssde times that band's minimumtax percent. Bounds are parsed and
                        // sorted as in the branch above.
                        if(dynamicObjects != null && dynamicObjects.size()>0){
                            // flag stops matching after the first band that fits, so later bands
                            // cannot replace the chosen rate; a detail row is still written for
                            // every band.
                            boolean flag = false;
                            for (DynamicObject dyn : dynamicObjects) {
                                String extent = dyn.getString("extent");
                                List<String> list = new ArrayList<String>(16);
                                Pattern pattern = Pattern.compile(extent.trim().indexOf(".") == -1 ? "\\d+"
                                        : "\\d+(\\.\\d+)?");
                                //创建匹配器对象
                                Matcher matcher = pattern.matcher(extent.trim());
                                while(matcher.find()){
                                    //收集匹配到的数字
                                    list.add(matcher.group());
                                }
                                Collections.sort(list, new Comparator<String>() {
                                    @Override
                                    public int compare(String p1, String p2) {
                                        return new BigDecimal(p1).compareTo(new BigDecimal(p2));
                                    }
                                });
                                // 全量累进税率,只有指定1个区间包含录入的金额时，录入金额才有值
                                if(!flag){
                                    // 扩展字符串中正则之后只有一个数字时
                                    if(list.size() == 1){
                                        // With one bound, "大于" matches a strictly greater amount
                                        // and "小于" a strictly smaller one, while "等于" (equal) in
                                        // the text also admits equality. "等于" alone matches only
                                        // equality: "大于等于100" matches 100, while "大于100" does not.
                                        BigDecimal amount = new BigDecimal(list.get(0)) ;
                                        if(extent.contains(ResManager.loadKDString("大于","AdditionalTaxDynamicRateRowFetchPlugin_0", "taxc-gtcp",new Object[0]))){
                                            if(tabynssde.compareTo(amount)>0){
                                                taxrate = dyn.getBigDecimal("minimumtax");
                                                flag = true;
                                            }
                                            if(extent.contains(ResManager.loadKDString("等于","AdditionalTaxDynamicRateRowFetchPlugin_3", "taxc-gtcp",new Object[0]))){
                                                if(tabynssde.compareTo(amount)==0) {
                                                    taxrate = dyn.getBigDecimal("minimumtax");
                                                    flag = true;
                                                }
                                            }
                                        } else if (extent.contains(ResManager.loadKDString("小于","AdditionalTaxDynamicRateRowFetchPlugin_1", "taxc-gtcp",new Object[0]))){
                                            // Strict less-than; a matching "等于" in the same text
                                            // admits equality as well.
                                            if(tabynssde.compareTo(amount)<0){
                                                taxrate = dyn.getBigDecimal("minimumtax");
                                                flag = true;
                                            }
                                            if(extent.contains(ResManager.loadKDString("等于","AdditionalTaxDynamicRateRowFetchPlugin_3", "taxc-gtcp",new Object[0]))){
                                                if(tabynssde.compareTo(amount)==0){
                                                    taxrate = dyn.getBigDecimal("minimumtax");
                                                    flag = true;
                                                }
                                            }
                                        }else if(extent.contains(ResManager.loadKDString("等于","AdditionalTaxDynamicRateRowFetchPlugin_3", "taxc-gtcp",new Object[0]))){
                                            if(tabynssde.compareTo(amount)==0) {
                                                taxrate = dyn.getBigDecimal("minimumtax");
                                                flag = true;
                                            }
                                            }
                                    } else {
                                        // With two numbers the band is inclusive at both ends, so
                                        // 100 and 300 both fall in a 100 to 300 band.
                                        BigDecimal max = new BigDecimal(list.get(1));
                                        BigDecimal min = new BigDecimal(list.get(0));
                                        if(tabynssde.compareTo(min)>=0 && tabynssde.compareTo(max) <= 0){
                                            taxrate = dyn.getBigDecimal("minimumtax");
                                            flag = true;
                                        }
                                    }
                                }

                                // These detail rows carry no intervalamount or intervalrateamount,
                                // only the band text and its rate.
                                DynamicObject taxDetails = BusinessDataServiceHelper.newDynamicObject(BDTAXR_TAX_DETAILS);
                                taxDetails.set("orgid", orgid);
                                taxDetails.set("draftid", draftid);
                                taxDetails.set("range",dyn.get("extent"));
                                taxDetails.set("reportkey", reportkey);
                                taxDetails.set("skssqq",skssqq);
                                taxDetails.set("skssqz",skssqz);
                                taxDetails.set("taxareagroup",taxareagroup);
                                taxDetails.set("taxationsys",taxationsys);
                                taxDetails.set("taxcodetype",1652818108961927168L);
                                taxDetails.set("taxrate",dyn.getString("minimumtax"));
                                taxDetails.set("taxtype",taxtype);
                                taxDetails.set("templateid",templateid);
                                taxDetails.set("taxratetype",taxratetypeid); //税率类型

                                taxDetails.set("draftpurpose", draftpurpose);
                                taxDetails.set("datastatus", "0");
                                dataDynamicList.add(taxDetails);
                            }
                            logger.info("全额累进税率:",taxrate.toString());
                            logger.info("全额累进金额:",tabynssde.toString());
                            // 全量累进税率用户录入金额乘以税率才是最终结果
                            totalAmount =BigDecimalUtil.multiplyObject( BigDecimalUtil.multiplyObject(tabynssde,new BigDecimal("0.01"),10),taxrate,2);;

                            logger.info("全额累进税率算出的最终金额："+totalAmount);
                            // When no band matched, taxrate stays 0 and the sum is 0. For example,
                            // 250 in a band with minimumtax 5 gives 250 × 0.01 × 5 = 12.5.
                            context.getParam().put(reportkey + param_TaxRax_sumAmount, totalAmount);
                        }
                    } else {

                        //定率税率结执行的公式为 应先税额=计税总额*税率/100，
                        BigDecimal amount = BigDecimalUtil.multiplyObject(BigDecimalUtil.multiplyObject(tabynssde,new BigDecimal("0.01"),10),dynamicObject.getBigDecimal("taxrate"),2);
                        // Fixed rate: one detail row per rate object holds the whole tax,
                        // tabynssde × 0.01 × taxrate, as both intervalamount and
                        // intervalrateamount. For example, 250 at 6 gives 15.
                        DynamicObject taxDetails = BusinessDataServiceHelper.newDynamicObject(BDTAXR_TAX_DETAILS);
                        taxDetails.set("orgid", orgid);
                        taxDetails.set("intervalamount", amount);
                        taxDetails.set("draftid", draftid);
                        taxDetails.set("intervalrateamount", amount);
                        // The range is a localized label, not the rate's extent text.
                        taxDetails.set("range", ResManager.loadKDString("区间>0","AdditionalTaxDynamicRateRowFetchPlugin_2", "taxc-gtcp",new Object[0]));
                        taxDetails.set("reportkey", reportkey);
                        taxDetails.set("skssqq",skssqq);
                        taxDetails.set("skssqz",skssqz);
                        taxDetails.set("taxareagroup",taxareagroup);
                        taxDetails.set("taxationsys",taxationsys);
                        taxDetails.set("taxcodetype",1652818108961927168L);
                        taxDetails.set("taxrate",dynamicObject.getString("taxrate"));
                        taxDetails.set("taxtype",taxtype);
                        taxDetails.set("templateid",templateid);
                        taxDetails.set("taxratetype",taxratetypeid); //税率类型

                        taxDetails.set("draftpurpose", draftpurpose);
                        taxDetails.set("datastatus", "0");
                        dataDynamicList.add(taxDetails);

                        context.getParam().put(reportkey + param_TaxRax_sumAmount, amount);
                    }
                }

                // This single call saves the detail rows of every rate object inside the
                // transaction, and it is reached only while the lock is held.
                SaveServiceHelper.save(dataDynamicList.toArray(new DynamicObject[0]));
            }

            // Reached both after a save and when the lock was not obtained.
            return combineName;
        } catch (Exception e) {
            // A failure after the delete rolls it back and is thrown on. Any earlier failure, parsing
            // errors in the params included, resets the sum to "0.00" and returns a zero rate.
            logger.info("AdditionalTaxDynamicRateRowFetchPlugin throw exception : " + e.getMessage());
            if (tx != null) {
                tx.markRollback();
                throw e;
            }
            context.getParam().put(reportkey + param_TaxRax_sumAmount, "0.00");
            return "0.00%";
        } finally {
            // The transaction is closed before the lock is released, so the next holder of the
            // same key starts only after this transaction has ended.
            if (tx != null) {
                tx.close();
            }
            if (lock!=null){
                lock.unlock();
                logger.info("AdditionalTaxDynamicRateRowFetchPlugin "+" lock end");
            }
        }
    }
}
