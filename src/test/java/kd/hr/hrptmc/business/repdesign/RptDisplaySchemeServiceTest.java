/*
 * Tests how RptDisplaySchemeService builds display scheme entries, saves them and loads them back,
 * with every test first calling Store.reset and then saving one report and a work report linked to
 * it. Entries are built from FieldInfo trees by genEmptyDisplaySchemeEty and grouped by the scheme
 * helper. They are saved with maps from field alias to stored field id, then read back as a tree
 * through getRptDisplaySchemeInfo using the work report id. The static helpers field, rows,
 * aliases and scheme are also imported by UserDisplaySchemeServiceTest.
 */
package kd.hr.hrptmc.business.repdesign;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FreezeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import standin.Store;

class RptDisplaySchemeServiceTest {

    /**
     * Id of the report record; it is passed as the rpt argument to saveRptDisplaySchemeInfo and
     * deleteDispScm.
     */
    private long rpt;

    /**
     * Id of the work report whose "rptmanage" points at rpt; getRptDisplaySchemeInfo looks schemes
     * up by this id.
     */
    private long workRpt;

    @BeforeEach
    void report() {
        // Reset runs before the saves so the report, work report and field ids below come from a
        // freshly reset store.
        Store.reset();
        rpt = save("hrptmc_reportmanage", "number", "R1");
        workRpt = save("hrptmc_workreport", "rptmanage", rpt);
    }

    /**
     * Builds a FieldInfo whose name is the alias upper-cased, so field("g", null, field("a",
     * null)) gives a group named "G" of type "0" with one child "a"; a field with no children
     * keeps its default type.
     */
    static FieldInfo field(String alias, String rowFieldId, FieldInfo... children) {
        FieldInfo field = new FieldInfo();
        field.setNumberAlias(alias);
        field.setName(new LocaleString(alias.toUpperCase()));
        field.setRowFieldId(rowFieldId);
        if (children.length > 0) {
            field.setType("0");
            // The children are copied into an ArrayList because the list from Arrays.asList cannot
            // grow or shrink.
            field.setFields(new ArrayList<>(Arrays.asList(children)));
        }
        return field;
    }

    static List<RowFieldInfo> rows(FieldInfo... groupNames) {
        // Wraps each field in a RowFieldInfo through its FieldInfo constructor, keeping argument
        // order.
        return Arrays.stream(groupNames).map(RowFieldInfo::new).collect(Collectors.toList());
    }

    static List<String> aliases(List<RptDisplaySchemeFieldInfo> fields) {
        return fields.stream().map(RptDisplaySchemeFieldInfo::getFieldAlias).collect(Collectors.toList());
    }

    /**
     * Gives every entry the same name and def "1" before adding it; with no entries the scheme
     * keeps an empty child list.
     */
    static RptDisplaySchemeInfo scheme(String name, RptDisplaySchemeEtyInfo... children) {
        RptDisplaySchemeInfo info = new RptDisplaySchemeInfo();
        for (RptDisplaySchemeEtyInfo child : children) {
            child.setName(new LocaleString(name));
            child.setDef("1");
            info.getChildren().add(child);
        }
        return info;
    }

