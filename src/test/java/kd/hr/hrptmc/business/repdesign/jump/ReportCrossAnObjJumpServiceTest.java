/*
 * Tests ReportCrossAnObjJumpService for jumps from a report on one analysis object to a report on
 * another. Before each test the store gets an "emp" object with name and org fields, a "pay"
 * object with name, org, amount and begin fields, and a target report on pay. That target report
 * has an org filter and a grouped date filter. The design built on emp carries three filters: org,
 * name and a grouped period. The tests check which target fields each source filter or row may map
 * to, how rules' field maps are rebuilt, and how clickLink renames filters into target fields.
 */
package kd.hr.hrptmc.business.repdesign.jump;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigServiceTest.clicked;
import static kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigServiceTest.design;
import static kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigServiceTest.entry;
import static kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigServiceTest.field;
import static kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigServiceTest.filters;
import static kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigServiceTest.map;
import static kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigServiceTest.rule;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FilterConfigUtilTest;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.GroupDateBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo.ReportJumpFieldMapEntryBo;
import standin.Store;

class ReportCrossAnObjJumpServiceTest {

    /**
     * One service instance from getInstance is used by every test in the class.
     */
    final ReportCrossAnObjJumpService service = ReportCrossAnObjJumpService.getInstance();

    long anObj;

    long target;

    /**
     * Report design on the emp object; each test adds rules or rows to it.
     */
    ReportManageConfigInfo design;

    @BeforeEach
    void fillStore() {
        Store.reset();
        anObj = save("hrptmc_analyseobject", "number", "emp");
        field(anObj, "emp.name", "string", "normal", "text", "", null);
        field(anObj, "emp.org.name", "string", "adminorg", "basedata", "haos_adminorghrf7", null);
        long pay = save("hrptmc_analyseobject", "number", "pay");
        field(pay, "pay.name", "string", "normal", "text", "", null);
        // The ids of the pay org and begin fields are kept for the target report's filters.
        long payOrg = field(pay, "pay.org.name", "string", "adminorg", "basedata", "haos_adminorghrf7", null);
        field(pay, "pay.amount", "bigdecimal", "normal", "decimal", "", null);
        long begin = field(pay, "pay.begin", "datetime", "normal", "date", "", null);
        FilterConfigUtilTest.groupField(pay, payOrg);
        target = save("hrptmc_reportmanage", "number", "T", "name", "Pay", "anobjid", pay);
        // The target's date filter is grouped, with one begin/end pair on pay.begin and pay.end.
        save("hrptmc_filter", "rptmanage", target, "anobjfield", payOrg, "filtertype", "adminorg", "name", "Pay org");
        save("hrptmc_filter", "rptmanage", target, "anobjfield", begin, "filtertype", "date", "name", "Pay period", "groupdate", true,
                "mulgroupdate", "[{\"bf\":\"pay.begin\",\"ef\":\"pay.end\"}]");
        design = design(anObj);
        // Design filters in order org, name and period; the period is grouped on emp.begin and
        // emp.end like the target's date filter.
        design.getFilter().addAll(Arrays.asList(filter("emp.org.name", "adminorg", "haos_adminorghrf7"), filter("emp.name", "string", null),
                filter("emp.period", "date", null)));
        GroupDateBo period = new GroupDateBo();
        period.setBf("emp.begin");
        period.setEf("emp.end");
        design.getFilter().get(2).setGroupDate(true);
        design.getFilter().get(2).setMulGroupDate(Collections.singletonList(period));
    }

    /**
     * Uses the alias itself as the filter's shown name.
     */
    static FilterBo filter(String alias, String filterType, String baseDataNum) {
        FilterBo filter = new FilterBo();
        filter.setFieldAlias(alias);
        filter.setFilterType(filterType);
        filter.setBaseDataNum(baseDataNum);
        filter.setFilterAlias(new LocaleString(alias));
        return filter;
    }

    /**
     * Collects the "number" of each selectable target field option.
     */
    static List<String> numbers(List<Map<String, String>> range) {
        return range.stream().map(item -> item.get("number")).collect(Collectors.toList());
    }

