/*
 * Stand-in of the platform's form view (an interface there): a plain object holding the show
 * parameter the form was opened with, and keeping what was asked of it (forms shown, operations
 * invoked, notifications by kind, URLs opened) so that a caller can read it back.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;

public class IFormView {

    private final FormShowParameter formShowParameter;

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final Map<String, OperateOption> invokedOperations = new LinkedHashMap<>();

    private final Map<String, List<String>> notifications = new HashMap<>();

    private final List<String> openedUrls = new ArrayList<>();

    public IFormView() {
        this(new FormShowParameter());
    }

    public IFormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public void invokeOperation(String operationKey, OperateOption option) {
        invokedOperations.put(operationKey, option);
    }

    /** The operations invoked, by key, with the option of the last call. */
    public Map<String, OperateOption> getInvokedOperations() {
        return invokedOperations;
    }

    public void showErrorNotification(String message) {
        notify("error", message);
    }

    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    public void showTipNotification(String message) {
        notify("tip", message);
    }

    private void notify(String kind, String message) {
        notifications.computeIfAbsent(kind, key -> new ArrayList<>()).add(message);
    }

    /** The messages shown of a kind ("error", "success", "tip"), in order. */
    public List<String> getNotifications(String kind) {
        return notifications.getOrDefault(kind, new ArrayList<>());
    }

    public void openUrl(String url) {
        openedUrls.add(url);
    }

    public List<String> getOpenedUrls() {
        return openedUrls;
    }
}
