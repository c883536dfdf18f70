/*
 * Stand-in of the platform's form show parameter: keeps the custom parameters a form was opened
 * with, in a map the caller reads and fills.
 */
package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FormShowParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> customParams = new HashMap<>();

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
