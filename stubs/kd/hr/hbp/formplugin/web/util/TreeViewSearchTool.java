// Stand-in for the host platform API, written for this project.
package kd.hr.hbp.formplugin.web.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

public final class TreeViewSearchTool {
    private TreeViewSearchTool() {
    }

    /**
     * Focuses the next node, after the one this search focused last, whose text contains the
     * search text, in the tree cached under the tree's key; it starts over from the top.
     */
    public static void search(String text, TreeView tree, IPageCache pageCache) {
        String json = pageCache.get(tree.getKey());
        if (json == null || text == null || text.isEmpty()) {
            return;
        }
        List<TreeNode> nodes = new ArrayList<>();
        flatten(SerializationUtils.fromJsonString(json, TreeNode.class), nodes);
        String lastKey = tree.getKey() + "_searchfocus";
        int last = -1;
        for (int i = 0; i < nodes.size(); i++) {
            last = nodes.get(i).getId().equals(pageCache.get(lastKey)) ? i : last;
        }
        for (int step = 1; step <= nodes.size(); step++) {
            TreeNode node = nodes.get((last + step) % nodes.size());
            if (node.getText() != null && node.getText().contains(text)) {
                tree.focusNode(node);
                pageCache.put(lastKey, node.getId());
                return;
            }
        }
    }

    private static void flatten(TreeNode node, List<TreeNode> nodes) {
        nodes.add(node);
        node.getChildren().forEach(child -> flatten(child, nodes));
    }
}
