/*
 * Checks single field rules without running a full calculation: how ReportFieldUtils resolves
 * paths and adds base-data id fields, how SortFieldUtil builds sort settings, how DimComparator
 * orders rows, and how RowFieldParser builds AlgoX sort columns. No BeforeEach fills the store
 * here; the fields come from the CalcFixture builders.
 */
package kd.hr.hrptmc.business.repcalculate;

import static kd.hr.hrptmc.business.repcalculate.CalcFixture.ORG;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.dim;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.index;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hrptmc.business.repcalculate.algox.parser.AlgoXFieldParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repcalculate.utils.SortFieldUtil;
import kd.hr.hrptmc.business.repcalculate.utils.sort.DimComparator;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

class FieldRulesTest {

    /**
     * A dimension with a sort sequence; the tests expect sequences, not list order, to set the
     * order of the sort entries.
     */
    private static LatitudeField sorted(String alias, String sortord, int sortSeq) {
        LatitudeField field = dim(alias, sortord);
        field.setSortSeq(sortSeq);
        return field;
    }

    @Test
    void fieldUtilsResolvePathsThroughReferencesNameIndexFunctionsAndAddOneBaseDataIdField() {
        // For a path with the entity prefix, the expected property is the last reference on the
        // path ("adminorg", "parent"), not the final name.
        assertEquals("adminorg", ReportFieldUtils.getFieldDynamicProperty("demo_emp", "demo_emp.adminorg.number").getName());
        assertEquals("parent", ReportFieldUtils.getFieldDynamicProperty("demo_emp", "demo_emp.adminorg.parent.name").getName());
        // A PresetIndexField is expected to report "avg" with nothing set, while an
        // AggregateIndexField reports none.
        assertEquals("avg", ReportFieldUtils.getIndexCalcFunction(new PresetIndexField()));
        assertNull(ReportFieldUtils.getIndexCalcFunction(new AggregateIndexField()));
        // Joining the alias and the function with α gives the column name that the other tests
        // read as SUM.
        assertEquals("emp.salaryαsum", ReportFieldUtils.genGroupByCalFieldAlias("emp.salary", "sum"));

        // Two dimensions on the same base data demo_org, one of them a dependent field.
        LatitudeField dependent = dim(ORG, null);
        dependent.setBaseDataNumber("demo_org");
        dependent.setDependField(true);
        LatitudeField shown = dim("emp.adminorg.number", null);
        shown.setBaseDataNumber("demo_org");
        List<ReportField> fields = new ArrayList<>(List.of(dependent, shown));
        Set<String> keys = new HashSet<>(Set.of(ORG, "emp.adminorg.number"));
        Map<String, Integer> pkIndexes = new HashMap<>();
        // keys, fields and pkIndexes are shared by both calls, and the expected size of 3 shows
        // that only one id field is added for the two demo_org fields.
        ReportFieldUtils.addBaseDataIdField(dependent, new MainEntityTypeUtil(), keys, fields, pkIndexes);
        ReportFieldUtils.addBaseDataIdField(shown, new MainEntityTypeUtil(), keys, fields, pkIndexes);
        assertEquals(3, fields.size());
        // The added field reads the reference id with path adminorg.id and type long, and it is
        // not dependent even though the first call came from a dependent field.
        assertEquals("adminorg.id", ((LatitudeField) fields.get(2)).getPropFullPath());
        assertEquals("long", fields.get(2).getFieldType());
        assertFalse(fields.get(2).isDependField());
    }

    @Test
    void sortSettingsFollowSortSequencesAndSkipUnsortedAndExcludedFields() {
        HRComplexObjContext context = new HRComplexObjContext();
        // Name has sequence 2, gender sequence 1, the org is marked "none", and the org number
        // sorts asc but is in the exclusion set, so only name and gender should produce sort
        // settings.
        SortFieldUtil.initSortField(context, List.of(sorted("emp.name", "desc", 2), sorted("emp.gender", "asc", 1), dim(ORG, "none"), dim("emp.adminorg.number", "asc")), 7L,
                Set.of("emp.adminorg.number"));
        // The order-by string keeps the list order (name, then gender), while the sort-field infos
        // follow the sequences (gender, then name).
        assertEquals("emp.name desc,emp.gender asc", context.getOrderBy());
        assertEquals(List.of("emp.gender", "emp.name"), context.getSortFieldInfoList().stream().map(SortFieldInfo::getAlias)
                .collect(Collectors.toList()));
        // The stored seq is the position in that list: name is at index 1 with seq 1, even though
        // its sortSeq was 2.
        assertEquals(1, context.getSortFieldInfoList().get(1).getSeq());
    }

