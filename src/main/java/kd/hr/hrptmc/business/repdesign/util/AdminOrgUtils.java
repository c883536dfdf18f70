/*
 * Turns a drill-down filter on an organization field into a subtree condition. setAdminOrgId finds
 * the filter entry for the field, looks up the matching record's boid and stores it on the summary
 * info. It then asks getLongNumber for that record's structure long number and appends a
 * long-number condition to the caller's list. Both the drilling filter map and the QFilter list
 * are changed in place, so callers see the removed key and the added filter.
 */
package kd.hr.hrptmc.business.repdesign.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;

public class AdminOrgUtils {

    public static void setAdminOrgId(DrillingInfo drillingInfo, AdminOrgSummaryInfo adminOrgSummaryInfo,
        String fieldAlias, List<QFilter> qFilters) {
        Map<String, String> filterMap = drillingInfo.getFilterMap();
        if (!filterMap.isEmpty()) {
            String adminKey = "";
            for (Map.Entry<String, String> entry : filterMap.entrySet()) {
                // Only the first entry whose key starts with fieldAlias is handled; the break
                // below ends the scan after it.
                if (!entry.getKey().startsWith(fieldAlias)) {
                    continue;
                }
                adminKey = entry.getKey();
                // 如果是根据管理组织字段，则把行政组织的查询根据长编码来
                String field = fieldAlias.substring(fieldAlias.lastIndexOf(".") + 1);
                HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorghrf7");
                DynamicObject obj = helper.queryOriginalOne("boid", new QFilter[]{new QFilter(field, "=", entry.getValue())});
                adminOrgSummaryInfo.setAdminOrgIds(Collections.singletonList(obj.getLong("boid")));
                //获取长编码
                String longNumber = getLongNumber(obj.getString("boid"), adminOrgSummaryInfo);
                // A missing long number stops the drill with a business exception instead of
                // filtering on nothing.
                if (StringUtils.isEmpty(longNumber)) {
                    throw new KDBizException(ResManager.loadKDString("组织长编码为空，无法查询下级组织。",
                        "ReportJumpConfigService_2", "hrmp-hrptmc-business"));
                }
                //根据组织长编码过滤
                String longNumberField = fieldAlias.substring(0, fieldAlias.lastIndexOf(".")) + ".structlongnumber";
                // Matches the organization itself or any node below it: long number "A!B" matches
                // "A!B" and "A!B!C" but not "A!BC".
                qFilters.add(new QFilter(longNumberField, "=", longNumber)
                    .or(new QFilter(longNumberField, "like", longNumber + "!%")));
                break;
            }
            // The handled key is dropped from the shared filter map, so later readers of the map
            // no longer see it.
            filterMap.remove(adminKey);
        }
    }

    public static String getLongNumber(String id, AdminOrgSummaryInfo adminOrgSummaryInfo) {
        Long admOrgArchitectureId = adminOrgSummaryInfo.getAdmOrgArchitectureId();
        if (admOrgArchitectureId == null) {
            // Falls back to architecture id 1010 when the summary info carries none.
            admOrgArchitectureId = AdminOrgSummaryInfo.DEFAULT_ARCHITECTURE_ID;
        }
        // Queries a single id at the summary info's date. The result is keyed by the organization
        // id, and the lookup below uses the original string id as that key.
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>)HRMServiceHelper.invokeHRMPService(
            "haos", "IHAOSStructProjectService", "queryStructInfoByProId",
            new Object[] {Collections.singletonList(Long.parseLong(id)), adminOrgSummaryInfo.getDate(),
                admOrgArchitectureId, true});
        // 返回的map结构，key为行政组织id；value为map,value形如："structlongnumber":"2"
        if (!CollectionUtils.isEmpty(result)) {
            // A null or empty result gives an empty string, which setAdminOrgId turns into a
            // business exception.
            return (String)result.get(id).get("structlongnumber");
        }
        return "";
    }



}
