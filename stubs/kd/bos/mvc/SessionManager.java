/*
 * Stand-in of the platform's session manager: the current session keeps the open form views by
 * page id.
 */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The view open under the page id, or null. */
    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    /** Opens a view under a page id (what showing a form does). */
    public void addView(String pageId, IFormView view) {
        views.put(pageId, view);
    }
}
