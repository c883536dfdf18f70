/*
 * Builds the shared data for the calculation tests and the helpers that turn their results into
 * plain values. fill writes the org tree, the employees (optionally) and an analysis object with
 * five query fields, and keeps that object's id in anObj. dim, index and info build the report
 * settings that point at those aliases, and info reads anObj, so fill must run first. summary
 * rebuilds the same org tree in memory for org summaries. rows and column turn a DataSet into maps
 * and lists that assertions can compare.
 */
package kd.hr.hrptmc.business.repcalculate;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import standin.Store;

/**
 * The store of the calculation tests: orgs 1 Group > 15 R&D > 5 Lab > 9 Lab East, and 1 > 20 Sales;
 * employees Ann 100 and Bob 200 in 9, Cid 350 in 5, Dee 400 and Eve 500 in 20; an analysis object
 * over demo_emp with the aliases emp.name, emp.gender, emp.salary, emp.adminorg.name/number.
 */
final class CalcFixture {

    /**
     * Alias of the org-name dimension; dim uses it as both the unique key and the alias.
     */
    static final String ORG = "emp.adminorg.name";

    /**
     * Set on each fill call; a ReportCalculateInfo built before fill keeps the earlier id.
     */
    static long anObj;

    private CalcFixture() {
    }

    /**
     * With false, demo_emp gets no rows while the orgs and the analysis object are still written,
     * which gives the no-data case.
     */
    static void fill(boolean withEmployees) {
        Store.reset();
        // Each row is id, number, name and parent id, and the id also serves as boid; parent 0
        // marks the root, and each number extends its parent's number by two digits, e.g. Lab
        // 010101 under R&D 0101.
        Object[][] orgs = {{1L, "01", "Group", 0L}, {15L, "0101", "R&D", 1L}, {5L, "010101", "Lab", 15L},
            {9L, "01010101", "Lab East", 5L}, {20L, "0102", "Sales", 1L}};
        for (Object[] org : orgs) {
            save("demo_org", "id", org[0], "boid", org[0], "number", org[1], "name", org[2], "parent", org[3]);
        }
        // Salaries are strings turned into exact BigDecimals, so the per-org sums are Lab East
        // 100+200=300, Lab 350 and Sales 400+500=900, and the total is 1550.
        Object[][] employees = {{"Ann", 9L, "F", "100"}, {"Bob", 9L, "M", "200"}, {"Cid", 5L, "M", "350"}, {"Dee", 20L, "F", "400"},
            {"Eve", 20L, "F", "500"}};
        // An empty array makes the loop do nothing, so one loop covers both cases.
        for (Object[] employee : withEmployees ? employees : new Object[0][]) {
            save("demo_emp", "name", employee[0], "adminorg", employee[1], "gender", employee[2], "salary", new BigDecimal((String) employee[3]));
        }
        anObj = save("hrptmc_analyseobject", "number", "EMP");
        for (String path : new String[]{"name", "gender", "salary", "adminorg.name", "adminorg.number"}) {
            // The alias gets the "emp." prefix while the path stays relative to demo_emp; dim
            // strips that prefix again to get the path.
            save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", "emp." + path, "fieldpath", path, "entitynumber", "demo_emp");
        }
    }

    /**
     * The path is the alias minus its first four characters, e.g. "emp.adminorg.name" gives
     * "adminorg.name", so the alias must start with "emp.".
     */
    static LatitudeField dim(String alias, String sortord) {
        LatitudeField field = new LatitudeField();
        field.setUniqueKey(alias);
        field.setFieldAlias(alias);
        field.setPropFullPath(alias.substring("emp.".length()));
        field.setFieldType("string");
        field.setSortord(sortord);
        return field;
    }

    /**
     * Every index built here is over emp.salary; with "sum" the result column is named
     * "emp.salaryαsum".
     */
    static EntityPrimitiveIndexField index(String function, String sortord) {
        EntityPrimitiveIndexField field = new EntityPrimitiveIndexField();
        field.setUniqueKey("emp.salary");
        field.setFieldAlias("emp.salary");
        field.setPropFullPath("salary");
        field.setFieldType("bigdecimal");
        field.setCalcFunction(function);
        field.setSortord(sortord);
        return field;
    }

    static ReportCalculateInfo info(String reportType, ReportField... fields) {
        ReportCalculateInfo info = new ReportCalculateInfo();
        info.setAnObjRelId(anObj);
        info.setReportType(reportType);
        // Fields keep the order given; they are copied into an ArrayList because Arrays.asList
        // alone is fixed-size and refuses add.
        info.setRowFieldList(new ArrayList<>(Arrays.asList(fields)));
        return info;
    }

    /** The org summary of the fixture's tree, rooted at org 1. */
    static AdminOrgSummaryInfo summary() {
        // Each row is id, parent, number, name and the long number, which joins the ancestor ids
        // with "!", e.g. 1!15!5!9. Parents come before children so that orgMap.get on the parent
        // finds it; in any other order that lookup returns null.
        Object[][] orgs = {{1L, null, "01", "Group", "1"}, {15L, 1L, "0101", "R&D", "1!15"}, {5L, 15L, "010101", "Lab", "1!15!5"},
            {9L, 5L, "01010101", "Lab East", "1!15!5!9"}, {20L, 1L, "0102", "Sales", "1!20"}};
        Map<Long, AdminOrg> orgMap = new HashMap<>();
        for (Object[] values : orgs) {
            AdminOrg org = new AdminOrg();
            org.setOrgId((Long) values[0]);
            org.setParentOrgId((Long) values[1]);
            org.setOrgNumber((String) values[2]);
            org.setOrgName((String) values[3]);
            org.setStructLongNumber((String) values[4]);
            orgMap.put(org.getOrgId(), org);
            if (org.getParentOrgId() != null) {
                orgMap.get(org.getParentOrgId()).getChildOrgList().add(org);
            }
        }
        AdminOrgSummaryInfo summaryInfo = new AdminOrgSummaryInfo();
        summaryInfo.setAdminOrgFieldAlias(ORG);
        summaryInfo.setAdminOrgFieldFullPath("adminorg.name");
        // Only the root is selected; tests that need other orgs replace this list.
        summaryInfo.setAdminOrgIds(new ArrayList<>(List.of(1L)));
        summaryInfo.setAdminOrgIdMap(orgMap);
        return summaryInfo;
    }

    /** The rows of the DataSet, each a map of column name to value. */
    static List<Map<String, Object>> rows(DataSet dataSet) {
        String[] names = dataSet.getRowMeta().getFieldNames();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Row row : dataSet) {
            Map<String, Object> values = new HashMap<>();
            // Values are read by position, so each key matches the field at the same index of the
            // row meta.
            IntStream.range(0, names.length).forEach(index -> values.put(names[index], row.get(index)));
            rows.add(values);
        }
        return rows;
    }

    /** The values of one column, in row order, numbers without trailing zeros. */
    static List<Object> column(List<Map<String, Object>> rows, String name) {
        List<Object> values = new ArrayList<>();
        // Stripping zeros makes 300.00 and 300 both read "300"; other values, null included, pass
        // through unchanged.
        rows.forEach(row -> values.add(row.get(name) instanceof BigDecimal
                ? ((BigDecimal) row.get(name)).stripTrailingZeros().toPlainString() : row.get(name)));
        return values;
    }
}
