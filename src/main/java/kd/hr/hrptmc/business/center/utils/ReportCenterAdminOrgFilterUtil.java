/*
 * Builds ORM filters and rewrites query-scheme values for administrative-organization fields in
 * reports, choosing the behaviour from the "openFrom" custom parameter. For "share" and
 * "mySubscribe" it restricts records to a non-current history version effective at the version
 * time, plus any per-field permission filter, and maps stored business ids (boid) back to version
 * data ids. For "reportCenter" and "subscribe" it maps stored data ids to business ids. Every
 * lookup goes through the haos_adminorghrf7 entity via HRBaseServiceHelper, and the class keeps no
 * state besides its logger.
 */
package kd.hr.hrptmc.business.center.utils;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;

/**
 *  行政组织过滤util
 */
public class ReportCenterAdminOrgFilterUtil {

    /**
     * Most failures in this class are logged here and swallowed, so callers get an empty list or
     * the unchanged id instead of an exception.
     */
    private static final Log LOGGER = LogFactory.getLog(ReportCenterAdminOrgFilterUtil.class);

    /**
     * 获取分享过来的 行政组织过滤字段
     */
    public static List<QFilter> getShareAndMySubscribeAdminOrgQFilter(FilterBo filterBo, Map<String, Object> customParams) {
        // Any openFrom other than share or mySubscribe, null included, returns the empty list
        // before versionTime or filterBo is used.
        String openFrom = (String) customParams.get("openFrom");
        Object versionTime = customParams.get("versionTime");
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(10);
        if (!(HRStringUtils.equals(openFrom, "share") || HRStringUtils.equals(openFrom, "mySubscribe"))) {
            return qFilters;
        }
        // Only admin-org filters get version and permission conditions; other filter types come
        // back with an empty list even when opened from share.
        if (HRStringUtils.equals(filterBo.getFilterType(), FilterType.ADMIN_ORG.getValue())) {
            qFilters.addAll(getAdminOrgQFilters(openFrom, versionTime));
            // Appended after the version filters; it is null when no base-data permission string
            // was passed or the map has no entry for this field alias.
            QFilter adminOrgPermQFilter = getAdminOrgPermQFilter(filterBo, customParams);
            if (adminOrgPermQFilter != null) {
                qFilters.add(adminOrgPermQFilter);
            }
        }
        return qFilters;
    }

