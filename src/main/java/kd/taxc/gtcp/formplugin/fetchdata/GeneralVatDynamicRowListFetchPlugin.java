/*
 * Fills the VAT general form's dynamic rows from rule-fetch results. getExtendResultMap loads the
 * current org's tax rate for each project, and getDynListMapByDynRowNo reads those rates under the
 * key taxrate. dealWithRuleFetchMainDtoExtend adds a zero tax cell for each fetch item that has
 * none. getDynListMapByDynRowNo turns the summed amount and tax cells into one row map per fetch
 * item, deriving a missing amount or tax from the other through the rate. Row keys such as
 * vat_Gtc_Sales_Fatch_Item#1 link the biz-type and sequence tables, and setReportItem writes each
 * row's cell address back into the matching summary cells.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.rule.GtcpDraftDynEngineBusiness;

import org.apache.commons.collections.CollectionUtils;

/**
 * @desc: 增值税通用表单
 */
@GlobalDynamicRowPluginFlag
public class GeneralVatDynamicRowListFetchPlugin extends AbstractGeneralDynamicRowListFetchPlugin {

    @Override
    protected Map<String, String> getDynRowBizTypeMap() {
        // Keys the six dynamic row groups to business-type numbers; the adjustment and tax-paid
        // types here are the ones getEntrytityExcludeItems drops from the business-field entry.
        Map<String, String> dynRowBizTypeMap = new HashMap<>(8);
        dynRowBizTypeMap.put("vat_Gtc_Sales_Fatch_Item#1", "WP-00009");
        dynRowBizTypeMap.put("vat_Gtc_Purchases_Fatch_Item#1", "WP-00010");
        dynRowBizTypeMap.put("vat_Gtc_Adjustment_Fatch_Item#1", "WP-00011");
        dynRowBizTypeMap.put("vat_stc_Sales_Fatch_Item#1", "WP-00012");
        dynRowBizTypeMap.put("vat_stc_Adjustment_Fatch_Item#1", "WP-00013");
        dynRowBizTypeMap.put("vat_total_TaxPaid_Fatch_Item#1", "WP-00008");
        return dynRowBizTypeMap;
    }
    
    private Map<String,String> getDynRowSequenceNumber(){
        // Leading part of each row's sequence label, keyed like getDynRowBizTypeMap; dynRowNo
        // needs to be one of these keys for the label to be built.
        Map<String, String> dynRowBizSequenceNumber = new HashMap<>(8);
        dynRowBizSequenceNumber.put("vat_Gtc_Sales_Fatch_Item#1", "1");
        dynRowBizSequenceNumber.put("vat_Gtc_Purchases_Fatch_Item#1", "2");
        dynRowBizSequenceNumber.put("vat_Gtc_Adjustment_Fatch_Item#1", "3");
        dynRowBizSequenceNumber.put("vat_stc_Sales_Fatch_Item#1", "5");
        dynRowBizSequenceNumber.put("vat_stc_Adjustment_Fatch_Item#1", "6");
        dynRowBizSequenceNumber.put("vat_total_TaxPaid_Fatch_Item#1", "9");
        
        return dynRowBizSequenceNumber;
    }

