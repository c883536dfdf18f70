/*
 * Tests how FilterConfigUtil.getFilterConfig builds FilterBo values from a report's hrptmc_filter
 * rows, filling each from its analysis-object query field, split-date record, group field or
 * date-group settings. fillStore empties the Store and saves one analysis object with a datetime
 * birthday field, a string org field of adminorg complex type with base data, and a report on that
 * object. Results come back in the order the filter rows were saved, or by their index values.
 */
package kd.hr.hrptmc.business.repdesign.util;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.GroupDateBo;
import standin.Store;

public class FilterConfigUtilTest {

    /**
     * Ids of records saved by fillStore, reassigned before every test.
     */
    long anObj;

    long birthday;

    long org;

    long report;

    @BeforeEach
    void fillStore() {
        Store.reset();
        anObj = save("hrptmc_analyseobject", "number", "emp");
        birthday = queryField("emp.birthday", "datetime", "normal", "");
        org = queryField("emp.org.name", "string", "adminorg", "haos_adminorghrf7");
        report = save("hrptmc_reportmanage", "number", "R1", "anobjid", anObj);
    }

    /**
     * Alias and path are saved as the same string, so a changed path in a result shows where the
     * path came from.
     */
    long queryField(String alias, String valueType, String complexType, String baseDataNum) {
        return save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", alias, "fieldpath", alias, "entitynumber", "hrpi_employee",
                "valuetype", valueType, "complextype", complexType, "basedatanum", baseDataNum);
    }

    /** A group field over the org field with one item "East" for orgs 1 and 2 and one item "Other" with no condition. */
    public static long groupField(long anObj, long field) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjgroupfield");
        DynamicObject groupField = helper.generateEmptyDynamicObject();
        groupField.set("number", "region");
        groupField.set("name", "Region");
        groupField.set("anobj", anObj);
        groupField.set("anobjfield", field);
        groupField.set("type", "basedata");
        // Each item pair is an item name and its condition string, written to the group entry as
        // given.
        DynamicObjectCollection items = groupField.getDynamicObjectCollection("group");
        for (String[] item : new String[][]{{"East", " 1,2,"}, {"Other", ""}}) {
            DynamicObject itemDy = helper.generateEmptyEntryDynamicObject("group");
            itemDy.set("itemname", item[0]);
            itemDy.set("itemcondition", item[1]);
            items.add(itemDy);
        }
        // Returns only the group field's id, which filter rows refer to through "groupfield".
        return ((DynamicObject) helper.saveOne(groupField)).getLong("id");
    }

    @Test
    void filtersTakeTheirFieldsSplitDatesAndDateGroupsInLoadOrder() {
        long split = save("hrptmc_splitdate", "number", "Y", "rptmanage", report, "anobjfield", birthday);
        long end = queryField("emp.enddate", "datetime", "normal", "");
        // The alias and path become the field alias, "!" and the split date number;
        // GregorianCalendar counts months from zero, so the start date reads back as the string
        // asserted below.
        save("hrptmc_filter", "rptmanage", report, "anobjfield", birthday, "name", "Birth year", "filtertype", "date",
                "splitdate", split, "ismust", true, "filterstartdate", new GregorianCalendar(2024, 0, 31).getTime());
        // For a group-field filter the alias is the group field's number, while path and base-data
        // number come from the org query field behind it.
        save("hrptmc_filter", "rptmanage", report, "isgroupfield", true, "groupfield", groupField(anObj, org), "name", "Region",
                "searchmode", "1");
        // A date group given as begin and end field ids is resolved into one pair holding the
        // entity, both field aliases and the end field's id as text.
        save("hrptmc_filter", "rptmanage", report, "anobjfield", birthday, "groupdate", true, "begindate", birthday, "enddate", end);
        // A date group given as JSON keeps its own field names, as the second pair's "b.end"
        // shows.
        save("hrptmc_filter", "rptmanage", report, "anobjfield", birthday, "groupdate", true,
                "mulgroupdate", "[{\"bf\":\"a.begin\",\"ef\":\"a.end\"},{\"bf\":\"b.begin\",\"ef\":\"b.end\"}]");

        // A null field list makes the util look the fields up itself.
        List<FilterBo> filters = FilterConfigUtil.getFilterConfig(report, null);
        assertEquals(4, filters.size());
        FilterBo split1 = filters.get(0);
        assertEquals("emp.birthday!Y", split1.getFieldAlias());
        assertEquals("emp.birthday!Y", split1.getFieldPath());
        assertEquals("Birth year", split1.getFilterAlias().getLocaleValue());
        assertEquals("2024-01-31", split1.getFilterStartDateStr());
        assertTrue(split1.getMustInput());
        // The first filter has no searchmode, so it reads back as "0", while the group filter
        // keeps its "1".
        assertEquals("0", split1.getSearchMode());
        FilterBo group = filters.get(1);
        assertTrue(group.getGroupField());
        assertEquals("region", group.getFieldAlias());
        assertEquals("emp.org.name", group.getFieldPath());
        assertEquals("haos_adminorghrf7", group.getBaseDataNum());
        assertEquals("1", group.getSearchMode());
        GroupDateBo pair = filters.get(2).getMulGroupDate().get(0);
        assertEquals("hrpi_employee", pair.getEn());
        assertEquals("emp.birthday", pair.getBf());
        assertEquals("emp.enddate", pair.getEf());
        assertEquals(String.valueOf(end), pair.getEi());
        assertEquals("b.end", filters.get(3).getMulGroupDate().get(1).getEf());
    }

    @Test
    void aGivenFieldListIsMatchedByAliasAndFieldsOutsideItKeepOnlyTheirRowSettings() {
        save("hrptmc_filter", "rptmanage", report, "anobjfield", birthday, "filtertype", "date", "index", 1);
        save("hrptmc_filter", "rptmanage", report, "anobjfield", org, "filtertype", "adminorg", "index", 2);
        save("hrptmc_filter", "rptmanage", report, "filtertype", "string", "index", 3);
        // Only the birthday field is given, and its path is changed so a match shows the given
        // field was used over the stored one.
        List<QueryFieldBo> given = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(Collections.singletonList(birthday));
        given.get(0).setFieldPath("given.path");

        List<FilterBo> filters = FilterConfigUtil.getFilterConfig(report, given);
        assertEquals("given.path", filters.get(0).getFieldPath());
        // The org field is outside the given list, so it keeps its alias, filter type, index and a
        // false groupDate, but gets no path.
        assertEquals("emp.org.name", filters.get(1).getFieldAlias());
        assertNull(filters.get(1).getFieldPath());
        assertEquals("adminorg", filters.get(1).getFilterType());
        assertEquals(2, filters.get(1).getIndex());
        assertFalse(filters.get(1).getGroupDate());
        // a row without a field keeps its own settings, whether the fields are given or looked up
        assertEquals(3, FilterConfigUtil.getFilterConfig(report, null).get(2).getIndex());
        assertNull(filters.get(2).getFieldAlias());
    }
}