    public static void setShareAndMySubscribeAdminOrgStructParams(ListShowParameter f7ShowParameter, String architectureId, String fieldAlias, Map<String, Object> customParams) {
        // JSON keyed by field alias; each inner map's keys are structure ids as strings. An inner
        // key that does not parse as a Long makes parseLong throw, and nothing here catches it.
        String adminOrgF7PermQFilterStr = (String) customParams.get(ReportCenterUtil.PARAM_ADMIN_ORG_F7_PERM_QFILTER);
        // struct_project_ids
        List<Long> structIds = Lists.newArrayListWithCapacity(10);
        if (HRStringUtils.isNotEmpty(adminOrgF7PermQFilterStr)) {
            Map<String, Map<String, String>> adminOrgF7PermQFilterMap = (Map<String, Map<String, String>>) SerializationUtils.fromJsonString(adminOrgF7PermQFilterStr, Map.class);
            Map<String, String> qFilterMap = adminOrgF7PermQFilterMap.get(fieldAlias);
            if (qFilterMap != null) {
                // For example, inner keys "101" and "202" give structIds [101, 202].
                structIds.addAll(qFilterMap.keySet().stream().map(Long::parseLong).collect(Collectors.toList()));
                // Only this alias's inner map is re-serialized and handed on, so the F7 sees only
                // the structures for its own field.
                f7ShowParameter.setCustomParam("subscribeOrShareAdminOrgF7PermQFilters", SerializationUtils.toJsonString(qFilterMap));
            }
        }
        LOGGER.info("setShareAndMySubscribeAdminOrgStructParams getStructIds= {}", structIds);
        // Always set, even with no permission entry, in which case the F7 receives an empty JSON
        // array.
        f7ShowParameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(structIds));
        f7ShowParameter.setCustomParam("custom_parent_f7_prop", "report_pre_org_field");
        f7ShowParameter.setCustomParam("currentAdminOrgStruct", architectureId);
        f7ShowParameter.setFormId("hrptmc_orgpermtreelistf7");
        f7ShowParameter.setBillFormId("hrptmc_adminorghr");
    }

    /**
     * 获取通用行政组织权限过滤字段
     */
    private static QFilter getAdminOrgPermQFilter(FilterBo filterBo, Map<String, Object> customParams) {
        // Permission filters are parsed by ReportCenterUtil into one QFilter per field alias.
        String baseDataPermQFilterStr = (String) customParams.get(ReportCenterUtil.PARAM_BASE_DATA_PERM_QFTILER);
        // 业务对象权限过滤
        if (HRStringUtils.isNotEmpty(baseDataPermQFilterStr)) {
            Map<String, QFilter> baseDataPermQFilter = ReportCenterUtil.getBaseDataF7PermQFilters(baseDataPermQFilterStr);
            if (baseDataPermQFilter != null) {
                QFilter qFilter = baseDataPermQFilter.get(filterBo.getFieldAlias());
                // A filter on "id" is renamed in place to "boid", so the same values are matched
                // against business ids. The object mutated is the one taken from the parsed map.
                if (qFilter != null && HRStringUtils.equals(qFilter.getProperty(), "id")) {
                    qFilter.__setProperty("boid");
                }
                return qFilter;
            }
        }
        // Without a permission string no extra condition is added.
        return null;
    }

    /**
     * 行政组织过滤条件 mysubscribe / share
     */
    public static List<QFilter> getAdminOrgQFilters(String openFrom, Object versionTime) {
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(10);
        // 我的订阅 和 分享列表需要根据版本和当前日期进行过滤
        if (!(HRStringUtils.equals(openFrom, "share") || HRStringUtils.equals(openFrom, "mySubscribe"))) {
            return qFilters;
        }
        // Without a version time no version conditions are produced at all.
        if (versionTime == null) {
            return qFilters;
        }
        try {
            Date versionTimeDate;
            // A String is parsed and a Date is used directly. Any other type fails the cast, is
            // logged by the outer catch, and leaves the list empty because no filter has been
            // added yet.
            if (versionTime instanceof String) {
                try {
                    versionTimeDate = HRDateTimeUtils.parseDate((String) versionTime);
                } catch (ParseException ex) {
                    // An unparseable date string logs and returns the empty list.
                    LOGGER.error("handleAdminOrgHisF7 parseDate error: ", ex);
                    return qFilters;
                }
            } else {
                versionTimeDate = (Date) versionTime;
            }
            // Truncates the version time to midnight in the default time zone; for example a time
            // of 15:30 becomes 00:00:00.000 of that day, so a version whose bsed is that midnight
            // still matches.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(versionTimeDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Non-current history rows in an available data status whose range satisfies bsed <=
            // day <= bsled, that is the version in force on that day.
            qFilters.add(new QFilter("iscurrentversion", "=", false));
            qFilters.add(new QFilter("datastatus", "in", HisModelDataStatusEnum.availableStatus()));
            qFilters.add(new QFilter("bsed", "<=", calendar.getTime()));
            qFilters.add(new QFilter("bsled", ">=", calendar.getTime()));
        } catch (Exception exception) {
            LOGGER.error("ReportCenterAdminOrgFilterUtil getAdminOrgQFilters:", exception);
        }
        return qFilters;
    }

    /**
     * 行政组织分查管理中心，管理中心存储是数据id，切换成业务id
     */
    public static Set<Object> getAdminOrgBoIds(Set<Object> ids) {
        // Ids with no matching row are dropped, and duplicate boids collapse in the set. Unlike
        // the List overload, there is no fallback to the input when nothing matches.
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorghrf7");
        DynamicObjectCollection boDys = adminOrgHelper.queryOriginalCollection("boid", new QFilter[]{new QFilter("id", "in", ids)});
        return boDys.stream()
                .map(dy ->
                        dy.get("boid")
                ).collect(Collectors.toSet());
    }

    /**
     * 行政组织分查管理中心，管理中心存储是数据id，切换成业务id
     */
    public static Object getAdminOrgBoId(Object id) {
        // Single-id lookup; when no row matches, the given id is returned unchanged.
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorghrf7");
        DynamicObject boDy = adminOrgHelper.queryOriginalOne("boid", new QFilter[]{new QFilter("id", "=", id)});
        if (boDy != null) {
            return boDy.get("boid");
        }
        return id;
    }


    /**
     * 行政组织分查管理中心，管理中心存储是数据id，切换成业务id
     */
    public static List<Long> getAdminOrgBoIds(List<Long> ids) {
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorghrf7");
        DynamicObjectCollection boDys = adminOrgHelper.queryOriginalCollection("boid", new QFilter[]{new QFilter("id", "in", ids)});
        // The input comes back only when nothing matched. A partial match returns just the found
        // boids, so the result can be shorter than the input and follows row order, not input
        // order.
        if (boDys.isEmpty()) {
            return ids;
        }
        return boDys.stream()
                .map(dy ->
                        dy.getLong("boid")
                ).collect(Collectors.toList());
    }

    /**
     * 在查询方案中把行政组织数据id切换为业务id
     */
    public static String getAdminOrgBoIdForQueryScheme(QuerySchemeValueBo querySchemeValueBo, String baseDataId) {
        String baseDataNum;
        try {
            // A missing field bo throws inside the try and ends in the catch, which returns the
            // original id.
            baseDataNum = querySchemeValueBo.getQuerySchemeFieldBo().getBaseDataNum();
            // Values of other base-data types, and empty ids, pass through untouched.
            if (!HRStringUtils.equals("haos_adminorghrf7", baseDataNum) || HRStringUtils.isEmpty(baseDataId)) {
                return baseDataId;
            }
            HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorghrf7");
            // Comma-separated ids such as "11,22," drop the empty segment, giving [11, 22]. The
            // result joins whatever boids come back, so ids with no row are silently dropped.
            if (baseDataId.contains(",")) {
                List<Long> ids = Arrays.stream(baseDataId.split(","))
                        .filter(HRStringUtils::isNotEmpty)
                        .map(Long::parseLong)
                        .collect(Collectors.toList());
                DynamicObjectCollection boDys = adminOrgHelper.queryOriginalCollection("boid", new QFilter[]{new QFilter("id", "in", ids)});
                return boDys.stream()
                        .map(dy -> dy.getString("boid"))
                        .collect(Collectors.joining(","));
            } else {
                // A non-numeric single id throws, is logged, and the original string is returned.
                DynamicObject boDy = adminOrgHelper.queryOriginalOne("boid", new QFilter[]{new QFilter("id", "=", Long.parseLong(baseDataId))});
                if (boDy == null) {
                    return baseDataId;
                }
                return boDy.getString("boid");
            }
        } catch (Exception exception) {
            LOGGER.error("ReportCenterAdminOrgFilterUtil getAdminOrgBoIdForQueryScheme error: ", exception);
        }
        return baseDataId;
    }

    /**
     * 报表中心查询方案 把行政组织数据id切换成业务id
     */
    public static void switchReportSchemeAdminOrgData(List<QuerySchemeBo> schemeBos, Map<String, Object> formShowPrams) {
        // Null or empty input is a no-op.
        if (schemeBos == null || schemeBos.isEmpty()) {
            return;
        }
        try {
            // Gathers admin-org values from every scheme; they are changed in place, so the
            // callers' scheme objects carry the new ids.
            List<QuerySchemeValueBo> querySchemeValueBos = schemeBos.stream()
                    .flatMap(schemeBo -> schemeBo.getQuerySchemeList().stream())
                    .filter(queryScheme -> HRStringUtils.equals(queryScheme.getQuerySchemeFieldBo().getBaseDataNum(), "haos_adminorghrf7"))
                    .collect(Collectors.toList());
            if (querySchemeValueBos.isEmpty()) {
                return;
            }
            String openFrom = (String) formShowPrams.get("openFrom");
            // 报表中心，或者订阅 行政组织直接根据id查询管理中心
            if (HRStringUtils.equals("reportCenter", openFrom) || HRStringUtils.equals("subscribe", openFrom)) {
                for (QuerySchemeValueBo querySchemeValueBo : querySchemeValueBos) {
                    handleSchemeAdminOrgDataForBo(querySchemeValueBo);
                }
            } else if (HRStringUtils.equals("share", openFrom) || HRStringUtils.equals("mySubscribe", openFrom)) {
                // Unlike getAdminOrgQFilters, this time is used as returned, without truncation to
                // midnight.
                Date versionTime = ReportCenterUtil.getVersionTime(formShowPrams);
                // 我的订阅和分享列表 需要加 版本过滤 和 当前版本=否， 数据状态过滤
                for (QuerySchemeValueBo querySchemeValueBo : querySchemeValueBos) {
                    handleSchemeAdminOrgDataForVersion(querySchemeValueBo, versionTime);
                }
            }
        } catch (Exception exception) {
            // An exception stops the loop; values already rewritten keep their new ids.
            LOGGER.error("ReportCenterUtil switchReportSchemeAdminOrgData error:", exception);
        }
    }

    /**
     * 查询方案 加载默认数据 行政组织默认数据根据数据id查询管理中心，切换成业务id
     */
    private static void handleSchemeAdminOrgDataForBo(QuerySchemeValueBo querySchemeValueBo) {
        String baseDataId = querySchemeValueBo.getBaseDataId();
        if (HRStringUtils.isEmpty(baseDataId)) {
            return;
        }
        // Defaults keep the stored id and name when the lookup finds nothing.
        String newBaseDataId = baseDataId;
        String newName = querySchemeValueBo.getName();
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorghrf7");
        if (baseDataId.contains(",")) {
            List<Long> ids = Arrays.stream(baseDataId.split(","))
                    .filter(HRStringUtils::isNotEmpty)
                    .map(Long::parseLong)
                    .collect(Collectors.toList());
            // Ids and names are joined from the same rows in the same order, so the nth name
            // belongs to the nth id.
            DynamicObjectCollection boDys = adminOrgHelper.queryOriginalCollection("boid, name", new QFilter[]{new QFilter("id", "in", ids)});
            if (!boDys.isEmpty()) {
                newBaseDataId = boDys.stream().map(dy -> dy.getString("boid")).collect(Collectors.joining(","));
                newName = boDys.stream().map(dy -> dy.getString("name")).collect(Collectors.joining(","));
            }
        } else {
            DynamicObject boDy = adminOrgHelper.queryOriginalOne("boid, name", new QFilter[]{new QFilter("id", "=", Long.parseLong(baseDataId))});
            if (boDy != null) {
                newBaseDataId = boDy.getString("boid");
                newName = boDy.getString("name");
            }
        }
        // Value and base-data id are both set to the same resolved id so that the two stay in
        // agreement.
        querySchemeValueBo.setName(newName);
        querySchemeValueBo.setValue(newBaseDataId);
        querySchemeValueBo.setBaseDataId(newBaseDataId);
    }

    /**
     * 查询方案 加载默认数据 行政组织默认数据根据业务id查询管理中心 加 版本过滤 和 当前版本=否
     */
    private static void handleSchemeAdminOrgDataForVersion(QuerySchemeValueBo querySchemeValueBo, Date versionTime) {
        String baseDataId = querySchemeValueBo.getBaseDataId();
        if (HRStringUtils.isEmpty(baseDataId)) {
            return;
        }
        String newBaseDataId = baseDataId;
        String newName = querySchemeValueBo.getName();
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorghrf7");
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(10);
        // Same version conditions as getAdminOrgQFilters, with the current-version flag given as
        // "0", and the business id is added below as the key.
        qFilters.add(new QFilter("iscurrentversion", "=", "0"));
        qFilters.add(new QFilter("datastatus", "in", HisModelDataStatusEnum.availableStatus()));
        qFilters.add(new QFilter("bsed", "<=", versionTime));
        qFilters.add(new QFilter("bsled", ">=", versionTime));
        if (baseDataId.contains(",")) {
            List<Long> ids = Arrays.stream(baseDataId.split(","))
                    .filter(HRStringUtils::isNotEmpty)
                    .map(Long::parseLong)
                    .collect(Collectors.toList());
            qFilters.add(new QFilter("boid", "in", ids));
            DynamicObjectCollection boDys = adminOrgHelper.queryOriginalCollection("id, name",
                    qFilters.toArray(new QFilter[0]));
            if (!boDys.isEmpty()) {
                // For example boids "7,8" become the data ids of their versions effective at
                // versionTime, joined in row order with their names.
                newBaseDataId = boDys.stream().map(dy -> dy.getString("id")).collect(Collectors.joining(","));
                newName = boDys.stream().map(dy -> dy.getString("name")).collect(Collectors.joining(","));
            }
        } else {
            qFilters.add(new QFilter("boid", "=", Long.parseLong(baseDataId)));
            // When no version matches, the stored business id and name are kept.
            DynamicObject boDy = adminOrgHelper.queryOriginalOne("id, name", qFilters);
            if (boDy != null) {
                newBaseDataId = boDy.getString("id");
                newName = boDy.getString("name");
            }
        }
        querySchemeValueBo.setName(newName);
        querySchemeValueBo.setValue(newBaseDataId);
        querySchemeValueBo.setBaseDataId(newBaseDataId);
    }
}