    @Test
    void savedSchemeLoadsBackAsTreeWithItsColumns() {
        // Two row fields under the work report and one column field under the report; only a and c
        // carry a display name, and their ids feed the alias maps at the save.
        long a = save("hrptmc_rowfield", "workrpt", workRpt, "numberalias", "a", "displayname", "Alpha");
        long b = save("hrptmc_rowfield", "workrpt", workRpt, "numberalias", "b");
        long c = save("hrptmc_colfield", "rptmanage", rpt, "numberalias", "c", "displayname", "Col");
        // The generated entry holds group g (with child a) and plain b as rows, and c as its
        // single column.
        RptDisplaySchemeEtyInfo ety = RptDisplaySchemeService.genEmptyDisplaySchemeEty(
                rows(field("g", null, field("a", null)), field("b", null)), Collections.singletonList(field("c", null)));
        ety.getRows().get(0).setDisplayName(new LocaleString("Group"));
        ety.getRows().get(1).setHide(true);
        RptDisplaySchemeInfo info = scheme("Mine", ety);

        // Rows are resolved through the first map and columns through the second, so "c" is left
        // out of the row map on purpose.
        RptDisplaySchemeService.saveRptDisplaySchemeInfo(rpt, workRpt, info, Map.of("a", a, "b", b), Map.of("c", c));

        assertTrue(info.getId() > 0);
        // Saving writes the stored row field id, as a string, into the nested child a.
        assertEquals(String.valueOf(a), ety.getRows().get(0).getChildren().get(0).getFieldId());
        RptDisplaySchemeInfo loaded = RptDisplaySchemeService.getRptDisplaySchemeInfo(workRpt);
        assertEquals(info.getId(), loaded.getId());
        assertEquals("1", loaded.getEnable());
        RptDisplaySchemeEtyInfo child = loaded.getChildren().get(0);
        assertEquals(ety.getId(), child.getId());
        assertEquals("Mine", child.getName().getLocaleValue());
        assertEquals("1", child.getDef());
        // The group shows the display name set on it, while b, which has none, is checked by
        // alias.
        assertEquals(Arrays.asList("Group", "b"), Arrays.asList(child.getRows().get(0).getFieldName().getLocaleValue(),
                child.getRows().get(1).getFieldAlias()));
        RptDisplaySchemeFieldInfo group = child.getRows().get(0);
        // The group comes back with field type "1" and modify set, its child takes the row field's
        // display name "Alpha", and tree id "1-1" marks the first child of the first root.
        assertEquals("1", group.getFieldType());
        assertTrue(group.getModify());
        assertEquals("Alpha", group.getChildren().get(0).getFieldName().getLocaleValue());
        assertEquals("1-1", group.getChildren().get(0).getTreeId());
        assertTrue(child.getRows().get(1).getHide());
        // the column is found in the column map, not the row map
        assertEquals(Collections.singletonList("c"), aliases(child.getColumns()));
        assertEquals(String.valueOf(c), child.getColumns().get(0).getFieldId());

        // an index entry whose index field is gone is left out; the linked one follows the rows
        long m = save("hrptmc_rowfield", "workrpt", workRpt, "numberalias", "m");
        // Adds two index entries straight to the stored entry record: seq 1 with no index field
        // and seq 2 pointing at row field m.
        HRBaseServiceHelper entries = new HRBaseServiceHelper("hrptmc_rptdisscmety");
        DynamicObject entry = entries.loadDynamicObject(new QFilter("parent", "=", info.getId()));
        ReportManageServiceTest.fill(entry, new Object[]{"indexentryentity", new Object[][]{{"seq", 1}, {"seq", 2, "indexfield", m}}});
        entries.saveOne(entry);
        // The group row has no alias, hence the leading null; b and then m follow it.
        assertEquals(Arrays.asList(null, "b", "m"), aliases(RptDisplaySchemeService.getRptDisplaySchemeInfo(workRpt).getChildren().get(0).getRows()));
    }

