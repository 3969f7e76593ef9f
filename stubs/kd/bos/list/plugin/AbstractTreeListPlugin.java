// Stand-in for the host platform API, written for this project.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.host.Engine;
import kd.bos.host.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;

/** A plug-in of a list with a tree beside it. */
public class AbstractTreeListPlugin extends AbstractListPlugin {
    /** The tree beside the list: refresh filters the list by the current node again. */
    public class TreeListView {
        public void refresh() {
            Engine.treeRefresh((ListView) getView());
        }

        public TreeView getTreeView() {
            return getView().getControl("treeview");
        }
    }

    public TreeModel getTreeModel() {
        return ((ListView) getView()).getTreeModel();
    }

    public TreeListView getTreeListView() {
        return new TreeListView();
    }

    public void initializeTree(EventObject e) {
    }

    public void initTreeToolbar(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }
}
