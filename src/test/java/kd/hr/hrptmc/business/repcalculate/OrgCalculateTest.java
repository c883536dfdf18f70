/*
 * Runs org summaries over the fixture tree: building a display tree with CalResult.buildResult,
 * rolling sub-orgs up for preset and data indexes, adding selected orgs that have no data, and
 * naming org rows through the store field map in AdminOrgHandler. Each test refills the store with
 * employees, starts from summary() and then changes its flags. The expected per-org salary sums
 * are Lab East 300, Lab 350 and Sales 900.
 */
package kd.hr.hrptmc.business.repcalculate;

import static kd.hr.hrptmc.business.repcalculate.CalcFixture.ORG;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.column;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.dim;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.index;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.info;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.rows;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.summary;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgHandler;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

class OrgCalculateTest {

    private static final String SUM = "emp.salaryαsum";

    /**
     * Column of a PresetIndexField, whose function is avg.
     */
    private static final String AVG = "emp.salaryαavg";

    @BeforeEach
    void fillStore() {
        CalcFixture.fill(true);
    }

    /**
     * Asks for start 0 and page size 1, yet the tests below find every org in the built tree.
     */
    private static List<CalResult> tree(AdminOrgSummaryInfo summaryInfo, String pageId) {
        ReportCalculateInfo calculateInfo = info("0", dim(ORG, null), index("sum", null));
        calculateInfo.setAdminOrgSummaryInfo(summaryInfo);
        return CalResult.buildResult(summaryInfo, pageId, new RepCalculateService(calculateInfo).calculate(0, 1));
    }

    private static CalResult child(CalResult parent, int at) {
        return parent.getChildResultList().get(at);
    }

    private static Object sum(CalResult result) {
        Object sum = result.getRowData().get(SUM);
        // Hidden or empty figures stay null; the rest read without trailing zeros, e.g. "300".
        return sum == null ? null : ((BigDecimal) sum).stripTrailingZeros().toPlainString();
    }

    @Test
    void orgTreeShowsEveryOrgOnceWithPlaceholdersAndHidesFiguresOutsideThePermission() {
        AdminOrgSummaryInfo summaryInfo = summary();
        summaryInfo.setTreeShow(true);
        summaryInfo.setShowAllSummaryLevel(true);
        summaryInfo.setSummaryLevel(3);
        // Org 20 (Sales) is left out of the permission, so its figures are expected to be hidden.
        summaryInfo.setAuthorityOrgIds(Set.of(1L, 15L, 5L, 9L));
        List<CalResult> results = tree(summaryInfo, null);
        assertEquals(1, results.size());
        CalResult root = results.get(0);
        assertEquals("Group", root.getRowData().get(ORG));
        // Group has no employees of its own and sub-orgs are not rolled up here, so its node is a
        // placeholder with no sum.
        assertNull(sum(root));
        CalResult rd = child(root, 0);
        CalResult sales = child(root, 1);
        assertEquals(List.of("R&D", "Sales"), List.of(rd.getRowData().get(ORG), sales.getRowData().get(ORG)));
        assertNull(sum(sales));
        CalResult labEast = child(child(rd, 0), 0);
        assertEquals("Lab East", labEast.getRowData().get(ORG));
        // Lab East shows Ann 100 plus Bob 200.
        assertEquals("300", sum(labEast));
        // The tree id is the long number with a trailing "!".
        assertEquals("1!15!5!9!", labEast.getLongOrgId());
    }

    @Test
    void orgTreeIsCutBelowTheSecondLevelWithPlaceholdersByDefaultAndCachedWhole() {
        AdminOrgSummaryInfo summaryInfo = summary();
        summaryInfo.setTreeShow(true);
        List<CalResult> results = tree(summaryInfo, "page-1");
        CalResult rd = child(results.get(0), 0);
        // Below the second level, R&D's children are replaced by a single null placeholder, while
        // Sales, which has no children, gets a null list.
        assertEquals(Arrays.asList((CalResult) null), rd.getChildResultList());
        assertNull(child(results.get(0), 1).getChildResultList());
        // The cut tree is expected to count 4, and the whole tree cached under page-1 counts all 5
        // orgs.
        assertEquals(4L, CalResult.getTreeShowTotalValue(results));
        assertEquals(5L, CalResult.getTreeShowTotalValue(AdminOrgCalHelper.getCalResultFromCache("page-1").calResults()));
    }

    @Test
    void presetIndexWithSubOrgsAddsOrgsWithoutDataSplitsRowsUpAndMergesThemPerOrgBeforePaging() {
        AdminOrgSummaryInfo summaryInfo = summary();
        summaryInfo.setIncludeSubOrg(true);
        summaryInfo.setOnlyGroupOrg(true);
        PresetIndexField preset = new PresetIndexField();
        preset.setUniqueKey("emp.salary");
        preset.setFieldAlias("emp.salary");
        preset.setFieldType("bigdecimal");
        ReportCalculateInfo calculateInfo = info("0", dim(ORG, null), preset);
        calculateInfo.setAdminOrgSummaryInfo(summaryInfo);
        RepCalculateService service = new RepCalculateService(calculateInfo);
        Map<Object, Map<String, Object>> byOrg = rows(service.calculate(0, 10)).stream()
                .collect(Collectors.toMap(row -> row.get("emp.adminorg.boid"), row -> row));
        assertEquals(Set.of(1L, 15L, 5L, 9L, 20L), byOrg.keySet());
        assertEquals("R&D", byOrg.get(15L).get(ORG));
        // The expected figures are means of the per-org averages of orgs with data at or below
        // each org: Group (150+350+450)/3 ≈ 316.67 rather than 1550/5 = 310, and R&D and Lab
        // (150+350)/2 = 250.
        assertEquals(List.of("316.6666666666667", "250", "250", "150", "450"),
                column(List.of(byOrg.get(1L), byOrg.get(15L), byOrg.get(5L), byOrg.get(9L), byOrg.get(20L)), AVG));
        // Paging happens after the merge: start 3 of the 5 org rows leaves 2.
        assertEquals(2, rows(service.calculate(3, 10)).size());
        assertEquals(5L, service.count(0, 10));
    }

