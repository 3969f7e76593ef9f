// Stand-in for the host platform API, written for this project.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

/** A tree control: its root nodes, multi-select, state and listeners. */
public class TreeView extends Control {
    private final List<TreeNode> roots = new ArrayList<>();
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private boolean multi = true;

    public TreeView(String key, IFormView view) {
        super(key, view);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void addNode(TreeNode node) {
        roots.add(node);
    }

    /** Removes every node; the checks go with them. */
    public void deleteAllNodes() {
        roots.clear();
        treeState.getSelectedNodes().clear();
    }

    /**
     * Expanding does nothing in this stub, unlike the platform tree view, which opens that node on
     * the client.
     */
    public void expand(String nodeId) {
    }

    public List<TreeNode> getRoots() {
        return roots;
    }

    public void focusNode(TreeNode node) {
        treeState.setFocusNodeId(node == null ? null : node.getId());
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** A click on a node: it gets the focus and the click listeners hear of it. */
    public void clickNode(String id) {
        treeState.setFocusNodeId(id);
        TreeNodeEvent evt = new TreeNodeEvent(this, id);
        clickListeners.forEach(l -> l.treeNodeClick(evt));
    }

    /** Checks the nodes (one only without multi-select) and tells the check listeners. */
    public void checkNodes(List<String> ids) {
        treeState.getSelectedNodes().clear();
        for (String id : multi ? ids : ids.subList(0, Math.min(1, ids.size()))) {
            TreeNode node = find(roots, id);
            Map<String, Object> state = new HashMap<>();
            state.put("id", id);
            state.put("parentid", node == null ? null : node.getParentid());
            state.put("text", node == null ? null : node.getText());
            treeState.getSelectedNodes().add(state);
            TreeNodeCheckEvent evt = new TreeNodeCheckEvent(this, id);
            checkListeners.forEach(l -> l.treeNodeCheck(evt));
        }
    }

    private static TreeNode find(List<TreeNode> nodes, String id) {
        for (TreeNode node : nodes) {
            TreeNode found = id.equals(node.getId()) ? node : find(node.getChildren(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
