/*
 * Exercises AdminOrgUtils. When drilling on an admin org id, setAdminOrgId removes that id from
 * the filter map, records the org's boid in the summary, and adds a filter on its structure long
 * number and subtree. An org whose structure project differs from the summary's architecture is
 * expected to throw.
 */
package kd.hr.hrptmc.business.repdesign.util;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import standin.Store;

class AdminOrgUtilsTest {

    @BeforeEach
    void emptyStore() {
        Store.reset();
    }

    /**
     * Saves a current org version whose name is derived from boId; the long number and structure
     * project decide the drill filter.
     */
    static long org(long boId, String longNumber, long structProject) {
        return save("haos_adminorghrf7", "boid", boId, "name", "Org " + boId, "structproject", structProject,
                "structlongnumber", longNumber, "iscurrentversion", true);
    }

    @Test
    void drillingIntoAnOrgFiltersItsSubtreeByLongNumber() {
        long east = org(500L, "1!5", 1010L);
        DrillingInfo drilling = new DrillingInfo();
        drilling.getFilterMap().put("emp.org.id", String.valueOf(east));
        drilling.getFilterMap().put("emp.name", "x");
        AdminOrgSummaryInfo summary = new AdminOrgSummaryInfo();
        List<QFilter> filters = new ArrayList<>();

        // The record id in the filter map resolves to boid 500, which is what the summary keeps.
        AdminOrgUtils.setAdminOrgId(drilling, summary, "emp.org.id", filters);
        assertEquals(Collections.singletonList(500L), summary.getAdminOrgIds());
        assertEquals(Collections.singleton("emp.name"), drilling.getFilterMap().keySet());
        assertEquals(1, filters.size());
        assertEquals("emp.org.structlongnumber = 1!5 OR (emp.org.structlongnumber like 1!5!%)", filters.get(0).toString());
        // The history filter pairs the start field with <= and the end field with >=.
        assertEquals("[bsed <= 5, bsled >= 6]", QFilterUtils.getHisTimeQFilter("bsed", 5, "bsled", 6).toString());
    }

    @Test
    void anOrgOutsideTheStructureHasNoLongNumberAndStopsTheDrill() {
        long other = org(600L, "9", 2020L);
        DrillingInfo drilling = new DrillingInfo();
        drilling.getFilterMap().put("emp.org.id", String.valueOf(other));
        AdminOrgSummaryInfo summary = new AdminOrgSummaryInfo();

        // Org 600 sits in structure project 2020 while the summary has no architecture set, so the
        // drill throws.
        assertThrows(KDBizException.class, () -> AdminOrgUtils.setAdminOrgId(drilling, summary, "emp.org.id", new ArrayList<>()));
        summary.setAdmOrgArchitectureId(2020L);
        // Once the summary names 2020, boid "600" resolves to the long number "9".
        assertEquals("9", AdminOrgUtils.getLongNumber("600", summary));
    }
}
