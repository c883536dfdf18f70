/*
 * Tests ReportDispScmDataUpTask, which turns display schemes kept as flat row, index and column
 * tables into scheme entries and user schemes, then deletes its schedule record. Legacy data is
 * written with plain SQL on the hr route and the result is read back through
 * RptDisplaySchemeService and ReportDisplayHelper. A failing run leaves neither entries nor a
 * deleted schedule.
 */
package kd.hr.hrptmc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.hr.hrptmc.business.repdesign.RptDisplaySchemeService;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import standin.Store;

class ReportDispScmDataUpTaskTest {

    private static final DBRoute HR = new DBRoute("hr");

    @BeforeEach
    void schedule() {
        Store.reset();
        // The schedule row that a successful run deletes, counted at the end of each test.
        sql("insert into t_sch_schedule (fid, fnumber) values (1, 'hrptmc_ReportDispScmDataUpTask_SKDP_S')");
    }

    /**
     * Runs one statement through executeBatch with a single parameter set.
     */
    private static void sql(String sql, Object... params) {
        DB.executeBatch(HR, sql, Collections.singletonList(params));
    }

    private static int count(String table) {
        // Returns the table's row count, or 0 if the query yields no row.
        return DB.query(HR, "select count(*) from " + table, rs -> rs.next() ? rs.getInt(1) : 0);
    }

    /** A scheme from before entries, with rows of the given row field ids (fbizindex 0, 1, ...). */
    private static void legacyScheme(long id, long workRpt, long... rowFields) {
        // The scheme starts disabled; entry ids are id * 10 + i, so scheme 101 with three rows
        // gets 1010, 1011 and 1012, tree ids "1" to "3" and empty parents.
        sql("insert into t_hrptmc_rptdispscm (fid, frptmanageid, fworkrptid, fenable) values (?, 1, ?, '0')", id, workRpt);
        for (int i = 0; i < rowFields.length; i++) {
            sql("insert into t_hrptmc_rptdispscmrow (fentryid, frptdispscmid, frowfieldid, fseq, ftreeid, fparenttreeid, fbizindex, ffreeze, frowhide,"
                    + " fdefaultscheme) values (?, ?, ?, ?, ?, '', ?, '0', '0', '0')", id * 10 + i, id, rowFields[i], i + 1, String.valueOf(i + 1), i);
        }
    }

    private static <T> List<T> map(List<RptDisplaySchemeFieldInfo> fields, Function<RptDisplaySchemeFieldInfo, T> getter) {
        return fields.stream().map(getter).collect(Collectors.toList());
    }

    private static void execute() {
        // Runs the task in the current request context with no parameters.
        new ReportDispScmDataUpTask().execute(RequestContext.get(), new HashMap<>());
    }

    @Test
    void legacySchemesGetADefaultEntryFreezeEnablingAndUserSchemes() {
        // Scheme 101 has rows 71 to 73, index field 74 with seq 4, column 81 and a report config
        // for worksheet 11 with ffree 2; scheme 102 already owns entry 500; scheme 103 has no
        // rows.
        legacyScheme(101, 11, 71, 72, 73);
        sql("insert into t_hrptmc_rptdispscmidx (fentryid, frptdispscmid, findexfieldid, fseq, findexhide, fdefaultscheme) values (1, 101, 74, 4, '0', '0')");
        sql("insert into t_hrptmc_rptdispscmcol (fentryid, frptdispscmid, fcolfieldid, fseq, fcolhide, fdefaultscheme) values (1, 101, 81, 1, '0', '1')");
        sql("insert into t_hrptmc_reportconfig (fid, frptmanageid, fworkrptid, ffree) values (1, 1, 11, 2)");
        legacyScheme(102, 12, 71);
        sql("insert into t_hrptmc_rptdispscmety (frptdispscmid, fid, fname, fdefault, fseq) values (500, 102, 'Kept', '0', 1)");
        legacyScheme(103, 13);

        execute();

        // The migrated scheme is enabled and its first entry reuses the scheme id 101, the fixed
        // default name and def "1".
        RptDisplaySchemeInfo migrated = RptDisplaySchemeService.getRptDisplaySchemeInfo(11);
        assertEquals("1", migrated.getEnable());
        RptDisplaySchemeEtyInfo entry = migrated.getChildren().get(0);
        assertEquals(Arrays.asList("101", "报表默认方案", "1"), Arrays.asList(entry.getId(), entry.getName().getLocaleValue(), entry.getDef()));
        // The index field 74 is appended after the three row fields.
        assertEquals(Arrays.asList("71", "72", "73", "74"), map(entry.getRows(), RptDisplaySchemeFieldInfo::getFieldId));
        // ffree 2 freezes the first two fields, 71 and 72.
        assertEquals(Arrays.asList(true, true, false, false), map(entry.getRows(), RptDisplaySchemeFieldInfo::getFreeze));
        assertEquals("81", entry.getColumns().get(0).getFieldId());

        // The user scheme has user id 0, is the default, and holds the three rows plus the index
        // field as four row entries.
        DynamicObject userScheme = ReportDisplayHelper.getUserDisplayScheme(101);
        assertEquals(Arrays.asList(true, "报表默认方案", 11L, 0L), Arrays.asList(userScheme.getBoolean("defaultscheme"),
                userScheme.getString("number"), userScheme.getLong("workrpt_id"), userScheme.getLong("user_id")));
        assertEquals(4, userScheme.getDynamicObjectCollection("rowentryentity").size());
        assertEquals(1, userScheme.getDynamicObjectCollection("colentryentity").size());

        // Scheme 102 keeps just its existing entry 500.
        assertEquals(Arrays.asList("500"), RptDisplaySchemeService.getRptDisplaySchemeInfo(12).getChildren().stream()
                .map(RptDisplaySchemeEtyInfo::getId).collect(Collectors.toList()));
        // Scheme 103, having no rows, stays disabled and yields no user scheme, so only one exists
        // in total.
        assertEquals("0", RptDisplaySchemeService.getRptDisplaySchemeInfo(13).getEnable());
        assertEquals(1, count("t_hrptmc_userdispscm"));
        assertEquals(0, count("t_sch_schedule"));
    }

    @Test
    void runWithNothingToMigrateOnlyRemovesTheSchedule() {
        // A scheme with no rows is the only data, so no entry is written.
        legacyScheme(103, 13);

        execute();

        assertEquals(0, count("t_hrptmc_rptdispscmety"));
        assertEquals(0, count("t_sch_schedule"));
    }

    @Test
    void failingRunIsRolledBackAndKeepsTheSchedule() {
        // two schemes on one worksheet cannot be mapped back from its freeze setting
        legacyScheme(101, 11, 71);
        legacyScheme(104, 11, 72);

        // The run fails on worksheet 11, so its writes are rolled back and the schedule remains
        // for a later run.
        execute();

        assertEquals(0, count("t_hrptmc_rptdispscmety"));
        assertEquals(1, count("t_sch_schedule"));
        assertTrue(RptDisplaySchemeService.getRptDisplaySchemeInfo(11).getChildren().isEmpty());
    }
}
