/*
 * Stand-in of the platform's import context: the form being imported into and one logger per
 * imported file.
 */
package kd.bos.form.plugin.impt;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger;

public class ImportContext {

    private final String billFormId;

    private final Map<String, ImportLogger> loggers = new HashMap<>();

    public ImportContext(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ImportLogger getLogger(String url) {
        return loggers.computeIfAbsent(url, key -> new ImportLogger());
    }
}
