/*
 * Stand-in of the platform's close call-back: which plug-in hears, under which action id, that a
 * form it opened was closed.
 */
package kd.bos.form;

public class CloseCallBack {

    private final String plugin;

    private final String actionId;

    public CloseCallBack(String plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public String getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
