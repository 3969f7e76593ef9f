// Stand-in for the host platform API, written for this project.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Opens the list of billFormId; with formId bos_listf7 it is a picker. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean multiSelect;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final ListFilterParameter treeFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isLookUp() {
        return "bos_listf7".equals(getFormId());
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** The filter of the picker's group tree. */
    public ListFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }
}
