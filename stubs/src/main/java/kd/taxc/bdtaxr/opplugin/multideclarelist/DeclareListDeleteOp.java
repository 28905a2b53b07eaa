// Stand-in for the base tax module's declaration draft delete operation plug-in: removes the drafts' declaration cells, then calls businessDelete.
package kd.taxc.bdtaxr.opplugin.multideclarelist;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;

public abstract class DeclareListDeleteOp extends AbstractOperationServicePlugIn {

    /** Model whose declaration data are deleted with the drafts. */
    public abstract String getModelNumber();

    /** Extra cleanup for the deleted drafts; nothing by default. */
    protected void businessDelete(List<Object> draftIds) {
    }

    /** The drafts themselves are removed by the delete operation; their detail cells are removed here. */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        List<Object> ids = new ArrayList<>();
        for (DynamicObject draft : e.getDataEntities()) {
            ids.add(draft.getPkValue());
        }
        if (ids.isEmpty()) {
            return;
        }
        for (MultiTableEnum table : MultiTableEnum.values()) {
            if (table.getModel().equals(getModelNumber())) {
                DeleteServiceHelper.delete(table.getDeclareDetailTabled(), new QFilter[]{new QFilter("entryid", "in", ids)});
            }
        }
        businessDelete(ids);
    }
}
