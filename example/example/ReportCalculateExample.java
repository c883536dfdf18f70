/*
 * Does the host's part of a report calculation and no more: fills the stand-in store with an
 * analysis object over a few employee rows and a report on it, builds the report's calculate info
 * (one dimension, the admin org's name, and one summed index, the salary), runs
 * RepCalculateService.calculate and prints the page's rows.
 */
package example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;

public class ReportCalculateExample {

    /**
     * The steps run in order: the org ids must exist before the employee rows that point to them,
     * and the analysis object and report must be saved before the calculate info can name their
     * ids.
     */
    public static void main(String[] args) {
        long sales = save("demo_org", "number", "01", "name", "Sales");
        long lab = save("demo_org", "number", "02", "name", "Lab");
        // Each row holds a number, a name, an org id from the saves above and a salary as text.
        // Summed per org name, these give Sales 3000+3500=6500 and Lab 4200+3900+4100=12200.
        Object[][] employees = {{"E1", "Ann", sales, "3000"}, {"E2", "Bob", lab, "4200"}, {"E3", "Cid", sales, "3500"},
            {"E4", "Dee", lab, "3900"}, {"E5", "Eve", lab, "4100"}};
        for (Object[] employee : employees) {
            save("demo_emp", "number", employee[0], "name", employee[1], "adminorg", employee[2], "salary", new BigDecimal((String) employee[3]));
        }
        long anObj = save("hrptmc_analyseobject", "number", "EMP", "name", "Employees");
        // Each pair is an alias and a property path on demo_emp. The org alias and path are set
        // again on the dimension below, so the two places must stay in step.
        for (String[] field : new String[][]{{"emp.name", "name"}, {"emp.adminorg.name", "adminorg.name"}, {"emp.salary", "salary"}}) {
            save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", field[0], "fieldpath", field[1], "entitynumber", "demo_emp");
        }
        // The report record points to the analysis object through anobjid, and its returned id
        // becomes the report id of the calculate info.
        long report = save("hrptmc_reportmanage", "number", "SALARY_BY_ORG", "name", "Salary by org", "anobjid", anObj);

        LatitudeField org = new LatitudeField();
        org.setUniqueKey("emp.adminorg.name");
        org.setFieldAlias("emp.adminorg.name");
        org.setPropFullPath("adminorg.name");
        org.setFieldType("string");
        org.setSortord("asc");
        EntityPrimitiveIndexField salary = new EntityPrimitiveIndexField();
        salary.setUniqueKey("emp.salary");
        salary.setFieldAlias("emp.salary");
        salary.setPropFullPath("salary");
        salary.setFieldType("bigdecimal");
        salary.setCalcFunction("sum");
        ReportCalculateInfo calculateInfo = new ReportCalculateInfo();
        calculateInfo.setReportId(report);
        calculateInfo.setAnObjRelId(anObj);
        // The dimension comes before the summed index. Wrapping the list in an ArrayList makes it
        // modifiable, which the immutable List.of result is not.
        calculateInfo.setRowFieldList(new ArrayList<>(List.of(org, salary)));

        // Start 0 and limit 100 ask for a first page of up to 100 rows, which is room enough for
        // the two org rows.
        DataSet page = new RepCalculateService(calculateInfo).calculate(0, 100);
        Field[] fields = page.getRowMeta().getFields();
        System.out.println(Arrays.stream(fields).map(Field::getAlias).collect(Collectors.joining(" | ")));
        for (Row row : page) {
            // Values are read by position, so they line up with the header line printed above.
            System.out.println(IntStream.range(0, fields.length).mapToObj(index -> text(row.get(index))).collect(Collectors.joining(" | ")));
        }
    }

    /**
     * The values must alternate a field name (a String) and its value. An odd count fails at the
     * last name, and a non-String name fails its cast.
     */
    private static long save(String entity, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject object = helper.generateEmptyDynamicObject();
        for (int index = 0; index < values.length; index += 2) {
            object.set((String) values[index], values[index + 1]);
        }
        // The id is read from the object that saveOne returns, not from the unsaved object built
        // above.
        return ((DynamicObject) helper.saveOne(object)).getLong("id");
    }

    /**
     * A sum such as 6500.00 prints as "6500" and 3900.50 as "3900.5". toPlainString keeps the
     * stripped 6500 from printing as "6.5E+3". A null value prints as "null".
     */
    private static String text(Object value) {
        return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : String.valueOf(value);
    }
}
