/*
 * Stand-in of the platform's form view: keeps what it was asked to do (the URLs opened) so that the
 * caller can read it back.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public class IFormView {

    private final List<String> openedUrls = new ArrayList<>();

    public void openUrl(String url) {
        openedUrls.add(url);
    }

    public List<String> getOpenedUrls() {
        return openedUrls;
    }
}