    @Override
    public List<Map<String, Object>> getDynListMapByDynRowNo(BussinessParamsVo bussinessParamsVo, String dynRowNo, List<DynamicObject> fetchItemsByBizType, RuleFetchMainDto ruleFetchMainDto, Map<String, Map<String, Object>> extenResultMap) {
        List<Map<String, Object>> mapList = new ArrayList<>(16);
        //默认适用0税率
        Map<String, Object> taxrateMap = new HashMap<>(8);
        // A null extenResultMap or one without taxrate leaves taxrateMap empty, so every item
        // takes the blank, zero-rate path below.
        if (!ObjectUtils.isEmpty(extenResultMap)) {
            if (!ObjectUtils.isEmpty(extenResultMap.get("taxrate"))) {
                taxrateMap.putAll(extenResultMap.get("taxrate"));
            }
        }

        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = ruleFetchMainDto.getRuleFetchCellSummaryList();
        Map<String, String> amountResultMap = new HashMap<>(8);
        Map<String, String> taxResultMap = new HashMap<>(8);
        // Splits summary cells by entry: entryentity cells carry business amounts and entryentity1
        // cells carry tax, each keyed by project id as text and already summed across cards; cells
        // with no cards are skipped.
        ruleFetchCellSummaryList.stream().forEach(cell -> {
            if (!ObjectUtils.isEmpty(cell.getFetchEntryentity()) && "entryentity".equalsIgnoreCase(cell.getFetchEntryentity())) {
                if (!ObjectUtils.isEmpty(cell.getRuleFetchCardList())) {
                    //业务字段，多个卡片合计之后的值
                    amountResultMap.put(cell.getRuleItem(), cell.getAmount().toString());
                }
            }
            if (!ObjectUtils.isEmpty(cell.getFetchEntryentity()) && "entryentity1".equalsIgnoreCase(cell.getFetchEntryentity())) {
                if (!ObjectUtils.isEmpty(cell.getRuleFetchCardList())) {
                    //税额，多个卡片合计之后的值
                    taxResultMap.put(cell.getRuleItem(), cell.getAmount().toString());
                }
            }
        });
        //业务类型就是一个dynAdd的序号，因为可能有多条数据，为序号添加后缀
        int i = 1;
        Map<String, String> dynRowSequenceNumber = getDynRowSequenceNumber();
        for (DynamicObject fetchItem : fetchItemsByBizType) {
            Long xmId = fetchItem.getLong("id");
            HashMap<String, Object> map = new HashMap<>(8);
            // For example vat_Gtc_Sales_Fatch_Item#1 gives the column prefix
            // vat_Gtc_Sales_Fatch_Item.
            String prefix = dynRowNo.split("#")[0];
            //序号、项目、税率、金额、税额。taxrate动态值需要taxrate抽取
            map.put(prefix + "#common_levy_sequence_number", new StringBuilder(dynRowSequenceNumber.get(dynRowNo)).append(".").append(i++));
            map.put(prefix + "#vat_Item", xmId);
            
            //默认适用0税率
            Object taxrate = taxrateMap.get(String.valueOf(xmId));
            // Rates arrive already divided by 100, so 0.13 is rounded half-up (mode 4) to 0.13000.
            if (!ObjectUtils.isEmpty(taxrate)) {
                //税率统一保留5位小数
                BigDecimal taxrateResult = new BigDecimal(taxrate.toString()).setScale(5, 4);
                map.put(prefix + "#vat_Tax_rate", taxrateResult);
            } else {
                // With no rate the rate column shows blank, while a zero rate is used in the
                // arithmetic below.
                taxrate = new BigDecimal(0).divide(BigDecimal.valueOf(100), 5, 4);
                map.put(prefix + "#vat_Tax_rate", "");
            }

            BigDecimal taxrateResult = new BigDecimal(taxrate.toString()).setScale(5, 4);
            String xmIdString = (xmId + "");
            //需要回填到金额列的动态行
            if (dynRowNo.startsWith("vat_Gtc_Sales") || dynRowNo.startsWith("vat_Gtc_Purchases") || dynRowNo.startsWith("vat_stc_Sales")) {
                //直接赋值
                String amountResult = "0.00";
                // Amount rows prefer the summed amount; otherwise the amount is tax / rate at 2
                // decimals half-up, e.g. tax 13 at 0.13000 gives 100.00; with a zero rate it stays
                // 0.00.
                if (amountResultMap.containsKey(xmIdString)) {
                    amountResult = amountResultMap.get(xmIdString);
                } else if (taxResultMap.containsKey(xmIdString) && (new BigDecimal(taxrate.toString()).doubleValue() != 0)) {
                    //taxrate防止为0
                    BigDecimal result = new BigDecimal(taxResultMap.get(xmIdString)).divide(new BigDecimal(taxrate.toString()), 2, 4);
                    amountResult = result.toString();
                }
                // This runs before the row is added, so mapList.size() + 1 is this row's 1-based
                // position in the group.
                setReportItem(xmId, mapList, prefix, "#vat_Amount", "entryentity", ruleFetchMainDto);
                // 项目、税率、金额、税额
                map.put(prefix + "#vat_Amount", amountResult);
            }
            
            //需要回填到税额列的动态行
            String taxResult = "0.00";
            //直接赋值
            if (dynRowNo.startsWith("vat_Gtc_Adjustment") || dynRowNo.startsWith("vat_stc_Adjustment") || dynRowNo.startsWith("vat_total_TaxPaid")) {
                // Adjustment and tax-paid rows take the tax as summed and never derive it from an
                // amount.
                if (taxResultMap.containsKey(xmIdString)) {
                    taxResult = taxResultMap.get(xmIdString);
                }
            } else {
                if (taxResultMap.containsKey(xmIdString)) {
                    taxResult = taxResultMap.get(xmIdString);
                } else if (amountResultMap.containsKey(xmIdString)) {
                    // Amount × rate keeps the combined scale and is not rounded, e.g. 100.00 ×
                    // 0.13000 gives 13.0000000.
                    BigDecimal result = new BigDecimal(amountResultMap.get(xmIdString)).multiply(taxrateResult);
                    taxResult = result.toString();
                }
            }
            setReportItem(xmId, mapList, prefix, "#vat_Tax", "entryentity1", ruleFetchMainDto);
            // 项目、税率、金额、税额
            map.put(prefix + "#vat_Tax", taxResult);
            // The row is appended only after both setReportItem calls, which keeps their index in
            // step with this row.
            mapList.add(map);
        }
        return mapList;
    }


