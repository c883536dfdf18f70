/*
 * Feeds workbooks to HReportPreImportSheetHandler.read and checks what the handler writes into the
 * shared logger map and duplicate list. Each workbook is keyed by sheet name and holds rows that
 * map a column index to cell text. The handler is built once per test over those two collections,
 * so read fills them in place and the assertions read them afterwards. The helpers build a sheet
 * head from the export's own column list, and rows addressed by column name, so each test names
 * only the cells it cares about.
 */
package kd.hr.hrptmc.business.imp.pre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.ImportContext;
import kd.hr.hrptmc.business.exp.HReportConfExpEntityConfHolder;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;
import kd.hr.hrptmc.common.util.HRImpDuplicateData;

class HReportPreImportSheetHandlerTest {

    /**
     * Filled by the handler under the entity number taken from each sheet name, e.g.
     * "hrptmc_customsort" for the sheet "Sorts# hrptmc_customsort ".
     */
    private final Map<String, ImportLogger> loggers = new HashMap<>();

    /**
     * Receives one entry for each sheet row that passes the row checks, holding its id, number and
     * name.
     */
    private final List<HRImpDuplicateData> duplicates = new ArrayList<>();

    private final HReportPreImportSheetHandler handler = new HReportPreImportSheetHandler(new ImportContext("hrptmc_reportmanage"),
            "cfg.xlsx", loggers, duplicates);

    /** The sheet head of that kind as the export writes it, multi-language columns with their locale, without the dropped column. */
    static Map<Integer, String> header(HREXPImpEnum kind, String dropped) {
        // Indices come from header.size(), so they run 0, 1, 2 … with no gap where the dropped
        // column was skipped.
        Map<Integer, String> header = new HashMap<>();
        for (String head : HReportConfExpEntityConfHolder.getExpSheetHead(kind)) {
            if (!head.equals(dropped)) {
                header.put(header.size(), head.equals("name") ? "Name.zh_CN" : head);
            }
        }
        return header;
    }

    /**
     * Takes name/value pairs and puts each value under the index whose head equals the name
     * ignoring case, so "name.zh_CN" lands under "Name.zh_CN"; a name that matches no head is left
     * out of the row.
     */
    static Map<Integer, String> row(Map<Integer, String> header, String... columnValues) {
        Map<Integer, String> row = new HashMap<>();
        header.forEach((index, head) -> {
            for (int i = 0; i < columnValues.length; i += 2) {
                if (head.equalsIgnoreCase(columnValues[i])) {
                    row.put(index, columnValues[i + 1]);
                }
            }
        });
        return row;
    }

    @Test
    void sheetsAreCheckedRowByRowAndTheFormsRowsListedForTheDuplicateCheck() {
        Map<Integer, String> report = header(HREXPImpEnum.REPORTMANAGE, null);
        Map<Integer, String> sort = header(HREXPImpEnum.CUSTOMSORT, "valuetype");
        Map<String, List<Map<Integer, String>>> workbook = new LinkedHashMap<>();
        // Rows are listed from index 0: the head, an empty second row, then data at indices 2, 3
        // and 4, which is why the logs below are keyed 3 and 4.
        workbook.put("Reports#hrptmc_reportmanage", List.of(report, Map.of(),
                row(report, "id", "11", "number", "R1", "name.zh_CN", "Head count"),
                row(report, "id", "12", "number", "R2"),
                row(report, "number", "R3", "name.zh_CN", "Leavers")));
        // Both the spaces around the entity number and the missing valuetype column reach the
        // handler; the missing column is logged against row 0, the head.
        workbook.put("Sorts# hrptmc_customsort ", List.of(sort, Map.of(), row(sort, "id", "21", "rptfieldid", "f1")));
        handler.read(workbook);

        // The row at index 2 carries id, number and name; rows 3 and 4 lack a name or an id and
        // are logged rather than listed.
        assertEquals(1, duplicates.size());
        assertEquals(List.of("11", "R1", "Head count"), List.of(duplicates.get(0).getId(), duplicates.get(0).getNumber(), duplicates.get(0).getName()));
        ImportLogger reportLog = loggers.get("hrptmc_reportmanage");
        assertEquals(Map.of(3, List.of("导入数据名称为空，不得导入"), 4, List.of("导入数据内码为空，不得导入")), reportLog.getLogs());
        // The total counts the three data rows, not the head or the empty second row.
        assertEquals(3, reportLog.getTotal());
        ImportLogger sortLog = loggers.get("hrptmc_customsort");
        assertEquals(Map.of(0, List.of("缺少字段：“valuetype”。")), sortLog.getLogs());
        assertEquals(1, sortLog.getTotal());
        assertEquals(List.of(), new ArrayList<>(handler.getSheetNames()));
    }

    @Test
    void headerCellsWithLeadingSpacesStillNameTheirColumns() {
        Map<Integer, String> report = header(HREXPImpEnum.REPORTMANAGE, null);
        Map<Integer, String> complete = row(report, "id", "11", "number", "R1", "name.zh_CN", "Head count");
        // Index 0 keeps its head, so the leading spaces are tested on the other columns; the row
        // was built before the change, so its indices still line up.
        report.replaceAll((index, head) -> index == 0 ? head : "  " + head);
        handler.read(Map.of("Reports#hrptmc_reportmanage", List.of(report, Map.of(), complete)));
        assertEquals(Map.of(), loggers.get("hrptmc_reportmanage").getLogs());
        assertEquals("Head count", duplicates.get(0).getName());
    }

    @Test
    void aSheetWithoutEntityOrIdColumnStopsTheImport() {
        Map<Integer, String> report = header(HREXPImpEnum.REPORTMANAGE, null);
        // An empty entity after "#" and a head without an id column both throw rather than being
        // logged.
        assertEquals("Sheet名称不合法。", assertThrows(KDBizException.class,
                () -> handler.read(Map.of("Reports#", List.of(report)))).getMessage());
        assertEquals("Excel内容不合法。", assertThrows(KDBizException.class,
                () -> handler.read(Map.of("Reports#hrptmc_reportmanage", List.of(Map.of(0, "number"))))).getMessage());
    }
}
