/*
 * Exercises RptSortService. saveSort writes one custom-sort record per custom-sorted row field. It
 * also writes common-sort records keyed by entity, field, language and value type, each linked
 * through a hrptmc_rptcomref record, and a second save reuses those records. handlerGroupFieldSort
 * turns a group field's sort into a custom order of its group names.
 */
package kd.hr.hrptmc.business.repdesign.sort;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.lang.Lang;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FilterConfigUtilTest;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import standin.Store;

class RptSortServiceTest {

    @BeforeEach
    void emptyStore() {
        Store.reset();
        RequestContext.get().setLang(Lang.zh_CN);
    }

    static FieldInfo field(String number, String entityNumber, String baseDataNum, String sort) {
        FieldInfo field = new FieldInfo();
        field.setNumber(number);
        field.setNumberAlias(number);
        field.setEntityNumber(entityNumber);
        field.setBaseDataNum(baseDataNum);
        field.setSort(sort);
        return field;
    }

    /**
     * One sortable key per common-sort record, entity!field!locale!valuetype, so the expected set
     * compares regardless of storage order.
     */
    static List<String> commonSortKeys() {
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_commonsort").loadDynamicObjectArray(null))
                .map(dy -> dy.getString("entitynumber") + "!" + dy.getString("entityfield") + "!" + dy.getString("locale") + "!" + dy.getString("valuetype"))
                .sorted().collect(Collectors.toList());
    }

    static List<Long> ids(String entity) {
        return Arrays.stream(new HRBaseServiceHelper(entity).loadDynamicObjectArray(null)).map(dy -> dy.getLong("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void sortsAreSavedAsCustomRecordsAndCommonRecordsPerLanguage() {
        FieldInfo custom = field("emp.gender", "hrpi_employee", null, "custom");
        // The row field id is parsed to a number for rptfieldid; the later "x" makes the same save
        // throw.
        custom.setRowFieldId("42");
        CustomSortInfo customSort = new CustomSortInfo();
        customSort.setEntityNumber("hrpi_employee");
        customSort.setField("gender");
        customSort.setValueType("string");
        customSort.setValue(Arrays.asList("M", "F"));
        custom.setCustomSort(customSort);
        // This bos_org field sorts by emp.creator.name, whose base data comes from the sortedBy
        // query field and yields the bos_user keys.
        FieldInfo byOtherField = field("emp.org.number", "hrpi_employee", "bos_org", "desc");
        FieldSortInfo fieldSort = new FieldSortInfo();
        fieldSort.setNumber("emp.creator.name");
        byOtherField.setFieldSortInfo(fieldSort);
        // A group field yields no common-sort key, as the expected list has no region entry.
        FieldInfo grouped = field("region", "hrpi_employee", null, "asc");
        grouped.setGroupField(true);
        List<RowFieldInfo> rows = Arrays.asList(new RowFieldInfo(field("emp.org.name", "hrpi_employee", "bos_org", "asc")),
                new RowFieldInfo(byOtherField), new RowFieldInfo(custom), new RowFieldInfo(grouped));
        // A combo column gets string-typed common sorts in three languages, unlike the long-typed
        // base-data keys.
        FieldInfo combo = field("emp.status", "hrpi_employee", null, "asc");
        combo.setControlType("combo");
        QueryFieldBo sortedBy = new QueryFieldBo();
        sortedBy.setFieldAlias("emp.creator.name");
        sortedBy.setBaseDataNum("bos_user");

        RptSortService.saveSort(null, rows, Collections.singletonList(combo), 1L, 2L, Collections.singletonList(sortedBy));
        List<Long> firstIds = ids("hrptmc_commonsort");
        // A second identical save must leave the common-sort ids unchanged rather than add
        // records.
        RptSortService.saveSort(null, rows, Collections.singletonList(combo), 1L, 2L, Collections.singletonList(sortedBy));
        assertEquals(firstIds, ids("hrptmc_commonsort"));
        // bos_org name gets three languages, while its number gets only zh_CN.
        assertEquals(Arrays.asList("bos_org!name!en_US!long", "bos_org!name!zh_CN!long", "bos_org!name!zh_TW!long", "bos_org!number!zh_CN!long",
                "bos_user!name!en_US!long", "bos_user!name!zh_CN!long", "bos_user!name!zh_TW!long",
                "hrpi_employee!status!en_US!string", "hrpi_employee!status!zh_CN!string", "hrpi_employee!status!zh_TW!string"), commonSortKeys());
        // One reference record for each of the ten common-sort records.
        assertEquals(10, ids("hrptmc_rptcomref").size());
        DynamicObject[] customSorts = new HRBaseServiceHelper("hrptmc_customsort").loadDynamicObjectArray(null);
        assertEquals(1, customSorts.length);
        assertEquals(42L, customSorts[0].getLong("rptfieldid"));
        // Values M and F are stored with seq 2 and 1; reverse sorting makes the comparison
        // independent of entry order.
        assertEquals(Arrays.asList("2:M", "1:F"), customSorts[0].getDynamicObjectCollection("entryentity").stream()
                .map(entry -> entry.getInt("seq") + ":" + entry.getString("string")).sorted(Collections.reverseOrder()).collect(Collectors.toList()));

        // a failing save reaches the caller, whose transaction keeps the old custom sort
        custom.setRowFieldId("x");
        // The throw from rowFieldId "x" reaches the test, and rolling back the new transaction
        // leaves only the first custom sort.
        try (TXHandle tx = TX.requiresNew()) {
            assertThrows(NumberFormatException.class, () -> RptSortService.saveSort(null, rows, Collections.emptyList(), 1L, 2L, Collections.emptyList()));
            tx.markRollback();
        }
        assertEquals(Arrays.asList(customSorts[0].getLong("id")), ids("hrptmc_customsort"));
    }

    @Test
    void sortsOnGroupFieldsBecomeCustomOrdersOfGroupNames() {
        long anObj = save("hrptmc_analyseobject", "number", "emp");
        long org = save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", "emp.org.name", "fieldpath", "emp.org.name",
                "basedatanum", "haos_adminorghrf7", "complextype", "adminorg");
        long region = FilterConfigUtilTest.groupField(anObj, org);
        FieldInfo grouped = field("region", null, null, "custom");
        grouped.setGroupField(true);
        grouped.setGroupFieldId(String.valueOf(region));
        CustomSortInfo conditions = new CustomSortInfo();
        // Group conditions: "" names the item "Other" and "1,2" names "East", so this custom order
        // is Other, East.
        conditions.setValue(Arrays.asList("", "1,2"));
        grouped.setCustomSort(conditions);
        AggregateIndexField aggregate = new AggregateIndexField();

        RptSortService.handlerGroupFieldSort(grouped, aggregate);
        assertEquals(Arrays.asList("Other", "East"), aggregate.getCustomSort().getValue());
        assertEquals("custom", aggregate.getSortord());

        // With desc the order stays Other, East, and the custom sort takes the org field's base
        // data and the field "name".
        grouped.setSort("desc");
        RptSortService.handlerGroupFieldSort(grouped, aggregate);
        assertEquals(Arrays.asList("Other", "East"), aggregate.getCustomSort().getValue());
        assertEquals("haos_adminorghrf7", aggregate.getCustomSort().getEntityNumber());
        assertEquals("name", aggregate.getCustomSort().getField());
        grouped.setSort("asc");
        // With asc the group field's own custom sort becomes East, Other.
        RptSortService.handlerGroupFieldSort(grouped, aggregate);
        assertEquals(Arrays.asList("East", "Other"), grouped.getCustomSort().getValue());
    }
}
