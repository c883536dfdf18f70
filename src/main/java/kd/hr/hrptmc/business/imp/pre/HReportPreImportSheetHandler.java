/*
 * Runs a pre-import pass over an Excel workbook, one sheet at a time. The entity number of each
 * sheet is the text after '#' in the sheet name. Row 0 is the header: it is stored in
 * sheetHeadEntityMap, given a fresh logger in importLoggerMap, and checked for the columns that
 * entity requires. Rows after index 1 are then checked for a non-empty id, number and name, and
 * valid rows of the form's own entity are added to originNumberList for duplicate checks. Data
 * rows read the header and logger that row 0 stored, so each sheet's header must be handled before
 * its data rows.
 */
package kd.hr.hrptmc.business.imp.pre;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.impt.SheetHandler;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.exp.HReportConfExpEntityConfHolder;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;
import kd.hr.hrptmc.common.constant.expimp.HRExpImpConstants;
import kd.hr.hrptmc.common.util.HRImpDuplicateData;

@ExcludeFromJacocoGeneratedReport
public class HReportPreImportSheetHandler extends SheetHandler {
    private final ImportContext conf;
    private final String url;
    private SheetHandler.ParsedRow currentRow;
    private final ImportLogger importLogger;
    private Map<String, ImportLogger> importLoggerMap;
    /**
     * Maps each entity number to that sheet's header row, as column index to header text; a later
     * sheet with the same entity number replaces the earlier entry.
     */
    public Map<String, Map<Integer, String>> sheetHeadEntityMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * List supplied by the caller; this handler only appends to it.
     */
    private List<HRImpDuplicateData> originNumberList;

    public HReportPreImportSheetHandler(ImportContext conf, String path, Map<String, ImportLogger> importLoggerMap, List<HRImpDuplicateData> originNumberList) {
        this.conf = conf;
        this.url = path;
        this.importLoggerMap = importLoggerMap;
        this.originNumberList = originNumberList;
        // The logger for the file path is used only to track the current row index; per-row errors
        // go to the loggers in importLoggerMap.
        this.importLogger = this.conf.getLogger(this.url);
    }

    @Override
    public void handleRow(SheetHandler.ParsedRow row) {
        // Kept so endDocument can work out the sheet's total from the last row seen.
        this.currentRow = row;
        int currRowNum = row.getRowNum();
        this.importLogger.setRowIndex(currRowNum);
        // The order matters for row 0: parseSheetHead throws on an empty entity number, and
        // initImportLoggerMap must run before checkSheetHead, which logs through the map entry it
        // creates. Row 1 is neither checked nor collected.
        if (currRowNum == 0) {
            // 解析sheet对应的实体标识
            this.parseSheetHead(row);
            this.initImportLoggerMap(row);
            this.checkSheetHead(row);
        } else if (currRowNum > 1) {
            // 正式解析数据
            this.parseRowData(row);
        }
    }

    /**
     * Turns the header into trimmed, lower-cased header text mapped to column index, so columns can
     * be found by field key; for example {0:"ID", 3:" Name.zh_CN"} becomes {"id":0, "name.zh_cn":3}.
     * When two columns trim and lower-case to the same text, the first entry met in iteration keeps it.
     */
    private Map<String, Integer> flipMap(Map<Integer, String> originalMap) {
        Map<String, Integer> flippedMap = new HashMap<>();
        Set<String> seenValues = new HashSet<>();
        // 遍历 originalMap 并反转每一项
        originalMap.forEach((key, value) -> {
            value = value.trim().toLowerCase(Locale.ROOT);
            if (seenValues.contains(value)) {
                // 存在重复值。忽略这一新的键值对
                return;
            }
            flippedMap.put(value, key);
            seenValues.add(value);
        });
        return flippedMap;
    }