    @Test
    void resavingKeepsOneHeaderWithEntryIdsFoundByNameAndDeleteRemovesAll() {
        long a = save("hrptmc_rowfield", "workrpt", workRpt, "numberalias", "a");
        RptDisplaySchemeInfo first = scheme("Mine", RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("a", null)), new ArrayList<>()));
        RptDisplaySchemeService.saveRptDisplaySchemeInfo(rpt, workRpt, first, Map.of("a", a), Map.of());
        // Keeps the id assigned on the first save to compare against the later saves.
        String entryId = first.getChildren().get(0).getId();

        RptDisplaySchemeInfo second = scheme("Mine", RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("a", null)), new ArrayList<>()));
        second.setId(first.getId());
        // The new entry is named "Mine" like the stored one, so updateDisplaySchemeId gives it the
        // stored entry id.
        RptDisplaySchemeService.updateDisplaySchemeId(second);
        assertEquals(entryId, second.getChildren().get(0).getId());
        // Only the header's enable flag changes between the two saves, so the load shows "0" in
        // place of the default "1".
        second.setEnable("0");
        RptDisplaySchemeService.saveRptDisplaySchemeInfo(rpt, workRpt, second, Map.of("a", a), Map.of());

        RptDisplaySchemeInfo loaded = RptDisplaySchemeService.getRptDisplaySchemeInfo(workRpt);
        assertEquals(first.getId(), loaded.getId());
        assertEquals("0", loaded.getEnable());
        assertEquals(Collections.singletonList(entryId), loaded.getChildren().stream().map(RptDisplaySchemeEtyInfo::getId).collect(Collectors.toList()));
        // One header record after two saves shows the second save updated it rather than adding
        // another.
        assertEquals(1, new HRBaseServiceHelper("hrptmc_rptdispscm").query("id", null).length);
        // a renamed entry matches no stored name, keeps its own (new) id and is saved
        RptDisplaySchemeInfo renamed = scheme("Yours", RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("a", null)), new ArrayList<>()));
        renamed.setId(first.getId());
        RptDisplaySchemeService.updateDisplaySchemeId(renamed);
        RptDisplaySchemeService.saveRptDisplaySchemeInfo(rpt, workRpt, renamed, Map.of("a", a), Map.of());
        assertEquals("Yours", RptDisplaySchemeService.getRptDisplaySchemeInfo(workRpt).getChildren().get(0).getName().getLocaleValue());

        // Deletes by the report id, not the work report id, and afterwards loading by the work
        // report yields null.
        RptDisplaySchemeService.deleteDispScm(rpt);
        assertNull(RptDisplaySchemeService.getRptDisplaySchemeInfo(workRpt));
        assertEquals(0, new HRBaseServiceHelper("hrptmc_rptdisscmety").query("id", null).length);
    }

    @Test
    void schemeWithoutEntriesLoadsEmptyAndMissingSchemeIsNull() {
        assertNull(RptDisplaySchemeService.getRptDisplaySchemeInfo(workRpt));
        RptDisplaySchemeService.saveRptDisplaySchemeInfo(rpt, workRpt, new RptDisplaySchemeInfo(), Map.of(), Map.of());

        RptDisplaySchemeInfo loaded = RptDisplaySchemeService.getRptDisplaySchemeInfo(workRpt);
        assertEquals("1", loaded.getEnable());
        assertTrue(loaded.getChildren().isEmpty());
    }

    @Test
    void defaultEntryFreezesTheFirstRowsAndTakesColumnsOnlyForTables() {
        ReportManageConfigInfo config = new ReportManageConfigInfo();
        WorkRptInfo sheet = new WorkRptInfo();
        sheet.setShow(true);
        config.addWorkRpt(sheet);
        // Rows d, g(a, b), e get tree ids "1", "2" with children "2-1" and "2-2", and "3".
        sheet.setRows(rows(field("d", "1"), field("g", null, field("a", "2"), field("b", "3")), field("e", "4")));
        FieldInfo column = field("c", "5");
        column.setDisplayName(new LocaleString("Shown"));
        sheet.getColumns().add(column);
        sheet.getReportConfig().setFreezeCol(new FreezeInfo(2));

        RptDisplaySchemeEtyInfo ety = RptDisplaySchemeService.genEmptyDisplaySchemeEty(config);
        List<RptDisplaySchemeFieldInfo> rows = ety.getRows();
        assertEquals(Arrays.asList("d", "g", "e"), aliases(rows));
        assertEquals(Arrays.asList(true, true, false), rows.stream().map(RptDisplaySchemeFieldInfo::getFreeze).collect(Collectors.toList()));
        assertEquals(Arrays.asList("2-1", "2-2"), rows.get(1).getChildren().stream().map(RptDisplaySchemeFieldInfo::getTreeId).collect(Collectors.toList()));
        assertTrue(rows.get(1).getChildren().get(1).getFreeze());
        assertEquals("3", rows.get(2).getTreeId());
        RptDisplaySchemeFieldInfo col = ety.getColumns().get(0);
        // The column keeps row field id "5", starts at seq 0, and takes its display name "Shown"
        // as the field name.
        assertEquals(Arrays.asList("5", 0, "Shown"), Arrays.asList(col.getFieldId(), col.getSeq(), col.getFieldName().getLocaleValue()));

        // Once the report type is "1" the entry carries no column list at all (null rather than
        // empty).
        sheet.getReportConfig().setType("1");
        assertNull(RptDisplaySchemeService.genEmptyDisplaySchemeEty(config).getColumns());
        // The two-list form reads no freeze setting, so d is not frozen, but it still copies the
        // column's display name.
        RptDisplaySchemeEtyInfo plain = RptDisplaySchemeService.genEmptyDisplaySchemeEty(sheet.getRows(), sheet.getColumns());
        assertFalse(plain.getRows().get(0).getFreeze());
        assertEquals("Shown", plain.getColumns().get(0).getFieldName().getLocaleValue());
    }

    @Test
    void rowsAndColumnsAreAddedRemovedAndRenumberedInMemory() {
        RptDisplaySchemeEtyInfo withRows = RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("x", "1"), field("g", null, field("y", "2"))),
                new ArrayList<>());
        RptDisplaySchemeEtyInfo noRows = new RptDisplaySchemeEtyInfo();
        // noRows has a null row list, so addRowField leaves it alone while column changes still
        // reach it.
        RptDisplaySchemeInfo info = scheme("S", withRows, noRows);

        RptDisplaySchemeService.addRowField(info, field("z", "3"));
        RptDisplaySchemeService.removeRowField(info, "x");
        RptDisplaySchemeService.addColField(info, field("c", "4"));
        RptDisplaySchemeService.addColField(info, field("d", "5"));
        RptDisplaySchemeService.removeColField(info, "c");

        assertEquals(Arrays.asList("g", "z"), aliases(withRows.getRows()));
        RptDisplaySchemeFieldInfo z = withRows.getRows().get(1);
        // After x is removed and z appended, z is second with seq 2 and tree id "2", and starts
        // hidden and unfrozen.
        assertEquals(Arrays.asList(2, "2", true, false), Arrays.asList(z.getSeq(), z.getTreeId(), z.getHide(), z.getFreeze()));
        RptDisplaySchemeFieldInfo y = withRows.getRows().get(0).getChildren().get(0);
        // Group g moved from position 2 to 1, so its child y is renumbered from "2-1" to "1-1"
        // under parent "1".
        assertEquals(Arrays.asList("1-1", "1"), Arrays.asList(y.getTreeId(), y.getParentTreeId()));
        assertNull(noRows.getRows());
        for (RptDisplaySchemeEtyInfo ety : info.getChildren()) {
            assertEquals(Collections.singletonList("d"), aliases(ety.getColumns()));
            // Once c is removed, d is the only column in both entries and is renumbered to seq 1.
            assertEquals(1, ety.getColumns().get(0).getSeq());
        }
    }
}