    @Test
    void dimComparatorSortsNullsLastInBothDirectionsAndBreaksTiesByTheNextField() {
        // The amount sorts first and descending; the name breaks ties in ascending order.
        ReportField amount = index("sum", "desc");
        ReportField name = dim("emp.name", "asc");
        List<Map<String, DimensionData>> rows = new ArrayList<>();
        // With salaries "2", null, "10", "10" the expected order is 10, 10, 2, null: numeric
        // rather than text order ("2" would beat "10" as text), and null last even when
        // descending. The two rows with 10 are split by name, giving a then c.
        Object[][] values = {{"2", "b"}, {null, "a"}, {"10", "c"}, {"10", "a"}};
        for (Object[] value : values) {
            rows.add(Map.of("emp.salary", new DimensionData(null, value[0], null), "emp.name", new DimensionData(null, value[1], null)));
        }
        rows.sort(new DimComparator(List.of(amount, name)));
        assertEquals(List.of("a", "c", "b", "a"), rows.stream().map(row -> row.get("emp.name").getValue()).collect(Collectors.toList()));
        assertEquals(List.of("10", "10", "2"), rows.subList(0, 3).stream().map(row -> row.get("emp.salary").getValue())
                .collect(Collectors.toList()));

        ReportField headCount = index("count", "desc");
        // Even with the field type set to "string", a count index is expected to compare
        // numerically: 12, 9, 3.
        headCount.setFieldType("string");
        rows = new ArrayList<>();
        for (Object value : new Object[]{9L, 3L, 12L}) {
            rows.add(Map.of("emp.salary", new DimensionData(null, value, null)));
        }
        rows.sort(new DimComparator(List.of(headCount)));
        assertEquals(List.of(12L, 9L, 3L), rows.stream().map(row -> row.get("emp.salary").getValue()).collect(Collectors.toList()));
    }

    @Test
    void rowFieldParserOrdersByThePlanInSequenceFallsBackToAscendingAndAppendsDimensionsInQueryModeTwo() {
        // Name has sequence 2 desc, gender sequence 1 asc, and the org and the sum have no sort.
        ReportCalculateInfo calculateInfo = CalcFixture.info("0", sorted("emp.name", "desc", 2), sorted("emp.gender", "asc", 1),
                dim(ORG, null), index("sum", null));
        // The plan lists name before gender, but the expected result starts with gender, so the
        // plan entries are taken in sequence order.
        List<OrderField> plan = List.of(new OrderField("emp.name", "emp.name", DataTypeEnum.STRING, "desc", false),
                new OrderField("emp.gender", "emp.gender", DataTypeEnum.STRING, "asc", false));
        HRComplexObjContext context = new HRComplexObjContext();
        context.setQueryMode("2");
        RowFieldParser parser = new RowFieldParser(() -> plan, calculateInfo, new AlgoXFieldParser(context));
        // AlgoX column names are the aliases with each dot replaced by _DOC_SPLIT_.
        String[] columns = {"emp_DOC_SPLIT_name", "emp_DOC_SPLIT_gender", "emp_DOC_SPLIT_adminorg_DOC_SPLIT_name"};
        RowMeta rowMeta = new RowMeta(Arrays.stream(columns).map(column -> new Field(column, DataType.StringType)).toArray(Field[]::new));
        // The DataSet has no rows; it only gives the parser the column names.
        DataSetX dataSetX = AlgoX.createSession("test", "test").fromInput(new DataSetInput(new DataSet(rowMeta, new ArrayList<>())));
        // The org dimension is not in the plan, so in query mode 2 it is appended last in
        // ascending order.
        assertEquals(List.of("emp_DOC_SPLIT_gender asc", "emp_DOC_SPLIT_name desc", "emp_DOC_SPLIT_adminorg_DOC_SPLIT_name asc"),
                Arrays.asList(parser.getRowOrderAliasExtendArray(dataSetX)));
        // Maps an AlgoX column name back to the field's unique key.
        assertEquals(ORG, parser.getUniqueKeyByAlgoXAliasExtend("emp_DOC_SPLIT_adminorg_DOC_SPLIT_name"));
        // Three latitude fields: the sum index is not counted.
        assertEquals(3, parser.getLatitudeFieldList().size());
    }
}