    private void checkSheetHead(SheetHandler.ParsedRow row) {
        String msg = null;
        String sheetName = row.getSheetName();
        // Takes the text after the first '#' and trims it, so "x#abc " gives "abc"; a name with no
        // '#' is used whole, because indexOf returns -1.
        String entityNum = sheetName.substring(sheetName.indexOf('#') + 1).trim();

        Map<Integer, String> headMap = row.getData();
        // The first header cell must match, ignoring case, the first entry of the fixed head list;
        // otherwise the whole import stops with an exception rather than a logged row error.
        if (headMap.get(0) == null || !HRStringUtils.equalsIgnoreCase(HRExpImpConstants.sheet_hrptmc_analyseobject_head.get(0), headMap.get(0))) {
            throw new KDBizException(ResManager.loadKDString("Excel内容不合法。", "HReportPreImportSheetHandler_0",
                    "hrmp-hrptmc-business", new Object[0]));
        }

        List<String> headKeys = HReportConfExpEntityConfHolder.getExpSheetHead(HREXPImpEnum.getByNumber(entityNum));
        msg = this.checkHeadKey(headKeys, headMap);
        if (HRStringUtils.isNotEmpty(msg)) {
            this.importLoggerMap.get(entityNum).log(row.getRowNum(), msg);
        }
    }
    /**
     * An expected header is satisfied by a column that equals it after trimming, or whose text
     * before the first '.' equals it, so "name.zh_CN" satisfies "name". Each missing header
     * overwrites msg, so only the last missing one is reported, and the method returns null when
     * none is missing.
     */
    private String checkHeadKey(List<String> headKeys, Map<Integer, String> headMap) {
        AtomicReference<String> msg = new AtomicReference<>();
        headKeys.stream()
                .forEach(head -> {
                    AtomicBoolean flag = new AtomicBoolean(false);
                    flag.set(headMap.entrySet().stream().anyMatch(data -> {
                        if (HRStringUtils.equalsIgnoreCase(head, data.getValue().trim())) {
                            return true;
                        } else if (HRStringUtils.isNotEmpty(data.getValue()) && data.getValue().contains(".")) {
                            String headStr = data.getValue().trim().split("\\.", 2)[0];
                            if (HRStringUtils.equalsIgnoreCase(head, headStr)) {
                                return true;
                            }
                        }
                        return false;
                    }));
                    if (!flag.get()) {
                        msg.set(String.format(ResManager.loadKDString("缺少字段：“%s”。", "HReportPreImportSheetHandler_1", "hrmp-hrptmc-business", new Object[0]), head));
                        return;
                    }
                });
        headMap.entrySet().stream()
                .forEach(data -> {
                    if (HRStringUtils.equalsIgnoreCase("name.zh_CN", data.getValue())) {
                        return;
                    }
                });
        return msg.get();
    }

    /**
     *  初始化sheet对应实体的logger
     * @param row
     */
    private void initImportLoggerMap(SheetHandler.ParsedRow row) {
        String sheetName = row.getSheetName();
        String entityNum = sheetName.substring(sheetName.indexOf('#') + 1).trim();
        // Replaces any logger already stored for this entity, so its earlier log entries are
        // dropped.
        this.importLoggerMap.put(entityNum, new ImportLogger());
    }

    /**
     *  解析sheet的head，获得sheet对应的实体标识，获得每列对应的字段key
     * @param row
     */
    private void parseSheetHead(SheetHandler.ParsedRow row) {
        String sheetName = row.getSheetName();
        String entityNum = sheetName.substring(sheetName.indexOf('#') + 1).trim();
        if (HRStringUtils.isEmpty(entityNum)) {
            throw new KDBizException(ResManager.loadKDString("Sheet名称不合法。", "HReportPreImportSheetHandler_2",
                    "hrmp-hrptmc-business", new Object[0]));
        }
        this.sheetHeadEntityMap.put(entityNum, row.getData());
    }

