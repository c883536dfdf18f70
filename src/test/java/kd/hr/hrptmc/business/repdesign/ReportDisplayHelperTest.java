/*
 * Checks how ReportDisplayHelper creates, lists, picks defaults for, updates and deletes display
 * schemes of entity hrptmc_userdispscm, all against one report R1 saved before each test. Schemes
 * come either from addDisplayScheme or from raw records written with ReportManageServiceTest.save,
 * and the assertions then show which ones the personal and default queries return. Ownership
 * follows the user id on RequestContext, so a test switches to user 2 to create someone else's
 * scheme and switches back to 1 before querying.
 */
package kd.hr.hrptmc.business.repdesign;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.ids;
import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import standin.Store;

class ReportDisplayHelperTest {

    private static final String ENTITY = "hrptmc_userdispscm";

    private long rpt;

    @BeforeEach
    void report() {
        // Reset first, then set user 1 and save the report, so every test starts with R1 as its
        // only report and user 1 as owner of whatever it adds.
        Store.reset();
        RequestContext.get().setCurrUserId(1L);
        rpt = save("hrptmc_reportmanage", "number", "R1");
    }

    private long add(String name, String publishType) {
        // Each scheme gets the description name + " desc", so add("Mine", ...) stores "Mine desc",
        // the value the first test reads back.
        return ReportDisplayHelper.addDisplayScheme(ENTITY, rpt, publishType, Map.of("name", name, "schemedesc", name + " desc")).getLong("id");
    }

    private static void makeDefault(long id) {
        // Saving with the id of an existing scheme sets defaultscheme on that record; the
        // assertions after each call rely on the flag being visible to the default queries.
        save(ENTITY, "id", id, "defaultscheme", true);
    }

    @Test
    void personalListHoldsMySchemesOfThePublishTypeWithAppMenuTakingUntyped() {
        long mine = add("Mine", "appMenu");
        // Saved with no publishtype; the expected list shows an appMenu query still includes such
        // schemes.
        long untyped = save(ENTITY, "rptmanage", rpt, "user", 1L, "name", "Old");
        add("Other type", "workbench");
        RequestContext.get().setCurrUserId(2L);
        add("Theirs", "appMenu");
        RequestContext.get().setCurrUserId(1L);
        makeDefault(untyped);

        // Expected order puts the default scheme first even though it is not the newest; the
        // workbench scheme and user 2's scheme are left out.
        assertEquals(Arrays.asList(untyped, mine), ids(ReportDisplayHelper.queryPersonalScheme(rpt, "appMenu")));
        DynamicObject stored = ReportDisplayHelper.queryUserDisplaySchemeObj(mine);
        assertEquals(Arrays.asList("Mine", "Mine desc"), Arrays.asList(stored.getString("name"), stored.getString("schemedesc")));
        // The number read back equals the name given to addDisplayScheme.
        assertEquals("Mine", ReportDisplayHelper.getUserDisplayScheme(mine).getString("number"));
    }

    @Test
    void myDefaultWinsOverTheReportDefaultAndOtherDefaultsAreCancelled() {
        // A default with no user is the report-wide default, and the only candidate at this point.
        long reportDefault = save(ENTITY, "rptmanage", rpt, "publishtype", "appMenu", "defaultscheme", true);
        assertEquals(reportDefault, ReportDisplayHelper.queryDefaultScheme(rpt, "appMenu").getLong("id"));
        long first = add("First", "appMenu");
        long second = add("Second", "appMenu");
        makeDefault(first);
        // Once user 1 has a default of their own, it is returned instead of reportDefault.
        assertEquals(first, ReportDisplayHelper.queryDefaultScheme(rpt, "appMenu").getLong("id"));
        // Same user, publish type and default flag, but on a second report R2, to show that
        // cancelling is limited to one report.
        long onOtherReport = save(ENTITY, "rptmanage", save("hrptmc_reportmanage", "number", "R2"), "creator", 1L, "user", 1L,
                "publishtype", "appMenu", "defaultscheme", true);

        makeDefault(second);
        // first loses its flag while onOtherReport keeps its flag, so only defaults on the same
        // report as second are cleared.
        ReportDisplayHelper.cancelOtherDefaultScheme(ENTITY, "appMenu", second);

        assertFalse(ReportDisplayHelper.getUserDisplayScheme(first).getBoolean("defaultscheme"));
        assertTrue(ReportDisplayHelper.getUserDisplayScheme(onOtherReport).getBoolean("defaultscheme"));
        assertEquals(second, ReportDisplayHelper.queryDefaultScheme(rpt, "appMenu").getLong("id"));
        assertNull(ReportDisplayHelper.queryDefaultScheme(rpt, "workbench"));
    }

    @Test
    void schemeIsRenamedAndDeleted() {
        long id = add("Mine", "appMenu");
        // The id is passed as a String here, unlike the long ids used by the query methods.
        ReportDisplayHelper.updateDisplayScheme(String.valueOf(id), Map.of("name", "Renamed", "schemedesc", "New"));

        DynamicObject stored = ReportDisplayHelper.queryRptDisplaySchemeObj(id);
        assertEquals(Arrays.asList("Renamed", "New"), Arrays.asList(stored.getString("name"), stored.getString("schemedesc")));
        // The update also stamps modifytime, which the test only checks for presence.
        assertNotNull(stored.getDate("modifytime"));

        ReportDisplayHelper.deleteRptDisplaySchemeById(id);
        assertNull(ReportDisplayHelper.getUserDisplayScheme(id));
    }
}
