/*
 * Stand-in of the platform's import logger: keeps the messages logged per row, the row being read
 * and the total of data rows.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {

    private final Map<Integer, List<String>> logs = new TreeMap<>();

    private int rowIndex;

    private int total;

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void log(int row, String msg) {
        logs.computeIfAbsent(row, key -> new ArrayList<>()).add(msg);
    }

    public Map<Integer, List<String>> getLogs() {
        return logs;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }
}
