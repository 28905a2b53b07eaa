/*
 * Builds the rows of a corporate income tax form's dynamic-row lists from fetch items and
 * rule-engine cell summaries. CitDynRowEnum maps each dynamic row key to a biz type, its column
 * names and a serial-number prefix, and getDynRowBizTypeMap exposes that mapping. When the
 * "taxationsys" extend parameter is one of the ids in additionalTaxList, three overrides change
 * behaviour: the rule-engine taxcategory filters are widened, the fetch-item query also covers the
 * additional-tax taxcategories, and fetch items are routed to rows by taxcategory as well as biz
 * type. Any other tax system is handed to the superclass. buildFetchDynRowList calls
 * getDynListMapByDynRowNo once per known row to produce the row maps.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.gtcp.business.fetchitem.FetchItemBusiness;
import kd.taxc.gtcp.common.enums.FixedCellFetchTransFormProjectEnum;

/**
 * Description:企业所得税动态表拉取配置
 *
 */
@GlobalDynamicRowPluginFlag
public class GeneralCITDynamicRowListFetchPlugin extends AbstractGeneralDynamicRowListFetchPlugin {

	private static final Log logger = LogFactory.getLog(GeneralCITDynamicRowListFetchPlugin.class);

	/**
	 * Tax system ids that take the additional-tax path in getRuleEngineParamDto, getFetchItems and
	 * buildFetchDynRowList; every other id goes to the superclass logic.
	 */
	private static final List<Long> additionalTaxList = Arrays.asList(TaxationsysMappingEnum.DEU.getId(),TaxationsysMappingEnum.JAP.getId());

	@Override
	protected Map<String, String> getDynRowBizTypeMap() {
		// Keyed by dynRow, which is distinct for every constant, so the map gets one entry per
		// constant (17) and grows past its initial capacity; values repeat, for example several
		// rows share "WP-00008".
		Map<String, String> dynRowBizTypeMap = new HashMap<>(8);
		Arrays.stream(CitDynRowEnum.values()).forEach(row -> {
			dynRowBizTypeMap.put(row.getDynRow(), row.getBizType());
		});
		return dynRowBizTypeMap;
	}

	@Override
	protected RuleEngineParamDto getRuleEngineParamDto(BussinessParamsVo bussinessParamsVo, Set<Long> ids) {
		RuleEngineParamDto ruleEngineParamDto = super.getRuleEngineParamDto(bussinessParamsVo, ids);
		// The extend parameter must be a numeric String; a non-String value fails the cast and a
		// null or non-numeric one fails parseLong.
		Long taxSystemId = Long.parseLong((String) bussinessParamsVo.getExtendParams().get("taxationsys"));
		//处理附加税
		if(!additionalTaxList.contains(taxSystemId)){
			return ruleEngineParamDto;
		}

		// Only reached for additional-tax systems; for the others a null DTO is already returned
		// unchanged above.
		if(null == ruleEngineParamDto){
			return null;
		}
		//先获取主表主行表体需要拉取的所有综合业务代码集合
		List<Long> list = getAdditionalTaxTaxcategoryByTaxSysTList(taxSystemId);

		//处理主表主行，前置过滤条件和后置过滤条件
		QFilter accessWhereFilter = ruleEngineParamDto.getAccessWhereFilter();
		// The list from getAdditionalTaxTaxcategoryByTaxSysTList holds the additional-tax
		// taxcategory ids, and each taxcategory condition found below has its own value appended
		// before it becomes an "in" over the list.
		if(null != accessWhereFilter) {
			//分解所有前置过滤条件
			QFilter[] accessWhereFilters = accessWhereFilter.recombine();
			//过滤并修改前置过滤条件中的综合业务
			Arrays.stream(accessWhereFilters).filter(qFilter1 -> StringUtil.equalsIgnoreCase(qFilter1.getProperty(),"taxcategory"))
					.forEach(qFilter1 -> {
						// A non-Long value is added as 0L. The same list instance is set as the
						// value of every matched condition here and in the sharing-plan step, so
						// each sees all ids added. Example for JAP: five ids, then an access
						// condition taxcategory = 123 gives taxcategory in (five ids, 123).
						list.add(qFilter1.getValue() instanceof Long ? (Long)qFilter1.getValue():0L);
						qFilter1.__setCP("in");
						qFilter1.__setValue(list);
					});
			//重新合并加入和
			QFilter qFilter = QFilter.of("1=1",new Object[0]);
			// The split conditions, including the rewritten ones, are AND-ed onto a "1=1" seed so
			// the DTO gets one combined filter again.
			Arrays.stream(accessWhereFilters).forEach(row->qFilter.and(row));
			//重设前置过滤
			ruleEngineParamDto.setAccessWhereFilter(qFilter);
		}
		QFilter sharingPlanWhereFilter = ruleEngineParamDto.getSharingPlanWhereFilter();
		// Same rewrite for the sharing-plan filter; because the list is shared, it already carries
		// any taxcategory values taken from the access filter.
		if(null != sharingPlanWhereFilter) {
			//分解所有后置过滤条件
			QFilter[] sharingPlanWhereFilters = sharingPlanWhereFilter.recombine();
			//过滤并修改后置过滤条件中的综合业务
			Arrays.stream(sharingPlanWhereFilters).filter(qFilter1 -> StringUtil.equalsIgnoreCase(qFilter1.getProperty(),"taxcategory"))
					.forEach(qFilter1 -> {
						list.add(qFilter1.getValue() instanceof Long ? (Long)qFilter1.getValue():0L);
						qFilter1.__setCP("in");
						qFilter1.__setValue(list);
					});
			//重新合并加入和
			QFilter qFilter = QFilter.of("1=1",new Object[0]);
			Arrays.stream(sharingPlanWhereFilters).forEach(row->qFilter.and(row));
			//重设后置过滤
			ruleEngineParamDto.setSharingPlanWhereFilter(qFilter);
		}
		return ruleEngineParamDto;
	}

