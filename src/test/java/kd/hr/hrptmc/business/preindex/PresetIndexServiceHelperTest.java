/*
 * Builds preset indexes in the in-memory store and checks how PresetIndexServiceHelper reads them
 * back. It reads them as index fields of a report, as single values looked up by id or number, and
 * as the keys a user must fill in. Each index keeps its (key, required) rows in the entry its
 * get-way uses. Get-way "10" stores parameter ids under selparam and get-way "20" stores column
 * numbers under colnumber, each with its own required flag.
 */
package kd.hr.hrptmc.business.preindex;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import standin.Store;

class PresetIndexServiceHelperTest {

    private final PresetIndexServiceHelper helper = new PresetIndexServiceHelper();

    /**
     * Ids of the get-way "10" and get-way "20" indexes saved before each test.
     */
    long fromService;

    long fromColumns;

    @BeforeEach
    void fillStore() {
        // Clears the store so that ids and rows from an earlier test cannot leak in.
        Store.reset();
        long year = save("hrptmc_preindexparam", "number", "year");
        long month = save("hrptmc_preindexparam", "number", "month");
        // The rows hold parameter ids, so "year" and "month" are reachable only through the
        // hrptmc_preindexparam records just saved.
        fromService = preIndex("headcount", "10", 5L, new Object[][]{{year, true}, {month, false}}, "entryentity_param", "selparam", "isrequired");
        fromColumns = preIndex("turnover", "20", 5L, new Object[][]{{"org", true}, {"year", false}}, "entryentity_col", "colnumber", "isrequired1");
    }

    /** A preset index with entry rows of (key, required) in the entry its get-way reads. */
    static long preIndex(String number, String getWay, long service, Object[][] rows, String entry, String key, String required) {
        HRBaseServiceHelper preIndexHelper = new HRBaseServiceHelper("hrptmc_preindex");
        DynamicObject preIndex = preIndexHelper.generateEmptyDynamicObject();
        preIndex.set("number", number);
        preIndex.set("name", number + " count");
        preIndex.set("getway", getWay);
        preIndex.set("calmethod", "sum");
        preIndex.set("service", service);
        for (Object[] row : rows) {
            DynamicObject entryRow = preIndexHelper.generateEmptyEntryDynamicObject(entry);
            entryRow.set(key, row[0]);
            entryRow.set(required, row[1]);
            preIndex.getDynamicObjectCollection(entry).add(entryRow);
        }
        // Returns the id the store assigns to the saved index, which the tests pass to the
        // lookups.
        return ((DynamicObject) preIndexHelper.saveOne(preIndex)).getLong("id");
    }

    @Test
    void aReportsPresetIndexesAreDecimalIndexFieldsAndLookupsFindThem() {
        // Only turnover is linked to report 1, so the headcount index must not appear among its
        // fields.
        save("hrptmc_reportpreindex", "report", 1L, "preindex", fromColumns);
        save("hrptmc_dimmap", "workrpt", 3L);

        List<IndexFieldInfo> fields = helper.getPreIndexByReportId(1L);
        assertEquals(1, fields.size());
        // The alias is the index number and the name is "<number> count", as preIndex stored them.
        assertEquals("turnover", fields.get(0).getFieldAlias());
        assertEquals("turnover count", fields.get(0).getFieldName().getLocaleValue());
        assertEquals("2", fields.get(0).getFieldSrc());
        assertEquals("bigdecimal", fields.get(0).getValueType());
        assertEquals(1, helper.getDimMapByReportWorkId(3L).size());
        assertEquals("10", helper.getGetWayById(fromService));
        assertEquals("sum", helper.getCalMethodByNumber("turnover"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> helper.getPresetIndexByNumber("none"));
        // Both indexes point at service 5, and the result holds it once.
        assertEquals(Collections.singletonList(5L), helper.queryServicePkList(Arrays.asList(fromService, fromColumns)));
    }

    @Test
    void mustInputKeysComeFromParametersOrColumnsByGetWay() {
        // Only rows flagged required count: year for headcount, resolved from its parameter id to
        // the parameter number, and org for turnover.
        Map<Long, List<String>> mustInput = helper.getPresetIndexMustInputParams(Arrays.asList(fromService, fromColumns));
        assertEquals(Map.of(fromService, List.of("year"), fromColumns, List.of("org")), mustInput);

        assertTrue(helper.fieldIsMustInput(Collections.singletonList(fromService), Set.of("year")));
        // month is not required and org belongs to the other index, so neither makes the answer
        // true.
        assertFalse(helper.fieldIsMustInput(Collections.singletonList(fromService), Set.of("month", "org")));
        // year is in turnover's column rows but is not flagged required there.
        assertFalse(helper.fieldIsMustInput(Collections.singletonList(fromColumns), Set.of("year")));
        // With both indexes listed, org is required by turnover, so one matching key is enough.
        assertTrue(helper.fieldIsMustInput(Arrays.asList(fromService, fromColumns), Set.of("org")));
    }
}
