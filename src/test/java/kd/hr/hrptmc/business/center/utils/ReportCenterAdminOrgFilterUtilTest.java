/*
 * Tests ReportCenterAdminOrgFilterUtil against four saved versions of one admin org, all with boid
 * 700, rebuilt before each test. The first test checks the filters and F7 list parameters that
 * shared or subscribed reports get, and that a report opened from the report center gets no
 * filter. The second test checks how query-scheme values switch between a version's own id and the
 * boid, depending on where the report is opened. It also covers the helpers that map version ids
 * to boids.
 */
package kd.hr.hrptmc.business.center.utils;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import standin.Store;

class ReportCenterAdminOrgFilterUtilTest {

    /**
     * Ids of the saved versions, returned by save and refreshed before each test, so the
     * assertions can name a version without knowing its id.
     */
    long east2023;

    long east2024;

    long eastCurrent;

    @BeforeEach
    void fillStore() {
        // Clears every entity before saving, so rows and ids from an earlier test cannot match a
        // filter here.
        Store.reset();
        east2023 = version(700L, "East 2023", false, "2", 2023, 2023);
        east2024 = version(700L, "East 2024", false, "1", 2024, 2999);
        eastCurrent = version(700L, "East", true, "1", 2024, 2999);
        // Covers the same 2023 range as east2023 but has status "0"; the 2023 lookup below returns
        // only "East 2023", so this row never matches.
        version(700L, "East discarded", false, "0", 2023, 2023);
    }

    /**
     * Saves one version whose bsed is 1 January of fromYear and whose bsled is 31 December of
     * toYear. For example, 2024 to 2999 makes the version valid for any date from 2024 on.
     */
    static long version(long boId, String name, boolean current, String status, int fromYear, int toYear) {
        return save("haos_adminorghrf7", "boid", boId, "name", name, "iscurrentversion", current, "datastatus", status,
                "bsed", new GregorianCalendar(fromYear, 0, 1).getTime(), "bsled", new GregorianCalendar(toYear, 11, 31).getTime());
    }

    /**
     * Runs the built filters as one query over haos_adminorghrf7 and returns the names of the rows
     * that pass.
     */
    static List<String> names(List<QFilter> filters) {
        return Arrays.stream(new HRBaseServiceHelper("haos_adminorghrf7").queryOriginalArray("name", filters.toArray(new QFilter[0])))
                .map(dy -> dy.getString("name")).collect(Collectors.toList());
    }

    @Test
    void sharedReportsSeeTheOrgVersionInForceAtTheVersionTimeWithinTheSharersRights() {
        FilterBo filter = new FilterBo();
        filter.setFilterType("adminorg");
        filter.setFieldAlias("emp.org.name");
        Map<String, Object> params = new HashMap<>();
        params.put("openFrom", "share");
        params.put("versionTime", "2023-07-15 10:30:00");
        // The sharer's base-data rights are sent as JSON that maps the field alias to a serialized
        // filter limiting ids to 700 and 800.
        params.put(ReportCenterUtil.PARAM_BASE_DATA_PERM_QFTILER,
                SerializationUtils.toJsonString(Map.of("emp.org.name", new QFilter("id", "in", Arrays.asList(700L, 800L)).toSerializedString())));

        List<QFilter> filters = ReportCenterAdminOrgFilterUtil.getShareAndMySubscribeAdminOrgQFilter(filter, params);
        // The rights filter is added last and is applied to boid, so the ids 700 and 800 match
        // every version of that org.
        assertEquals("boid", filters.get(filters.size() - 1).getProperty());
        assertEquals(Collections.singletonList("East 2023"), names(filters));
        // A Date works as well as a text time. June 2025 lies in the ranges of both east2024 and
        // eastCurrent, but only "East 2024" comes back, so the current-version row is left out.
        params.put("versionTime", new GregorianCalendar(2025, 5, 1).getTime());
        assertEquals(Collections.singletonList("East 2024"), names(ReportCenterAdminOrgFilterUtil.getShareAndMySubscribeAdminOrgQFilter(filter, params)));
        params.put("openFrom", "reportCenter");
        // When the report is opened from the report center, no version or rights filter is built.
        assertTrue(ReportCenterAdminOrgFilterUtil.getShareAndMySubscribeAdminOrgQFilter(filter, params).isEmpty());

        ListShowParameter f7 = new ListShowParameter();
        // The F7 rights are sent as JSON from the alias to a map of ids and texts. The keys become
        // struct_project_ids, and the inner map is passed on unchanged as JSON.
        params.put(ReportCenterUtil.PARAM_ADMIN_ORG_F7_PERM_QFILTER, "{\"emp.org.name\":{\"101\":\"a\",\"202\":\"b\"}}");
        ReportCenterAdminOrgFilterUtil.setShareAndMySubscribeAdminOrgStructParams(f7, "1010", "emp.org.name", params);
        assertEquals("[101,202]", f7.getCustomParam("struct_project_ids"));
        assertEquals("{\"101\":\"a\",\"202\":\"b\"}", f7.getCustomParam("subscribeOrShareAdminOrgF7PermQFilters"));
        assertEquals("hrptmc_adminorghr", f7.getBillFormId());
    }

