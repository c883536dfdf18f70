/*
 * Stand-in of the platform's resource manager: returns the given text as it is; no translations.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
