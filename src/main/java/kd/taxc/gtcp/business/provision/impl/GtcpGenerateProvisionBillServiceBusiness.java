/*
 * Turns tax working-paper drafts into tax provision requests and sends them in one call to the
 * tctb TaxprovisionService. The result's true entry holds successful draft ids and its false entry
 * holds failed draft ids with their messages. generateProvisionBill loads the drafts and queries
 * the enabled provision items their templates allow. For each draft it filters those items, lets
 * the factory handler trim them, checks the accounting org and base currency, and builds parameter
 * rows through createParamsMap.
 */
package kd.taxc.gtcp.business.provision.impl;

import com.google.common.collect.ImmutableBiMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.gtcp.business.provision.GenerateProvisionBillService;
import kd.taxc.gtcp.business.provision.handle.CreateProvisionFactory;
import kd.taxc.gtcp.business.provision.handle.CreateProvisionService;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpGenerateProvisionBillServiceBusiness implements GenerateProvisionBillService {

    @Override
    public Map<Boolean, Map<Long, String>> generateProvisionBill(List<Long> draftIdList) {
        // Collects parameter maps from every draft, so the remote service is called once for the
        // whole batch rather than once per draft.
        ArrayList<Object> requestParamList = new ArrayList<>(12);
        //存放返回的数据
        Map<Boolean, Map<Long, String>> responseMap = new HashMap<>();
        Map<Long, String> successMap = new HashMap<>();
        Map<Long, String> failMap = new HashMap<>();
        // Both maps are registered before any work, so even an empty input returns a map with an
        // empty true entry and an empty false entry.
        responseMap.put(Boolean.TRUE, successMap);
        responseMap.put(Boolean.FALSE, failMap);
        if (ObjectUtils.isEmpty(draftIdList)) {
            return responseMap;
        }
        //存放单据信息
        Map<String, Long> draftMap = new HashMap<>(12);
        //查询单据（底稿-all）信息
        DynamicObject[] draftObjects = BusinessDataServiceHelper.load(draftIdList.toArray(), MetadataServiceHelper.getDataEntityType(MultiTableEnum.TSD001.getDeclareMainTable()));
        //获取税制Id
        List<Long> taxSystemList = Arrays.stream(draftObjects).map(d -> d.getLong("taxsystem.id")).distinct().collect(Collectors.toList());
        //获取税种Id
        List<Long> taxTypeList = Arrays.stream(draftObjects).map(d -> d.getLong("taxtype.id")).distinct().collect(Collectors.toList());
        //所有单据对应的计提事项
        Set<String> provisionItemSet = new HashSet<>();
        // Builds the union of provision item numbers allowed by each draft's template; a template
        // with no enum entry adds nothing, and this set limits the item query below.
        Arrays.stream(draftObjects).forEach(row -> {
            TemplateProvisionItemEnum rowItemEnum = TemplateProvisionItemEnum.getEnumByTemplate(row.getString("templateid.number"));
            if (null != rowItemEnum) {
                Arrays.stream(rowItemEnum.getProvisionItems()).forEach(provisionItem -> {
                    provisionItemSet.add(provisionItem);
                });
            }
        });
        // The query keeps only enabled items whose number is in that union and whose tax system
        // belongs to one of the loaded drafts.
        QFilter enableQ = new QFilter("enable", "=", Boolean.TRUE);
        QFilter taxSystemQ = new QFilter("taxsystem", "in", taxSystemList);
        QFilter numberQ = new QFilter("number", "in", provisionItemSet);
        //查询计提事项
        DynamicObjectCollection provisionItemCol = QueryServiceHelper.query("itp_proviston_item", "id,number,taxtype,taxsystem", new QFilter[]{enableQ, numberQ, taxSystemQ});
        //准备要生成的计提单据对应的计提事项
        Map<String, Map<String, Long[]>> waitGenerateProvisionMap = new HashMap<>();
        // Groups the queried items by tax system id string and then by item number, storing [item
        // id, tax type id]. For example, rows (1001, A) and (1001, B) give {"1001": {A, B}}, and a
        // repeated number in one tax system keeps the last row.
        provisionItemCol.stream().forEach(row -> {
            String taxSystem1 = row.getString("taxsystem");
            String number = row.getString("number");
            Long id = row.getLong("id");
            Long taxType = row.getLong("taxtype");
            if (waitGenerateProvisionMap.containsKey(taxSystem1)) {
                waitGenerateProvisionMap.get(taxSystem1).put(number, new Long[]{id, taxType});
            } else {
                Map<String, Long[]> map = new HashMap<>();
                map.put(number, new Long[]{id, taxType});
                waitGenerateProvisionMap.put(taxSystem1, map);
            }
        });
        provisionItemCol.stream().collect(
                Collectors.toMap(
                        a -> a.getString("taxsystem"),
                        b -> ImmutableBiMap.of(b.getString("number"), new Long[]{b.getLong("id"), b.getLong("taxtype")}),
                        (m, n) -> n));
        // The bill number is mapped to the draft id so that remote responses, which are keyed by
        // bill number, can be turned back into ids.
        for (DynamicObject draftRow : draftObjects) {
            Long draftId = draftRow.getLong("id");
            String draftBillNo = draftRow.getString("billno");
            draftMap.put(draftBillNo, draftId);
            // The tax system id is read as a string so it matches the keys built from the query
            // rows.
            String taxSystem = draftRow.getString("taxsystem.id");
            String templateNumber = draftRow.getString("templateid.number");
            //按税制分组表   value:{计提事项编号对应的计提事项相关信息}
            if (waitGenerateProvisionMap.containsKey(taxSystem)) {
                //获取计提事项编号对应的计提事项相关信息
                Map<String, Long[]> waitProvisionItemMap = waitGenerateProvisionMap.get(taxSystem);
                //根据模板找到对应的计提事项
                TemplateProvisionItemEnum itemEnum = TemplateProvisionItemEnum.getEnumByTemplate(templateNumber);
                if (null != itemEnum) {
                    String[] tempProvisionItems = itemEnum.getProvisionItems();
                    // Keeps, in template order, only the template items found enabled for this
                    // draft's tax system.
                    List<String> provisionItems = new ArrayList(2);
                    for (String tempProvisionItem : tempProvisionItems) {
                        if (waitGenerateProvisionMap.get(taxSystem).containsKey(tempProvisionItem)) {
                            provisionItems.add(tempProvisionItem);
                        }
                    }
                    // Templates without a registered handler keep the filtered list as it is; a
                    // handler may shrink or empty it, and an empty list ends with the "no usable
                    // item" failure.
                    CreateProvisionService createProvisionService = CreateProvisionFactory.createHandler(templateNumber);
                    if (ObjectUtils.isNotEmpty(createProvisionService)) {
                        provisionItems = createProvisionService.handleProvisionItems(draftRow, provisionItems);
                    }
                    //判断是否有相关的计提单据可以生成
                    boolean noAppear = true;
                    // noAppear stays true until some item passes both the accounting org check and
                    // the base currency check; the other two flags record which check stopped the
                    // scan.
                    boolean notFindAccoutOrg = false;
                    boolean notBasecuurrency = false;
                    // This first pass only validates, and it stops at the first item whose
                    // accounting org is missing or whose base currency is -1, so one bad item
                    // blocks the whole draft. For example, with items [X, Y] where Y has no org,
                    // notFindAccoutOrg is set and no parameters are built.
                    for (String provisionItem : provisionItems) {
                        if (!waitProvisionItemMap.containsKey(provisionItem)) {
                            continue;
                        }
                        ProvisionItemEnum provisionItemEnum = ProvisionItemEnum.getEnumByProvisionItem(provisionItem);
                        Long accountorg = provisionItemEnum.getAccountOrg(draftRow);
                        if (null == accountorg) {
                            notFindAccoutOrg = true;
                            noAppear = false;
                            break;
                        }
                        Long basecuurrency = provisionItemEnum.getAccountOrgBasecurrrency(accountorg);
                        if (basecuurrency.longValue() == -1) {
                            notBasecuurrency = true;
                            break;
                        }
                        noAppear = false;
                    }
                    //根据相应的条件，返回参数给计提服务，返回结果给前端
                    if (!notFindAccoutOrg && !noAppear && !notBasecuurrency) {
                        for (String provisionItem : provisionItems) {
                            if (waitProvisionItemMap.containsKey(provisionItem)) {
                                ProvisionItemEnum provisionItemEnum = ProvisionItemEnum.getEnumByProvisionItem(provisionItem);
                                List<Map<String, Object>> list = createParamsMap(waitProvisionItemMap.get(provisionItem), provisionItemEnum, draftRow);
                                // An empty list means every report item had no total or a zero
                                // total; the draft gets a failure entry, but later items may still
                                // add parameters, so the same draft can also reach the success
                                // map.
                                if (ObjectUtils.isEmpty(list)) {
                                    failMap.put(draftId, String.format(ResManager.loadKDString("%s：税金为0，不用生成税金计提单。", "GtcpGenerateProvisionBillServiceBusiness_5", "taxc-gtcp", new Object[0]), draftBillNo));
                                    continue;
                                }
                                requestParamList.addAll(list);
                            }
                        }
                    }
                    // The messages are written in this order and put replaces any earlier entry
                    // for the draft, so when a currency break leaves noAppear true, the currency
                    // message is the one kept.
                    if (notFindAccoutOrg) {
                        failMap.put(draftId, String.format(ResManager.loadKDString("%s：找不到或存在多个委托的核算组织，请检查。", "GtcpGenerateProvisionBillServiceBusiness_0", "taxc-gtcp", new Object[0]), draftBillNo));
                    }
                    if (noAppear) {
                        failMap.put(draftId, String.format(ResManager.loadKDString("仅设置了可用计提事项的底稿可生成计提单，当前数据不符合条件：%s。", "GtcpGenerateProvisionBillServiceBusiness_1", "taxc-gtcp", new Object[0]), draftBillNo));
                    }
                    if (notBasecuurrency) {
                        failMap.put(draftId, String.format(ResManager.loadKDString("委托的核算组织未维护本位币信息：%s。", "GtcpGenerateProvisionBillServiceBusiness_2", "taxc-gtcp", new Object[0]), draftBillNo));

                    }

                } else {
                    // Reached when the tax system has queried items but the template number has no
                    // TemplateProvisionItemEnum entry.
                    failMap.put(draftId, String.format(ResManager.loadKDString("%1$s： 底稿的模板编号%2$s暂不支持生成计提单。", "GtcpGenerateProvisionBillServiceBusiness_3", "taxc-gtcp", new Object[0]), draftBillNo, templateNumber));

                }
            } else {
                // Reached when none of the enabled items matched this draft's tax system, which
                // can also happen for a template that has no enum entry.
                failMap.put(draftId, String.format(ResManager.loadKDString("%s： 税收制度不支持或找不到可用的系统预置的计提事项，请检查。", "GtcpGenerateProvisionBillServiceBusiness_4", "taxc-gtcp", new Object[0]), draftBillNo));
            }
        }
        // The remote call is skipped when no draft produced parameters, leaving only the failures
        // from the checks above.
        if (ObjectUtils.isNotEmpty(requestParamList)) {
            String responseList = (String) DispatchServiceHelper.invokeBizService("taxc"
                    , "tctb"
                    , "TaxprovisionService"
                    , "createTaxprovision"
                    , new Object[]{SerializationUtils.toJsonString(requestParamList)});
            // The JSON reply is parsed into BaseResult, and its code decides between the two
            // branches.
            BaseResult data = SerializationUtils.fromJsonString(responseList, BaseResult.class);
            // On a non-OK code every submitted draft is added to the failure map.
            if (data.getCode().equals(BaseResult.OK)) {
                // The keys of each response map are bill numbers; each key is turned back into a
                // draft id through draftMap and recorded with an empty message, and the values are
                // not read.
                List<Map<String, String>> responses = (List<Map<String, String>>) data.getData();
                responses.stream().forEach(rowMap -> {
                    for (Map.Entry<String, String> entry : rowMap.entrySet()) {
                        String billNo = entry.getKey();
                        successMap.put(draftMap.get(billNo), "");
                    }
                });
            } else {
                requestParamList.forEach(param -> {
                    // entitynumber holds the draft bill number set in createParamsMap, so a draft
                    // with several parameter rows is written once per row with the same message.
                    String billNo = (String) ((Map<String, Object>) param).get("entitynumber");
                    failMap.put(draftMap.get(billNo), String.format(ResManager.loadKDString("%s：生成税金计提单失败。", "GtcpGenerateProvisionBillServiceBusiness_6", "taxc-gtcp", new Object[0]), billNo));
                });
            }

        }
        return responseMap;
    }

    /**
     * 生成计提事项参数，以List形式返回
     *
     * @param provisionItemArray  计提事项内码和税种ID集合
     * @param provisionItemEnum   计提事项Enum，主要用于获取计提事项对应总额及核算组织等信息
     * @param draftDynmicObject   底稿信息
     * @return List<Map < String, Object>>
     */
    private List<Map<String, Object>> createParamsMap(Long[] provisionItemArray,
                                                      ProvisionItemEnum provisionItemEnum,
                                                      DynamicObject draftDynmicObject) {
        // Walks reportItemKeys in order and emits a row only for keys that also appear in totals
        // with a total that is not zero.
        List<Map<String, Object>> resultList = new ArrayList(2);
        //计提事项对应的报表项
        List<String> reportItemKeys = provisionItemEnum.getReportItemKeys(draftDynmicObject);
        //事项对应的计提总额
        Map<String, Map<String, Object>> totals = provisionItemEnum.getTotal(draftDynmicObject);
        //事项对应的核算组织本位币
        Long accountOrgBasecurrrency = provisionItemEnum.getAccountOrgBasecurrrency(provisionItemEnum.getAccountOrg(draftDynmicObject));
        for (String reportItemKey : reportItemKeys) {
            Map<String, Object> map = new HashMap<>(16);
            if (totals.containsKey(reportItemKey)) {
                Map<String, Object> totalMap = totals.get(reportItemKey);
                // Each inner map holds the total under the report item key itself. Only a
                // BigDecimal equal to zero is skipped: 0.00 compares equal to ZERO and is dropped,
                // while a value that is not a BigDecimal passes through.
                if (totalMap.get(reportItemKey) instanceof BigDecimal && BigDecimal.ZERO.compareTo((BigDecimal) totalMap.get(reportItemKey)) == 0) {
                    continue;
                }
                //币别：核算组织本位币
                map.put("coins", accountOrgBasecurrrency);
                //计提事项内码
                map.put("provistonitem", provisionItemArray[0]);
                //单据上的所属组织
                map.put("taxorg", draftDynmicObject.getLong("org.id"));
                //税制
                map.put("taxsystem", draftDynmicObject.getLong("taxsystem.id"));
                //税种
                map.put("taxtype", provisionItemArray[1]);
                //管辖国
                map.put("taxarea", ObjectUtils.isNotEmpty(totalMap.get("taxAreaGroupId"))==true? Long.parseLong(totalMap.get("taxAreaGroupId").toString()):0L);
                //所属期起
                map.put("startdate", draftDynmicObject.get("skssqq"));
                //所属期止
                map.put("enddate", draftDynmicObject.get("skssqz"));
                //底稿（单据）编号
                map.put("entitynumber", draftDynmicObject.getString("billno"));
                //底稿（单据）类型
                map.put("sourcedrafttype", draftDynmicObject.getString("templatetype.name"));
                // 底稿实体
                map.put("entitytype", MultiTableEnum.TSD001.getDeclareMainTable());
                //计提核算组织
                map.put("accountorg", provisionItemEnum.getAccountOrg(draftDynmicObject));
                //计提记账日期
                map.put("entrydate", provisionItemEnum.getEntryDate(draftDynmicObject));
                //计提总额
                map.put("total", totalMap.get(reportItemKey));
                // The current request user is recorded as both creator and modifier.
                map.put("creator", RequestContext.get().getCurrUserId());
                map.put("modifier", RequestContext.get().getCurrUserId());
                resultList.add(map);
            }
        }
        return resultList;
    }
}
