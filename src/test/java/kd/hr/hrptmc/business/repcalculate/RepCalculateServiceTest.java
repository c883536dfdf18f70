/*
 * Runs RepCalculateService end to end over the fixture: grouping and paging, detail reports,
 * counts with transposed dimensions, totals, custom and field sorts, the AlgoX calculator,
 * big-data routing and the concurrency limit. Each test refills the store with employees unless it
 * clears them itself. The per-org salary sums are Lab East 300, Lab 350 and Sales 900, 1550 in
 * total.
 */
package kd.hr.hrptmc.business.repcalculate;

import static kd.hr.hrptmc.business.repcalculate.CalcFixture.ORG;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.column;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.dim;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.index;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.info;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hrptmc.business.repcalculate.algo.CalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoXFactory;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ConcurrencyLimiterUtil;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

class RepCalculateServiceTest {

    private static final String SUM = "emp.salaryαsum";

    @BeforeEach
    void fillStore() {
        CalcFixture.fill(true);
    }

    /** The org column sorted by the org number, descending. */
    private static LatitudeField byNumberDesc(Integer sortSeq) {
        // "field" sorts the org column by another field's values, here the org number descending;
        // a null sortSeq means no advanced sorting.
        LatitudeField byNumber = dim(ORG, "field");
        byNumber.setSortSeq(sortSeq);
        FieldSortInfo fieldSort = new FieldSortInfo();
        fieldSort.setNumber("emp.adminorg.number");
        fieldSort.setSort("desc");
        fieldSort.setFieldType("string");
        byNumber.setFieldSort(fieldSort);
        return byNumber;
    }

    @Test
    void summaryPageGroupsByDimensionSumsAndPagesInSortOrder() {
        // Sorting the sums descending gives Sales 900, Lab 350, Lab East 300. Start 0 with size 2
        // takes the first two, start 2 takes the third, and start 10 is past the end and gives an
        // empty page.
        RepCalculateService service = new RepCalculateService(info("0", dim(ORG, null), index("sum", "desc")));
        DataSet page = service.calculate(0, 2);
        assertEquals(List.of(ORG, SUM), Arrays.asList(page.getRowMeta().getFieldNames()));
        // The sum column keeps the index's alias emp.salary although its name carries the
        // function.
        assertEquals("emp.salary", page.getRowMeta().getField(1).getAlias());
        List<Map<String, Object>> rows = rows(page);
        assertEquals(List.of("Sales", "Lab"), column(rows, ORG));
        assertEquals(List.of("900", "350"), column(rows, SUM));
        assertEquals(List.of("Lab East"), column(rows(service.calculate(2, 2)), ORG));
        assertTrue(rows(service.calculate(10, 5)).isEmpty());
    }

    @Test
    void detailReportHasOneRowPerDataRow() {
        // Report type "1" gives one row per employee sorted by name, and each row's sum is that
        // person's salary.
        RepCalculateService service = new RepCalculateService(info("1", dim("emp.name", "asc"), index("sum", null)));
        List<Map<String, Object>> rows = rows(service.calculate(0, 10));
        assertEquals(List.of("Ann", "Bob", "Cid", "Dee", "Eve"), column(rows, "emp.name"));
        assertEquals(List.of("100", "200", "350", "400", "500"), column(rows, SUM));
        // The count covers all 5 rows whatever the page size.
        assertEquals(5L, service.count(0, 2));
    }

    @Test
    void nonAggregateIndexCarriesTheFirstDataValueOfEachRowsDimensions() {
        NonAggregateIndexField gender = new NonAggregateIndexField();
        gender.setUniqueKey("emp.gender");
        gender.setFieldAlias("emp.gender");
        gender.setPropFullPath("gender");
        // By org ascending, each row carries the gender of the first employee: Lab Cid M, Lab East
        // Ann F, Sales Dee F.
        List<Map<String, Object>> rows = rows(new RepCalculateService(info("0", dim(ORG, "asc"), gender)).calculate(0, 10));
        assertEquals(List.of("Lab", "Lab East", "Sales"), column(rows, ORG));
        assertEquals(List.of("M", "F", "F"), column(rows, "emp.gender"));
    }

