// Stand-in for the host platform API, written for this project.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The checked nodes and the focused node of a tree control. */
public class TreeState {
    private final List<Map<String, Object>> selectedNodes = new ArrayList<>();
    private String focusNodeId;

    public List<Map<String, Object>> getSelectedNodes() {
        return selectedNodes;
    }

    public List<String> getCheckedNodeIds() {
        List<String> ids = new ArrayList<>();
        selectedNodes.forEach(node -> ids.add((String) node.get("id")));
        return ids;
    }

    public String getFocusNodeId() {
        return focusNodeId;
    }

    public void setFocusNodeId(String focusNodeId) {
        this.focusNodeId = focusNodeId;
    }
}
