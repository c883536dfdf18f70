/*
 * Stand-in of the platform's Excel sheet handler. read plays the importer: it feeds each sheet's
 * rows to handleRow (row 0 the header) and then calls endDocument, and stops when interrupted.
 */
package kd.bos.impt;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SheetHandler {

    private Set<String> sheetNames;

    private String sheetName;

    private boolean interrupt;

    public abstract void handleRow(ParsedRow row);

    public void endDocument() {
    }

    /** Reads a workbook given as sheet name to rows, each row a map of column index to cell text. */
    public void read(Map<String, List<Map<Integer, String>>> workbook) {
        sheetNames = new LinkedHashSet<>(workbook.keySet());
        for (Map.Entry<String, List<Map<Integer, String>>> sheet : workbook.entrySet()) {
            sheetName = sheet.getKey();
            for (int i = 0; i < sheet.getValue().size(); i++) {
                handleRow(new ParsedRow(i, sheetName, sheet.getValue().get(i)));
            }
            endDocument();
            if (interrupt) {
                return;
            }
        }
    }

    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public Set<String> getSheetNames() {
        return sheetNames;
    }

    public String getSheetName() {
        return sheetName;
    }

    public static class ParsedRow {

        private final int rowNum;

        private final String sheetName;

        private final Map<Integer, String> data;

        public ParsedRow(int rowNum, String sheetName, Map<Integer, String> data) {
            this.rowNum = rowNum;
            this.sheetName = sheetName;
            this.data = data;
        }

        public int getRowNum() {
            return rowNum;
        }

        public String getSheetName() {
            return sheetName;
        }

        public Map<Integer, String> getData() {
            return data;
        }

        public String get(Integer col) {
            return col == null ? null : data.get(col);
        }
    }
}
