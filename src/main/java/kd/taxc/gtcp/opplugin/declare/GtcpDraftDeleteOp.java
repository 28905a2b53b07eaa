/*
 * Deletes declaration drafts for model number TSD001. businessDelete also removes the draft tab
 * rows and pay/refund records whose draftid is in the deleted id list.
 */
package kd.taxc.gtcp.opplugin.declare;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.taxc.bdtaxr.opplugin.multideclarelist.DeclareListDeleteOp;

/**
 * 申报底稿删除操作，同时删除关联的底稿页签及缴退税数据
 */
public class GtcpDraftDeleteOp extends DeclareListDeleteOp {
    @Override
    public String getModelNumber() {
        return "TSD001";
    }


    @Override
    protected void businessDelete(List<Object> list) {
        DeleteServiceHelper.delete("gtcp_draft_tab", new QFilter[]{new QFilter("draftid", "in", list)});
        DeleteServiceHelper.delete("gtcp_taxpay_refund_bill", new QFilter[]{new QFilter("draftid", "in", list)});
    }
}
