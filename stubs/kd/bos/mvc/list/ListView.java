// Stand-in for the host platform API, written for this project.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.TreeModel;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

/** An open list of an entity: its filters, rows and selection. */
public class ListView extends FormView {
    private final List<QFilter> filters = new ArrayList<>();
    private final List<QFilter> treeFilters = new ArrayList<>();
    private TreeModel treeModel;
    private String orderBy;
    private List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(MainEntityType meta, ListShowParameter parameter, String pageId) {
        super(meta, parameter, pageId);
    }

    public String getBillFormId() {
        return getMeta().getName();
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public List<QFilter> getTreeFilters() {
        return treeFilters;
    }

    /** The tree of a tree list (a list whose plug-ins are tree-list plug-ins); else null. */
    public TreeModel getTreeModel() {
        if (treeModel == null && !getPlugins().isEmpty() && getPlugins().stream().allMatch(p -> p instanceof AbstractTreeListPlugin)) {
            treeModel = new TreeModel();
        }
        return treeModel;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public void setRows(List<DynamicObject> rows) {
        this.rows = rows;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void select(int[] indexes) {
        selectedRows.clear();
        for (int i : indexes) {
            selectedRows.add(new ListSelectedRow(rows.get(i).getPkValue()));
        }
    }
}
