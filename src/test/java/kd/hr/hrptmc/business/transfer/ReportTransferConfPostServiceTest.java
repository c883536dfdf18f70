/*
 * Tests ReportTransferConfPostService, which rewrites base-data ids held in exported configuration
 * rows into the ids that records with the same numbers have in the importing store. Each test
 * saves source orgs, lets specialFieldPackaging process rows while those orgs exist, swaps in a
 * target store, then runs validationConversionData, which changes the rows in place. Filters,
 * group fields, pivots, calculated fields, custom sorts and work-report JSON are covered, plus
 * keys the target lacks.
 */
package kd.hr.hrptmc.business.transfer;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import standin.Store;

/** Each test exports rows from one store, then imports them into a fresh store where the same org numbers have other ids. */
class ReportTransferConfPostServiceTest {

    /**
     * One instance serves the source and the target phase of each test.
     */
    private final ReportTransferConfPostService service = new ReportTransferConfPostService();

    private long anObj;

    private long orgField;

    @BeforeEach
    void sourceTenant() {
        Store.reset();
        anObj = save("hrptmc_analyseobject", "number", "AO1");
        // Marking r.createorg as basedata is what makes values under this alias subject to
        // conversion.
        orgField = save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", "r.createorg", "entitynumber", "hrptmc_reportmanage",
                "complextype", "basedata");
    }

    /** Saves orgs of these numbers and returns their ids as text. */
    static String[] orgs(String... numbers) {
        return Arrays.stream(numbers).map(number -> String.valueOf(save("bos_org", "number", number))).toArray(String[]::new);
    }

    static String[] targetTenant(String... numbers) {
        // Empties the Store and saves Z99 before the given numbers, in the order given, so the
        // same numbers end up with other ids than in the source.
        Store.reset();
        save("bos_org", "number", "Z99");
        return orgs(numbers);
    }

    static FieldBean f(String name, Object value) {
        return new FieldBean(name, value);
    }

    static RowDataBean row(long pk, FieldBean... fields) {
        return new RowDataBean(pk, Arrays.asList(fields));
    }

    /**
     * A reference value as exported: a list holding one "id" field.
     */
    static List<FieldBean> ref(long id) {
        return List.of(f("id", id));
    }

    /**
     * Looks up an org's id by number in whichever store is current.
     */
    static long orgId(String number) {
        return new HRBaseServiceHelper("bos_org").queryOriginalOne("id", new QFilter("number", "=", number)).getLong("id");
    }

    static Object value(RowDataBean row, String name) {
        return ReportTransferConfigUtil.getFieldBean(name, row.getFieldBeanList()).getFieldValue();
    }

    HRMServiceResult transfer(String entity, List<RowDataBean> rows, String... targetNumbers) {
        // Packaging must run while the source orgs exist, so it comes before targetTenant;
        // conversion then runs against the target.
        service.specialFieldPackaging(entity, rows);
        targetTenant(targetNumbers);
        return service.validationConversionData(entity, rows);
    }

    @Test
    void reportFilterDefaultAndRangeGetTheLocalIds() {
        String[] src = orgs("A01", "A02");
        // A default holds one id, a range a comma list; null values stay null after conversion.
        RowDataBean row = row(1, f("anobjfield", ref(orgField)), f("bddefaultvalue", src[0]), f("bdfilterrange", src[0] + "," + src[1]));
        RowDataBean noRange = row(2, f("anobjfield", ref(orgField)), f("bddefaultvalue", src[1]), f("bdfilterrange", null));
        RowDataBean noDefault = row(3, f("anobjfield", ref(orgField)), f("bddefaultvalue", null), f("bdfilterrange", src[1]));
        // The target saves A02 before A01.
        assertTrue(transfer("hrptmc_filter", List.of(row, noRange, noDefault), "A02", "A01").isSuccess());
        assertEquals(String.valueOf(orgId("A01")), value(row, "bddefaultvalue"));
        assertEquals(orgId("A01") + "," + orgId("A02"), value(row, "bdfilterrange"));
        assertEquals(String.valueOf(orgId("A02")), value(noRange, "bddefaultvalue"));
        assertNull(value(noRange, "bdfilterrange"));
        assertNull(value(noDefault, "bddefaultvalue"));
        assertEquals(String.valueOf(orgId("A02")), value(noDefault, "bdfilterrange"));
    }

    @Test
    void groupFieldItemConditionsGetTheLocalIds() {
        String[] src = orgs("A01", "A02");
        RowDataBean item = row(11, f("itemcondition", src[1] + "," + src[0]));
        RowDataBean row = row(1, f("anobjfield", ref(orgField)), f("group", List.of(item)));
        assertTrue(transfer("hrptmc_anobjgroupfield", List.of(row), "A01", "A02").isSuccess());
        // The condition keeps its own order, A02 then A01, with each id replaced.
        assertEquals(orgId("A02") + "," + orgId("A01"), value(item, "itemcondition"));
    }

    @Test
    void pivotDimValueGetsTheLocalId() {
        String[] src = orgs("A01");
        // The pivot dimension alias selects the query field that marks the value as base data.
        RowDataBean row = row(1, f("pivotdim", "r.createorg"), f("pivotdimval", src[0]), f("anobj", ref(anObj)));
        assertTrue(transfer("hrptmc_anobjpivot", List.of(row), "A01").isSuccess());
        assertEquals(String.valueOf(orgId("A01")), value(row, "pivotdimval"));
    }

    @Test
    void calculatedFieldComparisonsGetTheLocalIds() {
        String[] src = orgs("A01", "A02");
        long report = save("hrptmc_reportmanage", "number", "R1", "anobjid", anObj);
        // Complex fields reach the object through their anobj reference or, for source report,
        // through the report's anobjid; ids compared with $r.createorg$ are replaced and quoted,
        // while $other$ and the simple field stay as written.
        RowDataBean byAnObj = row(1, f("type", "complex"), f("source", "anobj"), f("anobj", ref(anObj)),
                f("expr", "if($r.createorg$ = " + src[0] + " or $r.createorg$ != " + src[1] + ", 1, 0)"));
        RowDataBean byReport = row(2, f("type", "complex"), f("source", "report"), f("report", ref(report)),
                f("expr", "$r.createorg$ = " + src[1] + " and $other$ = 5"));
        RowDataBean simple = row(3, f("type", "simple"), f("expr", "$r.createorg$ = " + src[0]));
        save("bos_org", "id", 1001L, "number", "P1");
        // Source orgs with fixed ids 1001 and 10011, where one id is a prefix of the other.
        save("bos_org", "id", 10011L, "number", "P2");
        // one id the prefix of another
        RowDataBean prefix = row(4, f("type", "complex"), f("source", "anobj"), f("anobj", ref(anObj)),
                f("expr", "$r.createorg$ = 1001 or $r.createorg$ = 10011"));
        // a quoted id, as an earlier import wrote it
        RowDataBean quoted = row(5, f("type", "complex"), f("source", "anobj"), f("anobj", ref(anObj)),
                f("expr", "$r.createorg$ = \"" + src[1] + "\""));
        assertTrue(transfer("hrptmc_calculatefield", List.of(byAnObj, byReport, simple, prefix, quoted), "A01", "A02", "P1", "P2").isSuccess());
        long a01 = orgId("A01");
        long a02 = orgId("A02");
        // Each of 1001 and 10011 is replaced as a whole, and an already quoted id is converted
        // without being quoted twice.
        assertEquals("$r.createorg$ = \"" + orgId("P1") + "\" or $r.createorg$ = \"" + orgId("P2") + "\"", value(prefix, "expr"));
        assertEquals("if($r.createorg$ = \"" + a01 + "\" or $r.createorg$ != \"" + a02 + "\", 1, 0)", value(byAnObj, "expr"));
        assertEquals("$r.createorg$ = \"" + a02 + "\" and $other$ = 5", value(byReport, "expr"));
        assertEquals("$r.createorg$ = " + src[0], value(simple, "expr"));
        assertEquals("$r.createorg$ = \"" + a02 + "\"", value(quoted, "expr"));
    }

    @Test
    void sortEntriesGetTheLocalIds() {
        String[] src = orgs("A01", "A02");
        RowDataBean first = row(11, f("long", Long.parseLong(src[0])));
        RowDataBean second = row(12, f("long", Long.parseLong(src[1])));
        RowDataBean row = row(1, f("entitynumber", "bos_org"), f("fieldtype", "basedata"), f("valuetype", "long"),
                f("entryentity", List.of(first, second)));
        assertTrue(transfer("hrptmc_customsort", List.of(row), "A02", "A01").isSuccess());
        // Sort entry values become the target ids as longs, following each number rather than the
        // entry order.
        assertEquals(orgId("A01"), value(first, "long"));
        assertEquals(orgId("A02"), value(second, "long"));
    }

    /**
     * A dimension whose custom sort lists bos_org ids as strings.
     */
    static FieldInfo sorted(String rowFieldId, String... ids) {
        CustomSortInfo sort = new CustomSortInfo();
        sort.setFieldType("basedata");
        sort.setEntityNumber("bos_org");
        sort.setValueType("long");
        sort.setValue(Arrays.asList(ids));
        FieldInfo field = new FieldInfo();
        field.setRowFieldId(rowFieldId);
        field.setType("1");
        field.setCustomSort(sort);
        return field;
    }

    @Test
    void workReportRowAndColumnSortsGetTheLocalIds() {
        String[] src = orgs("A01", "A02");
        RowFieldInfo group = new RowFieldInfo(sorted("g1", src[1], src[0]));
        group.setFields(List.of(sorted("c1", src[0])));
        // Rows and columns are stored as JSON strings, so conversion has to parse them, replace
        // ids in headers, children and columns, and write them back.
        RowDataBean row = row(1, f("row", SerializationUtils.toJsonString(List.of(group))),
                f("column", SerializationUtils.toJsonString(List.of(sorted("k1", src[1])))));
        assertTrue(transfer("hrptmc_workreport", List.of(row), "A01", "A02").isSuccess());
        String a01 = String.valueOf(orgId("A01"));
        String a02 = String.valueOf(orgId("A02"));
        RowFieldInfo rowInfo = SerializationUtils.fromJsonStringToList((String) value(row, "row"), RowFieldInfo.class).get(0);
        assertEquals(List.of(a02, a01), rowInfo.getGroupName().getCustomSort().getValue());
        assertEquals(List.of(a01), rowInfo.getFields().get(0).getCustomSort().getValue());
        FieldInfo column = SerializationUtils.fromJsonStringToList((String) value(row, "column"), FieldInfo.class).get(0);
        assertEquals(List.of(a02), column.getCustomSort().getValue());
    }

    @Test
    void keysNotFoundInTheTargetAreReportedAndTheirRowsKeepTheExportedIds() {
        String[] src = orgs("A01", "A02");
        RowDataBean lost = row(1, f("pivotdim", "r.createorg"), f("pivotdimval", src[1]), f("anobj", ref(anObj)));
        RowDataBean found = row(2, f("pivotdim", "r.createorg"), f("pivotdimval", src[0]), f("anobj", ref(anObj)));
        // base data that the target has none of
        save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", "r.anobjid", "entitynumber", "hrptmc_reportmanage", "complextype", "basedata");
        RowDataBean none = row(4, f("pivotdim", "r.anobjid"), f("pivotdimval", String.valueOf(anObj)), f("anobj", ref(anObj)));
        // The target holds only A01, so A02 and the analysis-object id cannot be matched.
        HRMServiceResult result = transfer("hrptmc_anobjpivot", List.of(none, lost, found), "A01");
        assertFalse(result.isSuccess());
        // Only the row whose keys all matched is returned as data, and the message names the
        // entity and field of the failure.
        assertEquals(List.of(found), result.getData());
        assertTrue(result.getMessage().startsWith("hrptmc_anobjpivot.pivotdimval: "));
        // An unmatched value keeps its exported id.
        assertEquals(src[1], value(lost, "pivotdimval"));
        assertEquals(String.valueOf(orgId("A01")), value(found, "pivotdimval"));

        // Starts a fresh source store so the calculated-field case gets its own ids.
        sourceTenant();
        String[] again = orgs("A01", "A02");
        String expr = "$r.createorg$ = " + again[0] + " or $r.createorg$ = " + again[1];
        RowDataBean calc = row(3, f("type", "complex"), f("source", "anobj"), f("anobj", ref(anObj)), f("expr", expr));
        result = transfer("hrptmc_calculatefield", List.of(calc), "A01");
        // The message lists each missing key as entity number, org number and the exported id in
        // brackets.
        assertEquals("hrptmc_calculatefield.expr: [bos_org A02(" + again[1] + ")]", result.getMessage());
        assertEquals(expr, value(calc, "expr"));
    }
}