    @Test
    void filtersMapToCompatibleTargetFieldsWithDefaults() {
        List<ReportJumpFieldMapEntryBo> entries = service.queryJumpReportFields(target, design.getFilter());
        assertEquals(Arrays.asList("pay.org.name"), numbers(entries.get(0).getTargetFieldSelectRange()));
        assertEquals("pay.org.name", entries.get(0).getTargetField());
        assertEquals("Pay org", entries.get(0).getTargetFieldDisplayName());
        assertEquals(Arrays.asList("pay.org.name", "pay.name", "region"), numbers(entries.get(1).getTargetFieldSelectRange()));
        assertEquals(Collections.singletonList("pay.begin"), numbers(entries.get(2).getTargetFieldSelectRange()));

        ReportJumpConfigBo rule = rule("emp.name", target, false, true);
        rule.setJumpFieldMapEntry(Arrays.asList(map("emp.name", "pay.name"), map("gone", "pay.amount")));
        // Rebuilding gives one entry per design filter in design order: the "gone" mapping is
        // dropped, org has no target, and the stored name mapping is kept.
        service.setJumpFieldMap(Arrays.asList(rule, rule("emp.name", target, true, true)), design);
        assertEquals(Arrays.asList("emp.org.name", "emp.name", "emp.period"),
                rule.getJumpFieldMapEntry().stream().map(ReportJumpFieldMapEntryBo::getSourceField).collect(Collectors.toList()));
        assertNull(rule.getJumpFieldMapEntry().get(0).getTargetField());
        assertEquals("pay.name", rule.getJumpFieldMapEntry().get(1).getTargetField());
        String first = SerializationUtils.toJsonString(rule.getJumpFieldMapEntry());
        // A second call yields the same JSON, so rebuilding an already rebuilt map changes
        // nothing.
        service.setJumpFieldMap(Collections.singletonList(rule), design);
        assertEquals(first, SerializationUtils.toJsonString(rule.getJumpFieldMapEntry()));
    }

    @Test
    void rowFieldsGetTargetCandidatesOfTheirKind() {
        FieldInfo org = new FieldInfo();
        org.setNumber("emp.org.name");
        org.setNumberAlias("emp.org.name");
        org.setComplexType("adminorg");
        FieldInfo name = new FieldInfo();
        name.setNumber("emp.name");
        name.setNumberAlias("emp.name");
        name.setValueType("string");
        design.getRows().addAll(Arrays.asList(new RowFieldInfo(org), new RowFieldInfo(name)));
        ReportJumpConfigBo rule = rule("emp.name", target, false, true);

        // The decimal pay.amount is absent from the dimension fields of the target report.
        assertEquals(Arrays.asList("pay.name", "pay.org.name", "pay.begin", "region"),
                service.getDimQueryFieldBos(target).stream().map(QueryFieldBo::getFieldAlias).collect(Collectors.toList()));
        service.setJumpRuleTargetRangeForCrossAnObj(Collections.singletonList(rule), design);
        // The admin org row gets only pay.org.name, while the string row also takes pay.name and
        // region.
        assertEquals(Collections.singletonList("pay.org.name"), aliases(rule.getJumpRuleTargetRange().get("emp.org.name")));
        assertEquals(Arrays.asList("pay.name", "pay.org.name", "region"), aliases(rule.getJumpRuleTargetRange().get("emp.name")));
        assertEquals(Collections.singletonList("pay.org.name"), aliases(service.buildJumpRuleTargetRange(design, rule.getAllTargetFields()).get("emp.org.name")));
    }

    static List<String> aliases(List<QueryFieldBo> fields) {
        return fields.stream().map(QueryFieldBo::getFieldAlias).collect(Collectors.toList());
    }

    @Test
    void aJumpToAnotherObjectCarriesFiltersRenamedToItsFields() {
        ReportJumpConfigBo rule = rule("emp.name", target, false, true, entry("field", "emp.name", "pay.name"));
        rule.setJumpFieldMapEntry(Arrays.asList(map("emp.org.name", "pay.org.name"), map("emp.name", "pay.name"), map("emp.period", "pay.begin")));
        design.getReportConfig().getReportJumpConfigList().add(rule);
        List<QFilter> where = new ArrayList<>(Arrays.asList(new QFilter("emp.org.boid", "in", Arrays.asList(5L)),
                new QFilter("emp.name", "=", "Ann").or(new QFilter("emp.name", "=", "Bob"))));
        // The period's begin/end pair comes over renamed to pay.begin and pay.end, while
        // emp.other, which no mapping covers, does not reach the target.
        List<QFilter> on = new ArrayList<>(Arrays.asList(new QFilter("emp.begin", "<=", 20240101L).and(new QFilter("emp.end", ">=", 20241231L)),
                new QFilter("emp.other", "=", 1)));

        FormShowParameter preview = ReportJumpConfigService.getInstance().clickLink("emp.name",
                clicked("emp.name", "{\"value\":\"Ann\"}"), design, where, on, null);
        // The org filter on emp.org.boid comes over as pay.org.boid, and the OR chain on emp.name
        // is renamed clause by clause.
        assertEquals(Arrays.asList("pay.org.boid in [5]", "pay.name = Ann OR (pay.name = Bob)"), filters(preview, "reportWhereFilters"));
        assertEquals(Arrays.asList("pay.begin <= 20240101", "pay.end >= 20241231"), filters(preview, "reportOnFilters"));
        // The clicked value becomes the single jump filter on the mapped target field.
        assertEquals(Collections.singletonList("pay.name = Ann"), filters(preview, "jumpQFilters"));
    }
}
