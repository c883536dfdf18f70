/*
 * Reads and writes per-user display schemes for a report through HR base service helpers. Query
 * methods list the current user's schemes or pick the default one, and add, update and delete
 * methods persist single records. Most methods share one helper bound to the hrptmc_userdispscm
 * entity, but addDisplayScheme and cancelOtherDefaultScheme build a helper for an entity name the
 * caller passes in. Ownership filters use the current user from RequestContext. The publish type
 * "appMenu" also matches records whose publish type is empty.
 */
package kd.hr.hrptmc.business.repdesign.display;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.common.constant.display.DisplayConstants;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

@ExcludeFromJacocoGeneratedReport
public class ReportDisplayHelper implements DisplayConstants, ReportManageConstants {

    /**
     * Bound once to the hrptmc_userdispscm entity and shared by the query, update and delete
     * methods below.
     */
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_userdispscm");

    /**
     * 根据PKID，查询 方案管理 表 用户切换展示维护 实体
     */
    public static DynamicObject queryRptDisplaySchemeObj(Long pkId) {
        QFilter qFilter = new QFilter("id", "=", pkId);
        // Only id, schemedesc, name and modifytime are selected, and updateDisplayScheme modifies
        // and saves this same object.
        return serviceHelper.queryOne(
                "id,schemedesc,name,modifytime", new QFilter[]{qFilter});
    }

    public static DynamicObject[] queryPersonalScheme(Long reportFormId, String publishType){
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        QFilter reportIdFilter = new QFilter("rptmanage", "=", reportFormId);
        QFilter publishTypeFilter = new QFilter("publishtype", "=", publishType);
        // For appMenu the publish-type condition is widened with an OR, so records saved without a
        // publish type are listed too; any other value must match exactly.
        if("appMenu".equals(publishType)){
            publishTypeFilter.or(new QFilter("publishtype", "=", QEmptyValue.value));
        }
        // The three filters are combined with AND. Ordering by defaultscheme descending puts the
        // default scheme first, and ties fall back to the newest createtime.
        return serviceHelper.query("id, name, defaultscheme",
                new QFilter[]{userFilter, reportIdFilter, publishTypeFilter},
                "defaultscheme desc, createtime desc");
    }

    public static DynamicObject queryDefaultScheme(Long reportFormId, String publishType) {
        // Matches schemes of the current user as well as schemes with no user, so a scheme without
        // an owner can also be found as the default.
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .or(new QFilter("user", "=", QEmptyValue.value));
        QFilter reportFormIdFilter = new QFilter("rptmanage", "=", reportFormId);
        QFilter defaultQFilter = new QFilter("defaultscheme", "=", "1");
        QFilter publishTypeFilter = new QFilter("publishtype", "=", publishType);
        if ("appMenu".equals(publishType)) {
            publishTypeFilter.or(new QFilter("publishtype", "=", QEmptyValue.value));
        }
        // Ordering by user descending, then createtime descending, decides which of several
        // matching defaults wins, and only the first row is returned.
        DynamicObject[] query = serviceHelper.query("id, name, defaultscheme",
                new QFilter[]{filter, reportFormIdFilter, defaultQFilter, publishTypeFilter},
                "user desc, createtime desc");
        if (query.length > 0) {
            return query[0];
        }
        // Null when no default exists for this report and publish type.
        return null;
    }
    public static boolean isShowDisplayScheme(RptDisplaySchemeInfo displaySchemeInfo) {
        // True only for a non-null info whose enable value is the string "1"; any other value,
        // including null, means the scheme is not shown.
        return displaySchemeInfo != null && "1".equals(displaySchemeInfo.getEnable());
    }

    /**
     * 根据PKID，删除实体
     */
    public static void deleteRptDisplaySchemeById(Long pkId) {
        serviceHelper.deleteOne(pkId);
    }

