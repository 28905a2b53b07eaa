/*
 * Gives the base add/delete-provision operation the declaration main table of TSD001 as its entity
 * type, and has it generate provision bills for drafts.
 */
package kd.taxc.gtcp.opplugin.provision;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.opplugin.provision.AbstractAddOrDelProvisionByDraftOp;
import kd.taxc.gtcp.business.provision.GenerateProvisionBillService;
import kd.taxc.gtcp.business.provision.impl.GtcpGenerateProvisionBillServiceBusiness;

public class GtcpAddOrDelProvisionByDraftOp extends AbstractAddOrDelProvisionByDraftOp {

    @Override
    protected String getEntitytype() {
        return MultiTableEnum.TSD001.getDeclareMainTable();
    }

    /**
     * 生成预提计提单据
     *
     */
    @Override
    protected Map<Boolean, Map<Long, String>> generateProvisionBill(List<Long> draftIds) {
        // A new service instance is created on each call, and its result map is returned unchanged
        // to the base class.
        GenerateProvisionBillService generateProvisionBillService = new GtcpGenerateProvisionBillServiceBusiness();
        return generateProvisionBillService.generateProvisionBill(draftIds);
    }
}
