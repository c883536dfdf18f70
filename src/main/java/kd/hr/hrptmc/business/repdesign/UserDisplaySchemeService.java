/*
 * Manages per-user report display schemes stored under the hrptmc_userdispscm entity, with row,
 * column and index entries. It reads a stored scheme into an RptDisplaySchemeEtyInfo and writes
 * such info back into entries. It overlays a user scheme onto a report's ReportManageConfigInfo.
 * When the report's own scheme changes, updateUserDispScm calls getDispScmChangeInfo to compare
 * fields by alias, then updateRowOldScmColl and updateColOldScmColl remove, retag and append
 * entries, and rebuildTreeIds renumbers rows into dash-separated tree ids. All methods are static,
 * and the only shared state is the static serviceHelper. Every write path clears the index entries
 * and never refills them.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeChangeInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.display.DisplayConstants;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * hrptmc-UserDisplaySchemeService | 用户显示方案服务
 * ----------------------------------------------------
 * 功能：
 * * 读取、更新用户自定义的显示方案（行、列、索引分录）
 * * 报表显示方案变更时，同步调整用户显示方案
 */
public class UserDisplaySchemeService extends DisplaySchemeService implements ReportManageConstants, ReportManageConstants.RptDisplaySchemeEtyConstants, DisplayConstants {
    /**
     * Written to only when a user scheme references a field the report no longer has, in which
     * case the scheme is not applied.
     */
    private static final Log LOGGER = LogFactory.getLog(UserDisplaySchemeService.class);
    // 服务助手实例，用于数据库操作（对应标识：hrptmc_userdispscm）
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_userdispscm");

    /**
     * 将动态对象转换为用户显示方案实体信息对象
     * ----------------------------------------------------
     * 功能：将存储在系统中的动态对象数据解析为结构化的显示方案实体（RptDisplaySchemeEtyInfo）
     * 处理流程：
     * * 解析行显示字段：
     * * * 处理行分录
     * * * 处理索引分录，与行分录字段进行关联
     * * 解析列显示字段：处理列分录
     * * 对字段进行排序
     *
     * @param dy 动态对象（包含用户显示方案的所有数据）
     * @return 构建完成的用户显示方案实体信息对象（RptDisplaySchemeEtyInfo）
     */
    public static RptDisplaySchemeEtyInfo getUserDisplaySchemeEtyInfo(DynamicObject dy) {
        // A null object yields a default-constructed info with nothing set, so callers always
        // receive a non-null result.
        RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo = new RptDisplaySchemeEtyInfo();
        if (null == dy) {
            return rptDisplaySchemeEtyInfo;
        }
        List<RptDisplaySchemeFieldInfo> rows = new ArrayList<>();
        // The same rowMap goes to both the row handler and the index handler, and the row handler
        // runs first, so the index step can link index entries to row fields already converted.
        Map<String, RptDisplaySchemeFieldInfo> rowMap = new HashMap<>();
        DynamicObjectCollection rowColls = dy.getDynamicObjectCollection("rowentryentity");
        if (null != rowColls && rowColls.size() > 0) {
            // 行字段转换
            handlerRowField(rowColls, rowMap, rows);
        }

        // 索引字段信息转换
        DynamicObjectCollection idxColls = dy.getDynamicObjectCollection("indexentryentity");
        // Index entries contribute only through the shared rows list and rowMap; they get no list
        // of their own on the result.
        if (null != idxColls && idxColls.size() > 0) {
            handlerIdxField(idxColls, rowMap, rows);
        }

        // Rows are always set for a non-null object, even as an empty list, while columns further
        // down are set only when column entries exist.
        rptDisplaySchemeEtyInfo.setRows(rows);
        // 列字段信息转换
        DynamicObjectCollection colColls = dy.getDynamicObjectCollection("colentryentity");
        // With no column entries, the columns property keeps whatever the default-constructed info
        // holds.
        if (null != colColls && colColls.size() > 0) {
            List<RptDisplaySchemeFieldInfo> cols = new ArrayList<>();
            handlerColumnField(colColls, cols);
            rptDisplaySchemeEtyInfo.setColumns(cols);
        }
        // 字段信息转换完成后进行排序
        sort(rptDisplaySchemeEtyInfo);
        return rptDisplaySchemeEtyInfo;
    }