	@Override
	protected DynamicObjectCollection getFetchItems(BussinessParamsVo bussinessParamsVo, Map<String, String> dynRowBizTypeMap) {
		// Additional-tax systems query fetch items for the subject's own taxcategory plus the
		// additional-tax ones; other systems use the superclass query.
		Long taxSystemId = Long.parseLong((String) bussinessParamsVo.getExtendParams().get("taxationsys"));
		//处理附加税
		if(!additionalTaxList.contains(taxSystemId)){
			return super.getFetchItems(bussinessParamsVo,dynRowBizTypeMap);
		}
		Collection<String> values = dynRowBizTypeMap.values();
		Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
		Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
		// 纳税主体所得税纳税管辖权
		Long taxcategoryId = Long.parseLong((String) extendParams.get("taxcategory"));
		//增加获取寻找附加税对应的综合业务
		List<Long> taxcategoryIdList = getAdditionalTaxTaxcategoryByTaxSysTList(taxSystemId);
		// Example for DEU: the list becomes the trade tax id, the solidarity surcharge id, then
		// the subject's own taxcategory.
		taxcategoryIdList.add(taxcategoryId);
		// 行政区域molid
		Long taxareagroupId = Long.parseLong((String) extendParams.get("taxareagroup"));
		// Biz types come from the map's values, so duplicates such as "WP-00008" are passed as
		// repeated.
		DynamicObjectCollection fetchItems = FetchItemBusiness.getFetchItems(orgId,taxSystemId,taxcategoryIdList, taxareagroupId,values);
		logger.info("获取所有相关取数项目条数：{}", ObjectUtils.isEmpty(fetchItems) ? 0 : fetchItems.size());
		return fetchItems;
	}