    /**
     * Builds a scheme value that points at haos_adminorghrf7 and holds the name "stored". A value
     * whose name stays "stored" was left alone by the switch.
     */
    static QuerySchemeValueBo schemeValue(String baseDataId) {
        QuerySchemeFieldBo field = new QuerySchemeFieldBo();
        field.setBaseDataNum("haos_adminorghrf7");
        QuerySchemeValueBo value = new QuerySchemeValueBo();
        value.setQuerySchemeFieldBo(field);
        value.setBaseDataId(baseDataId);
        value.setName("stored");
        return value;
    }

    @Test
    void schemeValuesSwitchBetweenVersionIdsAndBusinessIdsByWhereTheReportIsOpened() {
        QuerySchemeBo scheme = new QuerySchemeBo();
        QuerySchemeValueBo dataId = schemeValue(String.valueOf(east2024));
        // The id "1" matches no saved version, so the switch must leave this value as it is.
        QuerySchemeValueBo unknown = schemeValue("1");
        scheme.setQuerySchemeList(Arrays.asList(dataId, unknown));
        ReportCenterAdminOrgFilterUtil.switchReportSchemeAdminOrgData(Collections.singletonList(scheme), Map.of("openFrom", "reportCenter"));
        // Opened from the report center, the value takes the boid "700" and the name of the
        // version it pointed to.
        assertEquals("700", dataId.getValue());
        assertEquals("East 2024", dataId.getName());
        assertEquals("stored", unknown.getName());
        assertEquals("1", unknown.getBaseDataId());

        // Opened from a subscription with versionTime 2023-03-01, the boid 700 is turned back into
        // the id of the version in force on that date, east2023, and the name is reset to match.
        ReportCenterAdminOrgFilterUtil.switchReportSchemeAdminOrgData(Collections.singletonList(scheme),
                Map.of("openFrom", "mySubscribe", "versionTime", "2023-03-01"));
        assertEquals(String.valueOf(east2023), dataId.getBaseDataId());
        assertEquals("East 2023", dataId.getName());

        // Each id in the comma list is mapped to its boid and the trailing comma is dropped.
        // Duplicates are kept: two versions of one org give "700,700".
        assertEquals("700,700", ReportCenterAdminOrgFilterUtil.getAdminOrgBoIdForQueryScheme(dataId, east2023 + "," + eastCurrent + ","));
        assertEquals(Collections.singleton(700L), ReportCenterAdminOrgFilterUtil.getAdminOrgBoIds(Collections.<Object>singleton(eastCurrent)));
        // An id with no saved version comes back unchanged, both in a collection and on its own.
        assertEquals(Collections.singletonList(1L), ReportCenterAdminOrgFilterUtil.getAdminOrgBoIds(Collections.singletonList(1L)));
        assertEquals(1L, ReportCenterAdminOrgFilterUtil.getAdminOrgBoId(1L));
    }
}