    /**
     * 取消其他方案的默认
     */
    public static void cancelOtherDefaultScheme(String reportFormId, String publishType, Long pkId){
        // Matches by creator, default flag and publish type, and excludes pkId itself. The entity
        // named by reportFormId holds the records, and only those of pkId's report are in scope.
        QFilter qFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        qFilter.and(new QFilter("defaultscheme", "=", "1"));
        qFilter.and(new QFilter("id", "!=", pkId));
        QFilter publishTypeFilter = new QFilter("publishtype", "=", publishType);
        if("appMenu".equals(publishType)){
            publishTypeFilter.or(new QFilter("publishtype", "=", QEmptyValue.value));
        }
        qFilter.and(publishTypeFilter);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(reportFormId);
        qFilter.and(new QFilter("rptmanage", "=", serviceHelper.queryOriginalOne("rptmanage", pkId).getLong("rptmanage")));
        DynamicObject[] dynamicObjects = serviceHelper.query("id, defaultscheme", new QFilter[]{qFilter});
        // Every match is set to 0 in memory and then written back with one update call.
        for (DynamicObject dyObj : dynamicObjects) {
            dyObj.set("defaultscheme", 0);
        }
        serviceHelper.update(dynamicObjects);
    }

    /**
     * Passes a zero-based index alongside each element. For ["a","b"] it calls action(0,"a") and
     * then action(1,"b"). Null arguments throw NullPointerException before any call.
     */
    public static <T> void forEach(Iterable<? extends T> elements,
                                   BiConsumer<Integer, ? super T> action) {
        Objects.requireNonNull(elements);
        Objects.requireNonNull(action);
        int index = 0;
        for (T element : elements) {
            action.accept(index, element);
            ++index;
        }
    }

    /**
     * 新增方案
     */
    public static DynamicObject addDisplayScheme(String rptDisplayFormId, Long reportFormId,
                                                  String publishType, Map<String, Object> returnData) {
        // Uses a helper for the caller-given entity instead of the shared one.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(rptDisplayFormId);
        DynamicObject schmObj = serviceHelper.generateEmptyDynamicObject();
        schmObj.set("rptmanage", reportFormId); // 报表管理PK
        schmObj.set("publishtype", publishType);
        // Keys absent from returnData are stored as null, because Map.get returns null for them.
        schmObj.set("name", returnData.get("name"));
        // The entered name is stored as both name and number.
        schmObj.set("number", returnData.get("name"));
        schmObj.set("schemedesc", returnData.get("schemedesc"));
        // New schemes start as non-default, and the current user is recorded as creator, user and
        // modifier.
        schmObj.set("defaultscheme", false);
        schmObj.set("creator", RequestContext.get().getCurrUserId());
        schmObj.set("user", RequestContext.get().getCurrUserId());
        // One Date instance fills both createtime and modifytime, so a new record starts with
        // equal timestamps.
        Date currDate = new Date();
        schmObj.set("createtime", currDate);
        schmObj.set("modifier", RequestContext.get().getCurrUserId());
        schmObj.set("modifytime", currDate);
        return (DynamicObject) serviceHelper.saveOne(schmObj);
    }


    /**
     * 更新 方案 表 用户切换展示维护 实体 名称和描述
     *
     */
    public static DynamicObject updateDisplayScheme(String pkId, Map<String, Object> returnData) {
        // pkId must parse as a long, or Long.parseLong throws NumberFormatException. It must also
        // name an existing scheme, because the queried object is modified directly.
        DynamicObject shareSchemeObj = queryRptDisplaySchemeObj(Long.parseLong(pkId));
        Object schemeName = returnData.get("name");
        Object schemeDesc = returnData.get("schemedesc");
        shareSchemeObj.set("name", schemeName);
        shareSchemeObj.set("schemedesc", schemeDesc);
        // Only name, schemedesc and modifytime are set before updateOne.
        shareSchemeObj.set("modifytime", new Date());
        return (DynamicObject) serviceHelper.updateOne(shareSchemeObj);
    }

    public static DynamicObject getUserDisplayScheme(long pkId) {
        // Loads the record with loadDynamicObject, unlike the two query methods, which use
        // queryOne with a field list.
        return serviceHelper.loadDynamicObject(new QFilter("id", "=", pkId));
    }

    public static DynamicObject queryUserDisplaySchemeObj(Long pkId) {
        // Same lookup as queryRptDisplaySchemeObj, but modifytime is not selected.
        return serviceHelper.queryOne(
                "id,schemedesc,name", new QFilter[]{new QFilter("id", "=", pkId)});
    }

}
