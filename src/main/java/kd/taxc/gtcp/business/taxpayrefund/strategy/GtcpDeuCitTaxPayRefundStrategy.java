/*
 * Extends the base strategy for the DEU tax system so that certain draft-generated logs skip the
 * common status update. It also overrides buildTaxPayRefunds to file selected cells under fixed
 * tax categories. Drafts outside that set fall back to the base behaviour.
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
 * Description 保存申报时，更新关联的交退税日志，获取交退税日志金额
 * 
 * 
 */
public class GtcpDeuCitTaxPayRefundStrategy extends AbstractGtcpTaxPayRefundStrategy {

	/**
	 * 判断指定参数是否在不需要更新交退税日志状态的范围之内
	 * 
	 * @return 返回true时，表示不需要更新交退税日志；返回false时，表示需要更新交退税日志
	 */
	@Override
	public boolean checkNoCommonTaxtype(Long taxationsysId, Long taxcategoryId, Long taxareagroup, String datasouce,
			String taxestype) {
		// 预提所得税 1809480893786516480
		// 公司所得税 1809481079233472512
		if (taxationsysId.equals(TaxationsysMappingEnum.DEU.getId()) && (taxcategoryId.equals(1641486689354421248L)
				|| taxcategoryId.equals(1809480893786516480L) || taxcategoryId.equals(1809481079233472512L))
				&& "1".equals(datasouce)) {
			// Returns true only for the DEU tax system, one of three fixed tax category ids, and
			// data source "1"; taxareagroup and taxestype are ignored.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 按需求，将德企的预提公司所得税和公司所得税单独生成交退税日志
	 * 
	 * @param draftObject   申报草稿
	 * @param payrefunddate 交退税日期
	 * @param remark        备注
	 * @return List<DynamicObject>
	 */
	@Override
	public List<DynamicObject> buildTaxPayRefunds(DynamicObject draftObject, String payrefunddate, String remark) {
		List<DynamicObject> list = new ArrayList<>();
		// With "1" passed as the source, the check depends only on tax system and tax type.
		if (!this.checkNoCommonTaxtype(draftObject.getLong("taxsystem.id"), draftObject.getLong("taxtype.id"),
				draftObject.getLong("taxareagroup.id"), "1", null)) {
			return super.buildTaxPayRefunds(draftObject, payrefunddate, remark);
		}
		GtcpDeclarePayRefundEnum payEnum = GtcpDeclarePayRefundEnum.getGtcpDeclarePayEnumByMultiCondition(
				draftObject.getString("templatetype.id"), draftObject.getString("taxsystem.id"),draftObject.getString("taxtype.id"));
		if (null == payEnum) { // 未匹配到枚举直接跳过
			return list;
		}
		Map<String, String> map = GtcpDraftBussiness.queryFixCellValue(draftObject.getLong("id"), payEnum.getRowColumn());

		// The two categories are loaded once, before the loop.
		List<DynamicObject> taxCategoryList = (List<DynamicObject>) TaxCategoryDataServiceHelper
				.queryTaxCategoryByIds(Arrays.asList(1809480893786516480L, 1809481079233472512L)).getData();

		for (Map.Entry<String, String> entry : map.entrySet()) {
			BigDecimal bigDecimal = StringUtil.isNotBlank(entry.getValue()) ? new BigDecimal(entry.getValue()) : BigDecimal.ZERO;
			if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
				// 金额为0跳过
				continue;
			}

			// 为row生成交退税日志
			DynamicObject dynamicObject = draftObject.getDynamicObject("taxtype");
			// The cell at rowColumn index 1 goes under category 1809480893786516480, and index 2
			// under 1809481079233472512. Other cells keep the draft's tax type, as does an index
			// whose category isn't loaded. Example: indexes 0, 1, 2 holding "50", "-20", "0" give
			// a pay log of 50 under the draft tax type and a refund log of 20 under the first
			// category.
			if (StringUtil.equalsIgnoreCase(entry.getKey(), payEnum.getRowColumn().get(1))) {
				for (DynamicObject taxCategoryD : taxCategoryList) {
					if (taxCategoryD.getLong("id") != 1809480893786516480L) {
						continue;
					}
					dynamicObject = taxCategoryD;
					break;
				}
			} else if (StringUtil.equalsIgnoreCase(entry.getKey(), payEnum.getRowColumn().get(2))) {
				for (DynamicObject taxCategoryD : taxCategoryList) {
					if (taxCategoryD.getLong("id") != 1809481079233472512L) {
						continue;
					}
					dynamicObject = taxCategoryD;
					break;
				}
			}
			list.add(generateTaxPayRefunds(draftObject, payrefunddate, remark, bigDecimal, dynamicObject,
					draftObject.getDynamicObject("taxareagroup")));
		}
		return list;
	}

}
