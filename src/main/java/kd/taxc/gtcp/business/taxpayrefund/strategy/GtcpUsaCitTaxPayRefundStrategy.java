/*
 * Builds tax pay/refund records from a US declaration draft. For the CIT id constant and one other
 * category, with data source "1", each non-zero fixed cell becomes a record whose tax category and
 * tax area group can be overridden per cell. All other drafts go to the parent strategy. Cell keys
 * are linked to area groups by joining two maps from GtcpDeclarePayRefundEnum before the loop.
 */
package kd.taxc.gtcp.business.taxpayrefund.strategy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.common.enums.GtcpDeclarePayRefundEnum;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.bd.taxcategory.TaxCategoryDataServiceHelper;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.draft.GtcpDraftBussiness;
import kd.taxc.gtcp.common.constant.DraftConstant;

/**
 * 美国代缴申报调用缴退库归档策略
 */
public class GtcpUsaCitTaxPayRefundStrategy extends AbstractGtcpTaxPayRefundStrategy{
	
	@Override
	public boolean checkNoCommonTaxtype(Long taxationsysId,Long taxcategoryId,Long taxareagroup,String datasouce,String taxestype) {
		// Returns true only for the US tax system, one of the two category ids and data source
		// "1". The area-group and taxes-type arguments are ignored.
		if (taxationsysId.equals(TaxationsysMappingEnum.USA.getId())) {
			if((taxcategoryId.equals(DraftConstant.USA_CIT_TAX_ID)
					|| taxcategoryId.equals(1682650334692126720L))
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
			GtcpDeclarePayRefundEnum declFeverMappingEnum = GtcpDeclarePayRefundEnum.getGtcpDeclarePayEnumByMultiCondition(draft.getString("templatetype.id"),draft.getString("taxsystem.id"),draft.getString("taxtype.id"));
			// Without a mapping for the template type, tax system and tax type, an empty list is
			// returned instead of deferring to the parent.
			if(null == declFeverMappingEnum) { 
				return taxPayRefundList;
			}
			Map<String, String> cellValueMap = GtcpDraftBussiness.queryFixCellValue(draft.getLong("id"), declFeverMappingEnum.getRowColumn());
			// Holds every area-group id to load in the single batch call below.
			List<Long> taxTaxAreaGroupIds = new ArrayList<>();
			//单元格_税务区域组
			Map<String, String> taxAreaGroupMap = new HashMap<>();
			// Joins the two enum maps through their shared tab key. If tab T maps to group "g" and
			// to amount cell "C", the result gains C → "g".
			GtcpDeclarePayRefundEnum.getUsaTabTaxAreaGroupMap().entrySet().stream().forEach(groupEntry->{
				taxTaxAreaGroupIds.add(Long.valueOf(groupEntry.getValue()));
				taxAreaGroupMap.put(GtcpDeclarePayRefundEnum.getUsaTaxAmountRowColumnMap().get(groupEntry.getKey()), groupEntry.getValue());
			});
			// All groups are loaded in one call before the loop; each cell then matches against
			// them by id string.
			DynamicObject[] taxTaxAreaList = BusinessDataServiceHelper.load(taxTaxAreaGroupIds.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("bastax_taxareagroup"));
 			for (Map.Entry<String, String> entry : cellValueMap.entrySet()) {
				// A blank value counts as zero. Non-numeric text makes the BigDecimal constructor
				// throw NumberFormatException.
				BigDecimal paytaxAmount = StringUtil.isNotBlank(entry.getValue())
						? new BigDecimal(entry.getValue())
						: BigDecimal.ZERO;
				// compareTo treats "0.00" as zero too, so such cells yield no record.
				if(paytaxAmount.compareTo(BigDecimal.ZERO)==0) {
					continue;
				}
				//默认税种
				DynamicObject taxCategory = draft.getDynamicObject("taxtype");
				String cellName = entry.getKey();
				//德州FT金额单元格改用对应税种
				if(StringUtil.equalsIgnoreCase(cellName, "Total_amount_due_and_payable#Amount_Texas_FT")) {
					taxCategory = TaxCategoryDataServiceHelper.querySingleTaxCategoryById(1682650334692126720L).getData();
				}
				// This is null when the cell has no area-group mapping, which keeps the draft's
				// group. An id missing from the loaded groups also keeps it.
				String taxTaxAreaGroupId = taxAreaGroupMap.get(cellName);
				//默认税务区域组
				DynamicObject taxareagroup = draft.getDynamicObject("taxareagroup");
				if (StringUtil.isNotEmpty(taxTaxAreaGroupId)) {
					for(DynamicObject o : taxTaxAreaList) {
						if(StringUtil.equalsIgnoreCase(o.getString("id"), taxTaxAreaGroupId)) {
							taxareagroup = o;
							break;
						}
					}
				}
				// Each record carries the amount plus the category and area group chosen for its
				// cell.
				DynamicObject taxPayRefund = generateTaxPayRefunds(draft, payrefunddate, remark, paytaxAmount, taxCategory,taxareagroup);
				taxPayRefundList.add(taxPayRefund);
			} 
		} else {
			// The parent strategy builds the records for every draft that fails the check.
			return super.buildTaxPayRefunds(draft, payrefunddate, remark);
		}
		return taxPayRefundList;
	}
}