    /**
     * 更新用户显示方案实体的分录
     * ----------------------------------------------------
     * 功能：更新指定ID的用户显示方案，包括基础信息（默认状态）和所有分录的数据
     *
     * @param pkId                   方案主键ID
     * @param userDisplaySchemeInfo  用户显示方案实体信息（包含新的行、列等配置）
     * @param isDefaultScheme        是否设置为默认方案
     * @return 更新后的用户显示方案动态对象
     */
    public static DynamicObject updateDisplaySchemeEntry(long pkId, RptDisplaySchemeEtyInfo userDisplaySchemeInfo, Boolean isDefaultScheme) {
        // The stored scheme is loaded by primary key and used without a null check, so an unknown
        // pkId fails on the next line.
        DynamicObject schemeObj = ReportDisplayHelper.getUserDisplayScheme(pkId);
        // 设置是否默认方案
        schemeObj.set("defaultscheme", isDefaultScheme);

        DynamicObjectCollection rowEntryColl = schemeObj.getDynamicObjectCollection("rowentryentity");
        // 删除旧行信息
        rowEntryColl.clear();
        // The old row entries were cleared before this check, so info with no rows leaves the
        // scheme with no row entries at all.
        if(CollectionUtils.isNotEmpty(userDisplaySchemeInfo.getRows())) {
            DynamicObjectType rowEntryCollDynamicObjectType = rowEntryColl.getDynamicObjectType();
            // 获取分录为行的全部字段信息
            List<RptDisplaySchemeFieldInfo> rows = getAllRowFields(userDisplaySchemeInfo.getRows());
            for (RptDisplaySchemeFieldInfo userDisplayRow : rows) {
                // 重新生成用户显示方案行字段
                DynamicObject dyn = new DynamicObject(rowEntryCollDynamicObjectType);
                // A row with an empty field id keeps rowfield unset; any other id must be a
                // numeric string, or Long.parseLong throws NumberFormatException.
                if (StringUtils.isNotEmpty(userDisplayRow.getFieldId())) {
                    dyn.set("rowfield", Long.parseLong(userDisplayRow.getFieldId()));
                }

                dyn.set("rowdisplayname", userDisplayRow.getDisplayName());

                dyn.set("rowhide", userDisplayRow.getHide());
                dyn.set("rowfreeze", userDisplayRow.getFreeze());
                dyn.set("seq", userDisplayRow.getSeq());
                dyn.set("treeid", userDisplayRow.getTreeId());
                dyn.set("parenttreeid", userDisplayRow.getParentTreeId());
                // Every rewritten row entry is stamped with the id of the user making the current
                // request.
                dyn.set("userfield", RequestContext.get().getCurrUserId());
                // 添加用户显示方案行字段动态对象至用户显示方案行分录
                rowEntryColl.add(dyn);
            }
            // The same collection instance is set back after being filled in place.
            schemeObj.set("rowentryentity", rowEntryColl);
        }

        DynamicObjectCollection colEntryColl = schemeObj.getDynamicObjectCollection("colentryentity");
        // 删除旧列信息
        colEntryColl.clear();
        if(CollectionUtils.isNotEmpty(userDisplaySchemeInfo.getColumns())) {
            DynamicObjectType colEntryCollDynamicObjectType = colEntryColl.getDynamicObjectType();
            // 获取分录为列的全部字段信息
            List<RptDisplaySchemeFieldInfo> col = userDisplaySchemeInfo.getColumns();
            for (RptDisplaySchemeFieldInfo userDisplayCol : col) {
                // 重新生成用户显示方案列字段
                DynamicObject dyn = new DynamicObject(colEntryCollDynamicObjectType);
                // Unlike rows, column field ids are parsed with no empty check, so an empty or
                // non-numeric id throws NumberFormatException.
                dyn.set("colfield", Long.parseLong(userDisplayCol.getFieldId()));
                dyn.set("colhide", userDisplayCol.getHide());
                dyn.set("seq", userDisplayCol.getSeq());

                // 添加用户显示方案列字段动态对象至用户显示方案列分录
                colEntryColl.add(dyn);
            }
            schemeObj.set("colentryentity", colEntryColl);
        }

        // Index entries are cleared and not rebuilt, so after an update the scheme holds only rows
        // and columns.
        DynamicObjectCollection indexEntryColl = schemeObj.getDynamicObjectCollection("indexentryentity");
        // 删除旧索引信息
        indexEntryColl.clear();
        // Nothing is saved until this single updateOne call, and the saved object is returned.
        return (DynamicObject)serviceHelper.updateOne(schemeObj);
    }

