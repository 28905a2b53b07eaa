/*
 * Looks up a tax code for one formula cell through the tax calculation service, then replaces that
 * cell's stored detail rows under a distributed lock and a new transaction. queryByFormulaVo reads
 * the shared parameters and turns them into lookup conditions. It resolves the first returned code
 * to its rate rows and groups those rows by rate type. It then hands them to the subclass's
 * calculate, which fills the list to be saved and returns the display string. Subclasses can
 * override getReportKeyList so that the delete step also clears rows stored under related report
 * keys.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineBusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxccode.TaxcCodeDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.ttc.TtcCalculateServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractCodeGetValueBasePlugin;
import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.AbstractGtcpDynamicRateStrategy;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.GtcpDynamicRateStrategyFactory;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Subclasses implement calculate. The base class owns locking, the transaction, deleting stale
 * detail rows and saving the rows calculate produces.
 */
public abstract class AbstractAdditionalDynamicRateRowFetchPlugin extends AbstractCodeGetValueBasePlugin {

    private static final Log logger = LogFactory.getLog(AbstractAdditionalDynamicRateRowFetchPlugin.class);

    /**
     * Entity whose stale detail rows are deleted before the new rows are saved.
     */
    private static final String BDTAXR_TAX_DETAILS = "bdtaxr_tax_details";

    /**
     * Appended to the report key to name the context parameter holding the summed amount. For
     * report key "A1" the parameter is "A1_sumAmount", and it is set to "0.00" on the empty-code
     * and no-transaction exception paths.
     */
    private static final String param_TaxRax_sumAmount = "_sumAmount";

