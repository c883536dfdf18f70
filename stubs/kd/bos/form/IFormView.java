/*
 * Stand-in of the platform's form view: a plain object with the parameter the form was shown with,
 * keeping the notifications shown on it so a caller can read them back.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public class IFormView {

    private final FormShowParameter formShowParameter = new FormShowParameter();

    private final List<String> notifications = new ArrayList<>();

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void showTipNotification(String message) {
        notifications.add(message);
    }

    /** The notifications shown so far, oldest first. */
    public List<String> getNotifications() {
        return notifications;
    }
}
