/*
 * Tests how ReportSortService lists every report id and groups reports by the route key and app of
 * the entities their analysis objects join.
 */
package kd.hr.hrptmc.business.task;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import standin.Store;

class ReportSortServiceTest {

    /**
     * Saves an analysis object and one join-entity record per entity number.
     */
    static long anObj(boolean virtual, String... entities) {
        long anObj = save("hrptmc_analyseobject", "isvirtualentity", virtual);
        for (String entity : entities) {
            save("hrptmc_anobjjoinentity", "anobj", anObj, "entitynumber", entity);
        }
        return anObj;
    }

    @Test
    void reportsAreGroupedByTheRouteAndAppOfTheEntitiesTheirObjectsJoin() {
        Store.reset();
        long both = anObj(false, "bos_user", "haos_adminorghrf7");
        long first = save("hrptmc_reportmanage", "anobjid", both);
        long second = save("hrptmc_reportmanage", "anobjid", both);
        // The virtual object and the unknown entity still appear in the full id set, but neither
        // report shows up in the grouping below.
        long virtual = save("hrptmc_reportmanage", "anobjid", anObj(true, "bos_user"));
        long unknown = save("hrptmc_reportmanage", "anobjid", anObj(false, "no_such_entity"));
        ReportSortService service = new ReportSortService();

        Set<Long> all = service.getAllRptPkSet();
        assertEquals(Set.of(first, second, virtual, unknown), all);
        // Keys are route, ":" and app number; bos_user gives an empty app part, "hr:", and each
        // report maps to the set of its entities under that key.
        assertEquals(Map.of("hr:", Map.of(first, Set.of("bos_user"), second, Set.of("bos_user")),
                "hr:haos", Map.of(first, Set.of("haos_adminorghrf7"), second, Set.of("haos_adminorghrf7"))),
                service.batchRptEntityByDbRoute(all));
        assertEquals("haos", service.getAppNumber("haos_adminorghrf7"));
        // An empty entity number yields an empty route key.
        assertEquals("", service.getDBRouteKey(""));
    }
}
