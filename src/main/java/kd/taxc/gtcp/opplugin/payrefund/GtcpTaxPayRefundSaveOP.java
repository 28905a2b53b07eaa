/*
 * Validates and prepares tax payment and refund records when they are saved. The validator takes
 * each entity through checks in order: tax organisation and tax subject setup, currency, tax
 * period, payment deadline, and date overlap with other records that share the same organisation,
 * taxation system, tax category and tax area group. Within one validation run, recordMap and
 * billnoMap are first filled from stored records and then extended with each entity that passes,
 * so later entities in the same batch are also checked against earlier ones. Before the
 * transaction, each record's payrefstatus is derived from its type and date, and after a save the
 * records are pushed to MQ.
 */
package kd.taxc.gtcp.opplugin.payrefund;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.mq.DeclareMQEvent;
import kd.taxc.bdtaxr.common.mq.oversea.OverSeaMQSender;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;
import kd.taxc.gtcp.business.tctb.TaxPeriodBusiness;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * @Description: 纳税缴款基础信息保存 校验
 */
public class GtcpTaxPayRefundSaveOP extends AbstractOperationServicePlugIn {
    /**
     * Registers one anonymous validator; each addErrorMessage call attaches its message to the
     * entity passed in.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {

                // The four id lists are filled in parallel, one value per entity, duplicates
                // included, and are passed as query filters to load existing records.
                List<Long> orgList = new ArrayList<>(12);
                List<Long> taxationsysList = new ArrayList<>(12);
                List<Long> taxcategoryList = new ArrayList<>(12);
                List<Long> taxareagroupList = new ArrayList<>(12);

                //分组获取税期起始标记缓存参数
                List<Map<String, Object>> taxYearParamMapList = new ArrayList<>(16);

                // The first pass only collects lookup keys, so the queries below run once per
                // batch instead of once per entity.
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    long oid = dataEntity.getDataEntity().getLong("org.id");
                    long taxationsysId = dataEntity.getDataEntity().getLong("taxationsys.id");
                    long taxcategoryId = dataEntity.getDataEntity().getLong("taxcategory.id");
                    long taxareagroupId = dataEntity.getDataEntity().getLong("taxareagroup.id");

                    orgList.add(oid);
                    taxationsysList.add(taxationsysId);
                    taxcategoryList.add(taxcategoryId);
                    taxareagroupList.add(taxareagroupId);

                    // The period start lookup is keyed without the tax area group, so only three
                    // ids go into each parameter map.
                    Map<String, Object> taxYearParamMap = new HashMap<>(16);
                    taxYearParamMap.put("key_orgId", oid);
                    taxYearParamMap.put("key_taxationsysId", taxationsysId);
                    taxYearParamMap.put("key_taxcategoryId", taxcategoryId);
                    taxYearParamMapList.add(taxYearParamMap);
                }

                //查询组织-纳税主体信息， map<orgId, map<taxationsysId, map<categoryId, map<taxareagroupId,list<缴纳期限>>>>>
                Map<String, Map<String, Map<String, Map<String, List<String>>>>> taxcMainInfoMap = GtcpTaxOrgCommonBusiness.queryTaxcMainByOrgIds(orgList, null);

                //查询纳税缴款基础信息
                DynamicObject[] dynamicObjects = GtcpTaxPayRefundBussiness.queryTaxPayRefund(orgList, taxationsysList, taxcategoryList, taxareagroupList);
                // recordMap maps a four-id key to a map of record id to a pair of (skssqq,
                // skssqz); billnoMap maps record id to billno so an overlap message can name the
                // conflicting record.
                Map<String, Map<String, Object>> recordMap = new HashMap<>(12);
                Map<String, String> billnoMap = new HashMap<>(12);

                if(ObjectUtils.isNotEmpty(dynamicObjects)){
                    //组装对比信息
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        String id = dynamicObject.getString("id");
                        long oid = dynamicObject.getLong("org.id");
                        long taxationsysId = dynamicObject.getLong("taxationsys.id");
                        long taxcategoryId = dynamicObject.getLong("taxcategory.id");
                        long taxareagroupId = dynamicObject.getLong("taxareagroup.id");

                        // Example: org 100, taxation system 2, category 3, area group 4 give the
                        // key "100_2_3_4"; the same format is built again for the entities being
                        // saved.
                        String mapkey= oid+"_"+taxationsysId+"_"+taxcategoryId+"_"+taxareagroupId;
                        if(!recordMap.containsKey(mapkey)){
                            recordMap.put(mapkey,new HashMap<>(2));
                        }
                        billnoMap.put(id,dynamicObject.getString("billno"));
                        recordMap.get(mapkey).put(id, ImmutablePair.of(dynamicObject.getDate("skssqq"),dynamicObject.getDate("skssqz")));
                    }
                }

                /**
                 * 查询组织的税期开始日期
                 */
                Map<String, Date> taxPeriodStartDateMap = TaxPeriodBusiness.getOrgTaxPeriodStartDateMap(taxYearParamMapList);


