// Stand-in for the host platform API, written for this project.
package kd.bos.host;

import kd.bos.entity.tree.TreeNode;

/** The tree of a tree list: its root and the current node. */
public class TreeModel {
    private TreeNode root;
    private Object currentNodeId;

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    public void setRootVisable(boolean rootVisible) {
    }
}
