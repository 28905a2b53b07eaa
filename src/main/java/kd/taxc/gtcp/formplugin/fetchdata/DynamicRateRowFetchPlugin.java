/*
 * Resolves the tax code for a report cell by calling the tax calculation service with the org, tax
 * type and dimension maps. Under a distributed lock and a new transaction, it then deletes the
 * stored tax-detail rows for the same declaration key. A strategy chosen by rate type filters the
 * code's extension rate rows, computes the result and supplies new detail rows, which are then
 * saved. An empty service result or a failure before the transaction opens returns the strategy
 * default, or "0.00" if no strategy exists. If the lock is not obtained, nothing is deleted or
 * saved and "0.0%" is returned.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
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
import kd.bos.orm.query.QCP;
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

public class DynamicRateRowFetchPlugin extends AbstractCodeGetValueBasePlugin {

    private static final Log logger = LogFactory.getLog(DynamicRateRowFetchPlugin.class);
    private static final String BDTAXR_TAX_DETAILS = "bdtaxr_tax_details";
    private static final String param_TaxRax_sumAmount = "_sumAmount";
    /**
     * This field starts as the inherited context and setContext replaces it. Strategies receive
     * this field, not the superclass one.
     */
    private Context context = super.context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String query(Map<String, Object> param) {
        // Returns null; the real work happens only in queryByFormulaVo.
        return null;
    }

    @Override
    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {
        // Used only as a log prefix that ties together the lines written by one call.
        long timeMillis = System.currentTimeMillis();
        String reportkey = formulaVo.getFormulaKey();
        DLock lock = null;
        TXHandle tx = null;

        //初始化默认值
        String combineName = "0.0%";
        String taxrateType = "rate";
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
            long tabtaxareagroup = 0L; //当前表的纳税地点
            BigDecimal tabynssde = BigDecimal.ZERO;
            Date skssqq = new Date();
            Date skssqz = new Date();
            Map<Long, Long> taxProduct = new HashMap<Long, Long>(16);
            Map<Long, Long> addressType = new HashMap<Long, Long>(16);
            Map<Long, Long> taxAptitude = new HashMap<Long, Long>(16);
            Map<Long, Long> process = new HashMap<Long, Long>(16);

            //注意不同模板的codePluginParam的index位置
            if (param != null && param.size() > 0) {
                orgid = Long.parseLong((String) param.get("orgid"));
                taxationsys = Long.parseLong((String) param.get("taxationsys"));
                taxtype = Long.parseLong((String) param.get("taxtype"));

                // These casts are unchecked, and a missing key yields null, which the null checks
                // below handle.
                taxProduct = (Map<Long, Long>) param.get("taxProduct");
                addressType = (Map<Long, Long>) param.get("addressType");
                taxAptitude = (Map<Long, Long>) param.get("taxAptitude");
                process = (Map<Long, Long>) param.get("process");
                // A missing templateId unboxes null and throws; this is caught below, where tx is
                // still null, so the default value is returned.
                templateid = (Long) param.get("templateId");
                taxareagroup = Long.parseLong((String) param.get("taxareagroup"));
                skssqq = DateUtils.stringToDate((String) param.get("skssqq"));
                skssqz = DateUtils.stringToDate((String) param.get("skssqz"));
                ttctag = (String) param.get("ttctag");
                draftpurpose = (String) param.get("draftpurpose");
                // Plugin parameters are indexed per report key; for key "A1" they are
                // "codePluginParam_A1_0", "_1" and "_2". Index 0 is required. An empty index 1
                // gives 0, and an empty index 2 gives "rate".
                tabynssde = new BigDecimal((String)param.get("codePluginParam_" + reportkey + "_0"));
                tabtaxareagroup = EmptyCheckUtils.isEmpty(param.get("codePluginParam_" + reportkey + "_1"))? 0L:Long.parseLong((String) param.get("codePluginParam_" + reportkey + "_1"));
                taxrateType = EmptyCheckUtils.isEmpty(param.get("codePluginParam_" + reportkey + "_2"))? "rate":(String) param.get("codePluginParam_" + reportkey + "_2");
            }

            logger.info("DynamicRateRowFetchPlugin: tabtaxareagroup: " + tabtaxareagroup);

            // The code lookup is dated at the current time, not at the tax period.
            Date validDate = new Date();

            List<Long> taxTypeList = new ArrayList<Long>(16);
            taxTypeList.add(taxtype);

            List<Map<Long, Long>> taxProductList = new ArrayList<Map<Long, Long>>(16);
            if (taxProduct != null) {
                taxProductList.add(taxProduct);
            }
            List<Map<Long, Long>> addressTypeList = new ArrayList<Map<Long, Long>>(16);
            if (addressType != null) {
                addressTypeList.add(addressType);
            } else {
                // 未传入地址类型时，优先使用表上的纳税地点，否则使用组织的纳税地点
                addressType = new HashMap<Long, Long>(16);
                // For example, tabtaxareagroup 0 with taxareagroup 5 gives {5: fixed id}, and
                // tabtaxareagroup 7 gives {7: fixed id}.
                addressType.put(0L == tabtaxareagroup ? taxareagroup : tabtaxareagroup, 1036241275604686848L);
                addressTypeList.add(addressType);
            }
            List<Map<Long, Long>> taxAptitudeList = new ArrayList<Map<Long, Long>>(16);
            if (taxAptitude != null) {
                taxAptitudeList.add(taxAptitude);
            }
            List<Map<Long, Long>> processList = new ArrayList<Map<Long, Long>>(16);
            if (process != null) {
                processList.add(process);
            }
            logger.info("DynamicRateRowFetchPlugin: 开始条用计税服务找税码等");

            // country is always 0 here. The call happens before the lock, so a failure here falls
            // back to the default without touching stored rows.
            TaxResult<List<String>> result = TtcCalculateServiceHelper.getTaxCodeAndRateByCondition(orgid, country, taxationsys, ttctag, validDate, taxTypeList, taxProductList, addressTypeList, taxAptitudeList, processList);

            // 锁 orgid + taxationsys + taxtype + reportkey + taxareagroup + templateid + draftpurpose + skssqq + skssqz
            String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s",
                    orgid,taxationsys,taxtype,reportkey,taxareagroup,templateid,draftpurpose,skssqq,skssqz );
            // The key joins the same nine values the delete filter uses, so concurrent calls for
            // the same declaration cell are serialized. Dates appear in Date.toString form.
            logger.info(timeMillis + "tabtaxareagroup: {}, DynamicRateRowFetchPluginkey: {}", tabtaxareagroup, key);
            lock = DLock.create(key);
            // If the lock is not obtained in time, the whole block is skipped and combineName
            // stays "0.0%".
            if(lock.tryLock(10*1000)){
                System.out.println("获取锁的信息"+DLock.getLockInfo(key));
                logger.info("DynamicRateRowFetchPlugin  lock start");
                // From this point on, any exception marks a rollback and is rethrown instead of
                // being turned into a default value.
                tx = TX.requiresNew();
                //1 过滤条件
                logger.info("DynamicRateRowFetchPlugin: 组装过滤条件");
                QFilter qfilter = new QFilter("orgid", QCP.equals,orgid);
                qfilter.and(new QFilter("taxationsys", QCP.equals,taxationsys));
                qfilter.and(new QFilter("taxtype",QCP.equals,taxtype));
                qfilter.and(new QFilter("reportkey", QCP.equals,reportkey));
                qfilter.and(new QFilter("taxareagroup", QCP.equals,taxareagroup));
                qfilter.and(new QFilter("templateid", QCP.equals,templateid));
                qfilter.and(new QFilter("draftpurpose", QCP.equals,draftpurpose));
                qfilter.and(new QFilter("skssqq", QCP.equals,skssqq));
                qfilter.and(new QFilter("skssqz", QCP.equals,skssqz));
                // Only rows with datastatus "0" are deleted; rows with any other status are kept.
                qfilter.and(new QFilter("datastatus", QCP.equals,"0"));
                // 不论有没有历史数据，都先删除历史数据
                DeleteServiceHelper.delete(BDTAXR_TAX_DETAILS, new QFilter[]{qfilter});
                logger.info("先删除历史结果数据条件"+qfilter.toString());
                logger.info("DynamicRateRowFetchPlugin: 返回税码编号:tabtaxareagroup: {}, data: {}", tabtaxareagroup, result.getData());
                // Nothing marks a rollback on this path, so the delete is kept when the
                // transaction closes and no new rows are saved.
                if (EmptyCheckUtils.isEmpty(result.getData())) {
                    logger.info(timeMillis + "DynamicRateRowFetchPluginkey-结果: 结果为空.tabtaxareagroup: {}", tabtaxareagroup);
                    AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory.getGtcpDynamicRateStrategyByType(taxrateType);
                    if (ObjectUtils.isNotEmpty(gtcpDynamicRateStrategyByType)) {
                        return gtcpDynamicRateStrategyByType.setDefaultValue(this.context, reportkey);
                    }
                    return "0.00";
                }
                // Only the first code returned by the service is used.
                String codenumber = result.getData().get(0);
                // 税码名称
                TaxResult<DynamicObject> taxResult = TaxcCodeDataServiceHelper.loadTaxcCodeByNumber(codenumber);
                DynamicObject resultDynamicObject = taxResult.getData();
                // A null taxResult data throws here, and the catch rolls the delete back and throws on.
                String taxcodeName = resultDynamicObject.getString("name");
                // This is an interim value; the strategy result replaces it below, or "0.00" is
                // returned if no strategy matches taxrateType.
                combineName = taxcodeName + "|" + codenumber;
                List<String> codeNumerList = new ArrayList<String>(16);
                codeNumerList.add(codenumber);
                logger.info("DynamicRateRowFetchPlugin: combineName 得到的税码编码: {}, tabtaxareagroup: {}", combineName, tabtaxareagroup);

                // 税码扩展信息
                TaxResult<List<DynamicObject>> dynamicResult = TaxcCombineBusinessDataServiceHelper.loadExtentByTaxcCodeNumbers(codeNumerList);
                AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory.getGtcpDynamicRateStrategyByType(taxrateType);
                if (ObjectUtils.isEmpty(gtcpDynamicRateStrategyByType)) {
                    return "0.00";
                }
                //2 按策略过滤税率行
                List<DynamicObject> dynamicObjectList = gtcpDynamicRateStrategyByType.delFilterTaxrateRow(dynamicResult.getData());
                //3 结果存储
                List<DynamicObject> dataDynamicList = new ArrayList<DynamicObject>(16);

                // dataDynamicList goes in empty, and whatever the strategy adds to it is saved
                // next, in the same transaction as the delete.
                combineName = gtcpDynamicRateStrategyByType.calculateResult(this.context, param, dynamicObjectList, dataDynamicList, tabynssde, reportkey,  codenumber, taxcodeName);
                SaveServiceHelper.save(dataDynamicList.toArray(new DynamicObject[0]));
                logger.info(timeMillis + "DynamicRateRowFetchPluginkey-结果,tabtaxareagroup: {} ,: {}", tabtaxareagroup, combineName + "\r");
            }
        } catch (Exception e) {
            // A failure after the delete rolls it back and is thrown on. Any earlier failure,
            // including parse errors, falls back to the strategy default.
            logger.info(timeMillis + "DynamicRateRowFetchPluginkey-结果: 报异常, tabtaxareagroup: {}", (String) (param == null ? null : param.get("codePluginParam_" + reportkey + "_1")));
            logger.info("throw exception : " + e.getMessage());
            // tx is non-null only once the lock was taken, so rollback applies only to failures
            // after the delete started.
            if (tx != null) {
                tx.markRollback();
                throw e;
            }

            // Failures before the lock, such as parse errors, missing params or a service error,
            // end here and return the default for taxrateType. taxrateType may still be "rate" if
            // the failure happened before index 2 was read.
            AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory.getGtcpDynamicRateStrategyByType(taxrateType);
            if (ObjectUtils.isNotEmpty(gtcpDynamicRateStrategyByType)) {
                return gtcpDynamicRateStrategyByType.setDefaultValue(this.context, reportkey);
            }
            return "0.00";
        } finally {
            // The transaction is closed before the lock is released, so the next caller holding
            // the same key does not start while this call's transaction is still open.
            if (tx != null) {
                tx.close();
            }
            if(lock != null){
                lock.unlock();
                logger.info("DynamicRateRowFetchPlugin  lock end.tabtaxareagroup:{}", (String) (param == null ? null : param.get("codePluginParam_" + reportkey + "_1")));
            }

        }
        // Reached after a successful calculation, or with "0.0%" when the lock was not obtained.
        return combineName;
    }
}