    @Test
    void countLeavesTransposedDimensionsOutAndTotalAggregatesAllData() {
        ReportCalculateInfo calculateInfo = info("0", dim(ORG, null), dim("emp.gender", null), index("sum", null));
        // Org by gender gives 4 groups: Lab East F and M, Lab M, and Sales F. Transposing gender
        // leaves the 3 orgs, and transposing both leaves 1.
        assertEquals(4L, new RepCalculateService(calculateInfo).count(0, 2));
        TransposeConfigInfo transpose = new TransposeConfigInfo();
        transpose.setTransposeFieldUniKeyList(List.of("emp.gender"));
        calculateInfo.setTransposeConfigInfoList(List.of(transpose));
        assertEquals(3L, new RepCalculateService(calculateInfo).count(0, 2));
        transpose.setTransposeFieldUniKeyList(List.of("emp.gender", ORG));
        assertEquals(1L, new RepCalculateService(calculateInfo).count(0, 2));

        // The total is one row over all data, 1550. A report with no fields gives a total with no
        // columns.
        DataSet total = new RepCalculateService(calculateInfo).totalCalculate(0, 2);
        assertEquals("emp.salary", total.getRowMeta().getField(0).getAlias());
        assertEquals(List.of("1550"), column(rows(total), SUM));
        assertEquals(0, new RepCalculateService(info("0")).totalCalculate(0, 2).getRowMeta().getFieldCount());

        // a report without a transpose configuration
        calculateInfo.setTransposeConfigInfoList(null);
        assertEquals(4L, new RepCalculateService(calculateInfo).count(0, 2));
        assertEquals(List.of("1550"), column(rows(new RepCalculateService(calculateInfo).totalCalculate(0, 2)), SUM));
    }

    @Test
    void noDataGivesAnEmptyPageAndAnEmptyTotal() {
        // Orgs and the analysis object exist, but there are no employees.
        CalcFixture.fill(false);
        ReportCalculateInfo calculateInfo = info("0", dim(ORG, null), index("sum", null));
        assertTrue(rows(new RepCalculateService(calculateInfo).calculate(0, 10)).isEmpty());
        // The total still has one row, holding a null sum.
        assertEquals(Collections.singletonList(null), column(rows(new RepCalculateService(calculateInfo).totalCalculate(0, 10)), SUM));
    }

    @Test
    void customSortComparesBaseDataIdsAndFieldSortUsesAHelperColumnThatIsDropped() {
        LatitudeField custom = dim(ORG, "custom");
        custom.setBaseDataNumber("demo_org");
        CustomSortInfo customSort = new CustomSortInfo();
        // Custom values are org ids as strings, and the rows follow them: 5 Lab, 20 Sales, 9 Lab
        // East.
        customSort.setValue(List.of("5", "20", "9"));
        custom.setCustomSort(customSort);
        List<Map<String, Object>> rows = rows(new RepCalculateService(info("0", custom, index("sum", null))).calculate(0, 10));
        assertEquals(List.of("Lab", "Sales", "Lab East"), column(rows, ORG));
        assertEquals(List.of(5L, 20L, 9L), column(rows, "emp.adminorg.id"));

        RepCalculateService service = new RepCalculateService(info("0", byNumberDesc(null), index("sum", null)));
        DataSet page = service.calculate(0, 10);
        assertEquals(List.of(ORG, SUM), Arrays.asList(page.getRowMeta().getFieldNames()));
        // Org numbers descending: 0102 Sales, 01010101 Lab East, 010101 Lab. The helper column
        // used for this sort does not appear among the page's columns.
        assertEquals(List.of("Sales", "Lab East", "Lab"), column(rows(page), ORG));
        SortFieldInfo helper = service.getGlobalContext().getComplexObjContext().getSortFieldInfoList().get(0);
        assertEquals(List.of(ORG), helper.getDependSortSourceFieldList());

        // Calling count and totalCalculate first on the same service is expected to leave the
        // later page order unchanged.
        service = new RepCalculateService(info("0", byNumberDesc(null), index("sum", null)));
        service.count(0, 10);
        service.totalCalculate(0, 10);
        assertEquals(List.of("Sales", "Lab East", "Lab"), column(rows(service.calculate(0, 10)), ORG));
    }