    @Override
    protected Map<String, Map<String, Object>> getExtendResultMap(BussinessParamsVo bussinessParamsVo, DynamicObjectCollection fetchItems) {
        Map<String, Map<String, Object>> resultMap = new HashMap<>(8);
        //key accessproject
        Map<String, Object> amountMapMap = new HashMap<>(8);
        // Returns null rather than an empty map when there are no fetch items; the row builder
        // then sees no rates.
        if (CollectionUtils.isEmpty(fetchItems)) {
            return null;
        }

        String orgId = bussinessParamsVo.getOrgId();
        Set<Long> ids = fetchItems.stream().map(m -> m.getLong("id")).collect(Collectors.toSet());
        GtcpDraftDynEngineBusiness gtcpDraftDynEngineBusiness = new GtcpDraftDynEngineBusiness();
        //获取到的数据是存在对应关系的，即可能数据少于ids
        Map<Long, List<DynamicObject>> allOrgMatchAccessConfigMap = gtcpDraftDynEngineBusiness.getAllOrgMatchAccessConfigMap(getRuleEngineParamDto(bussinessParamsVo, ids));
        // Only configs for the current org are used, and orgId must parse as a Long; with no entry
        // for the org the rate map stays empty.
        List<DynamicObject> dynamicObjects = allOrgMatchAccessConfigMap.get(Long.valueOf(orgId));
        if (!ObjectUtils.isEmpty(dynamicObjects)) {
            //税率，key accessproject
            dynamicObjects.stream().forEach(dynamicObject -> {
                long accessprojectId = dynamicObject.getLong("accessproject.id");
                BigDecimal taxrate = dynamicObject.getBigDecimal("taxrate.taxrate");
                taxrate = (taxrate == null ? BigDecimal.ZERO : taxrate);
                // An unset rate is stored as null, which the row builder reads as blank; a set
                // rate is stored as a fraction, e.g. 13 becomes 0.13000. If two configs share a
                // project, the later one wins.
                if (dynamicObject.get("taxrate.taxrate") == null) {
                    //说明是适用0税率
                    amountMapMap.put(String.valueOf(accessprojectId), null);
                } else {
                    amountMapMap.put(String.valueOf(accessprojectId), taxrate.divide(BigDecimal.valueOf(100), 5, 4));
                }
            });
        }
        //这个map对应的taxrate,涉及增值税
        resultMap.put("taxrate", amountMapMap);
        return resultMap;
    }

