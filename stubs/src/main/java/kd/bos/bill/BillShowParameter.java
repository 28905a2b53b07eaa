// Stand-in for the host platform's bill show parameter (kd.bos.bill): only the members this project calls.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private OperationStatus billStatus;

    public OperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(OperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    /** The parameter the bill is opened with: this one, so custom params put through it reach the bill. */
    public FormShowParameter getShowParameter() {
        return this;
    }
}
