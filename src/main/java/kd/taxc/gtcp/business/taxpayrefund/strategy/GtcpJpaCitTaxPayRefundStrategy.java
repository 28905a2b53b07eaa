/*
 * Builds tax pay/refund records from a Japanese declaration draft. For the six tax categories
 * listed in checkNoCommonTaxtype, each non-zero fixed cell becomes one record; any other draft
 * goes to the parent strategy. buildTaxPayRefunds calls checkNoCommonTaxtype with data source "1",
 * finds the cell list through GtcpDeclarePayRefundEnum, chooses a tax category for each cell, and
 * hands the amount to the inherited generateTaxPayRefunds.
 */
package kd.taxc.gtcp.business.taxpayrefund.strategy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.enums.GtcpDeclarePayRefundEnum;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.bd.taxcategory.TaxCategoryDataServiceHelper;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;

/**
 * 日本代缴申报调用缴退库归档策略
 */
public class GtcpJpaCitTaxPayRefundStrategy extends AbstractGtcpTaxPayRefundStrategy{
	
	/**
	 * Returns true only when the tax system is the Japanese one, the category is one of the six
	 * ids below and the data source equals "1". The area-group and taxes-type arguments do not
	 * affect the result.
	 */
	@Override
	public boolean checkNoCommonTaxtype(Long taxationsysId,Long taxcategoryId,Long taxareagroup,String datasouce,String taxestype) {
		if (taxationsysId.equals(TaxationsysMappingEnum.JAP.getId())) {
			//日本税制下的指定税种且数据来源为"1"时走专用逻辑
			if((taxcategoryId.equals(1641493001807107072L)
					|| taxcategoryId.equals(1809479652222199808L)
					|| taxcategoryId.equals(1809479939372640256L)
					|| taxcategoryId.equals(1809480249910520832L)
					|| taxcategoryId.equals(1809480431255448576L)
					|| taxcategoryId.equals(1809480669449971712L))
					&& "1".equals(datasouce)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public List<DynamicObject> buildTaxPayRefunds(DynamicObject draft, String payrefunddate, String remark) {
		List<DynamicObject> taxPayRefundList = new ArrayList<>();
		//非专用税种走通用逻辑
		if (checkNoCommonTaxtype(draft.getLong("taxsystem.id"), draft.getLong("taxtype.id"),draft.getLong("taxareagroup.id"),"1", null)) {
			// The mapping is keyed by template type, tax system and tax type ids. With no match,
			// the method returns the empty list rather than falling back to the parent.
			GtcpDeclarePayRefundEnum declFeverMappingEnum = GtcpDeclarePayRefundEnum.getGtcpDeclarePayEnumByMultiCondition(draft.getString("templatetype.id"),draft.getString("taxsystem.id"),draft.getString("taxtype.id"));
			if(null == declFeverMappingEnum) { 
				return taxPayRefundList;
			}
			// Maps each cell key to its text value, for the cells named by the enum's row/column
			// list.
			Map<String, String> cellValueMap = GtcpDraftBussiness.queryFixCellValue(draft.getLong("id"), declFeverMappingEnum.getRowColumn());
			// Loaded once before the loop, so each cell only scans this list. Every category
			// picked for positions 1 to 5 of the row/column list comes from here.
			List<DynamicObject> taxCategoryList = TaxCategoryDataServiceHelper.queryTaxCategoryByIds(Arrays.asList(1809480431255448576L,1809479939372640256L,1809480249910520832L,1809479652222199808L,1809480669449971712L)).getData();
 			for (Map.Entry<String, String> entry : cellValueMap.entrySet()) {
				// A blank value counts as zero. Non-numeric text makes the BigDecimal constructor
				// throw NumberFormatException.
				BigDecimal paytaxAmount = StringUtil.isNotBlank(entry.getValue())
						? new BigDecimal(entry.getValue())
						: BigDecimal.ZERO;
				// compareTo is used so that a scaled zero is also skipped: "0.00" yields no
				// record, just as "0" does.
				if(paytaxAmount.compareTo(BigDecimal.ZERO)==0) {
					continue;
				}
				//按单元格确定税种,未匹配时使用底稿税种
				DynamicObject taxCategory = draft.getDynamicObject("taxtype");
				// Positions 1 to 5 of the row/column list each select one loaded category,
				// compared ignoring case. A key that matches none of them keeps the draft's tax
				// type, and so does an id that was not loaded. get(n) throws
				// IndexOutOfBoundsException if the list is shorter than the position reached.
				if(StringUtil.equalsIgnoreCase(entry.getKey(), declFeverMappingEnum.getRowColumn().get(1))){
					for(DynamicObject o : taxCategoryList) {
						if(o.getLong("id")==1809479652222199808L) {
							taxCategory = o;
							break;
						}
					}
				}else if(StringUtil.equalsIgnoreCase(entry.getKey(), declFeverMappingEnum.getRowColumn().get(2))){	
					for(DynamicObject o : taxCategoryList) {
						if(o.getLong("id")==1809479939372640256L) {
							taxCategory = o;
							break;
						}
					}
				}else if(StringUtil.equalsIgnoreCase(entry.getKey(), declFeverMappingEnum.getRowColumn().get(3))){
					for(DynamicObject o : taxCategoryList) {
						if(o.getLong("id")==1809480249910520832L) {
							taxCategory = o;
							break;
						}
					}
				}else if(StringUtil.equalsIgnoreCase(entry.getKey(), declFeverMappingEnum.getRowColumn().get(4))){
					for(DynamicObject o : taxCategoryList) {
						if(o.getLong("id")==1809480431255448576L) {
							taxCategory = o;
							break;
						}
					}
				}else if(StringUtil.equalsIgnoreCase(entry.getKey(), declFeverMappingEnum.getRowColumn().get(5))){
					for(DynamicObject o : taxCategoryList) {
						if(o.getLong("id")==1809480669449971712L) {
							taxCategory = o;
							break;
						}
					}
				}
				// Every record uses the draft's own tax area group; only the tax category varies
				// per cell.
				DynamicObject taxPayRefund = generateTaxPayRefunds(draft, payrefunddate, remark, paytaxAmount, taxCategory,draft.getDynamicObject("taxareagroup"));
				taxPayRefundList.add(taxPayRefund);
			}
		} else {
			// The parent strategy handles every draft that fails the check above.
			return super.buildTaxPayRefunds(draft, payrefunddate, remark);
		}
		return taxPayRefundList;
	}
}
