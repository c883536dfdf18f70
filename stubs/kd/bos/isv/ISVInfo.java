/*
 * Stand-in of the platform's developer (ISV) info: the developer mark of this environment, null
 * when none is set.
 */
package kd.bos.isv;

public class ISVInfo {

    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
