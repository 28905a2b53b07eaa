/*
 * Registers a save validator for access rules that attaches errors to each failing record. For
 * each record it first requires at least one of the two detail grids. Then, by tax category, it
 * either clears the header tax rate or skips the remaining checks. It next checks the VAT rate on
 * detail rows and finally queries stored rules so that no two enabled private rules share
 * organisation, access project and rule purpose.
 */
package kd.taxc.gtcp.opplugin.accessconfig;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.gtcp.common.constant.GtcpConstant;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 取数规则 保存操作
 */
public class AccessConfigSaveOp extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.getValidators().add(new AbstractValidator() {
			@Override
			public void validate() {
				for (ExtendedDataEntity dataEntity : this.dataEntities) {
					DynamicObject accessconfig = dataEntity.getDataEntity();
					DynamicObject taxCategory = accessconfig.getDynamicObject("taxcategory");
					accessconfig.getDynamicObject("taxrate");
					DynamicObjectCollection entryentity = accessconfig.getDynamicObjectCollection("entryentity");
					DynamicObjectCollection entryentity1 = accessconfig.getDynamicObjectCollection("entryentity1");
					String rulepurpose = accessconfig.getString("rulepurpose");
					// 金额、税额取数明细均为空时提示填写
					if (CollectionUtils.isEmpty(entryentity) && CollectionUtils.isEmpty(entryentity1)) {
						String bizTypeNumber = accessconfig.getString("accessproject.biztype.number");
                        DynamicObject taxCategoryObject = accessconfig.getDynamicObject("taxcategory");
                        String taxCategoryNumber = taxCategoryObject == null ? null : taxCategoryObject.getString("number");
                        // The narrower message, naming only the tax-amount grid, is used only when
                        // the tax category number is in ZZS and the business type is in
                        // ZZS_HIDE_BIZTYPE.
                        if (GtcpConstant.ZZS.contains(taxCategoryNumber) && GtcpConstant.ZZS_HIDE_BIZTYPE.contains(bizTypeNumber)) {
							addErrorMessage(dataEntity, ResManager.loadKDString("请填写“税额取数明细”。",
									"AccessConfigSaveOp_0", "taxc-gtcp", new Object[0]));
						} else {
							addErrorMessage(dataEntity, ResManager.loadKDString("请填写“金额取数明细”或“税额取数明细”。",
									"AccessConfigSaveOp_1", "taxc-gtcp", new Object[0]));
						}
					}
					if (taxCategory != null) {
						String number = taxCategory.getString("number");
						// 增值税且业务类型需隐藏时跳过后续校验；非增值税清空税率
						if (GtcpConstant.ZZS.contains(number)) {
							// This skip comes after the empty-grid check, so such records still
							// get that error but bypass the rate checks and the duplicate
							// private-rule query.
							if (GtcpConstant.ZZS_HIDE_BIZTYPE.contains(accessconfig.getString("accessproject.biztype.number"))) {
								continue;
							}
						} else {
							// Clearing the rate changes the data entity being saved, so a non-VAT
							// rule is stored without a header tax rate.
							accessconfig.set("taxrate", null);
						}
					}
					
					for (int i = 0; i < entryentity.size(); i++) {
						DynamicObject entryRow = (DynamicObject)entryentity.get(i);
						String dataType = entryRow.getString("datatype");
						// Only an exact zero fails, and rows of type zjqs (any case) are exempt.
						// compareTo ignores scale, so 0.00 matches ZERO, while a negative rate
						// passes. Row numbers are one-based, e.g. index 2 is reported as row 3.
						if (!"zjqs".equalsIgnoreCase(dataType) && BigDecimal.ZERO.compareTo(entryRow.getBigDecimal("vatrate")) == 0) {
							addErrorMessage(dataEntity,
									String.format(ResManager.loadKDString("金额取数明细第%d行增值税税率需大于0。", "AccessConfigSaveOp_2", "taxc-gtcp",
											new Object[0]), (i + 1)));
						}
					}
					// Same rule for the tax-amount grid, whose fields carry the suffix 1.
					for (int i = 0; i < entryentity1.size(); i++) {
						DynamicObject entryRow = (DynamicObject)entryentity1.get(i);
						String dataType = entryRow.getString("datatype1");
						if (!"zjqs".equalsIgnoreCase(dataType) && BigDecimal.ZERO.compareTo(entryRow.getBigDecimal("vatrate1")) == 0) {
							addErrorMessage(dataEntity,
									String.format(ResManager.loadKDString("税额取数明细第%d行增值税税率需大于0。", "AccessConfigSaveOp_3", "taxc-gtcp",
											new Object[0]), i + 1));
						}
					}
					if (accessconfig.get("org") != null && accessconfig.get("accessproject") != null) {
						if ("private".equalsIgnoreCase(accessconfig.getString("ruletype"))) {
							QFilter qFilter = new QFilter("ruletype", "=", "private")
									.and(new QFilter("enable", "=", "1"))
									.and(new QFilter("org", "=", accessconfig.getLong("org.id")))
									.and(new QFilter("accessproject", "=", accessconfig.getLong("accessproject.id")))
									.and(QFilter.ftlikeMultiValue(rulepurpose.split(","), new String[]{ "rulepurpose" }));
							// An id of 0 marks an unsaved record; otherwise its own row is
							// excluded, so re-saving a rule does not collide with itself.
							if (accessconfig.getLong("id") != 0L) {
								qFilter.and(new QFilter("id", "!=", accessconfig.getPkValue()));
							}
							boolean exist = QueryServiceHelper.exists("gtcp_accessconfig",
									new QFilter[] { qFilter });
							if (exist) {
								addErrorMessage(dataEntity,
										ResManager.loadKDString("创建组织和取数项目和规则用途相同时，自用规则不允许同时启用多条，请修改。",
												"AccessConfigSaveOp_4", "taxc-gtcp", new Object[0]));
							}
						}
					}
				}
			}
		});
	}
}
