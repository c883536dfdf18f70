/*
 * Tests read, delete and save operations of ReportManageService across the report-design entities,
 * building fixtures with static helpers that ReportDisplayHelperTest also imports. save turns
 * alternating property/value arguments into a new record through HRBaseServiceHelper, and fill
 * treats an Object[][] value as rows of the named entry collection and recurses into each row.
 * Each test starts from a reset Store with user 1 current, saves only the records it needs, calls
 * the service and asserts on ids, flags or returned maps. The expected values record the service's
 * rules as worked cases, for example which fields count as permission fields.
 */
package kd.hr.hrptmc.business.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import standin.Store;

public class ReportManageServiceTest {

    private static final String RPT = "hrptmc_reportmanage";

    @BeforeEach
    void emptyStore() {
        // Tests compare whole id lists and counts, so records from an earlier test must not
        // remain.
        Store.reset();
        RequestContext.get().setCurrUserId(1L);
    }

    /** Saves one record of the entity with the given property values and returns its id. */
    /** Saves a new object of the entity with these property-value pairs (Object[][] values are entry rows); returns its id. */
    public static long save(String entity, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        // fill may add entry rows as well as plain properties before the single saveOne call.
        fill(dy, values);
        // saveOne's result is cast to DynamicObject; the id read from it is the key the tests pass
        // on as a foreign key.
        return ((DynamicObject) helper.saveOne(dy)).getLong("id");
    }

