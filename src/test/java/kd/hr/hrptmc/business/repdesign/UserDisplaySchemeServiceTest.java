/*
 * Tests UserDisplaySchemeService, which keeps per-user display schemes in "hrptmc_userdispscm"
 * records. Each test starts from a reset store holding a report, a work report, row fields a and b
 * and column c. A user scheme is created by ReportDisplayHelper.addDisplayScheme and its entries
 * are written by updateDisplaySchemeEntry, so creation must come before the entry write. Stored
 * schemes are read back through getUserDisplaySchemeEtyInfo, applied onto a
 * ReportManageConfigInfo, or brought in line with a changed report scheme by updateUserDispScm.
 */
package kd.hr.hrptmc.business.repdesign;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static kd.hr.hrptmc.business.repdesign.RptDisplaySchemeServiceTest.aliases;
import static kd.hr.hrptmc.business.repdesign.RptDisplaySchemeServiceTest.field;
import static kd.hr.hrptmc.business.repdesign.RptDisplaySchemeServiceTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import standin.Store;

class UserDisplaySchemeServiceTest {

    private long rpt;

    private long workRpt;

    /**
     * Stored ids of row fields a and b and column c, as strings because FieldInfo takes the row
     * field id as text.
     */
    private String a;

    private String b;

    private String c;

    @BeforeEach
    void report() {
        Store.reset();
        rpt = save("hrptmc_reportmanage", "number", "R1");
        workRpt = save("hrptmc_workreport", "rptmanage", rpt);
        a = rowField("a");
        b = rowField("b");
        c = String.valueOf(save("hrptmc_colfield", "rptmanage", rpt, "numberalias", "c"));
    }

    /**
     * Saves a row field under the work report and returns its id as text.
     */
    private String rowField(String alias) {
        return String.valueOf(save("hrptmc_rowfield", "workrpt", workRpt, "numberalias", alias));
    }

    /**
     * Creates a user scheme named "Mine" for publish type "appMenu", then writes the entry with
     * the false flag.
     */
    private long userScheme(RptDisplaySchemeEtyInfo ety) {
        long id = ReportDisplayHelper.addDisplayScheme("hrptmc_userdispscm", rpt, "appMenu", Map.of("name", "Mine")).getLong("id");
        UserDisplaySchemeService.updateDisplaySchemeEntry(id, ety, false);
        return id;
    }

    private static List<Boolean> hides(List<RptDisplaySchemeFieldInfo> fields) {
        return fields.stream().map(RptDisplaySchemeFieldInfo::getHide).collect(Collectors.toList());
    }

    /**
     * Loads the user scheme record by id and converts it back into a display scheme entry.
     */
    private RptDisplaySchemeEtyInfo stored(long id) {
        return UserDisplaySchemeService.getUserDisplaySchemeEtyInfo(ReportDisplayHelper.getUserDisplayScheme(id));
    }

    /**
     * Builds a report config with one sheet holding rows a, b and column c, using the same stored
     * ids as the schemes.
     */
    private ReportManageConfigInfo config() {
        ReportManageConfigInfo config = new ReportManageConfigInfo();
        WorkRptInfo sheet = new WorkRptInfo();
        sheet.setRows(rows(field("a", a), field("b", b)));
        sheet.getColumns().add(field("c", c));
        config.addWorkRpt(sheet);
        return config;
    }

