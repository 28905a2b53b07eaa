// Stand-in for the host platform's operation validator base (kd.bos.entity.validate): records errors per record.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

// No getOption() here on purpose: anonymous validators inside an operation plug-in reach the option
// through the enclosing plug-in's getOption().
public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, OperateErrorInfo.LEVEL_ERROR, message);
    }

    protected void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, OperateErrorInfo.LEVEL_FATAL, message);
    }

    private void add(ExtendedDataEntity d, String level, String message) {
        validateResult.addErrorInfo(new OperateErrorInfo(d.getBillPkId(), d.getDataEntityIndex(), level, message));
    }

    /** Also starts a fresh ValidateResult. */
    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
        this.validateResult = new ValidateResult();
    }
    public ValidateResult getValidateResult() { return validateResult; }
}
