/*
 * Computes a dynamic tax-rate cell for one tax report row. It asks the tax calculation service for
 * a tax code matching the organisation, tax system, tax type and the product, address, aptitude
 * and process conditions. Then, under a distributed lock keyed by the report row and inside a new
 * transaction, it deletes the row's stored bdtaxr_tax_details records and saves a fresh record for
 * each SLLX-01 rate of that code. Besides returning "name|code", it writes two derived amounts
 * into the shared formula context params, which later formulas read by key: "0.00" on the
 * empty-code and early-failure paths, or computed values for each SLLX-01 rate.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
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

/**
 * @Description 动态税率取值插件
 */
public class InTaxNormDynamicRateRowFetchPlugin extends AbstractCodeGetValueBasePlugin {
    private static final Log logger = LogFactory.getLog(InTaxNormDynamicRateRowFetchPlugin.class);
    /**
     * Entity name used both by the delete filter and by the new detail rows, so a rerun replaces
     * exactly the rows an earlier run saved.
     */
    private static final String BDTAXR_TAX_DETAILS = "bdtaxr_tax_details";
    /**本期应计提纳税额*/
    private static final String generalincome_amount_tobe_accrued = "generalincome_amount_tobe_accrued#inhabitants_taxnorm_amount";
    /**本期应补（退）税额*/
    private static final String generalincome_amount_due_overp = "generalincome_amount_due_overp#inhabitants_taxnorm_amount";
    /**
     * Captured from the base class when the plugin is constructed; every context write in
     * queryByFormulaVo goes through this field, so a context passed to setContext replaces it for
     * all later calls.
     */
    private  Context context =super.context;
    public InTaxNormDynamicRateRowFetchPlugin() {
    }

