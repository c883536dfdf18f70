/*
 * Tests FieldInfoUtil's queries over report row trees, the copying of row field ids from an old
 * layout to a new one, the splitting of merged rows, and the naming of row and column fields from
 * stored display names and the analysis object. Trees come from rows(), where type "1" marks a
 * dimension, "2" a measure and fieldSrc "1" a calculated field. The naming tests save records to
 * the Store, which is emptied before every test so saved records cannot match lookups in another
 * test.
 */
package kd.hr.hrptmc.business.repdesign.util;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleRuleInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import standin.Store;

class FieldInfoUtilTest {

    @BeforeEach
    void emptyStore() {
        Store.reset();
    }

    /**
     * Uses the alias as the number too, so lookups by either one find the same field.
     */
    static FieldInfo field(String alias, String type, String fieldSrc) {
        FieldInfo field = new FieldInfo();
        field.setNumber(alias);
        field.setNumberAlias(alias);
        field.setType(type);
        field.setFieldSrc(fieldSrc);
        return field;
    }

    /**
     * The children go into a resizable ArrayList rather than the fixed-size Arrays.asList view,
     * and the header holds them, not the row.
     */
    static RowFieldInfo merged(FieldInfo groupName, FieldInfo... children) {
        RowFieldInfo row = new RowFieldInfo(groupName);
        row.setMergeType("1");
        groupName.setFields(new ArrayList<>(Arrays.asList(children)));
        return row;
    }

    /**
     * Reduces fields to their aliases so results compare as plain string lists.
     */
    static List<String> aliases(List<FieldInfo> fields) {
        return fields.stream().map(FieldInfo::getNumberAlias).collect(Collectors.toList());
    }

    /** A merged row under a group header ("0") with a dimension, a measure and a calculated measure, then a plain dimension row. */
    static List<RowFieldInfo> rows() {
        return new ArrayList<>(Arrays.asList(merged(field("g", "0", "0"), field("d1", "1", "0"), field("m1", "2", "0"), field("c1", "2", "1")),
                new RowFieldInfo(field("d2", "1", "0"))));
    }

    @Test
    void treeQueriesWalkMergedChildrenAndSkipGroupHeaders() {
        List<RowFieldInfo> rows = rows();

        // getAllRowFields flattens merged rows into their children and drops header g, while
        // getAllRowField returns aliases with g kept ahead of its children.
        assertEquals(Arrays.asList("d1", "m1", "c1", "d2"), aliases(FieldInfoUtil.getAllRowFields(rows)));
        assertEquals(Arrays.asList("g", "d1", "m1", "c1", "d2"), FieldInfoUtil.getAllRowField(rows));
        // Only the type "2" fields m1 and c1 count as index fields; the map ties each to the alias
        // of the header it sits under.
        assertEquals(Arrays.asList("m1", "c1"), FieldInfoUtil.getAllRowIndexFieldList(rows));
        assertEquals(Map.of("m1", "g", "c1", "g"), FieldInfoUtil.getAllRowIndexFieldMap(rows));
        // c1 is picked by its fieldSrc "1"; with no rows at all the result is null rather than an
        // empty list.
        assertEquals(Collections.singletonList("c1"), aliases(FieldInfoUtil.getAllRowCalcFields(rows)));
        assertNull(FieldInfoUtil.getAllRowCalcFields(Collections.emptyList()));
        // The advance-sort list leaves out both the header and the calculated field c1.
        assertEquals(Arrays.asList("d1", "m1", "d2"), aliases(FieldInfoUtil.getAdvanceSortRowFieldList(rows)));
        // Results follow the tree order d1, d2, not the order of the aliases asked for.
        assertEquals(Arrays.asList("d1", "d2"), aliases(FieldInfoUtil.getFieldInfos(Arrays.asList("d2", "d1"), rows)));
        // A header is found too, and the very instance held by the row is returned.
        assertSame(rows.get(0).getGroupName(), FieldInfoUtil.findField("g", rows));
        assertEquals("c1", FieldInfoUtil.findField("c1", rows).getNumberAlias());
        assertTrue(FieldInfoUtil.hasIndexField(rows));
        // The plain d2 row on its own holds no measure, so this gives false.
        assertFalse(FieldInfoUtil.hasIndexField(Collections.singletonList(rows.get(1))));
        // getNumber keeps only the part between the first two separator characters, dropping the
        // "t" prefix and everything after "name"; getNumberAlias drops only the prefix.
        assertEquals("name", FieldInfoUtil.getNumber("t\u03b2name\u03b41\u03b62"));
        assertEquals("name\u03b41", FieldInfoUtil.getNumberAlias("t\u03b2name\u03b41"));
        // Once recursive has set every field's control type to admin division, all four non-header
        // aliases are listed.
        FieldInfoUtil.recursive(FieldInfoUtil.getAllRowFields(rows), field -> field.setControlType(FieldControlType.ADMIN_DIVISION.getValue()));
        assertEquals(Arrays.asList("d1", "m1", "c1", "d2"), FieldInfoUtil.getAdminDivisionList(rows));
    }

