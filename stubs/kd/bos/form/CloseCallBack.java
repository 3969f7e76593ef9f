// Stand-in for the host platform API, written for this project.
package kd.bos.form;

/** Whom a child form's close is reported to: a plug-in of the opener and an action id. */
public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
