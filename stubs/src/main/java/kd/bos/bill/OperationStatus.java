// Stand-in for the host platform's bill status (kd.bos.bill): new, edit or view.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
