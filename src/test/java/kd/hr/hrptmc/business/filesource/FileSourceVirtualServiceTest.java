/*
 * Runs FileSourceVirtualService against a table loaded from the staff.csv resource, which holds
 * seven people with names, depts, ages and salaries. Before each test the store is reset and the
 * table is created and filled, and a hrptmc_fsdatatable row maps virtual entity 77 to the table.
 * The query helper asks for all four fields and can group on dept. The tests cover detail paging
 * with the rptdbsortidx row number, summary data paged by group, column dimension values, the
 * total row and counts. They also cover custom order from hrptmc_fsenum.
 */
package kd.hr.hrptmc.business.filesource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.virtulentity.SummaryQueryResultInfo;
import kd.hr.hbp.common.model.virtulentity.TotalRowValueInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualFieldInfo;
import kd.hr.hbp.common.model.virtulentity.dimvalue.DimensionValueInfo;
import standin.Store;

/** The virtual-entity framework's calls on a data table made from the rows of staff.csv. */
class FileSourceVirtualServiceTest {

    private static final long ENTITY = 77L;
    private static final String TABLE = "t_hrptmc_fs_staff";
    private static final DBRoute HR = DBRoute.of("hr");

    private final FileSourceVirtualService service = new FileSourceVirtualService();

    @BeforeEach
    void loadFile() throws Exception {
        Store.reset();
        DB.execute(HR, "create table " + TABLE + " (empname varchar(20), dept varchar(20), age int, salary decimal(10,2))");
        List<Object[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/filesource/staff.csv"), StandardCharsets.UTF_8))) {
            // Skips the CSV header. The -1 limit keeps trailing empty fields, and empty values
            // become null, so a row without a dept stores a null dept.
            reader.lines().skip(1).forEach(line -> rows.add(Arrays.stream(line.split(",", -1)).map(v -> v.isEmpty() ? null : v).toArray()));
        }
        DB.executeBatch(HR, "insert into " + TABLE + " values (?, ?, ?, ?)", rows);
        // This row is how the service finds the table for virtual entity 77.
        save("hrptmc_fsdatatable", "virtualentity", ENTITY, "tablename", TABLE);
    }

