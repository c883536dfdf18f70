/*
 * Stand-in of the platform's form view (an interface there): a plain object holding the show
 * parameter the form was opened with, and keeping the tip notifications shown on it.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public class IFormView {

    private final FormShowParameter formShowParameter;

    private final List<String> tipNotifications = new ArrayList<>();

    public IFormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }
}
