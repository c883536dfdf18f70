/*
 * Stand-in of the platform's operation option: the named text variables an operation is run with.
 */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The variable's value; null when it is not set. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    /** Whether the variable is set; if so its value goes into the reference. */
    public boolean tryGetVariableValue(String name, RefObject<String> value) {
        value.setValue(variables.get(name));
        return variables.containsKey(name);
    }
}
