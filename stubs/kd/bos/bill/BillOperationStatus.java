// Stand-in for the host platform API, written for this project.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, VIEW
}
