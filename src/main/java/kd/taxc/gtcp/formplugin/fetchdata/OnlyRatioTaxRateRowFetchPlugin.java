/*
 * Computes a single ratio cell for a tax report row from the SLLX-03 rates of a tax code. It looks
 * up the code through the tax calculation service. Then, under a distributed lock keyed by the
 * report row and inside a new transaction, it deletes the row's stored bdtaxr_tax_details records,
 * passes the code's rate extents to the strategy the factory returns for SLLX-03, and saves only
 * the first detail row that strategy produced. The returned string is that row's taxrate times
 * 0.01; the fallbacks are "0.00", or "0.0" when the lock times out.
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
import kd.taxc.bdtaxr.common.utils.BigDecimalUtil;
import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.AbstractGtcpDynamicRateStrategy;
import kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy.GtcpDynamicRateStrategyFactory;

import org.apache.commons.lang3.ObjectUtils;

public class OnlyRatioTaxRateRowFetchPlugin extends AbstractCodeGetValueBasePlugin{

    private static final Log logger = LogFactory.getLog(OnlyRatioTaxRateRowFetchPlugin.class);
    private static final String BDTAXR_TAX_DETAILS = "bdtaxr_tax_details";
    /**
     * Captured from the base class when the plugin is constructed; setContext replaces it, and
     * this field is what the strategy receives for its context writes.
     */
    private Context context =super.context;

    public OnlyRatioTaxRateRowFetchPlugin() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public  String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {
        // Start timestamp prefixed to several log lines so that the entries of one call can be
        // matched up.
        long tbs = System.currentTimeMillis();
        String reportkey = formulaVo.getFormulaKey();
        DLock lock =null;
        TXHandle tx = null;
        // Returned as is only when the lock is not obtained; otherwise it is replaced by the
        // computed ratio or "0.00".
        String combineName = "0.0";
        // Selects the strategy from the factory and matches the rate-type filter applied to the
        // strategy's rows.
        String taxrateType = "SLLX-03";
        try {
            //基础数据
            long orgid = 0; //纳税主体
            long country = 0; //国家
            long taxationsys = 0; //税制
            long taxtype = 0; //税种
            long taxareagroup =0;
            // Never assigned from params in this plugin, so it stays 0.
            long draftid = 0; //报表ID
            long templateid = 0; //模板ID
            String draftpurpose = ""; //零申报或正常申报
            String ttctag = "";
            // Never assigned, so it stays 0 and appears only in log lines and in the choice of the
            // default address key.
            long tabtaxareagroup =0;
            // Passed unchanged as zero to the strategy's calculateResult.
            BigDecimal tabynssde = BigDecimal.ZERO;

            //条目数据:开始时间、结束时间
            Date skssqq =  new Date();
            Date skssqz =  new Date();

            //对应的税码匹配的商品、地址类型、主体资质、流程条件
            Map<Long, Long> taxProduct = new HashMap<>(16);
            Map<Long, Long> addressType = new HashMap<>(16);
            Map<Long, Long> taxAptitude = new HashMap<>(16);
            Map<Long, Long> process = new HashMap<>(16);
            // Unlike the amount-driven variant, this plugin reads no amounts or reportId, and the
            // tax type comes directly from taxtype.
            if (param != null && param.size() > 0) {
                orgid = Long.parseLong((String) param.get("orgid"));
                taxationsys = Long.parseLong((String) param.get("taxationsys"));
                taxtype = Long.parseLong((String) param.get("taxtype"));
                taxProduct = (Map<Long, Long>) param.get("taxProduct");
                addressType = (Map<Long, Long>) param.get("addressType");
                taxAptitude = (Map<Long, Long>) param.get("taxAptitude");
                process = (Map<Long, Long>) param.get("process");

                templateid = (Long) param.get("templateId");
                taxareagroup = Long.parseLong((String) param.get("taxareagroup"));
                skssqq = DateUtils.stringToDate((String) param.get("skssqq"));
                skssqz =  DateUtils.stringToDate((String) param.get("skssqz"));
                ttctag = (String)param.get("ttctag");
                draftpurpose = (String) param.get("draftpurpose");

            }
            Date validDate = new Date();
            List<Long> taxTypeList = new ArrayList<>(16);
            // The same taxtype value drives the lookup, the lock key and the delete filter.
            taxTypeList.add(taxtype);
            //其它匹配条件为空时传入空列表
            List<Map<Long, Long>> taxProductList = new ArrayList<>(16);
            if(taxProduct != null){
                taxProductList.add(taxProduct);
            }
            List<Map<Long, Long>> addressTypeList = new ArrayList<>(16);
            if(addressType != null){
                addressTypeList.add(addressType);
            }else{
                //没有设置地址类型时按税区组设置默认值
                addressType = new HashMap<>(16);
                // With tabtaxareagroup still 0, the default address map is keyed by taxareagroup.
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
            logger.info("OnlyRatioTaxRateRowFetchPlugin: 开始条用计税服务找税码等");
            // The lookup runs before locking, so it happens even when the lock later times out.
            TaxResult<List<String>> result = TtcCalculateServiceHelper.getTaxCodeAndRateByCondition(orgid, country, taxationsys, ttctag, validDate, taxTypeList, taxProductList, addressTypeList,taxAptitudeList,processList);
            // The lock key joins the same nine fields as the delete filter below, so concurrent
            // calls for the same report row run their delete and save one after another.
            String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s",orgid, taxationsys, taxtype, reportkey, taxareagroup, templateid, draftpurpose, skssqq, skssqz);

            logger.info(tbs + "tabtaxareagroup: {}, OnlyRatioTaxRateRowFetchPluginkey: {}", tabtaxareagroup, key);
            lock = DLock.create(key);
            //最多等待10秒获取锁
            if(lock.tryLock(10000)){
                logger.info("获取锁的信息" + DLock.getLockInfo(key));
                logger.info("OnlyRatioTaxRateRowFetchPlugin  lock start");
                tx = TX.requiresNew();
                logger.info("OnlyRatioTaxRateRowFetchPlugin: 组装过滤条件");
                QFilter qfilter = new QFilter("orgid", QCP.equals, orgid);
                qfilter.and(new QFilter("taxationsys", QCP.equals, taxationsys));
                qfilter.and(new QFilter("taxtype", QCP.equals, taxtype));
                qfilter.and(new QFilter("reportkey", QCP.equals, reportkey));
                qfilter.and(new QFilter("taxareagroup", QCP.equals, taxareagroup));
                qfilter.and(new QFilter("templateid", QCP.equals, templateid));
                qfilter.and(new QFilter("draftpurpose", QCP.equals, draftpurpose));
                qfilter.and(new QFilter("skssqq", QCP.equals, skssqq));
                qfilter.and(new QFilter("skssqz", QCP.equals, skssqz));
                qfilter.and(new QFilter("datastatus", QCP.equals, "0"));
                //先删除历史数据
                DeleteServiceHelper.delete(BDTAXR_TAX_DETAILS,new QFilter[] {qfilter});
                logger.info("先删除历史结果数据条件" + qfilter.toString());
                logger.info("OnlyRatioTaxRateRowFetchPlugin: 返回税码编号:tabtaxareagroup: {}, data: {}", tabtaxareagroup, result.getData());
                if(EmptyCheckUtils.isEmpty(result.getData())) {
                    logger.info(tbs + "OnlyRatioTaxRateRowFetchPluginkey-结果: 结果为空."+"tabtaxareagroup: {}", tabtaxareagroup);
                    //返回默认值0.00
                    GtcpDynamicRateStrategyFactory.getGtcpDynamicRateStrategyByType(taxrateType);
                    return "0.00";
                }
                //---获取税码编码/名称---
                String codenumber = result.getData().get(0);
                TaxResult<DynamicObject> taxResult = TaxcCodeDataServiceHelper.loadTaxcCodeByNumber(codenumber);
                DynamicObject resultDynamicObject = taxResult.getData();
                // Null code data throws here; because the transaction is already open, the catch
                // rolls back the delete and rethrows.
                String taxcodeName = resultDynamicObject.getString("name");
                List<String> codeNumerList = new ArrayList<>(16);
                codeNumerList.add(codenumber);
                logger.info("OnlyRatioTaxRateRowFetchPlugin: combineName 得到的税码编码: {}, tabtaxareagroup: {}", codenumber, tabtaxareagroup);
                TaxResult<List<DynamicObject>> dynamicResult = TaxcCombineBusinessDataServiceHelper.loadExtentByTaxcCodeNumbers(codeNumerList);
                AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory
                                .getGtcpDynamicRateStrategyByType(taxrateType);
                //工厂找不到指定策略时返回0.00
                if (ObjectUtils.isEmpty(gtcpDynamicRateStrategyByType)) {
                    return "0.00";
                }
                // The strategy narrows the code's extent objects to the rate rows it handles.
                List<DynamicObject> dynamicObjectList = gtcpDynamicRateStrategyByType
                        .delFilterTaxrateRow(dynamicResult.getData());

                // 只保留税率类型为SLLX-03的行
                if(ObjectUtils.isNotEmpty(dynamicObjectList)) {
                    // The rate-type match ignores case, and it is skipped when the strategy
                    // returned a null or empty list.
                    dynamicObjectList.removeIf(row -> !StringUtil.equalsIgnoreCase(row.getString("taxratetype.number"), "SLLX-03"));
                }
                List<DynamicObject> dataDynamicList = new ArrayList<>(16);
                // dataDynamicList is passed in empty and is read afterwards, so the detail rows to
                // save are whatever calculateResult adds to it.
                gtcpDynamicRateStrategyByType.calculateResult(context, param, dynamicObjectList,dataDynamicList,tabynssde,reportkey,codenumber,taxcodeName);
                if(ObjectUtils.isNotEmpty(dataDynamicList) && dataDynamicList.size() > 0){
                    //只需要拿第一个
                    combineName = BigDecimalUtil.multiplyObject(dataDynamicList.get(0).getBigDecimal("taxrate"),new BigDecimal("0.01"),10).toString();
                    // Only the first row is kept, so at most one detail row is saved for the
                    // report row.
                    dataDynamicList = Collections.singletonList(dataDynamicList.get(0));
                }else{
                    combineName = "0.00";
                }

                // With no rows produced the array is empty and no new detail rows are stored after
                // the delete.
                SaveServiceHelper.save(dataDynamicList.toArray(new DynamicObject[0]));
                logger.info(tbs + "OnlyRatioTaxRateRowFetchPluginkey-结果,tabtaxareagroup: {} ,: {}", tabtaxareagroup, combineName + "\r");
            }else{
                return  combineName;
            }
        }catch (Exception e){
            // The failure log reads the _1 plugin parameter, although the label calls it
            // tabtaxareagroup.
            logger.info(tbs + "OnlyRatioTaxRateRowFetchPluginkey-结果: 报异常, tabtaxareagroup: {}", (String) param.get("codePluginParam_"+reportkey+"_1"));
            logger.info("throw exception : " + e.getMessage());
            // A non-null tx means the delete may already have run, so the failure rolls it back
            // and propagates instead of returning a default.
            if (tx != null) {
                tx.markRollback();
                throw e;
            }
            // On a failure before the lock, the strategy decides the default result and what it
            // writes to the context.
            AbstractGtcpDynamicRateStrategy gtcpDynamicRateStrategyByType = GtcpDynamicRateStrategyFactory
                    .getGtcpDynamicRateStrategyByType(taxrateType);
            if (ObjectUtils.isNotEmpty(gtcpDynamicRateStrategyByType)) {
                // On a failure before the lock the strategy decides the default and writes it to the
                // context; "0.00" is returned only when no strategy exists.
                return gtcpDynamicRateStrategyByType.setDefaultValue(context, reportkey);
            }
            return "0.00";
        }finally {
            // Every path that got past the lock, including the early returns inside the try,
            // closes the transaction here.
            if (tx != null) {
                tx.close();
            }
            if(null != lock){

                // Runs whenever a lock object was created, so it is reached on every return and
                // throw after DLock.create.
                lock.unlock();
                logger.info("OnlyRatioTaxRateRowFetchPlugin  lock end.tabtaxareagroup:{}", (String) param.get("codePluginParam_"+reportkey+"_1"));
            }
        }


        // Reached only after a successful save, so this is either the first row's ratio or "0.00".
        return  combineName;
    }

    /**
     * This plugin gives no result through the plain query path; values come only from
     * queryByFormulaVo.
     */
    @Override
    public String query(Map<String, Object> param) {
        return null;
    }
}