    /**
     * 正式解析每行数据
     *
     * @param row 行数据
     */
    private void parseRowData(SheetHandler.ParsedRow row) {
        String sheetName = row.getSheetName();
        String msg = null;
        String entityNum = sheetName.substring(sheetName.indexOf('#') + 1).trim();
        Map<Integer, String> sheetHeadFieldMap = this.sheetHeadEntityMap.get(entityNum);
        // Rebuilt for every data row from the header this sheet stored at row 0.
        Map<String, Integer> sheetHeadIdxFieldMap = this.flipMap(sheetHeadFieldMap);
        // The keys are lower case to match flipMap's output. QUERYFIELD rows use their alias and
        // field name, while CUSTOMSORT and WORKREPORT use a single column as both number and name.
        String numberProp = "number";
        String nameProp = "name.zh_cn";
        if (HREXPImpEnum.QUERYFIELD.getNumber().equals(entityNum)) {
            numberProp = "fieldalias";
            nameProp = "fieldname.zh_cn";
        } else if (HREXPImpEnum.CUSTOMSORT.getNumber().equals(entityNum)) {
            numberProp = "rptfieldid";
            nameProp = "rptfieldid";
        } else if (HREXPImpEnum.WORKREPORT.getNumber().equals(entityNum)) {
            numberProp = "rptmanage";
            nameProp = "rptmanage";
        }
        // 原始案例对象编码在文件中重复校验-S
        HRImpDuplicateData data = new HRImpDuplicateData();
        String dataId = row.get(sheetHeadIdxFieldMap.get("id"));
        String dataNumber = row.get(sheetHeadIdxFieldMap.get(numberProp));
        String dataName = row.get(sheetHeadIdxFieldMap.get(nameProp));
        // Each failed check overwrites msg, so when several values are empty only the last failing
        // one, the name, is logged.
        if (HRStringUtils.isEmpty(dataId)) {
            msg = String.format(ResManager.loadKDString("导入数据内码为空，不得导入", "HReportPreImportSheetHandler_3",
                    "hrmp-hrptmc-business", new Object[0]), dataNumber);
        }
        if (HRStringUtils.isEmpty(dataNumber)) {
            msg = String.format(ResManager.loadKDString("导入数据编码为空，不得导入", "HReportPreImportSheetHandler_4",
                    "hrmp-hrptmc-business", new Object[0]), dataNumber);
        }
        if (HRStringUtils.isEmpty(dataName)) {
            msg = String.format(ResManager.loadKDString("导入数据名称为空，不得导入", "HReportPreImportSheetHandler_5",
                    "hrmp-hrptmc-business", new Object[0]), dataNumber);
        }
        // Rows with an error are logged against their entity and never collected. Only valid rows
        // whose sheet entity equals the form's bill id, ignoring case, go into originNumberList.
        if (HRStringUtils.isNotEmpty(msg)) {
            this.importLoggerMap.get(entityNum).log(row.getRowNum(), msg);
            return;
        } else if (HRStringUtils.equalsIgnoreCase(entityNum, this.conf.getBillFormId())) {
            data.setId(dataId);
            data.setNumber(dataNumber);
            data.setName(dataName);
            this.originNumberList.add(data);
        }
        // 原始案例对象编码在文件中重复校验-E
    }

    @Override
    public void endDocument() {
        // Clears any earlier interrupt, then sets it again only when this sheet had no logger or
        // no rows, or when no sheet names remain after removing the current one.
        this.setInterrupt(false);
        Set<String> sheetNames = this.getSheetNames();
        String sheetName = this.getSheetName();
        sheetNames.remove(sheetName);
        String entityName = sheetName.substring(sheetName.indexOf('#') + 1).trim();
        ImportLogger importLogger = this.importLoggerMap.get(entityName);
        if (importLogger == null || this.currentRow == null) {
            this.setInterrupt(true);
        } else {
            // Rows 0 and 1 are header rows, so the total is the last row index minus 1, floored at
            // 0. For example, a last row index of 5 gives 4, and a sheet whose last row is 0 gives
            // 0.
            importLogger.setTotal(Math.max(this.currentRow.getRowNum() - 1, 0));
            if (sheetNames.size() == 0) {
                this.setInterrupt(true);
            }
        }
    }
}