                // In the second pass each failed check adds one error and continues to the next
                // entity, so an entity gets at most one message and is never added to recordMap.
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    String id = dataEntity.getDataEntity().getString("id");
                    String billno = dataEntity.getDataEntity().getString("billno");
                    long orgId = dataEntity.getDataEntity().getLong("org.id");
                    long taxationsysId = dataEntity.getDataEntity().getLong("taxationsys.id");
                    long taxcategoryId = dataEntity.getDataEntity().getLong("taxcategory.id");
                    long taxareagroupId = dataEntity.getDataEntity().getLong("taxareagroup.id");
                    Date skssqq = dataEntity.getDataEntity().getDate("skssqq");
                    Date skssqz = dataEntity.getDataEntity().getDate("skssqz");


                    //1.校验组织-纳税主体信息是否维护
                    if (!taxcMainInfoMap.containsKey(String.valueOf(orgId)) || !taxcMainInfoMap.get(String.valueOf(orgId)).containsKey(String.valueOf(taxationsysId))) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("未维护合要求的税务组织信息/纳税主体信息。", "GtcpTaxPayRefundSaveOP_0", "taxc-gtcp"));
                        continue;
                    } else if (!taxcMainInfoMap.get(String.valueOf(orgId)).get(String.valueOf(taxationsysId)).containsKey(String.valueOf(taxcategoryId))
                            || !taxcMainInfoMap.get(String.valueOf(orgId)).get(String.valueOf(taxationsysId)).get(String.valueOf(taxcategoryId)).containsKey(String.valueOf(taxareagroupId))) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("未维护合要求的纳税主体信息-税种信息。", "GtcpTaxPayRefundSaveOP_1", "taxc-gtcp"));
                        continue;
                    }

                    //2.币别校验，与税收制度下的币别一致
                    Long coin = dataEntity.getDataEntity().getLong("coin.id");
                    if (ObjectUtils.isNotEmpty(coin) && !coin.equals(dataEntity.getDataEntity().getLong("taxationsys.currency.id"))) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("该币别与此税收制度下的币别不相符。", "GtcpTaxPayRefundSaveOP_2", "taxc-gtcp"));
                        continue;
                    }
                    //3.所属税期日期校验，需找到可用的纳税期间
                    Date newStartDate = TaxPeriodBusiness.getTaxPeriodStartDateByCondition(orgId, taxationsysId, taxcategoryId, taxPeriodStartDateMap);
                    if (ObjectUtils.isEmpty(newStartDate)) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("未找到可用的纳税期间。", "GtcpTaxPayRefundSaveOP_3", "taxc-gtcp"));
                        continue;
                    }

                    //4.缴纳期限校验，需找到可用的缴纳期限
                    List<String> provisionPeriodList = taxcMainInfoMap.get(String.valueOf(orgId)).get(String.valueOf(taxationsysId)).get(String.valueOf(taxcategoryId)).get(String.valueOf(taxareagroupId));
                    if (ObjectUtils.isEmpty(provisionPeriodList)) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("未找到可用的缴纳期限。", "GtcpTaxPayRefundSaveOP_4", "taxc-gtcp"));
                        continue;
                    }

                    //5.所属税期日期与所属税期起止日期校验：
                    ImmutablePair<Date, Date> dateImmutablePair = TaxPeriodBusiness.calDate(newStartDate, skssqq, skssqz);
                    if (ObjectUtils.isEmpty(dateImmutablePair)) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("所属税期起止与适用的纳税期间及缴纳期限不符，请修改。", "GtcpTaxPayRefundSaveOP_5", "taxc-gtcp"));
                        continue;
                    } else {
                        Boolean validDates = isValidDates(dateImmutablePair.left, dateImmutablePair.right, provisionPeriodList.toArray(new String[provisionPeriodList.size()]));
                        if (!validDates) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("所属税期起止与适用的纳税期间及缴纳期限不符，请修改。", "GtcpTaxPayRefundSaveOP_5", "taxc-gtcp"));
                            continue;
                        }
                    }

                    //6.所属税期起止日期不能交叉判断：稅務組織+稅收制度+稅種+稅收轄區，四項維度組合，不允許稅期交集

                    String mapkey= orgId+"_"+taxationsysId+"_"+taxcategoryId+"_"+taxareagroupId;
                    // isChecked stays true unless an overlapping record is found, and only then is
                    // this entity registered for comparison with the rest of the batch.
                    boolean isChecked = true;
                    if(recordMap.containsKey(mapkey)){ //存在同一个纳税主体下的数据
                        Map<String, Object> objectMap = recordMap.get(mapkey);
                        if (ObjectUtils.isNotEmpty(objectMap)) {
                            Iterator<Map.Entry<String, Object>> iterator = objectMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, Object> next = iterator.next();
                                // Skipping the entry with the same id lets an edited record be
                                // saved without clashing with its own stored dates.
                                if (!next.getKey().equals(id)) { //如果是当前保存的数据，跳过，或者修改也要跳过
                                    ImmutablePair immutablePair = (ImmutablePair) next.getValue();
                                    Date left = (Date) immutablePair.left;
                                    Date right = (Date) immutablePair.right;
                                    // Closed-range overlap test: two ranges intersect when each
                                    // starts no later than the other ends. Example: a new range of
                                    // 1 January to 31 March against a stored range of 1 March to
                                    // 30 June gives 31 March ≥ 1 March and 1 January ≤ 30 June, so
                                    // they overlap.
                                    if (skssqz.getTime() >= left.getTime() && skssqq.getTime() <= right.getTime()) { //有交集，如果相同跳过

                                        //开始日期相等，跳过
                                        if (left.getTime() == skssqq.getTime()) {
                                            continue;
                                        }else{
                                            // When the start months differ, skssqq is shifted by
                                            // the month difference and compared with the stored
                                            // start again. Example: skssqq 15 April and left 15
                                            // January give a difference of 3, month becomes -3,
                                            // and shifting 15 April by -3 months lands on 15
                                            // January, which equals left, so the overlap is
                                            // tolerated.
                                            int skssqqMonth = DateUtils.getMonthOfDate(skssqq);
                                            int leftMonth = DateUtils.getMonthOfDate(left);
                                            if(skssqqMonth != leftMonth){//开始月不同，月份需要相减
                                                int month = skssqqMonth - leftMonth;
                                                month = 0 - month;
                                                Date newSkssqq = DateUtils.addMonth(skssqq,month);
                                                if(left.getTime() == newSkssqq.getTime()){
                                                    continue;
                                                }
                                            }
                                        }
                                        // Reports the first clashing record by its billno, and
                                        // break stops scanning the remaining entries for this
                                        // entity.
                                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("所属税期与同一税务组织、税收制度、税种、税收辖区数据：%s的所属税期存在交集，请修改。", "GtcpTaxPayRefundSaveOP_6", "taxc-gtcp"), billnoMap.get(next.getKey())));
                                        isChecked = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    //正常情况下
                    if (isChecked) {
                        // An id that is already present, for example one loaded from storage,
                        // keeps its stored dates and billno. Only new ids are added.
                        if (!recordMap.containsKey(mapkey)) {
                            recordMap.put(mapkey, new HashMap<>(2));
                        }
                        if (!recordMap.get(mapkey).containsKey(id)) {
                            recordMap.get(mapkey).put(id, ImmutablePair.of(skssqq, skssqz));
                            billnoMap.put(id, billno);
                        }
                    }

                }

            }
        });
    }
        /**
         * Sets payrefstatus for each entity: "pay" with a date gives "pay"; "pay" without a date
         * gives "nopay"; "refund" gives "refund" with a date and "norefund" without one; any other
         * taxestype keeps the default "nopay".
         */
        @Override
        public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
            super.beforeExecuteOperationTransaction(e);
            DynamicObject[] dataEntities = e.getDataEntities();
            //缴退款状态
            for (DynamicObject dynamicObject : dataEntities) {
                String taxestype = dynamicObject.getString("taxestype");
                Date payrefunddate = dynamicObject.getDate("payrefunddate");
                String status="nopay";
                if("pay".equals(taxestype)&& ObjectUtils.isNotEmpty(payrefunddate)){
                    status="pay";
                }
                if("refund".equals(taxestype)){
                    if(ObjectUtils.isNotEmpty(payrefunddate)){
                        status="refund";
                    }else{
                        status="norefund";
                    }
                }
                dynamicObject.set("payrefstatus",status);
            }
        }

    /**
     *  判断起始月份、结束月份是否合法
     * @param taxStartDateStr   纳税期间起始月份
     * @param endDate   纳税期间结束月份
     * @param taxLimits 缴纳期限
     * @return 任一缴纳期限符合即合法
     */
    protected Boolean isValidDates(Date taxStartDateStr, Date endDate, String[] taxLimits) {
        // The results are combined with OR, so the dates are valid if at least one deadline
        // accepts them. Every deadline is still evaluated, and an empty array returns false.
        boolean isvalid= Boolean.FALSE;
        for (String limit : taxLimits) {
            boolean temp= DateUtils.validDateRange(limit,taxStartDateStr,endDate);
            isvalid|=temp;
        }
        if(!isvalid){
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     *  mq推送
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // MQ is sent only when the operation key equals the lower-cased name of the SAVE event,
        // and all entities of the operation go out in a single call.
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        //保存
        if(DeclareMQEvent.SAVE.name().toLowerCase().equals(e.getOperationKey())){
            //保存后推送MQ
            OverSeaMQSender.sendMQForPayRefund(Arrays.asList(dataEntities), DeclareMQEvent.SAVE.name().toLowerCase());
        }
    }


}