    /**
     * Starts as the superclass context, and setContext can replace it. The sum-amount writes and
     * the call to calculate use this field, not super.context.
     */
    private Context context = super.context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 按公式取税码的动态税率行，生成并保存明细数据
     */
    @Override
    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {
        //1.声明参数
        long timeMillis = System.currentTimeMillis();
        // The formula key is reused in the lock key, the delete filter and the per-cell parameter
        // names below.
        String reportkey = formulaVo.getFormulaKey();
        DLock lock = null;
        TXHandle tx = null;
        // Returned unchanged when the lock is not obtained. Otherwise calculate overwrites it.
        String combineName = "0.0%";
        try {
            long orgid = 0L;
            long country = 0L;
            long taxationsys = 0L;
            long taxtype = 0L;
            long taxareagroup = 0L;
            long draftid = 0L;
            long templateid = 0L;
            String draftpurpose = "";
            String ttctag = "";
            // Nothing assigns this after here, so the address-type fallback below keys on
            // taxareagroup.
            long tabtaxareagroup = 0L;

            long taxtypeTab = 0L;
            BigDecimal tabynssde = BigDecimal.ZERO;
            Date skssqq = new Date();
            Date skssqz = new Date();
            Map<Long, Long> taxProduct = new HashMap<>(16);
            Map<Long, Long> addressType = new HashMap<>(16);
            Map<Long, Long> taxAptitude = new HashMap<>(16);
            Map<Long, Long> process = new HashMap<>(16);
            //2.从公共参数中拿值
            if (param != null && param.size() > 0) {
                orgid = Long.parseLong((String) param.get("orgid"));
                taxationsys = Long.parseLong((String) param.get("taxationsys"));
                taxtype = Long.parseLong((String) param.get("taxtype"));
                taxProduct = (Map) param.get("taxProduct");
                addressType = (Map) param.get("addressType");
                taxAptitude = (Map) param.get("taxAptitude");
                process = (Map) param.get("process");
                draftid = (Long) param.get("reportId");
                templateid = (Long) param.get("templateId");
                taxareagroup = Long.parseLong((String) param.get("taxareagroup"));
                skssqq = DateUtils.stringToDate((String) param.get("skssqq"));
                skssqz = DateUtils.stringToDate((String) param.get("skssqz"));
                ttctag = (String) param.get("ttctag");
                draftpurpose = (String) param.get("draftpurpose");
                // Per-cell argument 0, for report key "A1" read from "codePluginParam_A1_0". It
                // must be numeric text, or the BigDecimal constructor throws.
                tabynssde = new BigDecimal((String) param.get("codePluginParam_" + reportkey + "_0"));
                // Per-cell argument 1 is optional. When empty, taxtypeTab stays 0 and that zero is
                // still sent as the only tax type.
                taxtypeTab = EmptyCheckUtils.isEmpty(param.get("codePluginParam_" + reportkey + "_1")) ? taxtypeTab : Long.parseLong((String) param.get("codePluginParam_" + reportkey + "_1"));
            }
            logger.info("AdditionalTradeTaxDynamicRateRowFetchPlugin: taxtypeTab: " + taxtypeTab);
            // The code lookup is dated by the current time, not by the skssqq to skssqz period.
            Date validDate = new Date();
            // Each condition becomes a one-element list, and a null condition map is left out
            // instead of added as null.
            List<Long> taxTypeList = new ArrayList<>(16);
            taxTypeList.add(taxtypeTab);
            List<Map<Long, Long>> taxProductList = new ArrayList<>(16);
            if (taxProduct != null) {
                taxProductList.add(taxProduct);
            }
            List<Map<Long, Long>> addressTypeList = new ArrayList<>(16);
            if (addressType != null) {
                addressTypeList.add(addressType);
            } else {
                addressType = new HashMap<>(16);
                addressType.put(0L == tabtaxareagroup ? taxareagroup : tabtaxareagroup, 1036241275604686848L);
                addressTypeList.add(addressType);
            }

            List<Map<Long, Long>> taxAptitudeList = new ArrayList<>(16);
            if (taxAptitude != null) {
                taxAptitudeList.add(taxAptitude);
            }
            List<Map<Long, Long>> processList = new ArrayList<>(16);
            if (process != null) {
                processList.add(process);
            }
            logger.info("AdditionalTradeTaxDynamicRateRowFetchPlugin: 开始条用计税服务找税码等");
            // The lookup runs before the lock is taken, and country is always 0 here.
            TaxResult<List<String>> result = TtcCalculateServiceHelper.getTaxCodeAndRateByCondition(orgid, country, taxationsys, ttctag, validDate, taxTypeList, taxProductList, addressTypeList, taxAptitudeList, processList);
            //组装分布式锁的键
            String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s", orgid, taxationsys, taxtypeTab, reportkey, taxareagroup, templateid, draftpurpose, skssqq, skssqz);
            logger.info("AdditionalTradeTaxDynamicRateRowFetchPlugin key: " + key);
            lock = DLock.create(key);
            // Waits up to 10000 ms. If the lock is still held, nothing is deleted or saved and
            // "0.0%" is returned.
            if (lock.tryLock(10000)) {
                logger.info("AdditionalTradeTaxDynamicRateRowFetchPlugin  lock start");
                // Delete and save run in their own new transaction. The catch marks it for
                // rollback, and finally closes it.
                tx = TX.requiresNew();
                //3.组装条件
                logger.info("AdditionalTradeTaxDynamicRateRowFetchPlugin: 组装过滤条件");
                QFilter qfilter = new QFilter("orgid", "=", orgid);
                qfilter.and(new QFilter("taxationsys", "=", taxationsys));
                qfilter.and(new QFilter("taxtype", "=", taxtype));
                List<String> reportkeys = getReportKeyList(reportkey);
                qfilter.and(new QFilter("reportkey", "in", reportkeys));
                qfilter.and(new QFilter("taxareagroup", "=", taxareagroup));
                qfilter.and(new QFilter("templateid", "=", templateid));
                qfilter.and(new QFilter("draftpurpose", "=", draftpurpose));
                qfilter.and(new QFilter("skssqq", "=", skssqq));
                qfilter.and(new QFilter("skssqz", "=", skssqz));
                // Only rows whose datastatus is "0" are removed.
                qfilter.and(new QFilter("datastatus", "=", "0"));
                // The delete runs before the lookup result is checked, so old rows are cleared
                // even when no code is found.
                DeleteServiceHelper.delete(BDTAXR_TAX_DETAILS, new QFilter[]{qfilter});
                logger.info("AdditionalTradeTaxDynamicRateRowFetchPlugin: 返回税码编号:" + result.getData());
                // No code found: the sum amount becomes "0.00" and "0.00%" is returned.
                if (EmptyCheckUtils.isEmpty(result.getData())) {
                    context.getParam().put(reportkey + param_TaxRax_sumAmount, "0.00");
                    return "0.00%";
                }
                // Only the first returned code number is used.
                String codenumber = (String) ((List) result.getData()).get(0);
                TaxResult<DynamicObject> taxResult = TaxcCodeDataServiceHelper.loadTaxcCodeByNumber(codenumber);
                DynamicObject resultDynamicObject = (DynamicObject) taxResult.getData();
                // These early "0.00" returns leave the sum-amount parameter untouched.
                if (ObjectUtils.isEmpty(resultDynamicObject) || ObjectUtils.isEmpty(resultDynamicObject.getDynamicObjectCollection("entryentity1"))) {
                    return "0.00";
                }
                String taxcodeName = resultDynamicObject.getString("name");
                // For name "X" and number "C1" the result is "X|C1". This value is handed to
                // calculate.
                combineName = taxcodeName + "|" + codenumber;
                List<String> codeNumerList = new ArrayList<>(16);
                codeNumerList.add(codenumber);
                logger.info("AdditionalTradeTaxDynamicRateRowFetchPlugin: combineName:" + combineName);
                TaxResult<List<DynamicObject>> dynamicResult = TaxcCombineBusinessDataServiceHelper.loadExtentByTaxcCodeNumbers(codeNumerList);
                if (ObjectUtils.isEmpty(dynamicResult) || ObjectUtils.isEmpty(dynamicResult.getData())) {
                    return "0.00";
                }
                // The "rate" strategy filters the code's rate rows before they are grouped.
                AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory.getGtcpDynamicRateStrategyByType("rate");
                if (ObjectUtils.isEmpty(gtcpDynamicRateStrategyByType)) {
                    return "0.00";
                }
                List<DynamicObject> dynamicObjectList = gtcpDynamicRateStrategyByType.delFilterTaxrateRow(dynamicResult.getData());
                Map<String, List<DynamicObject>> rateMapWithType = new HashMap<>(16);
                // Rows without a taxratetype property are dropped. Rate type SLLX-03, matched
                // ignoring case, is keyed by valuetype, so valuetype "1" gives "SLLX-03_1". Every
                // other type goes under "NotSLLX-03".
                dynamicObjectList.stream().forEach(o -> {
                    if (o.containsProperty("taxratetype")) {
                        DynamicObject taxratetypeDy = o.getDynamicObject("taxratetype");
                        String number = taxratetypeDy.getString("number");
                        String rateMapKey = "NotSLLX-03";
                        // 针对其他征收率需要根据征收方式走不同的计算方式
                        if ("SLLX-03".equalsIgnoreCase(number)) {
                            String valuetype = o.getString("valuetype");
                            rateMapKey = "SLLX-03_" + valuetype;
                        }
                        if (!rateMapWithType.containsKey(rateMapKey)) {
                            rateMapWithType.put(rateMapKey, new ArrayList<>());
                        }
                        rateMapWithType.get(rateMapKey).add(o);
                    }
                });

                // Starts empty and is filled by calculate. Its contents are what gets saved.
                List<DynamicObject> dataDynamicList = new ArrayList<>(16);

                //4.计算明细数据并保存
                combineName = calculate(dataDynamicList, context, param, rateMapWithType, tabynssde, reportkey, codenumber, taxcodeName, combineName);

                // Saves only what calculate added to the list.
                SaveServiceHelper.save(dataDynamicList.toArray(new DynamicObject[0]));
                logger.info(timeMillis + "DynamicRateRowFetchPluginkey-结果,tabtaxareagroup: {} ,: {}", Long.valueOf(tabtaxareagroup), combineName + "\r");
            }
            return combineName;
        } catch (Exception e) {
            logger.info("AdditionalTradeTaxDynamicRateRowFetchPlugin throw exception : " + e.getMessage());
            if (tx != null) {
                tx.markRollback();
                throw e;
            }
            context.getParam().put(reportkey + param_TaxRax_sumAmount, "0.00");
            return "0.00%";
        } finally {
            // The transaction is closed before the lock is released, so no other holder of the
            // same key can start its delete and save while this transaction is still open.
            if (tx != null) {
                tx.close();
            }
            if (lock != null) {
                lock.unlock();
                logger.info("AdditionalTradeTaxDynamicRateRowFetchPlugin  lock end");
            }
        }

    }

    /**
     * 计算额外表的数据。
     *
     * @param dataDynamicList 保存对象集合
     */
    public abstract String calculate(List<DynamicObject> dataDynamicList, Context context, Map<String, Object> param, Map<String, List<DynamicObject>> rateMapWithType,
                                     BigDecimal tabynssde, String reportkey, String codenumber, String taxcodeName, String combineName);

    /**
     * 当前报表号
     */
    public List<String> getReportKeyList(String reportKey) {
        // By default only the current report key's rows are deleted.
        return Collections.singletonList(reportKey);
    }

    @Override
    public String query(Map<String, Object> param) {
        // Only the formula-based entry point produces a value. This one returns null.
        return null;
    }

}
