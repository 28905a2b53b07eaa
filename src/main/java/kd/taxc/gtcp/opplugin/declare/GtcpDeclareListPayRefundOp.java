/*
 * Checks, inside the confirm pay/refund operation, that every selected draft bill has all entry
 * rows declared and still awaiting payment or refund. Otherwise it fails the operation with one
 * combined message. Bills are reloaded by primary key and rows are scanned in order. Any messages
 * are shown in a dialog and set on the operation result.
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
 * @Description 纳税申报列表-确认缴/退税
 */
public class GtcpDeclareListPayRefundOp extends AbstractOperationServicePlugIn {
	// 换行符
	private static final String SEPARATOR = System.getProperty("line.separator");
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		String operateKey = args.getOperationKey();
		if (!"confirmpayrefund".equals(operateKey)) {
			return;
		}
		StringBuilder message = new StringBuilder();
		DynamicObject[] dataEntities = args.getDataEntities();
		List<Object> pkIds = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue)
				.collect(Collectors.toList());
		DynamicObject[] declares = BusinessDataServiceHelper.load("gtcp_normal_draft_list",
				"id,billno,billstatus,generatebusinessdoc,businessdocno,auditor,templatetype,draftstatus,templateid,datatype,nsrsbh,nsrmc,taxtype,org,currentperiodamount,currentyearamount,taxsystem,skssqq,skssqz,accountsettype,remarks,modifier,auditdate,createtime,modifytime,creator,entryentity,entryentity.declarestatus,entryentity.payrefundstatus,entryentity.bqybtse,taxareagroup,entryentity.declaredate,entryentity.payrefunddate",
				new QFilter[]{new QFilter("id", "in", pkIds)});
		// No loaded bills means an early return with the result left unset.
		if (declares == null || declares.length <= 0) { return; }
		String templateType = "";
		String dataEntityName = "";
		// The dialog later uses the template type and entity name of the last bill in this loop.
		for (DynamicObject declare : declares) {
			templateType = declare.getString("templatetype.id");
			dataEntityName = declare.getDataEntityType().getName();
			String billNo = declare.getString("billno");
			DynamicObjectCollection collection = declare.getDynamicObjectCollection("entryentity");
			for (DynamicObject row : collection) {
				// Each bill yields at most one message, because the first failing row decides
				// which message and break stops the scan. E.g. a declared row with status
				// nopayrefund ahead of an editing row gives the pay/refund message, not the
				// declare one.
				if (!"declared".equals(row.getString("declarestatus"))) {
					message.append(String.format(ResManager.loadKDString("仅申报状态为已申报的数据可确认缴/退税，当前数据不符合条件： %1$s。",
							"GtcpDeclareListPayRefundOp_0", "taxc-gtcp", new Object[0]), new Object[]{billNo})).append(SEPARATOR);
					break;
				}
				// Only unpayrefund counts as pending, so a row marked nopayrefund, as the
				// confirm-declare operation does when an amount due is zero, also fails here.
				if (!"unpayrefund".equals(row.getString("payrefundstatus"))) {
					message.append(String.format(ResManager.loadKDString("仅缴/退税状态为未缴退的数据可确认缴/退税，当前数据不符合条件： %1$s。",
							"GtcpDeclareListPayRefundOp_1", "taxc-gtcp", new Object[0]), new Object[]{billNo})).append(SEPARATOR);
					break;
				}
			}
		}
		String msg = message.toString();
		if (StringUtils.isNotBlank(msg)) {
			OperatorDialogUtils.operateDialog(templateType, dataEntityName,
					ResManager.loadKDString("确认缴/退税", "GtcpDeclareListPayRefundOp_2", "taxc-gtcp", new Object[0]), msg);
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