    @Test
    void idsAreCopiedByAliasAndMergedRowsSplit() {
        List<RowFieldInfo> oldRows = rows();
        // Each old field gets the id "id-<alias>", so a copied id shows which old field it came
        // from.
        FieldInfoUtil.recursive(FieldInfoUtil.getAllRowFields(oldRows), field -> field.setRowFieldId("id-" + field.getNumberAlias()));
        List<RowFieldInfo> newRows = rows();
        newRows.add(new RowFieldInfo(field("d3", "1", "0")));
        // Index 2 is the added d3 row; the null check below shows updateRowFieldId overwrites this
        // id with nothing when the old rows hold no field of that alias.
        newRows.get(2).getGroupName().setRowFieldId("kept");

        FieldInfoUtil.updateRowFieldId(newRows, oldRows);
        // m1 takes the id of the old field with the same alias.
        assertEquals("id-m1", FieldInfoUtil.findField("m1", newRows).getRowFieldId());
        assertNull(FieldInfoUtil.findField("d3", newRows).getRowFieldId());

        ReportHeadRowAndColCfgInfo oldHead = new ReportHeadRowAndColCfgInfo();
        oldHead.setRows(oldRows);
        oldHead.setColumns(Collections.singletonList(field("d1", "1", "0")));
        oldHead.getColumns().get(0).setRowFieldId("col-d1");
        ReportHeadRowAndColCfgInfo newHead = new ReportHeadRowAndColCfgInfo();
        newHead.setRows(rows());
        // d2 already has an id here; the asserts show updateFieldId keeps it while filling d1's
        // empty id from the old rows.
        newHead.getRows().get(1).getGroupName().setRowFieldId("kept");
        newHead.setColumns(Collections.singletonList(field("d1", "1", "0")));
        FieldInfoUtil.updateFieldId(newHead, oldHead);
        assertEquals("id-d1", FieldInfoUtil.findField("d1", newHead.getRows()).getRowFieldId());
        assertEquals("kept", newHead.getRows().get(1).getGroupName().getRowFieldId());
        // Columns are matched against the old columns, so d1 as a column gets "col-d1", not the
        // row id "id-d1".
        assertEquals("col-d1", newHead.getColumns().get(0).getRowFieldId());

        // Each child of the merged row becomes the header of its own row, in child order, and is
        // no longer marked as merged.
        List<RowFieldInfo> split = FieldInfoUtil.splitField(newRows.get(0));
        assertEquals(Arrays.asList("d1", "m1", "c1"), split.stream().map(row -> row.getGroupName().getNumberAlias()).collect(Collectors.toList()));
        assertFalse(split.get(0).getGroupName().getMergeRef());
    }

    @Test
    void namesComeFromStoredDisplayNamesAndTheAnalysisObject() {
        // The org whose current name should end up in the style rule's dv.
        long org = save("bos_org", "number", "A", "name", "Org A");
        // Row display-name record tied to worksheet 7, the id later passed to handleRowFieldName;
        // the column record is tied to report 9 for handleColFieldName.
        long rowFieldId = save("hrptmc_rowfield", "workrpt", 7L, "displayname", "Shown");
        long colFieldId = save("hrptmc_colfield", "rptmanage", 9L, "displayname", "Col shown");
        FieldInfo dim = field("d1", "1", "0");
        dim.setFieldId("f1");
        dim.setRowFieldId(String.valueOf(rowFieldId));
        dim.setBaseDataNum("bos_org");
        ReportStyleRuleInfo rule = new ReportStyleRuleInfo();
        rule.setPt("basedata");
        // The rule value is a JSON array holding the org id as a string.
        rule.setV("[\"" + org + "\"]");
        ReportStyleMapInfo style = new ReportStyleMapInfo();
        style.setR(rule);
        dim.setStyleMaps(Collections.singletonList(style));
        FieldInfo measure = field("m1", "2", "0");
        AnObjDetailInfo detail = new AnObjDetailInfo();
        detail.getDimensionList().add(anObjField("f1", "d1", "Dim live"));
        // The measure has no field id set, yet it takes the name of the index entry whose alias is
        // m1.
        detail.getIndexList().add(anObjField("f2", "m1", "Idx live"));

        // The display name comes from the stored record and the name from the analysis object, so
        // the two are checked apart.
        FieldInfoUtil.handleRowFieldName(7L, Collections.singletonList(merged(field("g", "0", "0"), dim, measure)), detail);
        assertEquals("Shown", dim.getDisplayName().getLocaleValue());
        assertEquals("Dim live", dim.getName().getLocaleValue());
        assertEquals("Idx live", measure.getName().getLocaleValue());
        assertEquals("Org A", rule.getDv());

        FieldInfo column = field("d1", "1", "0");
        column.setFieldId("f1");
        column.setRowFieldId(String.valueOf(colFieldId));
        // Columns follow the same rules, using the colfield record of report 9.
        FieldInfoUtil.handleColFieldName(9L, Collections.singletonList(column), detail);
        assertEquals("Col shown", column.getDisplayName().getLocaleValue());
        assertEquals("Dim live", column.getName().getLocaleValue());
    }

    static AnObjFieldInfo anObjField(String id, String alias, String name) {
        AnObjFieldInfo field = new AnObjFieldInfo();
        field.setFieldId(id);
        field.setFieldAlias(alias);
        field.setFieldName(new LocaleString(name));
        return field;
    }

    @Test
    void newestDisplayValuesAreTheCurrentNamesOfTheIdsFound() {
        long a = save("bos_org", "number", "A", "name", "Org A");
        long b = save("bos_org", "number", "B", "name", "Org B");

        // "1" matches no saved org and is dropped; an empty id list gives "" rather than null.
        assertEquals("Org A,Org B", DisplayNameUtil.getNewestDisplayValue(Arrays.asList(String.valueOf(a), String.valueOf(b), "1"), "bos_org"));
        assertEquals("", DisplayNameUtil.getNewestDisplayValue(Collections.emptyList(), "bos_org"));
    }
}