    /**
     * Sets the values as property/value pairs on a new row of the entity and saves it.
     */
    private static void save(String entity, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            dy.set((String) values[i], values[i + 1]);
        }
        helper.saveOne(dy);
    }

    /** A query of all four fields, dept grouped if asked, sorted by "field dir" pairs. */
    private static VirtualEntityQueryParamInfo query(boolean groupByDept, int start, int limit, String sort, QFilter... filters) {
        VirtualEntityQueryParamInfo query = new VirtualEntityQueryParamInfo();
        VirtualEntityInfo entity = new VirtualEntityInfo();
        entity.setId(ENTITY);
        query.setVirtualEntityInfo(entity);
        query.setSelectedFieldInfoList(new ArrayList<>(List.of(field("empname", DataTypeEnum.STRING, false),
                field("dept", DataTypeEnum.STRING, groupByDept), field("age", DataTypeEnum.INTEGER, false),
                field("salary", DataTypeEnum.BIGDECIMAL, false))));
        // Reads sort pairs from the string: "salary desc" maps salary to desc. An empty string
        // gives no sort, and "custom" asks for the hrptmc_fsenum order.
        String[] parts = sort.isEmpty() ? new String[0] : sort.split(" ");
        for (int i = 0; i < parts.length; i += 2) {
            query.getSortFieldsMap().put(parts[i], parts[i + 1]);
        }
        query.setReportFilterList(new ArrayList<>(List.of(filters)));
        query.setStart(start);
        query.setLimit(limit);
        return query;
    }

    private static VirtualFieldInfo field(String number, DataTypeEnum type, boolean group) {
        VirtualFieldInfo field = new VirtualFieldInfo();
        field.setNumber(number);
        field.setFieldValueType(type);
        field.setGroupField(group);
        return field;
    }

    private static List<Object> column(DataSet dataSet, String field) {
        List<Object> values = new ArrayList<>();
        for (Row row : dataSet) {
            values.add(row.get(field));
        }
        return values;
    }

    @Test
    void detailRowsArePagedFilteredAndSortedWithTheirRowNumber() {
        // Start 1 and limit 2 skip the top earner among the five people aged 30 or more and return
        // the next two.
        DataSet page = service.getDetailReportData(query(false, 1, 2, "salary desc", new QFilter("age", ">=", 30)));

        assertEquals(List.of("empname", "dept", "age", "salary", "rptdbsortidx"), List.of(page.getRowMeta().getFieldNames()));
        // Reading a DataSet uses it up, so the row numbers are read from a copy before the names
        // are read from the original.
        List<Object> numbers = column(page.copy(), "rptdbsortidx");
        assertEquals(List.of("gus", "dan"), column(page, "empname"));
        // Row numbers restart at 0 on each page instead of following the start offset.
        assertEquals(List.of(0, 1), numbers);
    }

    @Test
    void summaryRowsAreTheFilteredDetailRowsOfThePagedGroups() {
        // Start and limit page the dept groups, not the rows. The result holds the filtered detail
        // rows of the first two groups.
        SummaryQueryResultInfo summary = service.getSummaryReportData(query(true, 0, 2, "dept asc", new QFilter("age", ">=", 30)));

        // groups null and HR (nulls sort first); fay of HR is 25, so the filter leaves her out
        assertTrue(summary.isAllData());
        assertEquals(Arrays.asList("eve", "ann"), column(summary.getDataSet(), "empname"));
    }

    @Test
    void columnDimensionValuesAreTheDimensionFieldValuesAsText() {
        // A limit of 0 returns every row, as the unfiltered test below shows.
        VirtualEntityQueryParamInfo query = query(false, 0, 0, "dept asc", new QFilter("age", "<", 30));
        query.setColumnDimensionList(List.of(field("dept", DataTypeEnum.STRING, false), field("age", DataTypeEnum.INTEGER, false)));

        List<List<DimensionValueInfo>> values = service.getSummaryReportColumnDimensionData(query);

        // One tuple per distinct combination of dept and age among the people under 30. Each
        // value's id is its text, and its name is the same text.
        assertEquals(List.of(List.of("HR", "25"), List.of("IT", "28")),
                values.stream().map(tuple -> tuple.stream().map(DimensionValueInfo::getId).collect(Collectors.toList())).collect(Collectors.toList()));
        assertEquals("HR", values.get(0).get(0).getName());

        // each value once, however many rows hold it
        query.setReportFilterList(new ArrayList<>());
        query.setColumnDimensionList(List.of(field("dept", DataTypeEnum.STRING, false)));
        assertEquals(Arrays.asList(null, "HR", "IT", "Sales"),
                service.getSummaryReportColumnDimensionData(query).stream().map(tuple -> tuple.get(0).getId()).collect(Collectors.toList()));
    }

    @Test
    void totalRowIsTheWholeFilteredDetailForTheFrameworkToSum() {
        // The total row is not summed here: the service returns all filtered detail rows and marks
        // them as detail data.
        TotalRowValueInfo total = service.getTotalRow(query(false, 0, 0, "empname asc", new QFilter("dept", "=", "IT")));

        assertTrue(total.isDetailData());
        assertEquals(List.of("bob", "cid"), column(total.getDataSet(), "empname"));
    }

    @Test
    void totalCountCountsRowsOrGroups() {
        // Counts ignore start and limit. Five people are 30 or older, and with grouping the count
        // is the number of their distinct depts.
        assertEquals(5L, service.getTotalCount(query(false, 0, 2, "", new QFilter("age", ">=", 30))));
        // HR, IT, Sales and the empty dept
        assertEquals(4L, service.getTotalCount(query(true, 0, 2, "", new QFilter("age", ">=", 30))));
    }

    @Test
    void withoutFilterEveryRowOfTheTableCounts() {
        assertEquals(List.of("ann", "bob", "cid", "dan", "eve", "fay", "gus"), column(service.getDetailReportData(query(false, 0, 0, "empname asc")), "empname"));
        assertEquals(7L, service.getTotalCount(query(false, 0, 0, "")));
    }

    @Test
    void customSortFollowsTheIndexOfTheEnumTable() {
        // hrptmc_fsenum gives Sales index 1, IT index 2 and HR index 3, so "custom" sorts dept in
        // that order instead of alphabetically.
        String[] order = {"Sales", "IT", "HR"};
        for (int i = 0; i < order.length; i++) {
            save("hrptmc_fsenum", "tablename", TABLE, "fieldname", "dept", "enum", order[i], "index", i + 1);
        }
        // Leaves out the row with a null dept, which has no index in the enum table.
        QFilter hasDept = new QFilter("dept", "is not null", null);

        assertEquals(List.of("Sales", "Sales", "IT", "IT", "HR", "HR"), column(service.getDetailReportData(query(false, 0, 0, "dept custom", hasDept)), "dept"));
        // With grouping, the custom order also decides which groups fill the first page of two:
        // Sales and IT.
        SummaryQueryResultInfo firstGroups = service.getSummaryReportData(query(true, 0, 2, "dept custom", hasDept));
        assertEquals(List.of("Sales", "Sales", "IT", "IT"), column(firstGroups.getDataSet(), "dept"));
    }

    @Test
    void lastPageHoldsTheRemainingRowsAndGroups() {
        // Start 5 of seven rows leaves two rows, numbered from 0 again.
        DataSet detail = service.getDetailReportData(query(false, 5, 5, "empname asc"));
        assertEquals(List.of(0, 1), column(detail.copy(), "rptdbsortidx"));
        assertEquals(List.of("fay", "gus"), column(detail, "empname"));

        // groups: the empty dept, HR, IT, Sales
        SummaryQueryResultInfo summary = service.getSummaryReportData(query(true, 3, 3, "dept asc"));
        // Start 3 skips the null, HR and IT groups and leaves only Sales. Names are sorted here
        // because the query fixes no order inside a group.
        assertEquals(List.of("dan", "gus"), column(summary.getDataSet(), "empname").stream().sorted().collect(Collectors.toList()));
    }
}
