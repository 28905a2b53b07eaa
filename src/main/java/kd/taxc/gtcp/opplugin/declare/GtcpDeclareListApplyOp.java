/*
 * Checks, inside the confirm-declare operation, that every selected draft bill may be declared,
 * and fails the operation with one combined message otherwise. Bills are reloaded by primary key.
 * Each must be audited, and all its entry rows must still be in editing status. Any messages are
 * shown in a dialog and placed on the operation result.
 */
package kd.taxc.gtcp.opplugin.declare;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;

/**
 * @Description 纳税申报列表-确认申报
 */
public class GtcpDeclareListApplyOp extends AbstractOperationServicePlugIn {
	// 换行符
	private static final String SEPARATOR = System.getProperty("line.separator");
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		String operateKey = args.getOperationKey();
		// Other operation keys bound to this plugin pass through untouched.
		if (!"confirmdeclare".equals(operateKey)) {
			return;
		}
		StringBuilder message = new StringBuilder();
		DynamicObject[] dataEntities = args.getDataEntities();
		List<Object> pkIds = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue)
				.collect(Collectors.toList());
		DynamicObject[] declares = BusinessDataServiceHelper.load("gtcp_normal_draft_list",
				"id,billno,billstatus,generatebusinessdoc,businessdocno,auditor,templatetype,draftstatus,templateid,datatype,nsrsbh,nsrmc,taxtype,org,currentperiodamount,currentyearamount,taxsystem,skssqq,skssqz,accountsettype,remarks,modifier,auditdate,createtime,modifytime,creator,entryentity,entryentity.declarestatus,entryentity.payrefundstatus,entryentity.bqybtse,taxareagroup,entryentity.declaredate,entryentity.payrefunddate",
				new QFilter[]{new QFilter("id", "in", pkIds)});
		// If none of the selected bills load, the method returns without setting the result either
		// way.
		if (declares == null || declares.length <= 0) { return; }
		String templateType = "";
		String dataEntityName = "";
		// templateType and dataEntityName are overwritten on each pass, so the dialog uses the
		// values of the last bill loaded.
		for (DynamicObject declare : declares) {
			templateType = declare.getString("templatetype.id");
			dataEntityName = declare.getDataEntityType().getName();
			String billNo = declare.getString("billno");
			DynamicObjectCollection collection = declare.getDynamicObjectCollection("entryentity");
			// billstatus C is the audited state. An unaudited bill gets one message and skips the
			// row check, so it never gets a second.
			if (!"C".equalsIgnoreCase(declare.getString("billstatus"))) {
				message.append(String.format(
						ResManager.loadKDString("仅单据状态为已审核的数据可确认申报，当前数据不符合条件： %1$s。",
								"GtcpDeclareListApplyOp_0", "taxc-gtcp", new Object[0]),
						new Object[]{billNo})).append(SEPARATOR);
				continue;
			}
			// A bill fails if even one row is not editing; e.g. rows editing and declared yield
			// one message for that bill.
			if (collection.stream().anyMatch(row -> !"editing".equals(row.getString("declarestatus")))) {
				message.append(String.format(
						ResManager.loadKDString("仅申报状态为未申报的数据可确认申报，当前数据不符合条件： %1$s。",
								"GtcpDeclareListApplyOp_1", "taxc-gtcp", new Object[0]), new Object[]{
								billNo}))
						.append(SEPARATOR);
			}
		}
		String msg = message.toString();
		if (StringUtils.isNotBlank(msg)) {
			OperatorDialogUtils.operateDialog(templateType, dataEntityName,
					ResManager.loadKDString("确认申报", "GtcpDeclareListApplyOp_2", "taxc-gtcp", new Object[0]), msg);
			this.operationResult.setSuccess(false);
			this.operationResult.setMessage(msg);
			// With display turned off, the text stays on the result while the dialog above is the
			// only place it is shown.
			this.operationResult.setShowMessage(false);
		} else {
			this.operationResult.setSuccess(true);
		}
	}
}
