/*
 * Exercises ReportJumpConfigService, which stores jump rules between reports and turns a clicked
 * cell, chart point or header into a FormShowParameter that opens a target report preview with
 * filters. fillStore builds the analysis object "emp" with six query fields, one of which also
 * backs a group field. It also builds the object "pay" with only emp.name, a source report and two
 * targets on "emp" and "pay", and two bos_org rows. The static helpers build rules, designs and
 * clicked rows for the service. filters() reads the produced filter lists back as text so the
 * tests can compare them.
 */
package kd.hr.hrptmc.business.repdesign.jump;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjInfo;
import kd.hr.hrptmc.business.repdesign.info.AssignObjInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.util.FilterConfigUtilTest;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo.ReportJumpFieldMapEntryBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo.ReportJumpRuleEntryBo;
import standin.Store;

class ReportJumpConfigServiceTest {

    /**
     * Combo options for emp.gender, each pairing a zh_CN display name with a stored value; a
     * clicked "Male" is expected to become "emp.gender = M", and transferValue maps "Female" to
     * "F" through it.
     */
    static final String GENDERS = "[{\"name\":{\"zh_CN\":\"Male\"},\"value\":\"M\"},{\"name\":{\"zh_CN\":\"Female\"},\"value\":\"F\"}]";

    /**
     * The value that blank clicked cells are expected to turn into, as it prints inside a QFilter.
     */
    static final Object EMPTY = QEmptyValue.value;

    final ReportJumpConfigService service = ReportJumpConfigService.getInstance();

    /**
     * Ids of records saved by fillStore, set again before each test; source and same share anObj,
     * while other sits on the second object "pay".
     */
    long anObj;

    long source;

    long same;

    long other;

    long orgA;

    long orgB;

    @BeforeEach
    void fillStore() {
        // Clears stored records so ids and queried lists hold only what this test and fillStore
        // save.
        Store.reset();
        // The expected display names and messages are the zh_CN ones, so the language is fixed
        // before any field is saved or read.
        RequestContext.get().setLang(Lang.zh_CN);
        anObj = save("hrptmc_analyseobject", "number", "emp");
        long otherAnObj = save("hrptmc_analyseobject", "number", "pay");
        field(anObj, "emp.name", "string", "normal", "text", "", null);
        field(anObj, "emp.gender", "string", "normal", "combo", "", GENDERS);
        field(anObj, "emp.age", "integer", "normal", "integer", "", null);
        field(anObj, "emp.org.name", "string", "adminorg", "basedata", "haos_adminorghrf7", null);
        field(anObj, "emp.birthday", "datetime", "normal", "date", "", null);
        // emp.dept.name also backs a group field; the tests show its item "East" filtering
        // emp.dept.id in [1, 2] and "Other" the complement.
        FilterConfigUtilTest.groupField(anObj, field(anObj, "emp.dept.name", "string", "basedata", "basedata", "bos_org", null));
        // "pay" has only emp.name, so a chart jump to the report on it can filter emp.name but
        // refuses emp.age.
        field(otherAnObj, "emp.name", "string", "normal", "text", "", null);
        source = save("hrptmc_reportmanage", "number", "S", "name", "Source", "anobjid", anObj);
        same = save("hrptmc_reportmanage", "number", "T1", "name", "Same target", "anobjid", anObj);
        other = save("hrptmc_reportmanage", "number", "T2", "name", "Other target", "anobjid", otherAnObj);
        orgA = save("bos_org", "number", "A", "name", "Org A");
        orgB = save("bos_org", "number", "B", "name", "Org B");
    }

