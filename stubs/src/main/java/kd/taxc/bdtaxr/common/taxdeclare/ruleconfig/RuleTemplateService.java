// Stand-in for the base tax module's access-rule advanced-configuration dialogs: only the members this project calls.
package kd.taxc.bdtaxr.common.taxdeclare.ruleconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.taxc.bdtaxr.common.taxdeclare.dto.AdvanceConfDto;

public class RuleTemplateService {
    /** Form id of the advanced-configuration dialog (chosen: the project does not name it). */
    public static final String ADVANCED_CONF_FORM = "bdtaxr_advancedconf";

    /**
     * Opens the advanced-configuration dialog of one entry row, seeded with the row's values. The dialog returns
     * a map (advancedconf, advancedconfjson, convert_rate_json, vatrate, jsbl, yzvatrate) to the callback plug-in
     * under the operation's key.
     */
    public static void operationConfigClick(AdvanceConfDto dto, BeforeDoOperationEventArgs args, EntryGrid entryGrid,
                                            DynamicObject amountField, Long tableEntityId, IFormView view, int focusRow,
                                            String entryKey, IFormPlugin callbackPlugin) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(ADVANCED_CONF_FORM);
        p.setCustomParam("entryKey", entryKey);
        p.setCustomParam("rowIndex", focusRow);
        p.setCustomParam("entityId", tableEntityId);
        p.setCustomParam("amountfield", amountField == null ? null : amountField.getPkValue());
        p.setCustomParam("advancedconfjson", dto.getAdvancedConfJson());
        p.setCustomParam("datatype", dto.getDataType());
        p.setCustomParam("vatrate", dto.getVatRate());
        p.setCustomParam("jsbl", dto.getJsbl());
        p.setCustomParam("yzvatrate", dto.getYzVatRate());
        p.setCustomParam("convert_rate_json", dto.getConvertExrateJson());
        p.setCloseCallBack(new CloseCallBack(callbackPlugin, ((FormOperate) args.getSource()).getOperateKey()));
        p.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(p);
    }

    public static void setAdvanceConfDefaultValue(IDataModel model, int rowIndex, DynamicObject table,
                                                  DynamicObject amountField, String advancedConfKey, String advancedConfJsonKey) {
        // a new data source / amount field starts without advanced configuration
        model.setValue(advancedConfKey, null, rowIndex);
        model.setValue(advancedConfJsonKey, null, rowIndex);
    }
}