    @Test
    void userSchemeEntriesAreRewrittenAndReadBack() {
        RptDisplaySchemeEtyInfo ety = RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("a", a), field("b", b)),
                Collections.singletonList(field("c", c)));
        ety.getRows().get(0).setDisplayName(new LocaleString("Aa"));
        ety.getRows().get(1).setHide(true);
        long id = userScheme(ety);
        UserDisplaySchemeService.updateDisplaySchemeEntry(id, ety, true);

        DynamicObject dy = ReportDisplayHelper.getUserDisplayScheme(id);
        assertTrue(dy.getBoolean("defaultscheme"));
        // Both rows are stored as row entries, and the display name "Aa" and b's hidden flag
        // survive the round trip.
        assertEquals(2, dy.getDynamicObjectCollection("rowentryentity").size());
        assertEquals(1L, dy.getDynamicObjectCollection("rowentryentity").get(0).getLong("userfield_id"));
        RptDisplaySchemeEtyInfo info = stored(id);
        assertEquals(Arrays.asList("a", "b"), aliases(info.getRows()));
        assertEquals("Aa", info.getRows().get(0).getDisplayName().getLocaleValue());
        assertEquals(Arrays.asList(false, true), hides(info.getRows()));
        assertEquals(c, info.getColumns().get(0).getFieldId());
    }

    @Test
    void userSchemeObjectIsFilledFromASchemeEntry() {
        RptDisplaySchemeEtyInfo ety = RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("g", null, field("a", a))),
                Collections.singletonList(field("c", c)));
        ety.setId("77");
        ety.setDef("1");
        ety.setName(new LocaleString("Default"));
        DynamicObject dy = ReportManageService.generateUserDispScmDy();
        // An index entry pointing at b is added first; filling the object clears it, so none
        // remain after the save.
        dy.getDynamicObjectCollection("indexentryentity").addNew().set("indexfield", Long.parseLong(b));

        UserDisplaySchemeService.handlerUserDispScm(rpt, workRpt, ety, dy);
        ReportManageService.batchSaveUserDispScm(new DynamicObject[]{dy});

        // The entry id "77" becomes the record id, its name becomes the number, def "1" becomes
        // the default flag, and report, work report and publish type "appMenu" are set.
        DynamicObject stored = ReportDisplayHelper.getUserDisplayScheme(77L);
        assertEquals(Arrays.asList("Default", true, "appMenu", rpt, workRpt), Arrays.asList(stored.getString("number"),
                stored.getBoolean("defaultscheme"), stored.getString("publishtype"), stored.getLong("rptmanage_id"), stored.getLong("workrpt_id")));
        assertEquals(0, stored.getDynamicObjectCollection("indexentryentity").size());
        RptDisplaySchemeFieldInfo group = stored(77L).getRows().get(0);
        assertEquals("a", group.getChildren().get(0).getFieldAlias());
        assertEquals(c, stored(77L).getColumns().get(0).getFieldId());
    }

    @Test
    void userSchemeReordersRenamesAndFreezesTheReportRows() {
        RptDisplaySchemeEtyInfo ety = RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("b", b), field("a", a)),
                Collections.singletonList(field("c", c)));
        ety.getRows().get(0).setFreeze(true);
        ety.getRows().get(0).setDisplayName(new LocaleString("Bee"));
        long id = userScheme(ety);
        ReportManageConfigInfo config = config();
        // Keeps the report's own b and c objects so the test can check they are reordered and
        // changed in place, not replaced.
        FieldInfo reportB = config.getRows().get(1).getGroupName();
        FieldInfo reportC = config.getColumns().get(0);

        UserDisplaySchemeService.handleUserReportManageConfigInfo(config, id, null);

        assertEquals(Arrays.asList("b", "a"), config.getRows().stream().map(row -> row.getGroupName().getNumberAlias()).collect(Collectors.toList()));
        assertSame(reportB, config.getRows().get(0).getGroupName());
        assertEquals("Bee", reportB.getDisplayName().getLocaleValue());
        // Only the first row, b, is frozen in the scheme, which gives a freeze count of 1.
        assertEquals(1, config.getReportConfig()._getFreezeNum());
        assertSame(reportC, config.getColumns().get(0));
    }

    @Test
    void userSchemeWithFieldsGoneFromTheReportIsNotAppliedAndSharedViewsAreTipped() {
        long id = userScheme(RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("x", rowField("x")), field("a", a)),
                Collections.singletonList(field("c", c))));
        IFormView shared = new IFormView();
        shared.getFormShowParameter().getCustomParams().put("openFrom", "share");
        IFormView centre = new IFormView();
        centre.getFormShowParameter().getCustomParams().put("openFrom", "reportCenter");
        // Views are registered under page ids; the third argument of
        // handleUserReportManageConfigInfo selects which view is told.
        SessionManager.getCurrent().addView("shared", shared);
        SessionManager.getCurrent().addView("centre", centre);
        ReportManageConfigInfo config = config();

        UserDisplaySchemeService.handleUserReportManageConfigInfo(config, id, "shared");
        UserDisplaySchemeService.handleUserReportManageConfigInfo(config, id, "centre");

        assertEquals(Arrays.asList("a", "b"), config.getRows().stream().map(row -> row.getGroupName().getNumberAlias()).collect(Collectors.toList()));
        // Only the view opened with openFrom "share" gets a tip; the one opened from
        // "reportCenter" gets none.
        assertEquals(1, shared.getNotifications("tip").size());
        assertTrue(centre.getNotifications("tip").isEmpty());
    }

    @Test
    void reportSchemeChangeDropsGoneFieldsAndAppendsNewOnesHidden() {
        String d = String.valueOf(save("hrptmc_colfield", "rptmanage", rpt, "numberalias", "d"));
        long id = userScheme(RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("x", rowField("x")), field("a", a)),
                Collections.singletonList(field("c", c))));
        RptDisplaySchemeEtyInfo report = RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("a", a), field("b", b)),
                Arrays.asList(field("c", c), field("d", d)));

        UserDisplaySchemeService.updateUserDispScm(rpt, report);

        RptDisplaySchemeEtyInfo info = stored(id);
        assertEquals(Arrays.asList("a", "b"), aliases(info.getRows()));
        assertEquals(Arrays.asList(false, true), hides(info.getRows()));
        // Tree ids are renumbered to "1", "2" once x is dropped, and d is appended with seq 2.
        assertEquals(Arrays.asList("1", "2"), info.getRows().stream().map(RptDisplaySchemeFieldInfo::getTreeId).collect(Collectors.toList()));
        assertEquals(Arrays.asList("c", "d"), aliases(info.getColumns()));
        assertEquals(Arrays.asList(false, true), hides(info.getColumns()));
        assertEquals(2, info.getColumns().get(1).getSeq());
    }

    @Test
    void reportSchemeChangeGivesEveryUserSchemeEntriesOfItsOwn() {
        String d = String.valueOf(save("hrptmc_colfield", "rptmanage", rpt, "numberalias", "d"));
        RptDisplaySchemeEtyInfo mine = RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("a", a)), Collections.singletonList(field("c", c)));
        long first = userScheme(mine);
        long second = userScheme(mine);
        RptDisplaySchemeEtyInfo report = RptDisplaySchemeService.genEmptyDisplaySchemeEty(rows(field("a", a), field("b", b)),
                Arrays.asList(field("c", c), field("d", d)));
        report.getRows().get(1).setId("901");
        report.getColumns().get(1).setId("902");

        UserDisplaySchemeService.updateUserDispScm(rpt, report);
        // Rewriting the first scheme from its own stored form leaves the second scheme's rows and
        // columns as they were, showing each scheme holds its own entries.
        UserDisplaySchemeService.updateDisplaySchemeEntry(first, stored(first), false);

        assertEquals(Arrays.asList("a", "b"), aliases(stored(second).getRows()));
        assertEquals(Arrays.asList("c", "d"), aliases(stored(second).getColumns()));
    }

    @Test
    void treeIdsAreRebuiltFromRootsDownAndOrphansKeepTheirs() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_userdispscm");
        // "3" becomes "1" and "1" becomes "2"; "3-5" becomes "1-0", "3-2" becomes "1-1" and
        // "3-2-1" becomes "1-1-0"; "9-1" has no parent in the list and keeps its ids and seq 7.
        List<DynamicObject> nodes = Arrays.asList(new String[][]{{"3", ""}, {"1", ""}, {"3-5", "3"}, {"3-2", "3"}, {"3-2-1", "3-2"}, {"9-1", "9"}})
                .stream().map(ids -> {
                    DynamicObject node = helper.generateEmptyEntryDynamicObject("rowentryentity");
                    node.set("treeid", ids[0]);
                    node.set("parenttreeid", ids[1]);
                    node.set("seq", 7);
                    return node;
                }).collect(Collectors.toList());

        UserDisplaySchemeService.rebuildTreeIds(nodes);

        assertEquals(Arrays.asList("1", "2", "1-0", "1-1", "1-1-0", "9-1"), nodes.stream().map(n -> n.getString("treeid")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("", "", "1", "1", "1-1", "9"), nodes.stream().map(n -> n.getString("parenttreeid")).collect(Collectors.toList()));
        assertEquals(Arrays.asList(1, 2, 0, 1, 0, 7), nodes.stream().map(n -> n.getInt("seq")).collect(Collectors.toList()));
    }
}