	/**
	 * Produces one map per fetch item, holding serial number, fetch item id and amount, under
	 * column keys built from the row key's prefix.
	 */
	@Override
	public List<Map<String, Object>> getDynListMapByDynRowNo(BussinessParamsVo bussinessParamsVo, String dynRowNo,
			List<DynamicObject> fetchItemsByBizType, RuleFetchMainDto ruleFetchMainDto,
			Map<String, Map<String, Object>> extenResultMap) {
		List<Map<String, Object>> mapList = new ArrayList<>(16);
		List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = ruleFetchMainDto.getRuleFetchCellSummaryList();
		Map<String, String> amountResultMap = new HashMap<>(8);
		// Amounts are indexed by rule item, and only cells whose fetch entry entity is
		// "entryentity" count; a later cell with the same rule item overwrites an earlier one.
		ruleFetchCellSummaryList.stream().forEach(cell -> {
			if (!ObjectUtils.isEmpty(cell.getFetchEntryentity())
					&& "entryentity".equalsIgnoreCase(cell.getFetchEntryentity())) {
				amountResultMap.put(cell.getRuleItem(), cell.getAmount().toString());
			}
		});
		CitDynRowEnum citDynRowEnum = CitDynRowEnum.getEnumByDynRow(dynRowNo);
		// A row key unknown to CitDynRowEnum yields an empty list.
		if (null == citDynRowEnum) {
			return mapList;
		}
		// Only dynRowNo is ever used as a key, so this acts as a single counter that starts at
		// startNumber and then goes up by one per fetch item.
		Map<String,Integer> startSequenceMap = new HashMap<>();
		for (DynamicObject fetchItem : fetchItemsByBizType) {
			if (!startSequenceMap.containsKey(dynRowNo)) {
				startSequenceMap.put(dynRowNo,Integer.parseInt(citDynRowEnum.getStartNumber()));
			}else {
				startSequenceMap.put(dynRowNo,startSequenceMap.get(dynRowNo) + 1);
			}

			Long xmId = fetchItem.getLong("id");
			HashMap<String, Object>  map = new HashMap<>(8);
			// Example: "addition_dyn#1" gives prefix "addition_dyn", so the item column key is
			// "addition_dyn#generalincome_item".
			String prefix = dynRowNo.split("#")[0];
			// Serial number is dynSerialNo, a dot, then the counter: with dynSerialNo "2" and
			// three items this gives "2.1", "2.2", "2.3".
			map.put(prefix + "#" + citDynRowEnum.getSerialNoCol(),new StringBuilder(citDynRowEnum.getDynSerialNo()).append(".").append(startSequenceMap.get(dynRowNo).toString()));
			map.put(prefix + "#" + citDynRowEnum.getFetchItemCol(), xmId);
			String xmIdString = String.valueOf(xmId);
			// Fetch item ids are matched to rule items as strings; items with no summary amount
			// get "0.00".
			if(amountResultMap.containsKey(xmIdString)){
				map.put(prefix + "#" + citDynRowEnum.getFetchAmountCol(), amountResultMap.get(xmIdString));
			}else {
				map.put(prefix + "#" + citDynRowEnum.getFetchAmountCol(), "0.00");
			}

			// Called for each fetch item before its row map is appended to mapList.
			setReportItem(xmId, mapList, prefix,citDynRowEnum.getFetchAmountCol(), ruleFetchMainDto);
			mapList.add(map);
		}
		return mapList;
	}


	@Override
	protected void buildFetchDynRowList(BussinessParamsVo bussinessParamsVo,
										Map<String, List<Map<String, Object>>> result, Map<String, String> dynRowBizTypeMap,
										DynamicObjectCollection fetchItems, RuleFetchMainDto ruleFetchMainDto) {
		Long taxSystemId = Long.parseLong((String) bussinessParamsVo.getExtendParams().get("taxationsys"));
		//处理附加税
		String taxcategoryId = (String) bussinessParamsVo.getExtendParams().get("taxcategory");
		// The extend parameters are read before this branch, but only the additional-tax path uses
		// taxcategoryId.
		if(!additionalTaxList.contains(taxSystemId)){
			super.buildFetchDynRowList(bussinessParamsVo, result, dynRowBizTypeMap, fetchItems, ruleFetchMainDto);
			return;
		}
		for (Map.Entry<String, String> entry : dynRowBizTypeMap.entrySet()) {
			String dynRowNo = entry.getKey();
			CitDynRowEnum citDynRowEnum = CitDynRowEnum.getEnumByDynRow(dynRowNo);
			// Rows without an enum definition get no entry in result at all, unlike rows with no
			// matching items.
			if (null == citDynRowEnum) {
				logger.info("找不到{}动态行在CitDynRowEnum类的定义：{}", dynRowNo, 0);
				continue;
			}

			List<DynamicObject> fetchItemsByBizType = new ArrayList<>();
			//根据综合业务、业务类型获取符合条件DynamicObject集合
			if(CitDynRowEnum.getBizTypeAlikeDynMainRow().contains(dynRowNo)){
				// Matches biz type and the subject's own taxcategory, because the fetch items now
				// also include additional-tax taxcategories and other rows share this biz type.
				fetchItemsByBizType = fetchItems.stream().filter(
						m -> StringUtil.equalsIgnoreCase(taxcategoryId, m.getString("taxcategory.id"))
								&& StringUtil.equalsIgnoreCase(dynRowBizTypeMap.get(dynRowNo), m.getString("biztype.number"))).collect(Collectors.toList());
			}
			//根据业务类型以及综合业务枚举CT值，获取符合条件DynamicObject集合
			else if(CitDynRowEnum.getAdditionalTaxDynRow().contains(dynRowNo)){
				// Each additional-tax row keeps only items whose taxcategory id equals the one on
				// its FixedCellFetchTransFormProjectEnum constant; rows without such a constant
				// match nothing here.
				fetchItemsByBizType = fetchItems.stream().filter(  m -> StringUtil.equalsIgnoreCase(dynRowBizTypeMap.get(dynRowNo), m.getString("biztype.number")))
						.filter(n -> null != citDynRowEnum.getFixedCellFetchTransFormProjectEnum() && citDynRowEnum.getFixedCellFetchTransFormProjectEnum().getTaxcategory().equals(n.getLong("taxcategory.id"))).collect(Collectors.toList());
			}
			else {
				// Rows in neither list, including subtraction_dyn#1, match by biz type alone.
				fetchItemsByBizType = fetchItems.stream().filter(  m -> StringUtil.equalsIgnoreCase(dynRowBizTypeMap.get(dynRowNo), m.getString("biztype.number"))).collect(Collectors.toList());
			}

			if (ObjectUtils.isEmpty(fetchItemsByBizType)) {
				// An empty list is stored so the row is still present in result.
				result.put(dynRowNo, new ArrayList<>());
				logger.info("获取{}动态行标识所有相关取数项目条数：{}", dynRowNo, 0);
				continue;
			}

			// Built from the full fetchItems collection, and recomputed for every row that has
			// matches.
			Map<String, Map<String, Object>> extendResultMap = getExtendResultMap(bussinessParamsVo, fetchItems);
			List<Map<String, Object>> mapList = getDynListMapByDynRowNo(bussinessParamsVo, dynRowNo,
					fetchItemsByBizType, ruleFetchMainDto, extendResultMap);
			result.put(dynRowNo, mapList);
		}
	}


