// Stand-in for the base tax module's access-rule advanced-configuration dialogs: only the members this project calls.
package kd.taxc.bdtaxr.common.taxdeclare.ruleconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.taxc.bdtaxr.common.taxdeclare.dto.AdvanceConfDto;

public class RuleTemplateService {
    public static void operationConfigClick(AdvanceConfDto dto, BeforeDoOperationEventArgs args, EntryGrid entryGrid,
                                            DynamicObject amountField, Long tableEntityId, IFormView view, int focusRow,
                                            String entryKey, IFormPlugin callbackPlugin) {
        throw new UnsupportedOperationException("RuleTemplateService.operationConfigClick");
    }

    public static void setAdvanceConfDefaultValue(IDataModel model, int rowIndex, DynamicObject table,
                                                  DynamicObject amountField, String advancedConfKey, String advancedConfJsonKey) {
        // a new data source / amount field starts without advanced configuration
        model.setValue(advancedConfKey, null, rowIndex);
        model.setValue(advancedConfJsonKey, null, rowIndex);
    }
}