    @Test
    void algoXCalculatorOrdersByTheQueryPlanAndSmallDataStaysOnTheSingleNodeCalculator() {
        ReportCalculateInfo calculateInfo = info("0", dim(ORG, "desc"), index("sum", null));
        CalculateContext context = new CalculateContext(calculateInfo);
        // The AlgoX calculator is put into the context before the service is built, so the service
        // uses it.
        context.setCalculate(CalculateAlgoXFactory.getCalculate(context.getComplexObjContext(), calculateInfo));
        List<Map<String, Object>> rows = rows(new RepCalculateService(calculateInfo, context).calculate(0, 2));
        // Org descending by name: Sales, Lab East, Lab; page size 2 keeps the first two.
        assertEquals(List.of("Sales", "Lab East"), column(rows, ORG));
        assertEquals(List.of("900", "300"), column(rows, SUM));
        ReportCalculateInfo bySum = info("0", dim(ORG, null), index("sum", "desc"));
        context = new CalculateContext(bySum);
        context.setCalculate(CalculateAlgoXFactory.getCalculate(context.getComplexObjContext(), bySum));
        assertEquals(List.of("Sales", "Lab"), column(rows(new RepCalculateService(bySum, context).calculate(0, 2)), ORG));
        // Under advanced sorting (a sort sequence) the helper column of a field sort keeps its place.
        ReportCalculateInfo advanced = info("0", byNumberDesc(1), index("sum", null));
        context = new CalculateContext(advanced);
        context.setCalculate(CalculateAlgoXFactory.getCalculate(context.getComplexObjContext(), advanced));
        assertEquals(List.of("Sales", "Lab East", "Lab"), column(rows(new RepCalculateService(advanced, context).calculate(0, 10)), ORG));

        ReportCalculateInfo routed = info("0", dim(ORG, null), index("sum", null));
        // With routing on but only five employees, the service is expected to keep CalculateAlgo.
        routed.setRouteByBigData(true);
        routed.setTransposeConfigInfoList(null);
        RepCalculateService service = new RepCalculateService(routed);
        assertEquals(3, rows(service.calculate(0, 10)).size());
        assertInstanceOf(CalculateAlgo.class, service.getGlobalContext().getCalculate());
    }

    @Test
    void pastAMillionDataRowsTheCalculationSwitchesToAlgoX() {
        // Adds a million employees to Sales, each with salary 1, so its sum becomes 900 +
        // 1,000,000 = 1000900.
        DB.execute(new DBRoute("hr"), "insert into t_demo_emp (fid, fname, fadminorgid, fgender, fsalary)"
                + " select x + 1000, 'E', 20, 'F', 1 from system_range(1, 1000000)");
        ReportCalculateInfo routed = info("0", dim(ORG, null), index("sum", null));
        routed.setRouteByBigData(true);
        RepCalculateService service = new RepCalculateService(routed);
        List<Map<String, Object>> rows = rows(service.calculate(0, 10));
        assertInstanceOf(CalculateAlgoX.class, service.getGlobalContext().getCalculate());
        assertEquals(List.of("Lab", "Lab East", "Sales"), column(rows, ORG));
        assertEquals(List.of("350", "300", "1000900"), column(rows, SUM));
    }

    @Test
    void concurrencyLimitRefusesWhenNoSlotIsFreeAndReleasesItsSlot() throws Exception {
        ReportCalculateInfo calculateInfo = info("0", dim(ORG, null), index("sum", null));
        // Fills every slot under the report's limiter key, so the next calculation has no free
        // slot and is refused with the busy message.
        calculateInfo.setConcurrencyLimit(true);
        List<String> taken = new ArrayList<>();
        try {
            for (int slot = 0; slot < ConcurrencyLimiterUtil.MAX_CONCURRENT; slot++) {
                taken.add(ConcurrencyLimiterUtil.getConcurrentID("LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_SUMM", "RPT_CAL"));
            }
            RepCalculateService service = new RepCalculateService(calculateInfo);
            assertEquals("服务繁忙，请稍后重试。", assertThrows(KDBizException.class, () -> service.calculate(0, 10)).getMessage());
            // Freeing one slot lets the same service calculate. The slot is then taken again so
            // that the finally block releases it along with the rest.
            ConcurrencyLimiterUtil.release(taken.remove(0));
            assertEquals(3, rows(service.calculate(0, 10)).size());
            taken.add(ConcurrencyLimiterUtil.getConcurrentID("LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_SUMM", "RPT_CAL"));
        } finally {
            taken.forEach(ConcurrencyLimiterUtil::release);
        }
    }
}
