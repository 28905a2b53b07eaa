/*
 * Runs a confirmation dialog whose date field cannot go earlier than the tax period end passed in
 * by the opening form. Before any operation runs, the caller's record id and the chosen date,
 * formatted as text, are attached to the operation as option variables. A successful operation
 * sends "success" back to the parent view.
 */
package kd.taxc.gtcp.formplugin.declare;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class GtcpDeclareApplyConfirmPlugin extends AbstractFormPlugin {

    private static final String BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{BTNOK, "btncancel"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        //税款所属期止
        Date skssqz= null==customParams.get("skssqz")?null: DateUtils.stringToDate2((String) customParams.get("skssqz"));
        DateEdit dateRangeEdit = (DateEdit) this.getView().getControl("declaredate");
        dateRangeEdit.setMinDate(skssqz);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        FormOperate formOperate = (FormOperate) args.getSource();
        formOperate.getOption().setVariableValue("id",(String)customParams.get("id"));
        // The date is read from the model when the operation starts, so it is the user's final
        // choice. It is formatted to text before being passed on.
        formOperate.getOption().setVariableValue("declaredate",DateUtils.formatHMS(getModel().getDataEntity().getDate("declaredate")));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if(afterDoOperationEventArgs.getOperationResult().isSuccess()){
            // Only success is reported back. On failure nothing is returned to the parent.
            this.getView().returnDataToParent("success");
        }
    }
}