    /**
     * Applies a user scheme to a report config only if every user field still exists in the
     * report. It maps each report row field id to the report's FieldInfo, loads the user's config,
     * and swaps each user field for the report's instance, keeping the user's non-empty display
     * name. Any missing field that is not of type "0" disables the whole user scheme.
     */
    public static void handleUserReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo, long userDispScmId, String pageId){
        // An id of 0 means no user scheme was chosen, so the report config is left as it is.
        if (userDispScmId == 0){
            return;
        }
        Map<String, FieldInfo> rptRowFieldMap = new HashMap<>(16);
        for (RowFieldInfo rptRowFieldInfo : reportManageConfigInfo.getRows()) {
            // Each row's group field is keyed by its row field id; a later row with the same id
            // overwrites the earlier entry.
            rptRowFieldMap.put(rptRowFieldInfo.getGroupName().getRowFieldId(),rptRowFieldInfo.getGroupName());
            if (rptRowFieldInfo._isMerge()){
                // Only merged rows add their nested child fields, so children of unmerged rows
                // cannot be matched by id.
                FieldInfoUtil.recursive(rptRowFieldInfo._getChildFields(),fieldInfo -> {
                    rptRowFieldMap.put(fieldInfo.getRowFieldId(), fieldInfo);
                });
            }
        }
        // 按照自定义方案设置配置信息
        ReportManageConfigInfo userRptManageCfgInfo = ReportManageService.getUserDispScmRptCfgInfo(userDispScmId);
        // One flag collects misses across rows, children and columns, so a single missing field
        // rejects the entire user scheme.
        boolean isNotFoundField = false;
        for (int i = 0; i < userRptManageCfgInfo.getRows().size(); i++) {
            RowFieldInfo userRowFieldInfo = userRptManageCfgInfo.getRows().get(i);
            FieldInfo fieldInfo = rptRowFieldMap.get(userRowFieldInfo.getGroupName().getRowFieldId());
            if (null != fieldInfo){
                // The user's display name is written onto the report's own FieldInfo, which is
                // then put into the user row, so both configs share that instance.
                if (null != userRowFieldInfo.getGroupName().getDisplayName() && StringUtils.isNotEmpty(userRowFieldInfo.getGroupName().getDisplayName().getLocaleValue())){
                    fieldInfo.setDisplayName(userRowFieldInfo.getGroupName().getDisplayName());
                }
                userRowFieldInfo.setGroupName(fieldInfo);
            }else {
                // A missing top-level field of type "0" is tolerated, and its children below are
                // still checked.
                if (!"0".equals(userRowFieldInfo.getGroupName().getType())){
                    isNotFoundField = true;
                }
            }
            // Children are matched whether or not their group was found, replacing each found
            // child by position in the user's list.
            if (CollectionUtils.isNotEmpty(userRowFieldInfo._getChildFields())) {
                for (int j = 0; j < userRowFieldInfo._getChildFields().size(); j++) {
                    FieldInfo userFieldInfo = userRowFieldInfo._getChildFields().get(j);
                    FieldInfo rptFieldInfo = rptRowFieldMap.get(userFieldInfo.getRowFieldId());
                    if (null != rptFieldInfo) {
                        if (null != userRowFieldInfo._getChildFields().get(j).getDisplayName() && StringUtils.isNotEmpty(userRowFieldInfo._getChildFields().get(j).getDisplayName().getLocaleValue())){
                            rptFieldInfo.setDisplayName(userRowFieldInfo._getChildFields().get(j).getDisplayName());
                        }
                        userRowFieldInfo._getChildFields().set(j, rptFieldInfo);
                    }else {
                        // For a missing child of type "0", its own fields are searched recursively
                        // and any miss there is ORed into the flag; a missing child of any other
                        // type counts as a miss directly.
                        if ("0".equals(userFieldInfo.getType())){
                            isNotFoundField |= handlerChildFields(userFieldInfo.getFields(), rptRowFieldMap);
                        } else if ( !"0".equals(userFieldInfo.getType())) {
                            isNotFoundField = true;
                        }
                    }
                }
            }
        }
        // Report columns are keyed by row field id; two report columns with the same id would make
        // Collectors.toMap throw IllegalStateException.
        Map<String, FieldInfo> rptColFieldMap = reportManageConfigInfo.getColumns().stream().collect(Collectors.toMap(FieldInfo::getRowFieldId, fieldInfo -> fieldInfo));
        for (int i = 0; i < userRptManageCfgInfo.getColumns().size(); i++) {
            FieldInfo userColFieldInfo = userRptManageCfgInfo.getColumns().get(i);
            if (rptColFieldMap.containsKey(userColFieldInfo.getRowFieldId())){
                // Columns are replaced by the report's instance as they are, without carrying over
                // a user display name as rows do.
                userRptManageCfgInfo.getColumns().set(i, rptColFieldMap.get(userColFieldInfo.getRowFieldId()));
            }else {
                isNotFoundField = true;
            }
        }
        // On a miss nothing is copied. The tip is shown only when a page id is given, its view is
        // still in the session, and it was opened from a subscription or share.
        if (isNotFoundField){
            LOGGER.info("ReportQueryUtil handleUserReportManageConfigInfo not found field, user display scheme is disable.");
            if (HRStringUtils.isNotEmpty(pageId)){
                IFormView view = SessionManager.getCurrent().getView(pageId);
                if (view != null && ReportCenterUtil.openFromMySubscribeOrShare(view.getFormShowParameter().getCustomParams())){
                    view.showTipNotification(ResManager.loadKDString("请注意，显示方案内的字段已发生变化，无法在当前报表中使用。",
                            "ReportQueryUtil_1", "hrmp-hrptmc-formplugin", new Object[0]));
                }
            }
        }else {
            // Only when every field matched are the user's rows and columns, plus its
            // freeze-column and header-merge settings, copied onto the report's config.
            reportManageConfigInfo.getCurWorkRpt().setRows(userRptManageCfgInfo.getRows());
            reportManageConfigInfo.getCurWorkRpt().setColumns(userRptManageCfgInfo.getColumns());
            reportManageConfigInfo.getReportConfig().setFreezeCol(userRptManageCfgInfo.getReportConfig().getFreezeCol());
            reportManageConfigInfo.getReportConfig().setHeaderMerge(userRptManageCfgInfo.getReportConfig().getHeaderMerge());
        }
    }

    /**
     * Does the same matching as the child loop above for a nested list and returns true on the
     * first miss of a field not of type "0"; a null or empty list returns false. Because it
     * returns early, siblings after a miss are left unreplaced.
     */
    protected static boolean handlerChildFields(List<FieldInfo> fieldInfos, Map<String, FieldInfo> rptRowFieldMap) {
        if (CollectionUtils.isNotEmpty(fieldInfos)) {
            for (int j = 0; j < fieldInfos.size(); j++) {
                FieldInfo userFieldInfo = fieldInfos.get(j);
                FieldInfo rptFieldInfo = rptRowFieldMap.get(userFieldInfo.getRowFieldId());
                if (null != rptFieldInfo) {
                    if (null != fieldInfos.get(j).getDisplayName() && StringUtils.isNotEmpty(fieldInfos.get(j).getDisplayName().getLocaleValue())) {
                        rptFieldInfo.setDisplayName(fieldInfos.get(j).getDisplayName());
                    }
                    fieldInfos.set(j, rptFieldInfo);

                }else {
                    if ("0".equals(userFieldInfo.getType())) {
                        // A miss deeper in a type "0" subtree stops this level at once, without
                        // visiting the remaining siblings.
                        if (handlerChildFields(userFieldInfo.getFields(), rptRowFieldMap)) {
                            return true;
                        }
                    } else if (!"0".equals(userFieldInfo.getType())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * 处理用户自定义显示方案
     * ----------------------------------------------------
     * 功能：将显示方案实体信息写入用户显示方案动态对象
     * 流程：
     * 1. 设置方案基础信息（ID、默认状态、名称、编码、描述、报表管理、工作报表、发布类型）
     * 2. 清空行、列及索引分录
     * 3. 按行字段重新生成行分录
     * 4. 按列字段重新生成列分录
     *
     * @param rptManageId                报表管理id
     * @param workRptId                  工作报表
     * @param rptDisplaySchemeEtyInfo    用户显示方案实体信息
     * @param userDispScmDy              用户显示方案动态对象
     */
    public static void handlerUserDispScm(long rptManageId, long workRptId, RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo, DynamicObject userDispScmDy) {
        // A null target object makes this a no-op; otherwise the info's id must be a numeric
        // string for Long.parseLong.
        if (null != userDispScmDy) {
            userDispScmDy.set("id", Long.parseLong(rptDisplaySchemeEtyInfo.getId()));
            // Only a def value of exactly "1" marks the scheme as default; any other value,
            // including null, stores false.
            userDispScmDy.set("defaultscheme", "1".equals(rptDisplaySchemeEtyInfo.getDef()));
            userDispScmDy.set("name", rptDisplaySchemeEtyInfo.getName());
            // The number is taken from the locale value of the name, so a null name throws here.
            userDispScmDy.set("number", rptDisplaySchemeEtyInfo.getName().getLocaleValue());
            userDispScmDy.set("schemedesc", rptDisplaySchemeEtyInfo.getDescription());
            userDispScmDy.set("rptmanage", rptManageId);
            userDispScmDy.set("workrpt", workRptId);
            // The publish type is always fixed to appMenu, whatever the info contains.
            userDispScmDy.set("publishtype", "appMenu");
            DynamicObjectCollection userRowDispScmColl = userDispScmDy.getDynamicObjectCollection("rowentryentity");
            DynamicObjectCollection userColDispScmColl = userDispScmDy.getDynamicObjectCollection("colentryentity");
            DynamicObjectCollection userIdxDispScmColl = userDispScmDy.getDynamicObjectCollection("indexentryentity");

            // 清空行、列及索引分录
            userRowDispScmColl.clear();
            // All three entry collections are emptied before rebuilding, so no stale entry
            // survives; index entries stay empty.
            userColDispScmColl.clear();
            userIdxDispScmColl.clear();

            // 处理分录为行的内容
            List<RptDisplaySchemeFieldInfo> rows = getAllRowFields(rptDisplaySchemeEtyInfo.getRows());
            // Each row becomes a new entry appended by addNew in list order, keeping the id, tree
            // ids and seq given by the info.
            if (CollectionUtils.isNotEmpty(rows)) {
                rows.forEach(row -> {
                    DynamicObject dy = userRowDispScmColl.addNew();
                    dy.set("id", row.getId());
                    dy.set("rowfield", row.getFieldId());
                    dy.set("rowfreeze", row.getFreeze());
                    dy.set("rowdisplayname", row.getDisplayName());
                    dy.set("rowhide", row.getHide());
                    dy.set("seq", row.getSeq());
                    dy.set("treeid", row.getTreeId());
                    dy.set("parenttreeid", row.getParentTreeId());

                });
            }
            // 处理分录为列的内容
            if (CollectionUtils.isNotEmpty(rptDisplaySchemeEtyInfo.getColumns())) {
                // Columns are appended in list order with their own id, field, hide flag and seq.
                rptDisplaySchemeEtyInfo.getColumns().forEach(col -> {
                    DynamicObject dy = userColDispScmColl.addNew();
                    dy.set("id", col.getId());
                    dy.set("colfield", col.getFieldId());
                    dy.set("colhide", col.getHide());
                    dy.set("seq", col.getSeq());
                });
            }
        }
    }


    /**
     * 更新用户显示方案
     * ----------------------------------------------------
     * 功能：
     * * 报表显示方案变更时，同步新增、更新、删除各用户显示方案内的行、列字段，并重建行字段的树结构。
     * 流程：
     * 1. 遍历当前报表下的每个用户方案对象，分别对行、列进行处理。
     * 2. 对比报表方案与用户方案的字段，得到新增字段（newColls）、已存在字段（updateColls）和需删除的分录（deleteIds）。
     * 3. 行分录删除多余字段、更新树标识、添加新字段后重建树结构；列分录删除多余字段、添加新字段后重排序号。
     * 4. 清空索引分录。
     * 5. 批量保存更新后的用户方案。
     *
     * @param rptManageId                报表管理id
     * @param rptDisplaySchemeEtyInfo    报表显示方案
     */
    public static void updateUserDispScm(long rptManageId, RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo) {
        // 报表方案变更时，同步调整用户方案
        DynamicObject[] userDispScmDys = ReportManageService.getUserDispScmByRptId(rptManageId);
        // A report with no user schemes needs no sync. Every user scheme is compared against the
        // same report scheme, rows by rowfield.numberalias and columns by colfield.numberalias.
        if (null != userDispScmDys && userDispScmDys.length > 0) {
            for (DynamicObject userDispScmDy : userDispScmDys) {
                DynamicObjectCollection userRowDispScmColl = userDispScmDy.getDynamicObjectCollection("rowentryentity");
                DisplaySchemeChangeInfo rowSchemeChangeInfo = getDispScmChangeInfo(rptDisplaySchemeEtyInfo.getRows(), userRowDispScmColl, "rowfield.numberalias");
                // The change info is computed from the collection before it is modified, because
                // the update step removes entries by the ids found here.
                updateRowOldScmColl(rowSchemeChangeInfo, userRowDispScmColl);
                DynamicObjectCollection userColDispScmColl = userDispScmDy.getDynamicObjectCollection("colentryentity");
                DisplaySchemeChangeInfo colSchemeChangeInfo = getDispScmChangeInfo(rptDisplaySchemeEtyInfo.getColumns(), userColDispScmColl, "colfield.numberalias");
                // Columns get the same compare-then-apply order, but they have no tree to rebuild.
                updateColOldScmColl(colSchemeChangeInfo, userColDispScmColl);
                DynamicObjectCollection userIdxDispScmColl = userDispScmDy.getDynamicObjectCollection("indexentryentity");
                userIdxDispScmColl.clear();
            }
            // All schemes are changed in memory first and saved together in one batch call.
            ReportManageService.batchSaveUserDispScm(userDispScmDys);
        }
    }

    /**
     * 批量处理用户显示方案的行分录更新
     * ----------------------------------------------------
     * 功能：处理用户显示方案的行分录数据更新
     *
     * @param rowSchemeChangeInfo   行分录变更信息
     * @param userRowDispScmColl    用户行分录显示方案集合
     */
    protected static void updateRowOldScmColl(DisplaySchemeChangeInfo rowSchemeChangeInfo, DynamicObjectCollection userRowDispScmColl) {
        // 删除部分字段
        List<Long> deleteIds = rowSchemeChangeInfo.getDeleteIds();
        // Entries whose field left the report scheme are removed by entry id.
        userRowDispScmColl.removeIf(userDispScmDy -> deleteIds.contains(userDispScmDy.getLong("id")));

        // 获取排序后的行字段
        List<DynamicObject> sortDisplayRowField = getSortDisplayRowField(userRowDispScmColl);

        // sortDisplayRowField was taken after the deletion but before any addition, so new rows
        // appended to it below come after all existing rows when the tree is rebuilt.
        List<RptDisplaySchemeFieldInfo> updateCols = rowSchemeChangeInfo.getUpdateColls();
        if (CollectionUtils.isNotEmpty(updateCols)) {
            // 更新树分层标识
            Map<String, DynamicObject> oldScmMap = userRowDispScmColl.stream().collect(Collectors.toMap(dy1 -> dy1.getString("rowfield.numberalias"), dy1 -> dy1));
            updateCols.forEach(field -> {
                DynamicObject dy1 = oldScmMap.get(field.getFieldAlias());
                // Fields still present take the report's tree and parent tree ids, so user rows
                // follow the report's current hierarchy while keeping their own order, hide,
                // freeze and name.
                if (dy1 != null) {
                    dy1.set("treeid", field.getTreeId());
                    dy1.set("parenttreeid", field.getParentTreeId());
                }
            });

        }

        List<RptDisplaySchemeFieldInfo> addRows = rowSchemeChangeInfo.getNewColls();
        if (CollectionUtils.isNotEmpty(addRows)) {
            for (RptDisplaySchemeFieldInfo row : addRows) {
                DynamicObject dy = userRowDispScmColl.addNew();
                dy.set("rowfield", row.getFieldId());
                // New rows start unfrozen and are hidden unless the field type is "1"; their seq
                // is left for rebuildTreeIds to assign.
                dy.set("rowfreeze", false);
                dy.set("rowdisplayname", row.getDisplayName());
                dy.set("rowhide", !"1".equals(row.getFieldType()));
                dy.set("treeid", row.getTreeId());
                dy.set("parenttreeid", row.getParentTreeId());
                // New rows also join the ordered list so that the rebuild assigns them seq and
                // tree ids like existing rows.
                sortDisplayRowField.add(dy);
            }
        }
        // 重新建立树结构
        rebuildTreeIds(sortDisplayRowField);
    }

    /**
     * 重建树结构的treeId和parentTreeId
     * ----------------------------------------------------
     * 功能：
     * - 按原有的父子关系（treeId和parentTreeId）重新建立层次结构
     * - 按列表顺序遍历根节点，更新seq字段值
     * - 重新生成各节点的treeId和parentTreeId
     *
     * @param sortDisplayRowField 排序后的显示行字段列表
     */
    public static void rebuildTreeIds(List<DynamicObject> sortDisplayRowField) {
        // 构建节点映射表：存储treeId到节点DynamicObject的映射
        Map<String, DynamicObject> nodeMap = new HashMap<>(16);
        // 构建父子关系映射表：存储parentTreeId到其子节点treeId列表的映射
        Map<String, List<String>> childrenMap = new HashMap<>(16);

        // 遍历所有排序后的显示行字段，填充节点映射表和父子关系映射表
        for (DynamicObject dy : sortDisplayRowField) {
            //更新前的treeId
            String oldTreeId = dy.getString("treeid"); // 原有树ID
            // 更新前的parentTreeId
            String parentTreeId = dy.getString("parenttreeid"); // 父树ID

            // 将当前节点添加到节点映射表
            nodeMap.put(oldTreeId, dy);
            // 如果当前节点有父节点，则将当前节点添加到其父节点的子节点列表中
            if (StringUtils.isNotEmpty(parentTreeId)) {
                // Child lists are filled in list order, so siblings are later numbered in the
                // order they appear in sortDisplayRowField; a repeated old tree id keeps only the
                // last node in nodeMap.
                childrenMap.computeIfAbsent(parentTreeId, k -> new ArrayList<>()).add(oldTreeId);
            }
        }

        // 初始化树ID映射表（旧ID到新ID的映射）和子节点序号映射表（每个父节点当前序号计数）
        Map<String, String> treeIdMap = new HashMap<>(16);
        // The counters are keyed by the parent's new tree id. Only nodes reachable from a root are
        // renumbered, and a node whose parent id matches no root chain keeps its old values.
        Map<String, Integer> childrenSeqMap = new HashMap<>(16);

        // 用于生成根节点序号的计数器
        AtomicInteger rootSeq = new AtomicInteger(1);

        // 遍历所有根节点（parentTreeId为空的节点）
        sortDisplayRowField.stream()
                .filter(dy -> StringUtils.isEmpty(dy.getString("parenttreeid")))
                .forEach(rootDy -> {
                    //获取更新前树id
                    String oldTreeId = rootDy.getString("treeid");
                    // 获取当前根节点的序号
                    int seq = rootSeq.getAndIncrement();
                    //更新根节点排序
                    rootDy.set("seq", seq);

                    // 生成新的树ID（根节点ID为其序号）
                    String newTreeId = String.valueOf(seq);
                    // 更新根节点的树ID（父树ID为空）
                    rootDy.set("treeid", newTreeId);
                    // Roots are normalized to an empty parent id, whether it was null or empty
                    // before. Example: roots with old ids "3" then "1" become "1" (seq 1) and "2"
                    // (seq 2); two children of the first become "1-0" (seq 0) and "1-1" (seq 1).
                    rootDy.set("parenttreeid", "");

                    // 将旧树ID映射到新树ID
                    treeIdMap.put(oldTreeId, newTreeId);

                    // 递归处理当前根节点的所有子节点
                    processChildren(oldTreeId, newTreeId, nodeMap, childrenMap, treeIdMap, childrenSeqMap);
                });
    }

    /**
     * 递归处理子节点的树结构建立
     * 功能：
     * - 按子节点顺序设置每个节点的seq字段值
     * - 更新子节点的treeId和parentTreeId，并记录旧树ID到新树ID的映射
     * - 递归处理子节点下层节点
     *
     *
     * @param parentOldTreeId 父节点原treeId
     * @param parentNewTreeId 父节点新treeId
     * @param nodeMap 节点映射表：存储treeId到节点DynamicObject的映射
     * @param childrenMap 父子关系映射表：存储父节点treeId到子节点treeId列表的映射
     * @param treeIdMap 树ID映射表：旧树ID到新树ID的映射
     * @param childrenSeqMap 子节点计数器映射：跟踪每个父节点已分配的子节点序号
     */
    private static void processChildren(
            String parentOldTreeId,   // 父节点原treeId
            String parentNewTreeId,  // 父节点新treeId
            Map<String, DynamicObject> nodeMap,   // 节点映射表
            Map<String, List<String>> childrenMap, // 父子关系映射表
            Map<String, String> treeIdMap,        // 旧树ID到新树ID的映射
            Map<String, Integer> childrenSeqMap) { // 子节点计数器映射

        // 获取当前父节点的所有子节点（treeId列表），如果没有子节点则返回空列表
        List<String> childIds = childrenMap.getOrDefault(parentOldTreeId, Collections.emptyList());

        // 遍历当前父节点的所有子节点，建立父子关系
        for (int i = 0; i < childIds.size(); i++) {
            // 获取当前子节点的旧treeId
            String childOldTreeId = childIds.get(i);

            // 从节点映射表中获取子节点
            DynamicObject childDy = nodeMap.get(childOldTreeId);

            // 获取当前父节点已分配的子节点序号，如果没有则从0开始
            int childSeq = childrenSeqMap.getOrDefault(parentNewTreeId, 0);

            /**
             * 生成子级treeId的过程
             * * 拼接格式：父节点treeId - 子节点顺序（从0开始递增）
             * * 层级关系通过拼接符号 "-" 表示
             * * 同级节点按添加顺序递增（如 1-0, 1-1, 1-2...）
             * * 下级节点继承上级ID作为前缀（如 1-0-0, 1-0-1...）
             * 示例：
             * 父节点ID "1" → 子级节点ID "1-0", "1-1", "1-2"
             * 父节点ID "1-0" → 子级节点ID "1-0-0", "1-0-1"
             * */
            // 组装新的树ID（父树ID + "-" + 子节点序号）
            String newTreeId = parentNewTreeId + "-" + childSeq;

            // 按照从0开始顺序，设置子节点的seq字段
            childDy.set("seq", childSeq);
            // 更新子节点的树ID和父树ID
            childDy.set("treeid", newTreeId);
            // Each child is renumbered before its own children (depth first), so a grandchild
            // under "1-0" becomes "1-0-0". Child seq starts at 0 while root seq starts at 1.
            childDy.set("parenttreeid", parentNewTreeId);

            // 记录子节点旧树 ID到新树 ID的映射关系
            treeIdMap.put(childOldTreeId, newTreeId);

            // 更新子节点计数器，为下一个兄弟子节点做准备
            childrenSeqMap.put(parentNewTreeId, childSeq + 1);

            // 递归处理当前子节点的下级节点
            processChildren(childOldTreeId, newTreeId, nodeMap, childrenMap, treeIdMap, childrenSeqMap);
        }
    }

    /**
     * 批量处理用户显示方案的列分录更新
     * ----------------------------------------------------
     * 功能：处理用户显示方案的列分录数据更新
     *
     * @param colSchemeChangeInfo   列分录变更信息
     * @param userColDispScmColl    用户列分录显示方案集合
     */
    protected static void updateColOldScmColl(DisplaySchemeChangeInfo colSchemeChangeInfo, DynamicObjectCollection userColDispScmColl) {
        // 删除报表方案中已不存在的列
        List<Long> deleteIds = colSchemeChangeInfo.getDeleteIds();
        // Columns whose field left the report scheme are removed by entry id, as for rows.
        userColDispScmColl.removeIf(userDispScmDy -> deleteIds.contains(userDispScmDy.getLong("id")));

        List<RptDisplaySchemeFieldInfo> addCols = colSchemeChangeInfo.getNewColls();
        if (CollectionUtils.isNotEmpty(addCols)) {
            for (RptDisplaySchemeFieldInfo row : addCols) {
                DynamicObject dy = userColDispScmColl.addNew();
                dy.set("colfield", row.getFieldId());
                // New columns are appended hidden by default, after all kept columns.
                dy.set("colhide", true);
            }
        }

        // 重新设置所有列的序号
        for (int i = 0; i < userColDispScmColl.size(); i++) {
            // Seq is reassigned 1..n in collection order, so kept columns keep their relative
            // order and new ones follow. For example, kept a, c and new d get 1, 2, 3.
            DynamicObject dy = userColDispScmColl.get(i);
            dy.set("seq", i + 1);
        }
    }

    /**
     * 获取用户方案的变更信息
     * ----------------------------------------------------
     * 功能：判断哪些字段是需要新增的，哪些字段是删除的，哪些字段是更新的
     *
     * @param rptDispScmFieldInfos   报表显示方案字段信息
     * @param dyObjColls             用户方案动态对象集合
     * @param key                    键名（行字段对应rowfield.numberalias，列字段对应colfield.numberalias）
     * @return 方案变更信息
     */
    protected static DisplaySchemeChangeInfo getDispScmChangeInfo(List<RptDisplaySchemeFieldInfo> rptDispScmFieldInfos, DynamicObjectCollection dyObjColls, String key) {
        // User entries are keyed by the field alias read through key; two entries with the same
        // alias would make Collectors.toMap throw IllegalStateException.
        Map<String, DynamicObject> oldScmMap = dyObjColls.stream().collect(Collectors.toMap(dy1 -> dy1.getString(key), dy1 -> dy1));
        // The report fields are flattened so that group children are matched by alias like
        // top-level fields.
        List<RptDisplaySchemeFieldInfo> allFieldInfos = getAllFieldInfos(rptDispScmFieldInfos);

        // 构建方案变更信息
        DisplaySchemeChangeInfo displaySchemeChangeInfo = new DisplaySchemeChangeInfo();
        for (RptDisplaySchemeFieldInfo fieldInfo : allFieldInfos) {
            // A report field whose alias the user already has goes to the update list; otherwise
            // it goes to the new list.
            if (oldScmMap.containsKey(fieldInfo.getFieldAlias())) {
                displaySchemeChangeInfo.getUpdateColls().add(fieldInfo);
            } else {
                displaySchemeChangeInfo.getNewColls().add(fieldInfo);
            }
        }
        // The reverse check marks user entries whose alias no longer appears in the report.
        // Example: report {a, b} with user {b, c} gives new a, update b, and delete c's entry id.
        Map<String, RptDisplaySchemeFieldInfo> newDispScmFieldAliasMap = allFieldInfos.stream().collect(Collectors.toMap(RptDisplaySchemeFieldInfo::getFieldAlias, fieldInfo -> fieldInfo));
        for (DynamicObject dy : dyObjColls) {
            if (!newDispScmFieldAliasMap.containsKey(dy.getString(key))) {
                displaySchemeChangeInfo.getDeleteIds().add(dy.getLong("id"));
            }
        }
        return displaySchemeChangeInfo;
    }

    /**
     * 获取所有的字段的信息
     * ----------------------------------------------------
     * 功能：将字段及其各级子字段平铺为一个列表
     *
     * @param rptDispScmFieldInfos   报表显示方案字段信息
     * @return 显示方案所有的字段信息
     */
    public static List<RptDisplaySchemeFieldInfo> getAllFieldInfos(List<RptDisplaySchemeFieldInfo> rptDispScmFieldInfos) {
        // The result lists fields in pre-order, each parent directly followed by its subtree.
        List<RptDisplaySchemeFieldInfo> allFieldInfos = new ArrayList<>();
        handlerChildrenField(rptDispScmFieldInfos, allFieldInfos);
        return allFieldInfos;
    }

    /**
     * 递归处理子分组内的字段
     * ----------------------------------------------------
     * 功能：递归处理子分组内的字段，将子分组内的字段直接平铺处理
     *
     * @param rptDispScmFieldInfos   报表显示方案字段信息
     * @param allFieldInfos          所有字段信息
     */
    protected static void handlerChildrenField(List<RptDisplaySchemeFieldInfo> rptDispScmFieldInfos, List<RptDisplaySchemeFieldInfo> allFieldInfos) {
        // A null input list throws on iteration, while a field with null or empty children is
        // simply not descended into.
        for (RptDisplaySchemeFieldInfo fieldInfo : rptDispScmFieldInfos) {
            allFieldInfos.add(fieldInfo);
            if (CollectionUtils.isNotEmpty(fieldInfo.getChildren())) {
                // Children are appended right after their parent and before the parent's next
                // sibling.
                handlerChildrenField(fieldInfo.getChildren(), allFieldInfos);
            }
        }
    }
}