    @Test
    void dataIndexWithSubOrgsRollsEachOrgsSubOrgsUpIntoItsRowAndItsTreeNode() {
        AdminOrgSummaryInfo summaryInfo = summary();
        summaryInfo.setIncludeSubOrg(true);
        summaryInfo.setOnlyGroupOrg(true);
        ReportCalculateInfo calculateInfo = info("0", dim(ORG, null), index("sum", null));
        calculateInfo.setAdminOrgSummaryInfo(summaryInfo);
        RepCalculateService service = new RepCalculateService(calculateInfo);
        Map<Object, Object> sums = rows(service.calculate(0, 10)).stream()
                .collect(Collectors.toMap(row -> row.get(ORG), row -> ((BigDecimal) row.get(SUM)).stripTrailingZeros().toPlainString()));
        // Sums roll up the sub-orgs: R&D = Lab 350 + Lab East 300 = 650, and Group = 650 + 900 =
        // 1550.
        assertEquals(Map.of("Group", "1550", "R&D", "650", "Lab", "650", "Lab East", "300", "Sales", "900"), sums);
        assertEquals(5L, service.count(0, 10));

        summaryInfo.setTreeShow(true);
        summaryInfo.setShowAllSummaryLevel(true);
        CalResult root = tree(summaryInfo, null).get(0);
        assertEquals(List.of("1550", "650", "900"), List.of(sum(root), sum(child(root, 0)), sum(child(root, 1))));
    }

    @Test
    void presetIndexWithoutSubOrgsAddsTheSelectedOrgsWithoutDataNamedUnlessTheStoreMapLacksTheirColumn() {
        AdminOrgSummaryInfo summaryInfo = summary();
        summaryInfo.setAdminOrgIds(List.of(15L, 20L));
        PresetIndexField preset = new PresetIndexField();
        preset.setUniqueKey("emp.salary");
        preset.setFieldAlias("emp.salary");
        ReportCalculateInfo calculateInfo = info("0", dim(ORG, null), preset);
        calculateInfo.setAdminOrgSummaryInfo(summaryInfo);
        List<Map<String, Object>> rows = rows(new RepCalculateService(calculateInfo).calculate(0, 10));
        // Orgs with data come first; R&D, which has no employees, is added last with a null
        // average.
        assertEquals(List.of("Lab East", "Lab", "Sales", "R&D"), column(rows, ORG));
        assertNull(rows.get(3).get(AVG));

        // A store map without the org-name column: R&D is still added by id, but without a name.
        calculateInfo.setStoreFieldMapList(List.of(new RptMetaFieldMap("fother", "emp.other")));
        rows = rows(new RepCalculateService(calculateInfo).calculate(0, 10));
        assertEquals(Arrays.asList(9L, 5L, 20L, 15L), column(rows, "emp.adminorg.boid"));
        assertNull(rows.get(3).get(ORG));
    }

    @Test
    void algoXOrgRowsTakeTheirNamesThroughTheStoreMapInTreeAndSelectedOrgsAndStayUnnamedWithoutAMatch() {
        PresetIndexField preset = new PresetIndexField();
        preset.setUniqueKey("emp.salary");
        preset.setFieldAlias("emp.salary");
        ReportCalculateInfo calculateInfo = info("0", dim(ORG, null), preset);
        // The AlgoX name of the boid column, mapped by the store map to emp.adminorg.id.
        String orgId = "emp_DOC_SPLIT_adminorg_DOC_SPLIT_boid";
        calculateInfo.setStoreFieldMapList(List.of(new RptMetaFieldMap(orgId, "emp.adminorg.id"), new RptMetaFieldMap("forgname", ORG)));
        AdminOrgSummaryInfo summaryInfo = summary();
        summaryInfo.setTreeShow(true);
        calculateInfo.setAdminOrgSummaryInfo(summaryInfo);
        RowMeta rowMeta = new RowMeta(new Field[]{new Field(orgId, DataType.LongType), new Field("forgname", DataType.StringType)});
        // The supplier reruns the handler on each call, so changes made to calculateInfo and
        // summaryInfo between the assertions take effect. The input holds one row for Lab East.
        Supplier<List<Object>> names = () -> column(rows(new AdminOrgHandler(calculateInfo, true)
                .doHandler(Algo.create("test").createDataSetBuilder(rowMeta).append(new Object[]{9L, "Lab East"}).build())), "forgname");
        // In tree mode every other org of the summary is appended after the input row, named
        // through the forgname mapping.
        assertEquals(List.of("Lab East", "Group", "R&D", "Lab", "Sales"), names.get());

        calculateInfo.setStoreFieldMapList(List.of(new RptMetaFieldMap("fother", "emp.other")));
        // Without that mapping the added rows have no name, and only the input row keeps its own.
        assertEquals(Arrays.asList("Lab East", null, null, null, null), names.get());

        calculateInfo.setStoreFieldMapList(List.of(new RptMetaFieldMap(orgId, "emp.adminorg.id"), new RptMetaFieldMap("forgname", ORG)));
        summaryInfo.setTreeShow(false);
        summaryInfo.setAdminOrgIds(List.of(15L, 20L));
        // Outside tree mode, only the selected orgs 15 and 20 are added.
        assertEquals(List.of("Lab East", "R&D", "Sales"), names.get());
    }
}
