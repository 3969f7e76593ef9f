// Stand-in for the host platform API, written for this project.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A node of a tree control, with its children. */
public class TreeNode {
    private String id;
    private String parentid;
    private String text;
    private List<TreeNode> children = new ArrayList<>();
    private boolean isOpened;
    private boolean leaf;
    private String longNumber;
    private String longText;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children == null ? new ArrayList<>() : children;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    /** Removes the node with that id anywhere below this one. */
    public void deleteChildNode(String nodeId) {
        children.removeIf(child -> nodeId.equals(child.getId()));
        children.forEach(child -> child.deleteChildNode(nodeId));
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public void addChildren(List<TreeNode> nodes) {
        children.addAll(nodes);
    }

    /** This node or the descendant with that id; null when none. */
    public TreeNode getTreeNode(String nodeId) {
        if (nodeId.equals(id)) {
            return this;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The ids from this node down to that node, both included; empty when it is not below. */
    public List<String> getChildPath(String nodeId) {
        for (TreeNode child : children) {
            List<String> path = nodeId.equals(child.getId()) ? new ArrayList<>(Collections.singletonList(nodeId)) : child.getChildPath(nodeId);
            if (!path.isEmpty()) {
                path.add(0, id);
                return path;
            }
        }
        return new ArrayList<>();
    }
}