    public static void fill(DynamicObject dy, Object[] values) {
        // values must come in name/value pairs of even length; an odd length makes values[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i += 2) {
            // A two-dimensional value means entry rows: "entries", new Object[][]{{"a", 1}, {"b",
            // 2}} adds two rows to collection "entries", each filled from its own pairs.
            if (values[i + 1] instanceof Object[][]) {
                for (Object[] row : (Object[][]) values[i + 1]) {
                    fill(dy.getDynamicObjectCollection((String) values[i]).addNew(), row);
                }
            } else {
                // Names must be Strings, or the cast throws ClassCastException.
                dy.set((String) values[i], values[i + 1]);
            }
        }
    }

    static boolean exists(String entity, long id) {
        return new HRBaseServiceHelper(entity).isExists(id);
    }

    static List<Long> ids(DynamicObject[] dys) {
        // Keeps the array order, so assertions on these lists also check the order the service
        // returns.
        return Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    static long queryField(long anObj, String alias, String baseDataNum, String complexType, String controlType) {
        // One alias serves as alias, path and number, and the entity is always the report entity;
        // the returned id is what row fields and filters store as anobjfield.
        return save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", alias, "fieldpath", alias, "fieldnumber", alias,
                "entitynumber", RPT, "basedatanum", baseDataNum, "complextype", complexType, "controltype", controlType);
    }

    static FieldInfo field(String number, String baseDataNum, String sort) {
        // sort takes "asc", "desc", "none" or null in the tests that use it.
        FieldInfo field = new FieldInfo();
        field.setNumber(number);
        field.setEntityNumber(RPT);
        field.setBaseDataNum(baseDataNum);
        field.setSort(sort);
        return field;
    }

    @Test
    void reportHeaderIsFoundByIdNumberAndAnalysisObject() {
        // Only this analysis object has sourcetype "file", which drives the file-source checks
        // below.
        long fileAnObj = save("hrptmc_analyseobject", "number", "a1", "sourcetype", "file");
        long plainAnObj = save("hrptmc_analyseobject", "number", "a2");
        long rpt = save(RPT, "number", "R1", "name", "Head count", "anobjid", fileAnObj);
        long other = save(RPT, "number", "R2", "anobjid", plainAnObj);

        assertEquals("Head count", ReportManageService.getRptManage(rpt).getString("name"));
        assertEquals(rpt, ReportManageService.getRptManage("R1").getLong("id"));
        assertEquals(fileAnObj, ReportManageService.getRptManage(rpt, fileAnObj).getLong("anobjid.id"));
        // Null because plainAnObj is not the analysis object of rpt.
        assertNull(ReportManageService.getRptManage(rpt, plainAnObj));
        assertEquals(fileAnObj, ReportManageService.getAnObjId(rpt));
        assertNull(ReportManageService.getAnObjId(-1L));
        assertEquals("R1", ReportManageService.getRptBillHead(rpt).getString("number"));
        assertTrue(ReportManageService.isExistsRptName("Head count"));
        assertFalse(ReportManageService.isExistsRptNumber("R3"));
        // rpt appears twice but its analysis object is returned once, in order of first
        // appearance: [rpt, other, rpt] gives [fileAnObj, plainAnObj].
        assertEquals(Arrays.asList(fileAnObj, plainAnObj), ReportManageService.queryAnObjPkList(Arrays.asList(rpt, other, rpt)));
        assertTrue(ReportManageService.isReportFileSourceType(rpt));
        assertFalse(ReportManageService.isReportFileSourceType(other));
        // [rpt, other] yields true because rpt is file-sourced; [other] alone yields false.
        assertTrue(ReportManageService.isReportsFileSourceType(Arrays.asList(rpt, other)));
        assertFalse(ReportManageService.isReportsFileSourceType(Collections.singletonList(other)));
    }

    @Test
    void worksheetsComeInIndexOrder() {
        long rpt = save(RPT, "number", "R1");
        // Saved with index 2 before index 1, so the asserts prove sorting by index rather than by
        // insertion.
        long second = save("hrptmc_workreport", "rptmanage", rpt, "index", 2);
        long first = save("hrptmc_workreport", "rptmanage", rpt, "index", 1);

        assertEquals(first, ReportManageService.getFirstWorkRpt(rpt).getLong("id"));
        assertEquals(Arrays.asList(first, second), ids(ReportManageService.getWorkRpt(rpt)));
        assertEquals(rpt, ReportManageService.getWorkRptById(second).getLong("rptmanage_id"));
        ReportManageService.deleteWorkRpt(rpt);
        // Deleting by report removes both worksheets, so no first one is left.
        assertNull(ReportManageService.getFirstWorkRpt(rpt));
    }

    @Test
    void rowAndColumnFieldsAreReadAndDeletedByWorksheet() {
        long rpt = save(RPT, "number", "R1");
        // Worksheet ids 11 and 12 are bare numbers; no worksheet records are needed for these
        // lookups.
        long row1 = save("hrptmc_rowfield", "rptmanage", rpt, "workrpt", 11L, "numberalias", "a");
        long row2 = save("hrptmc_rowfield", "rptmanage", rpt, "workrpt", 12L, "numberalias", "b");
        long col = save("hrptmc_colfield", "rptmanage", rpt, "workrpt", 11L, "numberalias", "c");

        // With a single long the overload filters by worksheet; with a list it filters by
        // row-field id.
        assertEquals(Collections.singletonList(row1), ids(ReportManageService.getRowFields(11L)));
        assertEquals(Arrays.asList(row1, row2), ids(ReportManageService.getRowFields(Arrays.asList(row1, row2))));
        assertEquals(Collections.singletonList(col), ids(ReportManageService.getColFields(rpt)));
        ReportManageService.deleteRowsByWorkRpts(Collections.singletonList(11L));
        ReportManageService.deleteColsByWorkRpt(11L);
        // Only worksheet 11's row field is gone, and row2 of worksheet 12 survives.
        assertEquals(Collections.singletonList(row2), ids(ReportManageService.getRowFields(Arrays.asList(row1, row2))));
        assertEquals(0, ReportManageService.getColFields(rpt).length);
    }

    @Test
    void deletingConfigsOfWorksheetsTakesTheirAlgorithmColumnsAndJumps() {
        long rpt = save(RPT, "number", "R1");
        long config1 = save("hrptmc_reportconfig", "rptmanage", rpt, "workrpt", 11L);
        long config2 = save("hrptmc_reportconfig", "rptmanage", rpt, "workrpt", 12L);
        long algorithm1 = save("hrptmc_algorithmcol", "rptconfig", config1);
        long algorithm2 = save("hrptmc_algorithmcol", "rptconfig", config2);
        long jump = save("hrptmc_reportjump", "report", rpt, "workrpt", 11L);

        // Deleting worksheet 11's config also removes config1's algorithm column and the jump on
        // worksheet 11, while config2 and its algorithm column stay.
        ReportManageService.deleteRptCfgByWorkRpts(Collections.singletonList(11L));

        assertFalse(exists("hrptmc_algorithmcol", algorithm1) || exists("hrptmc_reportjump", jump));
        assertEquals(Collections.singletonList(config2), ReportManageService.getRptConfigId(rpt));
        assertEquals(algorithm2, ReportManageService.getAlgorithmCol(config2).getLong("id"));
        assertNull(ReportManageService.getRptConfig(11L));
        // With no config for the worksheet, an unsaved object with id 0 comes back instead of
        // null.
        DynamicObject fresh = ReportManageService.getRptConfigNotNull(11L);
        assertEquals(0L, fresh.getLong("id"));
        assertEquals(config2, ReportManageService.getRptConfigNotNull(12L).getLong("id"));
        // An unknown report gives an empty list, not null.
        assertTrue(ReportManageService.getRptConfigId(-1L).isEmpty());
    }

    @Test
    void reportOwnedChildrenAreDeleted() throws Exception {
        long rpt = save(RPT, "number", "R1");
        // The listed filter id is kept and the report's other filter is deleted.
        long kept = save("hrptmc_filter", "rptmanage", rpt);
        long dropped = save("hrptmc_filter", "rptmanage", rpt);
        long mark = save("hrptmc_reportmark", "rptmanage", rpt, "show", "1");
        long content = save("hrptmc_rptmarkcontent", "rptmark", mark, "locale", "zh_CN", "markcontent", "note");
        long subscription = save("hrptc_reportsubscribe", "reportmanage", rpt);
        // This config is matched by its entitytype string, not by the report.
        long structConfig = save("haos_structproconfig", "entitytype", "hrptmc_x");

        ReportManageService.deleteFilterByQFilters(rpt, Collections.singletonList(kept));
        // Removing the mark also removes its content row.
        ReportManageService.deleteReportMark(rpt);
        ReportManageService.deleteReportSubscribe(rpt);
        ReportManageService.deleteStructProConfig("hrptmc_x");

        assertEquals(Collections.singletonList(kept), ids(ReportManageService.queryFilter(rpt)));
        assertFalse(exists("hrptmc_filter", dropped) || exists("hrptmc_reportmark", mark) || exists("hrptmc_rptmarkcontent", content));
        assertFalse(exists("hrptc_reportsubscribe", subscription) || exists("haos_structproconfig", structConfig));
    }

    @Test
    void schemeFlagDefaultsToEnabledAndPreIndexIdsAreDistinct() {
        long rpt = save(RPT, "number", "R1");
        long off = save(RPT, "number", "R2");
        // Only off gets a query config, with the flag false; rpt has none and still reports the
        // scheme as enabled.
        save("hrptmc_rptqueryconfig", "report", off, "enablescheme", false);
        save("hrptmc_reportpreindex", "report", rpt, "preindex", 7L);
        save("hrptmc_reportpreindex", "report", off, "preindex", 7L);
        save("hrptmc_reportpreindex", "report", off, "preindex", 8L);

        assertTrue(ReportManageService.isEnableScheme(rpt));
        assertFalse(ReportManageService.isEnableScheme(off));
        // Preindex 7 is linked to both reports but appears once: [7, 7, 8] becomes [7, 8].
        assertEquals(Arrays.asList(7L, 8L), ReportManageService.queryPreIndexPkList(Arrays.asList(rpt, off)));
    }

    @Test
    void permissionFieldsJoinFiltersRowsColumnsAndLegends() {
        long anObj = save("hrptmc_analyseobject", "number", "a1");
        long rpt = save(RPT, "number", "R1", "anobjid", anObj);
        // Two org fields reached through createorg, two combo fields (one through the anobjid
        // reference) and one text field, which is never expected in any result below.
        long orgName = queryField(anObj, "createorg.name", "bos_org", "basedata", "basedata");
        long orgNumber = queryField(anObj, "createorg.number", "bos_org", "basedata", "basedata");
        long status = queryField(anObj, "publishstatus", "", "normal", "combo");
        long subEnum = queryField(anObj, "anobjid.sourcetype", "", "normal", "combo");
        long text = queryField(anObj, "number", "", "normal", "text");
        // This alias carries a suffix after the field path, yet both org rows still end up under
        // the single key "createorg".
        save("hrptmc_rowfield", "rptmanage", rpt, "type", "1", "numberalias", "createorg.numberδ1", "displayname", "Org code", "anobjfield", orgNumber);
        save("hrptmc_rowfield", "rptmanage", rpt, "type", "1", "numberalias", "createorg.name", "displayname", "Org", "anobjfield", orgName);
        save("hrptmc_rowfield", "rptmanage", rpt, "type", "2", "numberalias", "number", "displayname", "No", "anobjfield", text);
        save("hrptmc_colfield", "rptmanage", rpt, "numberalias", "publishstatus", "displayname", "Status", "anobjfield", status);
        // The legend is stored as a JSON list of FieldInfo on the report config and points to
        // subEnum through its field id.
        FieldInfo legend = field("", "", null);
        legend.setNumberAlias("anobjid.sourcetype");
        legend.setDisplayName(new LocaleString("Source"));
        legend.setFieldId(String.valueOf(subEnum));
        save("hrptmc_reportconfig", "rptmanage", rpt, "legend", SerializationUtils.toJsonString(Collections.singletonList(legend)));
        // Five filters: org base data, source enum, a date filter on the text field, an enum with
        // splitdate set, and an enum with no field.
        save("hrptmc_filter", "rptmanage", rpt, "filtertype", "basedata", "name", "Org filter", "anobjfield", orgName);
        save("hrptmc_filter", "rptmanage", rpt, "filtertype", "enum", "name", "Source filter", "anobjfield", subEnum);
        save("hrptmc_filter", "rptmanage", rpt, "filtertype", "date", "anobjfield", text);
        save("hrptmc_filter", "rptmanage", rpt, "filtertype", "enum", "anobjfield", status, "splitdate", 5L);
        save("hrptmc_filter", "rptmanage", rpt, "filtertype", "enum");

        Map<String, Map<String, String>> refFields = ReportManageService.getReportRefField(rpt);
        // Keys are the alias without its last segment for base data ("createorg.name" gives
        // "createorg"), plus the column and legend enum paths; the text row field is absent.
        assertEquals(new HashSet<>(Arrays.asList("createorg", "publishstatus", "anobjid.sourcetype")), refFields.keySet());
        Map<String, String> org = refFields.get("createorg");
        // The org entry uses the id of createorg.name, not createorg.number, takes its name from
        // the row display name, and reads canOver "false" here.
        assertEquals(Arrays.asList(String.valueOf(orgName), "Org", "false", "bos_org", "01", RPT),
                Arrays.asList(org.get("id"), org.get("name"), org.get("canOver"), org.get("baseDataNum"), org.get("bucafunc"), org.get("entityNumber")));
        assertEquals("Status", refFields.get("publishstatus").get("name"));
        // With 99 as the second argument nothing matches, so the map is empty.
        assertTrue(ReportManageService.getReportRefField(rpt, 99L).isEmpty());

        Map<String, Map<String, String>> filters = ReportManageService.getFilter(rpt);
        // Only the org and source filters give keys; the date filter, the enum with splitdate and
        // the enum without a field add none.
        assertEquals(new HashSet<>(Arrays.asList("createorg", "anobjid.sourcetype")), filters.keySet());
        // The same org field reads canOver "true" from the filter map, unlike "false" in the
        // reference map.
        assertEquals("true", filters.get("createorg").get("canOver"));

        Map<String, Map<String, String>> perm = ReportManageService.getPermFieldNumberMapNoSubEnum(rpt);
        // The enum reached through the anobjid reference is dropped here, leaving the org and
        // status keys.
        assertEquals(new HashSet<>(Arrays.asList("createorg", "publishstatus")), perm.keySet());
        assertEquals("Org", perm.get("createorg").get("name"));
        // Keyed by query-field id: orgName, status and subEnum, while orgNumber and text are
        // absent.
        assertEquals(new HashSet<>(Arrays.asList(orgName, status, subEnum)), ReportManageService.getPermFieldIdMap(rpt).keySet());
    }

    @Test
    void orgReachedThroughAReferenceKeepsItsFunction() {
        long anObj = save("hrptmc_analyseobject", "number", "a1");
        long rpt = save(RPT, "number", "R1", "anobjid", anObj);
        String alias = "rptmanage.createorg.number";
        // A three-segment alias on another entity shows the key keeps all but the last segment:
        // "rptmanage.createorg".
        long org = save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", alias, "fieldpath", alias, "fieldnumber", alias,
                "entitynumber", "hrptmc_workreport", "basedatanum", "bos_org", "complextype", "basedata", "controltype", "basedata");
        save("hrptmc_filter", "rptmanage", rpt, "filtertype", "basedata", "anobjfield", org);
        assertEquals("01", ReportManageService.getFilter(rpt).get("rptmanage.createorg").get("bucafunc"));
    }

    @Test
    void displaySchemeChangeNoticeIsKeptPerUser() {
        long rpt = save(RPT, "number", "R1");
        // Two notices for user 1 and one for user 2, each with no state yet, so user 2 reads null.
        ReportManageService.addUserDispScmChg(rpt);
        ReportManageService.addUserDispScmChg(rpt);
        RequestContext.get().setCurrUserId(2L);
        ReportManageService.addUserDispScmChg(rpt);
        assertNull(ReportManageService.getUserDispScmChgState(rpt));

        // After the batch update, user 2 reads "2", and further down user 1 does too.
        ReportManageService.batchUpdateUserDispScmChg(rpt, false, "2");
        assertEquals("2", ReportManageService.getUserDispScmChgState(rpt));
        // Clears the state for the current user only; user 1 still reads "2" afterwards.
        ReportManageService.updateUserDispScmChg(rpt);
        assertNull(ReportManageService.getUserDispScmChgState(rpt));
        RequestContext.get().setCurrUserId(1L);
        assertEquals("2", ReportManageService.getUserDispScmChgState(rpt));
        // Report 0 has no notice and reads null.
        assertNull(ReportManageService.getUserDispScmChgState(0L));
        ReportManageService.deleteUserDispScmChg(rpt);
        assertNull(ReportManageService.getUserDispScmChgState(rpt));
    }

    @Test
    void userSchemesAreSplitIntoReportCopiesAndUserOnes() {
        long rpt = save(RPT, "number", "R1");
        DynamicObject reportCopy = ReportManageService.generateUserDispScmDy();
        // No user is set, so this scheme counts as the report's copy rather than a user's.
        reportCopy.set("rptmanage", rpt);
        DynamicObject mine = ReportManageService.generateUserDispScmDy();
        mine.set("rptmanage", rpt);
        mine.set("user", 1L);
        mine.getDynamicObjectCollection("colentryentity").addNew().set("colfield", 31L);
        // Saving fills in the ids of the passed objects, which the assertions below read back.
        ReportManageService.batchSaveUserDispScm(new DynamicObject[]{reportCopy, mine});

        assertEquals(Collections.singletonList(reportCopy.getLong("id")), ids(ReportManageService.getRptUserDispScmByRptId(rpt)));
        DynamicObject[] userSchemes = ReportManageService.getUserDispScmByRptId(rpt);
        assertEquals(Collections.singletonList(mine.getLong("id")), ids(userSchemes));
        // Entry rows are loaded with the scheme, and the referenced column id is read through
        // colfield_id.
        assertEquals(31L, userSchemes[0].getDynamicObjectCollection("colentryentity").get(0).getLong("colfield_id"));
        ReportManageService.deleteRptUserDispScm(rpt);
        // Only the report copy was deleted; mine still exists, so the check stays true until mine
        // is removed.
        assertTrue(ReportManageService.isExistUserDispScmByRptId(rpt));
        ReportManageService.deleteUserDispScmByIds(Collections.singletonList(mine.getLong("id")));
        assertFalse(ReportManageService.isExistUserDispScmByRptId(rpt));
    }

    @Test
    void userSchemeRebuildsVisibleRowsGroupsFreezeAndColumns() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_userdispscm");
        DynamicObject scheme = helper.generateEmptyDynamicObject();
        scheme.set("user", 1L);
        DynamicObjectCollection rows = scheme.getDynamicObjectCollection("rowentryentity");
        // Each row is seq, treeid, parenttreeid, rowfield, display name, freeze, hide; row 22 is a
        // child of tree id "1" and row 23 is hidden.
        Object[][] rowValues = {{1, "1", "", 21L, "Org", true, false}, {1, "1-1", "1", 22L, "Code", false, false},
                {2, "2", "", 23L, "Hidden", true, true}, {3, "3", "", 24L, "Status", true, false}};
        for (Object[] values : rowValues) {
            DynamicObject row = rows.addNew();
            row.set("seq", values[0]);
            row.set("treeid", values[1]);
            row.set("parenttreeid", values[2]);
            row.set("rowfield", values[3]);
            row.set("rowdisplayname", values[4]);
            row.set("rowfreeze", values[5]);
            row.set("rowhide", values[6]);
        }
        scheme.getDynamicObjectCollection("indexentryentity").addNew().set("indexfield", 25L);
        // The second index row and the second column row are hidden and are expected to be left
        // out.
        scheme.getDynamicObjectCollection("indexentryentity").addNew().set("indexhide", true);
        scheme.getDynamicObjectCollection("colentryentity").addNew().set("colfield", 31L);
        scheme.getDynamicObjectCollection("colentryentity").addNew().set("colhide", true);
        helper.saveOne(scheme);

        ReportManageConfigInfo info = ReportManageService.getUserDispScmRptCfgInfo(scheme.getLong("id"));

        List<RowFieldInfo> infoRows = info.getRows();
        // Visible top rows come first, then the visible index row: 21, 24, 25; hidden row 23 is
        // dropped and 22 nests under 21.
        assertEquals(Arrays.asList("21", "24", "25"), infoRows.stream().map(row -> row.getGroupName().getRowFieldId()).collect(Collectors.toList()));
        // "1" marks the row that has a child; rows without children get "0".
        assertEquals(Arrays.asList("1", "0", "0"), infoRows.stream().map(RowFieldInfo::getMergeType).collect(Collectors.toList()));
        assertEquals("0", infoRows.get(0).getGroupName().getType());
        assertEquals("Org", infoRows.get(0).getGroupName().getNumber());
        assertEquals("22", infoRows.get(0)._getChildFields().get(0).getRowFieldId());
        assertEquals("Code", infoRows.get(0)._getChildFields().get(0).getDisplayName().getLocaleValue());
        // Freeze count 2 comes from rows 21 and 24; row 23 is frozen but hidden and is not
        // counted.
        assertEquals(2, info.getReportConfig().getFreezeCol().getFreezeNum());
        assertEquals(Collections.singletonList("31"), info.getColumns().stream().map(FieldInfo::getRowFieldId).collect(Collectors.toList()));
    }

    @Test
    void sortRecordsComeFromSortedBaseDataAndEnumFields() {
        long anObj = save("hrptmc_analyseobject", "number", "a1");
        long rpt = save(RPT, "number", "R1", "anobjid", anObj);
        queryField(anObj, "createorg.number", "bos_org", "basedata", "basedata");
        FieldInfo status = field("publishstatus", null, "desc");
        FieldSortInfo bySortField = new FieldSortInfo();
        bySortField.setNumber("createorg.number");
        status.setFieldSortInfo(bySortField);
        FieldInfo splitDate = field("createtime", null, "asc");
        splitDate.setSplitDateSub(true);
        // Rows: org name asc, status desc with a sort field, a split-date sub field, cloudid asc
        // and number with sort "none".
        List<RowFieldInfo> rows = Arrays.asList(new RowFieldInfo(field("createorg.name", "bos_org", "asc")), new RowFieldInfo(status),
                new RowFieldInfo(splitDate), new RowFieldInfo(field("cloudid", null, "asc")), new RowFieldInfo(field("number", null, "none")));
        // Fixed merge type for every row so only the sort settings vary.
        rows.forEach(row -> row.setMergeType("0"));
        List<FieldInfo> columns = Collections.singletonList(field("number", null, "asc"));
        save("hrptmc_workreport", "rptmanage", rpt, "row", SerializationUtils.toJsonString(rows), "column", SerializationUtils.toJsonString(columns));

        DynamicObjectCollection sorts = ReportManageService.getCommonSortAndFieldSortField(rpt);

        // Expected: base-data org name, status as a string enum, the ascending number column, then
        // createorg.number from status's sort field; the split-date, cloudid and "none" rows give
        // no record.
        assertEquals(Arrays.asList("bos_org/name/basedata/long", RPT + "/publishstatus/enum/string", RPT + "/number/basedata/long",
                        "bos_org/number/basedata/long"),
                sorts.stream().map(dy -> dy.getString("entitynumber") + "/" + dy.getString("entityfield") + "/" + dy.getString("fieldtype") + "/"
                        + dy.getString("valuetype")).collect(Collectors.toList()));
    }

    @Test
    void commonSortLinksOfAWorksheetAreReplacedByTheNewList() {
        long rpt = save(RPT, "number", "R1");
        save("hrptmc_rptcomref", "rptmanage", rpt, "workrpt", 11L, "commonsort", 1L);
        save("hrptmc_rptcomref", "rptmanage", rpt, "workrpt", 11L, "commonsort", 2L);
        long otherSheet = save("hrptmc_rptcomref", "rptmanage", rpt, "workrpt", 12L, "commonsort", 1L);

        // Worksheet 11's links [1, 2] become [2, 3]: link 1 is removed, 2 stays in place, 3 is
        // appended, and worksheet 12 is untouched.
        ReportManageService.saveRptComRef(rpt, 11L, Arrays.asList(2L, 3L));

        DynamicObjectCollection links = new HRBaseServiceHelper("hrptmc_rptcomref").queryOriginalCollection("workrpt,commonsort", null);
        // The order 11:2, 12:1, 11:3 shows that 11:2 was kept as it was, not saved again after
        // 12:1.
        assertEquals(Arrays.asList("11:2", "12:1", "11:3"),
                links.stream().map(dy -> dy.getLong("workrpt") + ":" + dy.getLong("commonsort")).collect(Collectors.toList()));
        ReportManageService.deleteComRefByWorkRpts(Collections.singletonList(11L));
        // Deleting worksheet 11's links leaves worksheet 12's link.
        assertTrue(exists("hrptmc_rptcomref", otherSheet));
    }

    @Test
    void reportMarkShowsOnlyWithShowOneAndKeepsContentPerLocale() {
        long rpt = save(RPT, "number", "R1");
        long hidden = save(RPT, "number", "R2");
        long mark = save("hrptmc_reportmark", "rptmanage", rpt, "show", "1");
        // A mark with show "0" exists but must not be shown.
        save("hrptmc_reportmark", "rptmanage", hidden, "show", "0");
        save("hrptmc_rptmarkcontent", "rptmark", mark, "locale", "zh_CN", "markcontent", "说明");
        save("hrptmc_rptmarkcontent", "rptmark", mark, "locale", "en_US", "markcontent", "Note");

        assertEquals(mark, ReportManageService.getReportMarkId(rpt));
        // An unknown report gives 0, not null.
        assertEquals(0L, ReportManageService.getReportMarkId(-1L));
        assertTrue(ReportManageService.isShowReportMark(rpt));
        assertFalse(ReportManageService.isShowReportMark(hidden));
        assertFalse(ReportManageService.isShowReportMark(-1L));
        // Content is chosen by locale from the two rows of the mark.
        assertEquals("Note", ReportManageService.getRptMarkContent(rpt, "en_US").getString("markcontent"));
        assertNull(ReportManageService.getRptMarkContent(-1L, "en_US"));
        // Read by mark id, every locale row comes back: 2 here.
        assertEquals(2, ReportManageService.getRptMarkContent(mark).length);
    }

    @Test
    void splitDatesAreSavedAndReadWithTheirFieldPath() {
        long rpt = save(RPT, "number", "R1");
        long dateField = save("hrptmc_anobjqueryfield", "fieldpath", "hrpi_employee.entrydate");
        DynamicObjectCollection splitDates = new DynamicObjectCollection();
        DynamicObject splitDate = new HRBaseServiceHelper("hrptmc_splitdate").generateEmptyDynamicObject();
        // The number is stored as given and not checked by the read below.
        splitDate.set("number", "entrydate!year");
        splitDate.set("rptmanage", rpt);
        splitDate.set("anobjfield", dateField);
        splitDates.add(splitDate);

        ReportManageService.saveSplitDate(splitDates);

        DynamicObject[] read = ReportManageService.getSplitDate(rpt);
        // The field path is read through the anobjfield reference of the saved split date.
        assertEquals("hrpi_employee.entrydate", read[0].getString("anobjfield.fieldpath"));
        ReportManageService.deleteSplitDate(Collections.singletonList(read[0].getLong("id")));
        assertEquals(0, ReportManageService.getSplitDate(rpt).length);
    }

    @Test
    void paramConfigKeepsScheduleStatusAndSchemeFlag() {
        long rpt = save(RPT, "number", "R1");
        // With no param config yet, extraction reads as disabled.
        assertFalse(ReportManageService.isEnableExtract(rpt));
        save("hrptmc_paramconfig", "report", rpt, "enableextract", true, "enablescheme", true);

        DynamicObject config = ReportManageService.getParamConfigWithSchedule(rpt);
        ReportManageService.updateScheduleStatus(config, "running");
        // Clears the scheme flag on the config that was read; the null call right after must not
        // throw.
        ReportManageService.closeEnableScheme(config);
        ReportManageService.closeEnableScheme(null);

        assertTrue(ReportManageService.isEnableExtract(rpt));
        // The status set through the config object is persisted and read back on a fresh query.
        assertEquals("running", ReportManageService.getParamConfigWithSchedule(rpt).getString("schedulestatus"));
        assertFalse(ReportManageService.isEnableScheme(rpt));
    }

    @Test
    void reportCentreLinksEveryCallAndReadsGroups() {
        long rpt = save(RPT, "number", "R1");
        long root = save("hrptc_reportgroup", "number", "g", "name", "All", "longnumber", "g");
        long leaf = save("hrptc_reportgroup", "number", "g1", "parent", root, "longnumber", "g!g1", "isendgroup", true);
        ReportManageService.saveReportCenter(leaf, rpt);
        // Linking the same group and report twice creates two centre records; no duplicate check
        // is made.
        ReportManageService.saveReportCenter(leaf, rpt);

        assertEquals(2, ReportManageService.queryAllRptCenter().size());
        assertEquals(leaf, ReportManageService.queryRptGroup(rpt).getLong("reportgroup"));
        DynamicObjectCollection groups = ReportManageService.queryAllRptGroup();
        // Groups come root first; the root's unset parent reads as 0.
        assertEquals(Arrays.asList(0L, root), groups.stream().map(dy -> dy.getLong("parent")).collect(Collectors.toList()));
        assertEquals("All", groups.get(0).getString("name"));
        ReportManageService.deleteReportCenter(rpt);
        // Deleting the report's centre links leaves no group for it.
        assertNull(ReportManageService.queryRptGroup(rpt));
    }
}