    /**
     * Saves one query field on the given analysis object, using the alias as path and name, and
     * returns its id.
     */
    static long field(long anObj, String alias, String valueType, String complexType, String controlType, String baseDataNum, String data) {
        return save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", alias, "fieldpath", alias, "fieldname", alias,
                "entitynumber", "hrpi_employee", "valuetype", valueType, "complextype", complexType, "controltype", controlType,
                "basedatanum", baseDataNum, "data", data);
    }

    /**
     * Type "field" filters targetField by the clicked cell of sourceField; type "value" uses the
     * sourceField text itself as a constant, e.g. entry("value", "M", "emp.gender") gives
     * emp.gender = M.
     */
    static ReportJumpRuleEntryBo entry(String type, String sourceField, String targetField) {
        ReportJumpRuleEntryBo entry = new ReportJumpRuleEntryBo();
        entry.setType(type);
        entry.setSourceField(sourceField);
        entry.setTargetField(targetField);
        return entry;
    }

    /**
     * Pairs a source field with a target field; validate requires one for each design filter field
     * when a rule targets another analysis object.
     */
    static ReportJumpFieldMapEntryBo map(String sourceField, String targetField) {
        ReportJumpFieldMapEntryBo map = new ReportJumpFieldMapEntryBo();
        map.setSourceField(sourceField);
        map.setTargetField(targetField);
        return map;
    }

    /**
     * ruleGroup lists, comma-separated, the source columns the rule answers to; the target id is
     * stored as a string, so 0 and -1 are kept as text.
     */
    static ReportJumpConfigBo rule(String ruleGroup, long target, boolean sameAnObj, boolean carryFilter, ReportJumpRuleEntryBo... entries) {
        ReportJumpConfigBo rule = new ReportJumpConfigBo();
        rule.setRuleGroup(ruleGroup);
        rule.setJumpReportId(String.valueOf(target));
        rule.setJumpSameAnObj(sameAnObj);
        rule.setCarryFilter(carryFilter);
        rule.setJumpRuleEntry(new ArrayList<>(Arrays.asList(entries)));
        return rule;
    }

    /** The design of a report on this analysis object with one shown worksheet holding these rules. */
    static ReportManageConfigInfo design(long anObj, ReportJumpConfigBo... rules) {
        ReportManageConfigInfo design = new ReportManageConfigInfo();
        WorkRptInfo sheet = new WorkRptInfo();
        sheet.setShow(true);
        sheet.getReportConfig().setReportJumpConfigList(new ArrayList<>(Arrays.asList(rules)));
        design.addWorkRpt(sheet);
        AssignObjInfo assignObj = new AssignObjInfo();
        assignObj.setAnObj(new AnObjInfo());
        assignObj.getAnObj().setId(String.valueOf(anObj));
        // Query fields are read back from the store, so the design sees exactly the fields saved
        // in fillStore, and the group fields are derived from that same list.
        assignObj.setQueryFields(AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObj));
        assignObj.setAnObjGroupFields(AnObjGroupFieldService.getInstance().getGroupFields(anObj, assignObj.getQueryFields()));
        design.setAssignObj(assignObj);
        return design;
    }

    /** One clicked row: each cell a JSON value, with the row number "No" the grid adds. */
    static List<Map<String, String>> clicked(String... aliasAndCells) {
        Map<String, String> row = new HashMap<>();
        row.put("No", "1");
        // Arguments alternate alias and cell JSON, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < aliasAndCells.length; i += 2) {
            row.put(aliasAndCells[i], aliasAndCells[i + 1]);
        }
        return Collections.singletonList(row);
    }

    /**
     * Each custom param holds serialized QFilter strings; they are rebuilt and printed for
     * readable comparison, and a missing param gives null rather than an empty list.
     */
    static List<String> filters(FormShowParameter parameter, String key) {
        List<String> serialized = parameter.getCustomParam(key);
        return serialized == null ? null : serialized.stream().map(text -> QFilter.fromSerializedString(text).toString()).collect(Collectors.toList());
    }

    @Test
    void rulesAreSavedLoadedInIndexOrderAndDeleted() {
        ReportJumpConfigBo second = rule("emp.age", other, false, true, entry("field", "emp.age", "pay.age"));
        second.setJumpFieldMapEntry(Collections.singletonList(map("emp.name", "pay.name")));
        // Rules are saved under report source and config id 11; the second one targets another
        // object and carries a field map.
        service.saveReportJumpConfig(source, 11L, Arrays.asList(rule("emp.name,emp.gender", same, true, false,
                entry("field", "emp.name", "emp.name"), entry("value", "M", "emp.gender")), second));

        List<ReportJumpConfigBo> loaded = service.queryReportJumpConfig(11L);
        assertEquals(Arrays.asList("emp.name,emp.gender", "emp.age"), loaded.stream().map(ReportJumpConfigBo::getRuleGroup).collect(Collectors.toList()));
        // Indexes are assigned 1 and 2 in list order, and loading returns the rules in that order.
        assertEquals(Arrays.asList(1, 2), loaded.stream().map(ReportJumpConfigBo::getIndex).collect(Collectors.toList()));
        assertEquals(String.valueOf(source), loaded.get(0).getReportId());
        assertEquals(String.valueOf(same), loaded.get(0).getJumpReportId());
        assertTrue(loaded.get(0).getJumpSameAnObj());
        assertEquals("M", loaded.get(0).getJumpRuleEntry().get(1).getSourceField());
        assertEquals("pay.name", loaded.get(1).getJumpFieldMapEntry().get(0).getTargetField());
        assertTrue(loaded.get(1).getCarryFilter());

        // Saving again for the same ids replaces the earlier two rules with one, whose target 0
        // comes back as "0".
        service.saveReportJumpConfig(source, 11L, Collections.singletonList(rule("emp.age", 0L, false, false)));
        assertEquals("0", service.queryReportJumpConfig(11L).get(0).getJumpReportId());
        // Deleting by the source report id also empties the list queried by config id 11.
        service.deleteReportJumpConfig(source);
        assertTrue(service.queryReportJumpConfig(11L).isEmpty());
    }

    @Test
    void aCellJumpOpensTheTargetPreviewWithClickedValuesGroupsSubOrgsAndConstants() {
        // Current version of org boid 500 with long number 1!5, so the clicked org id 500 resolves
        // to that number and sub-org inclusion adds a prefix match.
        save("haos_adminorghrf7", "boid", 500L, "structproject", 1010L, "structlongnumber", "1!5", "iscurrentversion", true);
        ReportManageConfigInfo design = design(anObj, rule("emp.age", other, false, true),
                rule("emp.name", same, true, true, entry("field", "emp.name", "emp.name"), entry("field", "emp.gender", "emp.gender"),
                        entry("field", "region", "region"), entry("field", "emp.org.name", "emp.org.name"),
                        entry("value", "2024-01-01,2024-12-31", "emp.birthday\u03b41"), entry("value", orgA + "," + orgB, "emp.dept.name"),
                        entry("value", "Bob", "emp.name\u03b41")));
        AdminOrgSummaryInfo summary = new AdminOrgSummaryInfo();
        summary.setIncludeSubOrg(true);
        summary.setAdminOrgFieldAlias("emp.org.name");
        // Where filters are passed on because the chosen rule carries filters; the empty on-filter
        // list leaves reportOnFilters unset.
        List<QFilter> where = Collections.singletonList(new QFilter("emp.age", ">=", 18));

        // Entry by entry: "Ann" is kept, "Male" maps to M, region "East" becomes its dept id
        // condition, org 500 becomes the long-number subtree, the date range splits into >= and
        // <=, and the org ids and "Bob" become constants.
        FormShowParameter preview = service.clickLink("emp.name", clicked("emp.name", "{\"value\":\"Ann\"}", "emp.gender", "{\"value\":\"Male\"}",
                "region", "{\"value\":\"East\"}", "emp.org.name", "{\"id\":\"500\",\"value\":\"East org\"}"), design, where, new ArrayList<>(), summary);
        assertEquals("hrptmc_report_preview", preview.getFormId());
        assertEquals(ShowType.MainNewTabPage, preview.getOpenStyle().getShowType());
        assertEquals("Same target", preview.getCaption());
        assertEquals(same, (Long) preview.getCustomParam("reportId"));
        assertEquals("true", preview.getCustomParam("mark_is_report_jump_view"));
        assertEquals(Collections.singletonList("emp.age >= 18"), filters(preview, "reportWhereFilters"));
        assertNull(preview.getCustomParam("reportOnFilters"));
        assertEquals(Arrays.asList("emp.name = Ann", "emp.gender = M", "emp.dept.id in [1, 2]",
                "emp.org.structlongnumber = 1!5 OR (emp.org.structlongnumber like 1!5!%)",
                "emp.birthday >= " + new GregorianCalendar(2024, 0, 1).getTime() + " AND (emp.birthday <= " + new GregorianCalendar(2024, 11, 31).getTime() + ")",
                "emp.dept.id in [" + orgA + ", " + orgB + "]", "emp.name = Bob"), filters(preview, "jumpQFilters"));
        // region is the only group field on anObj; its "Other" item is checked to filter the
        // complement of "East".
        AnObjGroupField region = design.getAssignObj().getAnObjGroupFields().get(0);
        AnObjGroupFieldService groups = AnObjGroupFieldService.getInstance();
        assertEquals("emp.dept.id not in [1, 2]", groups.getGroupFieldQFilter(groups.findGroupItemIdByName("Other", region), region).toString());
    }

    @Test
    void cellJumpsNeedAMatchingRuleAndALiveTargetAndTurnBlankCellsIntoEmptyMatches() {
        long gone = save("hrptmc_reportmanage", "number", "G", "anobjid", anObj);
        ReportManageConfigInfo design = design(anObj, rule("emp.gender", gone, true, true), rule("emp.org.name", other, true, true),
                rule("emp.name,emp.dept.name", same, true, false, entry("field", "emp.name", "emp.name"), entry("field", "emp.dept.name", "emp.dept.name"),
                        entry("field", "emp.age", "emp.age")));
        // emp.age is a design column but is absent from the clicked row, so its entry is expected
        // to match empty.
        FieldInfo ageColumn = new FieldInfo();
        ageColumn.setNumber("emp.age");
        ageColumn.setNumberAlias("emp.age");
        design.getColumns().add(ageColumn);
        new HRBaseServiceHelper("hrptmc_reportmanage").deleteOne(gone);
        List<QFilter> where = Collections.singletonList(new QFilter("emp.age", ">=", 18));

        // No rule lists emp.birthday, and the emp.gender rule's target is gone, so both clicks
        // return null.
        assertNull(service.clickLink("emp.birthday", clicked(), design, where, where, null));
        assertNull(service.clickLink("emp.gender", clicked(), design, where, where, null));
        // Also null, though T2 exists: the rule is flagged same-object while T2 uses "pay".
        assertNull(service.clickLink("emp.org.name", clicked(), design, where, where, null));
        FormShowParameter preview = service.clickLink("\u03b2emp.name", clicked("emp.name", "", "emp.dept.name", "{\"value\":\"\"}"), design, where, where, null);
        assertNull(preview.getCustomParam("reportWhereFilters"));
        // Each empty match is an OR of two equalities; for the basedata field emp.dept.name the
        // second one is on emp.dept itself.
        assertEquals(Arrays.asList("emp.name = " + EMPTY + " OR (emp.name = " + EMPTY + ")",
                "emp.dept.name = " + EMPTY + " OR (emp.dept = " + EMPTY + ")",
                "emp.age = " + EMPTY + " OR (emp.age = " + EMPTY + ")"), filters(preview, "jumpQFilters"));
    }

    @Test
    void aChartJumpFiltersOnTheClickedFieldsAndRefusesFieldsTheOtherObjectLacks() {
        ReportManageConfigInfo design = design(anObj, rule("emp.name", other, false, true));
        StringBuilder error = new StringBuilder();

        // The chart map gives the clicked field and value directly; the target's name goes into
        // the reportName custom param.
        FormShowParameter preview = service.chartClickLink(Map.of("emp.name", "Ann"), design, Collections.emptyList(), Collections.emptyList(), error);
        assertEquals(Collections.singletonList("emp.name = Ann"), filters(preview, "jumpQFilters"));
        assertEquals("Other target", preview.getCustomParam("reportName"));
        // emp.age is missing from "pay", so the call returns null and appends the expected message
        // to error.
        assertNull(service.chartClickLink(Map.of("emp.age", "30"), design, Collections.emptyList(), Collections.emptyList(), error));
        assertTrue(error.toString().startsWith("目标报表缺失当前点击字段信息"));
    }

    @Test
    void theTargetPreviewAppliesTheFiltersTheJumpCarried() {
        ReportManageConfigInfo design = design(anObj, rule("emp.name", same, true, true, entry("field", "emp.name", "emp.name")));
        // Where and on filters are carried because the rule sets carryFilter; the clicked Ann adds
        // a jump filter.
        FormShowParameter preview = service.clickLink("emp.name", clicked("emp.name", "{\"value\":\"Ann\"}"), design,
                Collections.singletonList(new QFilter("emp.age", ">=", 18)), Collections.singletonList(new QFilter("emp.birthday", "<=", 5)), null);
        RptFilterInfo filterInfo = new RptFilterInfo();

        // The view's show parameter supplies the carried filters; jump filters join the where list
        // after the carried ones, and on filters go to the on list.
        service.addJumpQFilters(filterInfo, new IFormView(preview));
        assertEquals("[emp.age >= 18, emp.name = Ann]", filterInfo.getWhereQFilter().toString());
        assertEquals("[emp.birthday <= 5]", filterInfo.getOnQFilter().toString());
        RptFilterInfo untouched = new RptFilterInfo();
        // A view without jump params leaves the filter info empty.
        service.addJumpQFilters(untouched, new IFormView(new FormShowParameter()));
        assertTrue(untouched.getWhereQFilter().isEmpty());
    }

    @Test
    void headerLinksFollowTheRulesAndDesignEditsPruneThem() {
        ReportConfigInfo config = new ReportConfigInfo();
        config.setReportJumpConfigList(new ArrayList<>(Arrays.asList(rule("emp.name,emp.age", same, true, true,
                entry("field", "emp.name", "emp.name"), entry("field", "emp.age", "emp.age")), rule("emp.age", same, true, true))));
        ReportHeadRowInfo parent = new ReportHeadRowInfo("p", "p", "P", "left");
        parent.setChildren(new ArrayList<>(Arrays.asList(new ReportHeadRowInfo("a", "x\u03b2emp.name", "A", "left"),
                new ReportHeadRowInfo("b", "emp.birthday", "B", "left"))));
        ReportInfo report = new ReportInfo();
        report.setHead(new ReportHeadInfo());
        report.getHead().getHf().add(parent);

        service.setTableHeadHyperLink(config, report);
        assertTrue(parent.getChildren().get(0).getHyperLink());
        assertFalse(parent.getChildren().get(1).getHyperLink());
        // Removing emp.age drops the "emp.age" rule and strips emp.age from the other rule's group
        // and entries.
        service.updateJumpConfigCache("emp.age", config);
        assertEquals(1, config.getReportJumpConfigList().size());
        assertEquals("emp.name", config.getReportJumpConfigList().get(0).getRuleGroup());
        assertEquals(1, config.getReportJumpConfigList().get(0).getJumpRuleEntry().size());
        // With type "2", removing emp.gender empties the list, although no rule mentions
        // emp.gender.
        config.setType("2");
        service.updateJumpConfigCache("emp.gender", config);
        assertTrue(config.getReportJumpConfigList().isEmpty());
    }

    @Test
    void rulesAreCheckedAgainstTargetsAndFilterMapsAndGetConstantNames() {
        long moved = save("hrptmc_reportmanage", "number", "M", "anobjid", save("hrptmc_analyseobject", "number", "x"));
        ReportJumpConfigBo named = rule("emp.name", same, true, true, entry("value", orgA + "," + orgB, "emp.dept.name"), entry("value", "East", "region"));
        // The rule to -1 has no target, and the one to moved is flagged same-object while its
        // target uses another object; both are expected to be dropped.
        List<ReportJumpConfigBo> rules = new ArrayList<>(Arrays.asList(rule("emp.name", -1L, false, true), rule("emp.name", moved, true, true), named));
        ReportManageConfigInfo design = design(anObj);

        // Returns true here, where two rules were removed; constant org ids get their bos_org
        // names, and the region constant gets no display name.
        assertTrue(service.setJumpRuleSourceFieldDisplayName(rules, design));
        assertEquals(Collections.singletonList(named), rules);
        assertEquals("Org A,Org B", named.getJumpRuleEntry().get(0).getSourceFieldDisplayName());
        assertNull(named.getJumpRuleEntry().get(1).getSourceFieldDisplayName());

        FilterBo filter = new FilterBo();
        filter.setFieldAlias("emp.name");
        design.getFilter().add(filter);
        ReportJumpConfigBo cross = rule("emp.name", other, false, true);
        // The design filters on emp.name, but this cross-object rule maps only emp.age, so
        // validate fails with a tip; mapping emp.name too lets it pass.
        cross.setJumpFieldMapEntry(Collections.singletonList(map("emp.age", "pay.age")));
        design.getReportConfig().getReportJumpConfigList().add(cross);
        IFormView view = new IFormView(new FormShowParameter());
        assertFalse(service.validate(design, view));
        assertEquals(Collections.singletonList("跳转规则未设置完整，请检查后重试。"), view.getNotifications("tip"));
        cross.setJumpFieldMapEntry(Arrays.asList(map("emp.age", "pay.age"), map("emp.name", "pay.name")));
        assertTrue(service.validate(design, view));
    }

    @Test
    void candidateTargetsAreSplitByAnalysisObjectAndValuesConvertByType() {
        List<Map<String, Object>> others = new ArrayList<>();
        List<Map<String, Object>> sameObject = new ArrayList<>();
        // Reports on anObj fill sameObject in save order, and the report on "pay" fills others
        // with its id as a string.
        service.queryReportsForJump(anObj, others, sameObject);
        assertEquals(Arrays.asList("Source", "Same target"), sameObject.stream().map(report -> report.get("name")).collect(Collectors.toList()));
        assertEquals(Collections.singletonList(String.valueOf(other)), others.stream().map(report -> report.get("id")).collect(Collectors.toList()));

        List<Map<String, Object>> genders = SerializationUtils.fromJsonString(GENDERS, List.class);
        // Combo values map by display name and keep unknown text; numbers parse to the value type;
        // "" gives null; "yes" gives false; only yyyy-MM-dd dates parse.
        assertEquals("F", service.transferValue("Female", "string", "combo", genders));
        assertEquals("Other", service.transferValue("Other", "string", "combo", genders));
        assertEquals(7, service.transferValue("7", "integer", "integer", genders));
        assertEquals(7L, service.transferValue("7", "long", "text", genders));
        assertNull(service.transferValue("", "integer", "integer", genders));
        assertEquals(Boolean.FALSE, service.transferValue("yes", "boolean", "text", genders));
        assertEquals(new GregorianCalendar(2024, 0, 2).getTime(), service.transferValue("2024-01-02", "datetime", "date", genders));
        assertNull(service.transferValue("2nd Jan", "datetime", "date", genders));
    }
}