	/**
	 * Returns a new mutable list on each call, so callers can append to it; any id other than DEU
	 * or JAP gives an empty list.
	 */
	private List<Long> getAdditionalTaxTaxcategoryByTaxSysTList(Long taxSystemId){
		List<Long> list = new ArrayList<>();
		if(TaxationsysMappingEnum.DEU.getId().equals(taxSystemId)){
			list.add(FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued.getTaxcategory());
			list.add(FixedCellFetchTransFormProjectEnum.DEU_SS_amount_accrued.getTaxcategory());
		}
		else if(TaxationsysMappingEnum.JAP.getId().equals(taxSystemId)){
			list.add(FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_ET.getTaxcategory());
			list.add(FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT1.getTaxcategory());
			list.add(FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT2.getTaxcategory());
			list.add(FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_LCIT.getTaxcategory());
			list.add(FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_SET.getTaxcategory());
		}
		return list;
	}


	/**
	 * Each constant gives a dynamic row key, its biz type number and serial-number prefix;
	 * additional-tax constants also override the amount column and carry the
	 * FixedCellFetchTransFormProjectEnum constant whose taxcategory selects their items.
	 */
	enum CitDynRowEnum {
		// 动态行列表
		income_fetch_item("income_fetch_item#1","WP-00001","1"),
		expenses_fetch_item("expenses_fetch_item#1","WP-00002","2"),
		gaapadjustment_fetch_item("gaapadjustment_fetch_item#1","WP-00003","4"),
		taxadjustment_fetch_item("taxadjustment_fetch_item#1","WP-00004","6"),
		unutilisedlosse_fetch_item("unutilisedlosse_fetch_item#1","WP-00005","8"),
		otheradjustment_fetch_item("otheradjustment_fetch_item#1","WP-00006","10"),
		taxreliefcredi_fetch_item("taxreliefcredi_fetch_item#1","WP-00007","14"),
		taxpaid_fetch_item("taxpaid_fetch_item#1","WP-00008","16"),
		//已用分录表中的综合业务转取值类型获取行标识，通过转换枚举常量FixedCellFetchTransFormProjectEnum 转换
		addition_dyn("addition_dyn#1","WP-00034","trade_tax_amount","2",FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued),
		trade_Subtraction_dyn("subtraction_dyn#1","WP-00035","trade_tax_amount","7",FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued),
		trade_Unutilised_losses_dyn("trade_Unutilised_losses_dyn#1","WP-00005","trade_tax_amount","9",FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued),
		taxpaid_solidarity_surcharge_dyn("taxpaid_solidarity_surcharge_dyn#1","WP-00008","solidarity_surcharge_amount","4",FixedCellFetchTransFormProjectEnum.DEU_SS_amount_accrued),
		taxpaid_trade_tax_dyn("taxpaid_trade_tax_dyn#1","WP-00008","trade_tax_amount","13",FixedCellFetchTransFormProjectEnum.DEU_TT_amount_accrued),
		taxpaid_local_income_tax_dyn("taxpaid_local_income_tax_dyn#1","WP-00008","local_income_tax_amount","4",FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_LCIT),
		taxpaid_inhabitants_taxprop_dyn("taxpaid_inhabitants_taxprop_dyn#1","WP-00008","inhabitants_taxprop_amount","4",FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT1),
		taxpaid_inhabitants_taxnorm_dyn("taxpaid_inhabitants_taxnorm_dyn#1","WP-00008","inhabitants_taxnorm_amount","2",FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_IT2),
		taxpaid_enterprise_tax_dyn("taxpaid_enterprise_tax_dyn#1","WP-00008","enterprise_tax_amount","4",FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_ET),
		taxpaid_special_enter_tax_dyn("taxpaid_special_enter_tax_dyn#1","WP-00008","special_enter_tax_amount","4",FixedCellFetchTransFormProjectEnum.JAP_amount_accrued_SET);


