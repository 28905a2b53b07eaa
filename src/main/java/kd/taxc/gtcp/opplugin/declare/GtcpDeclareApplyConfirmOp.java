/*
 * Confirms the declaration of one draft bill. It loads the draft named by the operation's id
 * variable and works out a single pay/refund status. It then stamps every entry row as declared,
 * with the given declare date and that status, and saves the bill.
 */
package kd.taxc.gtcp.opplugin.declare;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.enums.GtcpDeclarePayRefundEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.gtcp.business.taxpayrefund.strategy.AbstractGtcpTaxPayRefundStrategy;
import kd.taxc.gtcp.business.taxpayrefund.strategy.GtcpTaxPayRefundStrategyFactory;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 纳税申报草稿箱列表-确认申报
 */
public class GtcpDeclareApplyConfirmOp extends AbstractOperationServicePlugIn {
	/**
	 * 更新草稿分录的申报状态、申报日期和缴退税状态
	 * @param e
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		// Both values come from operation option variables, so the caller must set declaredate and
		// a numeric id; Long.parseLong throws on a missing or non-numeric id.
		String declateDate = getOption().getVariableValue("declaredate");
		String draftId = getOption().getVariableValue("id");
		DynamicObject updateObject = BusinessDataServiceHelper.loadSingle(Long.parseLong(draftId),
				"gtcp_normal_draft_list");
		DynamicObjectCollection collection = updateObject.getDynamicObjectCollection("entryentity");
		// AtomicReference lets the lambdas below change the status. It starts as unpayrefund, and
		// one row with a zero amount due is enough to turn the whole bill to nopayrefund.
		AtomicReference<String> payStatus = new AtomicReference<>("unpayrefund");
		//存在本期应补（退）税额为0的行时，缴退税状态=无须缴退税
		collection.stream().filter(row -> row.getBigDecimal("bqybtse").compareTo(BigDecimal.ZERO) == 0)
				.forEach(row -> {
					payStatus.set("nopayrefund");
				});
		AbstractGtcpTaxPayRefundStrategy taxPayRefundStrategy = GtcpTaxPayRefundStrategyFactory.getGtcpTaxPayRefundStrategyEnumByType(
				updateObject.getString("taxsystem.number"), updateObject.getString("taxtype.number"));
		//按税制、税种对应的策略重新确定缴退税状态
		if (ObjectUtils.isNotEmpty(taxPayRefundStrategy) && taxPayRefundStrategy.checkNoCommonTaxtype(updateObject.getLong("taxsystem.id"), updateObject.getLong("taxtype.id"), updateObject.getLong("taxareagroup.id"),
				"1", null)) {
			// The strategy receives the status computed so far and may replace it, so the
			// zero-amount check must run before this call.
			payStatus.set(taxPayRefundStrategy.setPayStatus(payStatus.get(), draftId, GtcpDeclarePayRefundEnum.getGtcpDeclarePayEnumByMultiCondition(
					updateObject.getString("templatetype.id"), updateObject.getString("taxsystem.id"), updateObject.getString("taxtype.id"))));
		}
		collection.stream().forEach(row -> {
			row.set("declarestatus", "declared");
			row.set("declaredate", DateUtils.stringToDate2(declateDate));
			row.set("payrefundstatus", payStatus.get());
		});
		SaveServiceHelper.update(updateObject);
	}
}