    /**
     * Lets the caller supply the formula context whose param map receives the two derived amounts.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Looks up the tax code for the row's tax type, rebuilds the stored detail rows and returns
     * "name|code" for the row. It returns "0.00%" when no code is found or a step before the lock
     * throws, and the initial "0.0%" when the lock is not obtained within the wait. A failure after
     * the delete rolls it back and is thrown on.
     */
    public  String queryByFormulaVo(Map<String, Object> param,FormulaVo formulaVo){
        // The formula key is both the reportkey stored on detail rows and the middle part of the
        // codePluginParam_ parameter names read below.
        String reportkey = formulaVo.getFormulaKey();
        DLock lock =null;
        TXHandle tx = null;
        // Stays as this initial value only on the lock-timeout path; after a successful save it
        // holds "name|code".
        String combineName = "0.0%";
        try {
            //基础数据
            long orgid = 0; //纳税主体
            // Never read from params, so the service always receives 0 for country.
            long country = 0; //国家
            long taxationsys = 0; //税制
            long taxtype = 0; //税种
            long taxareagroup =0;
            long draftid = 0; //报表ID
            long templateid = 0; //模板ID
            String draftpurpose = ""; //零申报或正常申报
            String ttctag = "";
            // Never assigned from params, so it stays 0 and only selects the fallback in the
            // default address map.
            long tabtaxareagroup =0;
            // Tax type sent to the service and used in the lock key; it stays 0 when the _2 plugin
            // parameter is empty, while the delete filter and detail rows use taxtype instead.
            long taxtypeTab = 0;

            BigDecimal amountAccrued = BigDecimal.ZERO;//本期应计提纳税额
            BigDecimal taxPaid = BigDecimal.ZERO;//本期应补（退）税额
            //条目数据:开始时间、结束时间
            Date skssqq =  new Date();
            Date skssqz =  new Date();
            /**
             * 对应的税码匹配的商品、地址类型、主体资质、流程条件
             */
            Map<Long, Long> taxProduct = new HashMap<>(16);
            Map<Long, Long> addressType = new HashMap<>(16);
            Map<Long, Long> taxAptitude = new HashMap<>(16);
            Map<Long, Long> process = new HashMap<>(16);
            // With a null or empty param map every value keeps its default: ids 0, dates now,
            // amounts zero, and condition maps empty but not null.
            if (param != null && param.size() > 0) {
                // Ids arrive as strings and are parsed, so a missing or non-numeric one throws
                // before any lock or transaction exists and the catch returns the "0.00%" default;
                // reportId and templateId arrive as Long objects instead.
                orgid = Long.parseLong((String) param.get("orgid"));
                taxationsys = Long.parseLong((String) param.get("taxationsys"));
                taxtype = Long.parseLong((String) param.get("taxtype"));
                taxProduct = (Map<Long, Long>) param.get("taxProduct");
                addressType = (Map<Long, Long>) param.get("addressType");
                taxAptitude = (Map<Long, Long>) param.get("taxAptitude");
                process = (Map<Long, Long>) param.get("process");
                draftid = (Long) param.get("reportId");
                templateid = (Long) param.get("templateId");
                taxareagroup = Long.parseLong((String) param.get("taxareagroup"));
                skssqq = DateUtils.stringToDate((String) param.get("skssqq"));
                skssqz =  DateUtils.stringToDate((String) param.get("skssqz"));
                ttctag = (String)param.get("ttctag");
                draftpurpose = (String) param.get("draftpurpose");
                // The two amounts and the optional tax type come by position from keys built from
                // the formula key; for formula key R1 they are codePluginParam_R1_0,
                // codePluginParam_R1_1 and codePluginParam_R1_2.
                amountAccrued = new BigDecimal((String)param.get("codePluginParam_"+reportkey+"_0"));  //本期应计提纳税额
                taxPaid = new BigDecimal((String) param.get("codePluginParam_"+reportkey+"_1")); //本期应补（退）税额
                taxtypeTab = EmptyCheckUtils.isEmpty(param.get("codePluginParam_"+reportkey+"_2")) ? taxtypeTab : Long.parseLong((String) param.get("codePluginParam_"+reportkey+"_2")); //税种
            }
            logger.info("InTaxNormDynamicRateRowFetchPlugin: taxtypeTab: " + taxtypeTab);
            // The lookup matches codes that are valid at the moment of the call, not at the report
            // period.
            Date validDate = new java.util.Date();
            List<Long> taxTypeList = new ArrayList<>(16);
            taxTypeList.add(taxtypeTab);
            //其它匹配条件为空时传入空列表
            List<Map<Long, Long>> taxProductList = new ArrayList<>(16);
            // A null condition map adds nothing, so the service receives an empty list for that
            // condition.
            if(taxProduct != null){
                taxProductList.add(taxProduct);
            }
            List<Map<Long, Long>> addressTypeList = new ArrayList<>(16);
            if(addressType != null){
                addressTypeList.add(addressType);
            }else{
                //没有设置地址类型时按税区组设置默认值
                addressType = new HashMap<>(16);
                // Because tabtaxareagroup is still 0 here, the default map is keyed by
                // taxareagroup.
                addressType.put( (0 == tabtaxareagroup ? taxareagroup : tabtaxareagroup),1036241275604686848L);
                addressTypeList.add(addressType);
            }
            List<Map<Long, Long>> taxAptitudeList = new ArrayList<>(16);
            if(taxAptitude != null){
                taxAptitudeList.add(taxAptitude);
            }
            List<Map<Long, Long>> processList = new ArrayList<>(16);
            if(process != null){
                processList.add(process);
            }
            logger.info("InTaxNormDynamicRateRowFetchPlugin: 开始条用计税服务找税码等");
            // The lookup runs before locking, so it happens even when the lock later times out.
            TaxResult<List<String>> result = TtcCalculateServiceHelper.getTaxCodeAndRateByCondition(orgid, country, taxationsys, ttctag, validDate, taxTypeList, taxProductList, addressTypeList, taxAptitudeList, processList);
            // The lock key joins the row's identifying fields; the dates enter through
            // Date.toString, so the same period always gives the same key.
            String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s",orgid, taxationsys, taxtypeTab, reportkey, taxareagroup, templateid, draftpurpose, skssqq, skssqz);
            logger.info("InTaxNormDynamicRateRowFetchPlugin  key: " + key);
            lock = DLock.create(key);
            //最多等待10秒获取锁
            if(lock.tryLock(10000)){

                logger.info("InTaxNormDynamicRateRowFetchPlugin  lock start");
                // The transaction is opened only after the lock is held, which is what lets the
                // catch tell a failure during the delete/save phase apart from an earlier one.
                tx = TX.requiresNew();
                logger.info("InTaxNormDynamicRateRowFetchPlugin: 组装过滤条件");
                QFilter qfilter = new QFilter("orgid", QCP.equals, orgid);
                qfilter.and(new QFilter("taxationsys", QCP.equals, taxationsys));
                qfilter.and(new QFilter("taxtype", QCP.equals, taxtype));
                qfilter.and(new QFilter("reportkey", QCP.equals, reportkey));
                qfilter.and(new QFilter("taxareagroup", QCP.equals, taxareagroup));
                qfilter.and(new QFilter("templateid", QCP.equals, templateid));
                qfilter.and(new QFilter("draftpurpose", QCP.equals, draftpurpose));
                qfilter.and(new QFilter("skssqq", QCP.equals, skssqq));
                qfilter.and(new QFilter("skssqz", QCP.equals, skssqz));
                // Only rows with datastatus "0" are removed, and new rows are saved with "0", so
                // rows of any other status for the same period survive a rerun.
                qfilter.and(new QFilter("datastatus", QCP.equals, "0"));
                //先删除历史数据
                DeleteServiceHelper.delete(BDTAXR_TAX_DETAILS,new QFilter[] {qfilter});
                logger.info("InTaxNormDynamicRateRowFetchPlugin: 返回税码编号:" + result.getData());
                if(EmptyCheckUtils.isEmpty(result.getData())) {
                    //传默认值0.00
                    context.getParam().put(generalincome_amount_tobe_accrued, "0.00");
                    context.getParam().put(generalincome_amount_due_overp, "0.00");
                    // This return is inside the try, so finally still closes the transaction and
                    // releases the lock.
                    return "0.00%";
                }
                //---获取税码编码/名称---
                String codenumber = result.getData().get(0);
                TaxResult<DynamicObject> taxResult = TaxcCodeDataServiceHelper.loadTaxcCodeByNumber(codenumber);
                DynamicObject resultDynamicObject = taxResult.getData();
                // A null taxResult data throws here; the catch block rolls the delete back and
                // throws on.
                String taxcodeName = resultDynamicObject.getString("name");
                combineName = taxcodeName + "|"+ codenumber;
                List<String> codeNumerList = new ArrayList<>(16);
                codeNumerList.add(codenumber);
                logger.info("InTaxNormDynamicRateRowFetchPlugin: combineName:" + combineName);
                TaxResult<List<DynamicObject>> dynamicResult = TaxcCombineBusinessDataServiceHelper.loadExtentByTaxcCodeNumbers(codeNumerList);
                // Extent objects are kept only when their string form contains "bd_taxrate".
                List<DynamicObject> dynamicObjectList = dynamicResult.getData().stream().filter(s -> s.toString().contains("bd_taxrate")).collect(Collectors.toList());
                List<DynamicObject> dataDynamicList = new ArrayList<>(16);
                for(DynamicObject dynamicObject :dynamicObjectList){
                    DynamicObject taxratetypeDy = dynamicObject.getDynamicObject("taxratetype");
                    String taxratetype = taxratetypeDy.getString("number");
                    Long taxratetypeid = taxratetypeDy.getLong("id");
                    //税率类型 SLLX-01
                    if("SLLX-01".equals(taxratetype)){
                        BigDecimal taxRateBigDecimal =  dynamicObject.getBigDecimal("taxrate");
                        // Rate times 100 at scale 2: a rate value of 0.13 gives 13.00, which fills
                        // intervalamount, intervalrateamount and taxrate alike.
                        BigDecimal amount = BigDecimalUtil.multiplyObject(taxRateBigDecimal,new BigDecimal("100"),2);
                        //生成一行数据
                        DynamicObject taxDetails = BusinessDataServiceHelper.newDynamicObject(BDTAXR_TAX_DETAILS);
                        taxDetails.set("orgid", orgid);
                        taxDetails.set("intervalamount",amount);
                        taxDetails.set("draftid", draftid);
                        taxDetails.set("intervalrateamount",amount);
                        // The range label is loaded as a localized resource, so its text depends
                        // on the user's language.
                        taxDetails.set("range",ResManager.loadKDString("区间>0","InTaxNormDynamicRateRowFetchPlugin_0","taxc-gtcp",new Object[0]));
                        taxDetails.set("reportkey", reportkey);
                        taxDetails.set("skssqq", skssqq);
                        taxDetails.set("skssqz", skssqz);
                        taxDetails.set("taxareagroup", taxareagroup);
                        taxDetails.set("taxationsys", taxationsys);
                        taxDetails.set("taxcodetype",1652818108961927168L);
                        taxDetails.set("taxrate",amount);
                        taxDetails.set("taxtype", taxtype);
                        taxDetails.set("templateid", templateid);
                        taxDetails.set("taxratetype", taxratetypeid);
                        taxDetails.set("draftpurpose", draftpurpose);
                        taxDetails.set("datastatus", "0");
                        dataDynamicList.add(taxDetails);

                        // Each matching rate overwrites both context amounts, so with several
                        // SLLX-01 rows the last one wins. Each amount is amount * rate / 100, at
                        // scale 2.
                        context.getParam().put(generalincome_amount_tobe_accrued,BigDecimalUtil.multiplyObject(BigDecimalUtil.multiplyObject(amountAccrued,new BigDecimal("0.01"),10),taxRateBigDecimal,2));
                        context.getParam().put(generalincome_amount_due_overp, BigDecimalUtil.multiplyObject(BigDecimalUtil.multiplyObject(taxPaid,new BigDecimal("0.01"),10),taxRateBigDecimal,2));
                    }
                }
                // All matching rows are saved in one call inside the transaction opened after the
                // delete.
                SaveServiceHelper.save(dataDynamicList.toArray(new DynamicObject[0]));
            }else{
                // Lock not obtained: nothing is deleted or saved, the context is left as it was,
                // and "0.0%" is returned.
                return  combineName;
            }

        }catch (Exception e){
            logger.info("throw exception : " + e.getMessage());
            // A non-null tx means the delete may already have run, so the failure rolls it back
            // and propagates instead of returning a default.
            if (tx != null) {
                tx.markRollback();
                throw e;
            }
            //报错时默认值为0.00
            context.getParam().put(generalincome_amount_tobe_accrued,"0.00");
            context.getParam().put(generalincome_amount_due_overp, "0.00");
            return "0.00%";
        }finally {
            if (tx != null) {
                // Every path that got past the lock, including the early returns inside the try,
                // closes the transaction here.
                tx.close();
            }
            if(null != lock){
                // Runs whenever a lock object was created, so the lock is released on every return
                // and throw after DLock.create.
                lock.unlock();
                logger.info("InTaxNormDynamicRateRowFetchPlugin  lock end");
            }
        }
        return  combineName;
    }

    /**
     * This plugin gives no result through the plain query path; values come only from
     * queryByFormulaVo.
     */
    public String query(Map<String, Object> param){
        return null;
    }
}