		private String dynRow;
		private String bizType;
		/**
		 * Column defaults shared by all rows; only fetchAmountCol can be replaced, through the
		 * five-argument constructor.
		 */
		private String serialNoCol = "common_levy_sequence_number";
		private String fetchItemCol = "generalincome_item";
		private String fetchAmountCol = "generalincome_amount";
		private String dynSerialNo;
		/**
		 * Neither constructor sets this, so every row's sequence starts at 1.
		 */
		private String startNumber = "1";
		private FixedCellFetchTransFormProjectEnum fixedCellFetchTransFormProjectEnum;

		/**
		 * Leaves fetchAmountCol at its default and fixedCellFetchTransFormProjectEnum null.
		 */
		CitDynRowEnum(String dynRow, String bizType, String dynSerialNo) {
			this.dynRow = dynRow;
			this.bizType = bizType;
			this.dynSerialNo = dynSerialNo;
		}
		//增加必要属性，已用及综合业务类型标识获取值列
		CitDynRowEnum(String dynRow,String bizType,String fetchAmountCol, String dynSerialNo,FixedCellFetchTransFormProjectEnum fixedCellFetchTransFormProjectEnum) {
			this.dynRow = dynRow;
			this.bizType = bizType;
			this.fetchAmountCol = fetchAmountCol;
			this.dynSerialNo = dynSerialNo;
			this.fixedCellFetchTransFormProjectEnum = fixedCellFetchTransFormProjectEnum;
		}

		public String getDynRow() {
			return dynRow;
		}

		public String getBizType() {
			return bizType;
		}

		public String getSerialNoCol() {
			return serialNoCol;
		}

		public String getFetchItemCol() {
			return fetchItemCol;
		}

		public String getFetchAmountCol() {
			return fetchAmountCol;
		}

		public String getDynSerialNo() {
			return dynSerialNo;
		}

		public String getStartNumber() {
			return startNumber;
		}

		public FixedCellFetchTransFormProjectEnum getFixedCellFetchTransFormProjectEnum() {
			return fixedCellFetchTransFormProjectEnum;
		}

		/**
		 * Case-insensitive match on dynRow, returning the first constant found or null.
		 */
		public static CitDynRowEnum getEnumByDynRow(String dynRow) {
			for (CitDynRowEnum citDynRowEnum : CitDynRowEnum.values()) {
				if (StringUtil.equalsIgnoreCase(citDynRowEnum.getDynRow(), dynRow)) {
					return citDynRowEnum;
				}
			}
			return null;
		}

		/**
		 * Rows that must match the subject's own taxcategory as well as biz type; only
		 * taxpaid_fetch_item.
		 */
		public static List<String> getBizTypeAlikeDynMainRow(){
			List<String> list = new ArrayList<>();
			list.add(CitDynRowEnum.taxpaid_fetch_item.getDynRow());
			return list;
		}

		/**
		 * The nine rows filtered by their fixed-cell taxcategory; trade_Subtraction_dyn is not
		 * among them.
		 */
		public static List<String> getAdditionalTaxDynRow(){
			List<String> list = new ArrayList<>();
			list.add(CitDynRowEnum.addition_dyn.getDynRow());
			list.add(CitDynRowEnum.trade_Unutilised_losses_dyn.getDynRow());
			list.add(CitDynRowEnum.taxpaid_solidarity_surcharge_dyn.getDynRow());
			list.add(CitDynRowEnum.taxpaid_trade_tax_dyn.getDynRow());
			list.add(CitDynRowEnum.taxpaid_local_income_tax_dyn.getDynRow());
			list.add(CitDynRowEnum.taxpaid_inhabitants_taxprop_dyn.getDynRow());
			list.add(CitDynRowEnum.taxpaid_inhabitants_taxnorm_dyn.getDynRow());
			list.add(CitDynRowEnum.taxpaid_enterprise_tax_dyn.getDynRow());
			list.add(CitDynRowEnum.taxpaid_special_enter_tax_dyn.getDynRow());
			return list;
		}
	}

}