    @Override
    protected void dealWithRuleFetchMainDtoExtend(RuleFetchMainDto ruleFetchMainDto, DynamicObjectCollection fetchItems) {
        //只有业务字段，没有税额，说明没有匹配到对应的政策，需要手动添加一些值
        List<String> fetchItemIds = fetchItems.stream().map(o -> o.getString("id")).collect(Collectors.toList());
        //key是整个项目的项目id, value是税额分录的值，多个卡片已经是合计之后的值了
        Map<String, String> taxResultMap = new HashMap<>(8);
        // Unlike the row builder, this counts every entryentity1 cell, whether or not it has
        // cards.
        ruleFetchMainDto.getRuleFetchCellSummaryList().stream().forEach(cell -> {
            if (!ObjectUtils.isEmpty(cell.getFetchEntryentity()) && "entryentity1".equalsIgnoreCase(cell.getFetchEntryentity())) {
                taxResultMap.put(cell.getRuleItem(), cell.getAmount().toString());
            }
        });
        //获取税额分录忽略的项目
        List<String> entrytity1ExcludeItems = getEntrytity1ExcludeItems(fetchItems);

        //有些项目可能没有配了相应的政策，但是也需要放到DynasList中去。也需要注入到ruleFetchMainDto中
        fetchItemIds.stream().forEach(access -> {
            //若不在税额分录中，且不在忽略的项目中
            if (!taxResultMap.containsKey(access) && !entrytity1ExcludeItems.contains(access)) {
                // A zero tax cell whose rule item is the project id, so the item still gets a tax
                // entry and a dynamic row.
                RuleFetchCellSummaryDto cellSummaryDto = new RuleFetchCellSummaryDto("gtcp_accessconfig", access, access, null, BigDecimal.ZERO, BigDecimal.ZERO, "entryentity1");
                ruleFetchMainDto.getRuleFetchCellSummaryList().add(cellSummaryDto);
            }
        });

    }

    @Override
    protected List<String> getEntrytityExcludeItems(DynamicObjectCollection fetchItems) {
        List<String> excludeItemIds = new ArrayList<>(2);
        // These are the adjustment and tax-paid biz types, whose rows fill only the tax column.
        List<String> exccludetypes = Arrays.asList("WP-00011", "WP-00013", "WP-00008");
        fetchItems.stream().forEach(item -> {
            //需要排除的直接添加
            if (exccludetypes.contains(item.getString("biztype.number"))) {
                excludeItemIds.add(item.getString("id"));
            }
        });
        return excludeItemIds;
    }

    protected List<String> getEntrytity1ExcludeItems(DynamicObjectCollection fetchItems) {
        // Returns an empty list, so no fetch item is kept from getting a padded tax cell;
        // subclasses may override it.
        List<String> excludeItemIds = new ArrayList<>(2);
        return excludeItemIds;
    }

    /**
     * 设置decalreReportitem对应的decalarereport
     *
     * @param xmId
     * @param mapList
     */
    private void setReportItem(Long xmId, List<Map<String, Object>> mapList, String prefix, String suffix, String entryentity, RuleFetchMainDto fetchMainDto) {
        // The report item links a summary cell to its form cell, e.g. the third Gtc sales row gets
        // vat_Gtc_Sales_Fatch_Item#3#vat_Amount.
        if (fetchMainDto == null) {
            return;
        }
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = fetchMainDto.getRuleFetchCellSummaryList();
        if (ruleFetchCellSummaryList == null) {
            return;
        }
        for (RuleFetchCellSummaryDto summaryDto : ruleFetchCellSummaryList) {
            // Every cell matching both the project id (case-insensitive) and the entry is updated,
            // not only the first.
            if (summaryDto.getRuleItem().equalsIgnoreCase(xmId.toString()) && summaryDto.getFetchEntryentity().equalsIgnoreCase(entryentity)) {
                summaryDto.setReportItem(prefix + "#" + (mapList.size() + 1) + suffix);
            }
        }

    }


}
