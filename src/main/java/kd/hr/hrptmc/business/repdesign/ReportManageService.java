/*
 * Stores, loads and assembles report-design records. Each static helper field is bound to one form
 * entity, and most methods query, save or delete its rows by a report id (rptmanage or report) or
 * a work-report id. getFilter and getReportRefField combine a report's filters, row and column
 * fields and legend fields with analysis-object query fields. They produce per-field maps holding
 * id, entity, number, name, base-data entity, canOver and org function, which the permission-field
 * methods merge. getUserDispScmRptCfgInfo rebuilds a ReportManageConfigInfo from a saved user
 * display scheme. getCommonSortField and getFieldSortField turn stored row and column JSON into
 * unsaved common-sort records. Child rows are deleted by many small methods, so the caller chooses
 * their order; only deleteRptCfgByWorkRpts and deleteReportMark fix an order themselves.
 */
package kd.hr.hrptmc.business.repdesign;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FreezeInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;

/**
 * Holds no instance state: every member is static, and the helpers below are shared by all callers
 * and threads.
 */
public class ReportManageService implements ReportManageConstants {

    /**
     * One helper per entity; the string is the entity number that every query, save and delete
     * through that helper targets.
     */
    private static final HRBaseServiceHelper RPT_MANAGE_HELPER = new HRBaseServiceHelper("hrptmc_reportmanage");
    private static final HRBaseServiceHelper WORK_RPT_HELPER = new HRBaseServiceHelper("hrptmc_workreport");
    private static final HRBaseServiceHelper ROW_FIELD_HELPER = new HRBaseServiceHelper("hrptmc_rowfield");
    private static final HRBaseServiceHelper COL_FIELD_HELPER = new HRBaseServiceHelper("hrptmc_colfield");
    private static final HRBaseServiceHelper RPT_CONFIG_HELPER = new HRBaseServiceHelper("hrptmc_reportconfig");
    private static final HRBaseServiceHelper CALC_FIELD_HELPER = new HRBaseServiceHelper("hrptmc_calculatefield");
    private static final HRBaseServiceHelper FILTER_HELPER = new HRBaseServiceHelper("hrptmc_filter");
    private static final HRBaseServiceHelper PRE_INDEX_HELPER = new HRBaseServiceHelper("hrptmc_reportpreindex");
    private static final HRBaseServiceHelper DIM_MAP_HELPER = new HRBaseServiceHelper("hrptmc_dimmap");
    private static final HRBaseServiceHelper RPT_QUERY_CONFIG_HELPER = new HRBaseServiceHelper("hrptmc_rptqueryconfig");
    private static final HRBaseServiceHelper CUSTOM_SORT_HELPER = new HRBaseServiceHelper("hrptmc_customsort");

    private static final HRBaseServiceHelper DISP_SCM_CHG_HELPER = new HRBaseServiceHelper("hrptmc_dispscmchg");
    private static final HRBaseServiceHelper DISP_SCM_HELPER = new HRBaseServiceHelper("hrptmc_rptdispscm");
    private static final HRBaseServiceHelper ROW_DISP_SCM_HELPER = new HRBaseServiceHelper("hrptmc_rptdispscmrow");
    private static final HRBaseServiceHelper COL_DISP_SCM_HELPER = new HRBaseServiceHelper("hrptmc_rptdispscmcol");
    private static final HRBaseServiceHelper IDX_DISP_SCM_HELPER = new HRBaseServiceHelper("hrptmc_rptdispscmidx");
    private static final HRBaseServiceHelper USER_DISP_SCM_HELPER = new HRBaseServiceHelper("hrptmc_userdispscm");
    private static final HRBaseServiceHelper RPT_COM_REF_HELPER = new HRBaseServiceHelper("hrptmc_rptcomref");

    private static final HRBaseServiceHelper RPT_MARK_HELPER = new HRBaseServiceHelper("hrptmc_reportmark");
    private static final HRBaseServiceHelper RPT_MARK_CNT_HELPER = new HRBaseServiceHelper("hrptmc_rptmarkcontent");
    private static final HRBaseServiceHelper ALGORITHM_COL_HELPER = new HRBaseServiceHelper("hrptmc_algorithmcol");

    private static final HRBaseServiceHelper SPLIT_DATE_HELPER = new HRBaseServiceHelper("hrptmc_splitdate");

    private static final HRBaseServiceHelper PARAM_CONFIG_HELPER = new HRBaseServiceHelper("hrptmc_paramconfig");

    private static final HRBaseServiceHelper REPORT_MAPPING_HELPER = new HRBaseServiceHelper("hrptmc_reportmapping");

    private static final HRBaseServiceHelper JUMP_CONFIG_HELPER = new HRBaseServiceHelper("hrptmc_reportjump");

    private static final HRBaseServiceHelper REPORT_CENTER_HELPER = new HRBaseServiceHelper("hrptc_reportcenter");

    private static final HRBaseServiceHelper REPORT_GROUP_HELPER = new HRBaseServiceHelper("hrptc_reportgroup");

    private static final Log LOGGER = LogFactory.getLog(ReportManageService.class);

    /**
     * Select list shared by getUserDispScmRptCfgInfo and getUserDispScmByRptId: the row, column
     * and index entries plus the sub-fields those callers read, namely sequence, tree ids, freeze
     * flags and hide flags. Any sub-field read later must be added here, because query loads only
     * the listed properties.
     */
    private static final String USER_DISPSCM_SELECT_PROP =
            "rowentryentity,rowentryentity.seq,rowentryentity.rowfield,rowentryentity.rowdisplayname,rowentryentity.treeid,rowentryentity.parenttreeid,rowentryentity.rowfreeze,rowentryentity.rowhide,colentryentity,colentryentity.seq,colentryentity.colfield,colentryentity.colhide,indexentryentity,indexentryentity.seq,indexentryentity.indexfield,indexentryentity.indexhide";

    /**
     * Lookup by primary key that also returns number and description, which the by-number overload
     * below does not select.
     */
    public static DynamicObject getRptManage(final Long id) {
        return RPT_MANAGE_HELPER.queryOne(
                "id,number,name,description,anobjid,row,column,datafilter,drillingdrl",
                id);
    }

    /**
     * Returns null when no report has this id; queryOriginalOne returns raw values, so the
     * referenced analysis-object id is read through the anobjid.id path.
     */
    public static Long getAnObjId(final Long reportId) {
        final DynamicObject rptDy = RPT_MANAGE_HELPER.queryOriginalOne("id,anobjid.id", reportId);
        if (rptDy == null) {
            return null;
        }
        return rptDy.getLong("anobjid.id");
    }

    /**
     * Lookup by report number; the selected fields exclude number and description.
     */
    public static DynamicObject getRptManage(final String number) {
        return RPT_MANAGE_HELPER.queryOne(
                "id,name,anobjid,row,column,datafilter,drillingdrl",
                new QFilter("number", "=", number));
    }

    /**
     * Both conditions must match, so nothing is found when the report exists but points to a
     * different analysis object.
     */
    public static DynamicObject getRptManage(final Long rptManageId, final Long anObjId) {
        return RPT_MANAGE_HELPER.queryOne(new QFilter[]{new QFilter("id", "=", rptManageId), new QFilter("anobjid.id", "=", anObjId)});
    }

    /**
     * Work reports of several reports in one query, ordered by their index field.
     */
    public static DynamicObject[] getBatchWorkRpt(final Collection<Object> rptManageIds) {
        return WORK_RPT_HELPER.query("id,key,row,column,rptmanage,index", new QFilter[]{new QFilter("rptmanage", "in", rptManageIds)},
                "index");
    }

    /**
     * Ordered by index, which is why getFirstWorkRpt treats element 0 as the first work report.
     */
    public static DynamicObject[] getWorkRpt(final Long rptManageId) {
        return WORK_RPT_HELPER.query("id,key,row,column,rptmanage,index", new QFilter[]{new QFilter("rptmanage", "=", rptManageId)},
                "index");
    }

    public static DynamicObject getWorkRptById(final long workRptId) {
        return WORK_RPT_HELPER.loadSingle(workRptId);
    }

    /**
     * Loads full objects, unlike the field projection of getWorkRpt, so callers can modify and
     * save the results.
     */
    public static DynamicObject[] loadWorkRpt(final Long rptManageId) {
        return WORK_RPT_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    /**
     * Removes only the work-report rows; their row fields, column fields, configs and dimension
     * maps have separate delete methods keyed by work report.
     */
    public static void deleteWorkRpt(final Long rptManageId) {
        WORK_RPT_HELPER.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    public static boolean isExistsRptId(final Long id) {
        return RPT_MANAGE_HELPER.isExists(id);
    }

    public static boolean isExistsRptNumber(final String number) {
        return RPT_MANAGE_HELPER.isExists(new QFilter("number", "=", number));
    }

    public static boolean isExistsRptName(final String name) {
        return RPT_MANAGE_HELPER.isExists(new QFilter("name", "=", name));
    }

    /**
     * Raw header values for one report, without building referenced base-data objects.
     */
    public static DynamicObject getRptBillHead(final Long id) {
        return RPT_MANAGE_HELPER.queryOriginalOne("name,number,createorg,cloudid,anobjid,description", id);
    }

    public static DynamicObject[] getRowFields(final long workRptId) {
        return ROW_FIELD_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("workrpt", "=", workRptId)});
    }

    /**
     * Loads by primary keys, so each element of rowFieldIds is a row-field id, not a work-report
     * id.
     */
    public static DynamicObject[] getRowFields(final List<Long> rowFieldIds) {
        return ROW_FIELD_HELPER.loadDynamicObjectArray(rowFieldIds.toArray());
    }

    public static DynamicObject[] getColFields(final long rptManageId) {
        return COL_FIELD_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    public static DynamicObject[] getColFields(final List<Long> colFieldIds) {
        return COL_FIELD_HELPER.loadDynamicObjectArray(colFieldIds.toArray());
    }

    /**
     * Never returns null: when the work report has no stored config, a new empty unsaved object is
     * returned, and saving it creates a new record.
     */
    public static DynamicObject getRptConfigNotNull(final Long workRptId) {
        final DynamicObject reportConfigDy = RPT_CONFIG_HELPER.loadDynamicObject(new QFilter("workrpt", "=", workRptId));
        if (reportConfigDy == null) {
            return RPT_CONFIG_HELPER.generateEmptyDynamicObject();
        }
        return reportConfigDy;
    }

    public static DynamicObject[] getBatchRptConfigs(Collection<Object> workRptIds) {
        return RPT_CONFIG_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("workrpt", "in", workRptIds)});
    }

    /**
     * Unlike getRptConfigNotNull, this returns whatever loadDynamicObject gives when no config
     * exists.
     */
    public static DynamicObject getRptConfig(final Long workRptId) {
        return RPT_CONFIG_HELPER.loadDynamicObject(new QFilter("workrpt", "=", workRptId));
    }

    public static DynamicObject[] getRptConfigs(final Long rptManageId) {
        return RPT_CONFIG_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    /**
     * Filters by report id, so it covers row fields of every work report of that report; the
     * ByWorkRpt variants narrow the scope.
     */
    public static void deleteRows(final Long rptManageId) {
        ROW_FIELD_HELPER.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    public static void deleteRowsByWorkRpt(final Long workRptId) {
        ROW_FIELD_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "=", workRptId)});
    }

    public static void deleteRowsByWorkRpts(final List<Long> workRptIds) {
        ROW_FIELD_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "in", workRptIds)});
    }

    public static void deleteCols(final Long rptManageId) {
        COL_FIELD_HELPER.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    public static void deleteColsByWorkRpt(final Long workRptId) {
        COL_FIELD_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "=", workRptId)});
    }

    public static void deleteColsByWorkRpts(final List<Long> workRptIds) {
        COL_FIELD_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "in", workRptIds)});
    }

    /**
     * Returns a new empty list instead of null when the report has no configs.
     */
    public static List<Long> getRptConfigId(final Long rptManageId) {
        final DynamicObject[] rptConfigDys = RPT_CONFIG_HELPER.queryOriginalArray("id", new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        if (null == rptConfigDys || 0 == rptConfigDys.length) {
            return new ArrayList<Long>();
        }
        return Arrays.stream(rptConfigDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    public static void deleteRptConfig(final Long rptManageId) {
        RPT_CONFIG_HELPER.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    /**
     * Algorithm columns reference configs, not work reports, so the config ids are read first and
     * the algorithm columns are deleted before the configs they point to. Jump configs are then
     * removed by work report directly.
     */
    public static void deleteRptCfgByWorkRpts(final List<Long> workRptIds) {
        final DynamicObject[] dys = RPT_CONFIG_HELPER.queryOriginalArray("id", new QFilter[]{new QFilter("workrpt", "in", workRptIds)});
        final List<Long> rptConfigIds = Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        ALGORITHM_COL_HELPER.deleteByFilter(new QFilter[]{new QFilter("rptconfig", "in", rptConfigIds)});
        RPT_CONFIG_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "in", workRptIds)});
        JUMP_CONFIG_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "in", workRptIds)});
    }

    public static void deleteCalcField(final Long rptManageId) {
        CALC_FIELD_HELPER.deleteByFilter(new QFilter[]{new QFilter("report", "=", rptManageId)});
    }

    public static void deletePreIdxRef(final Long rptManageId) {
        PRE_INDEX_HELPER.deleteByFilter(new QFilter[]{new QFilter("report", "=", rptManageId)});
    }

    public static void deleteDimMapRef(final Long workRptId) {
        DIM_MAP_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "=", workRptId)});
    }

    public static void deleteDimMapByWorkRpts(final List<Long> workRptIds) {
        DIM_MAP_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "in", workRptIds)});
    }

    public static void deleteFilter(final Long rptManageId) {
        FILTER_HELPER.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    /**
     * Keeps the report's filters whose ids are in longList and deletes all its other filters.
     */
    public static void deleteFilterByQFilters(Long rptManageId, List<Long> longList) {
        FILTER_HELPER.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId),
                                                   new QFilter("id", "not in", longList)});
    }

    public static DynamicObject[] queryFilter(Long rptManageId) {
        return FILTER_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    public static void deleteRptQueryConfig(final Long rptManageId) {
        RPT_QUERY_CONFIG_HELPER.deleteByFilter(new QFilter[]{new QFilter("report", "=", rptManageId)});
    }

    /**
     * Defaults to true when the report has no query-config record; otherwise returns the stored
     * flag.
     */
    public static boolean isEnableScheme(final Long rptManageId) {
        final DynamicObject dy = RPT_QUERY_CONFIG_HELPER.queryOriginalOne("enablescheme", new QFilter[]{new QFilter("report", "=", rptManageId)});
        if (dy == null) {
            return true;
        }
        return dy.getBoolean("enablescheme");
    }

    /**
     * Reads the report's analysis-object id and lets AnalyseObjectService decide the source type;
     * expects the report to exist.
     */
    public static boolean isReportFileSourceType(final long reportId) {
        final DynamicObject reportDy = RPT_MANAGE_HELPER.queryOriginalOne("anobjid", reportId);
        final long anObjId = reportDy.getLong("anobjid");
        return AnalyseObjectService.getInstance().isFileSourceAnObj(anObjId);
    }

    /**
     * Collects the distinct analysis-object ids of all given reports into a set and asks
     * AnalyseObjectService about them in one call.
     */
    public static boolean isReportsFileSourceType(final List<Object> reportIds) {
        final DynamicObjectCollection reportDyCol = RPT_MANAGE_HELPER.queryOriginalCollection("anobjid", new QFilter[]{new QFilter("id", "in", reportIds)});
        final Set<Long> anObjIds = reportDyCol.stream().map(dy -> dy.getLong("anobjid")).collect(Collectors.toSet());
        return AnalyseObjectService.getInstance().isFileSourceAnObjs(anObjIds);
    }

    /**
     * True only for base-data fields that reference bos_org and whose field number ends with .name
     * or .number, for example org.name.
     */
    @ExcludeFromJacocoGeneratedReport
    private static boolean isAdminOrgControl(final QueryFieldBo queryFieldBo) {
        return FieldComplexType.BASE_DATA.getValue().equals(queryFieldBo.getComplexType()) && "bos_org".equals(queryFieldBo.getBaseDataNum())
                && (queryFieldBo.getFieldNumber().endsWith(".name") || queryFieldBo.getFieldNumber().endsWith(".number"));
    }

    /**
     * Groups the org fields by entity, then resolves each field path against entity metadata. Keys
     * of the result are entity name, underscore and field path; values are the org function of the
     * OrgProp found along the path. Fields whose path never reaches an OrgProp get no entry.
     */
    private static Map<String, String> entityAdminOrgMap(final List<QueryFieldBo> queryFields) {
        final Map<String, List<String>> entityAdminOrgMap = getAdminOrgMap(queryFields);
        final Map<String, String> entityFieldMap = new HashMap<>(16);
        entityAdminOrgMap.forEach((key, value) -> {
            final MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(key);
            for (final String adminOrgField : value) {
                getEntityFieldMap(entityFieldMap, key, mainEntityType, adminOrgField, 0);
            }
        });
        return entityFieldMap;
    }

    /**
     * Walks adminOrgField one dot-separated segment at a time. An OrgProp stores its org function
     * under entityName (the entity the walk started on) plus "_" plus the full path. A BasedataProp
     * moves into the referenced entity with the next segment. Any other or missing property ends
     * the walk without an entry. For a.org.name on entity E, the key is E_a.org.name.
     */
    @ExcludeFromJacocoGeneratedReport
    private static void getEntityFieldMap(final Map<String, String> entityFieldMap, final String entityName, final MainEntityType mainEntityType,
            final String adminOrgField, int index) {
        // Picks the segment for the current depth, for example index 1 of a.b.name gives b.
        final String field = adminOrgField.split("\\.")[index];
        final IDataEntityProperty property = mainEntityType.findProperty(field);
        if (property instanceof OrgProp) {
            OrgProp orgProp = (OrgProp)property;
            entityFieldMap.put(entityName + "_" + adminOrgField, orgProp.getOrgFunc());
        } else if (property instanceof BasedataProp) {
            MainEntityType baseEntityType = EntityMetadataCache.getDataEntityType(((BasedataProp)property).getBaseEntityId());
            index++;
            getEntityFieldMap(entityFieldMap, entityName, baseEntityType, adminOrgField, index);
        }

    }

    /**
     * Maps entity number to the field numbers of its org fields, in input order and with
     * duplicates kept. Virtual-entity fields are skipped because their entity has no metadata to
     * resolve.
     */
    private static Map<String, List<String>> getAdminOrgMap(List<QueryFieldBo> queryFields) {
        final Map<String, List<String>> adminOrgMap = new HashMap<>(16);
        for (QueryFieldBo queryFieldBo : queryFields) {
            if (queryFieldBo.isVirtualEntityField()) {
                continue;
            }
            if (isAdminOrgControl(queryFieldBo)) {
                final String entityNumber = queryFieldBo.getEntityNumber();
                if (!adminOrgMap.containsKey(entityNumber)) {
                    final List<String> adminOrgField = new ArrayList<>(10);
                    adminOrgField.add(queryFieldBo.getFieldNumber());
                    adminOrgMap.put(entityNumber, adminOrgField);
                } else {
                    adminOrgMap.get(entityNumber).add(queryFieldBo.getFieldNumber());
                }
            }
        }
        return adminOrgMap;
    }

    /**
     * Loads the query fields for the given analysis-field ids. Then, for every field that is not a
     * base-data id field, copies the resolved org function into its data when the key built from
     * its entity and field number has one. Fields without a match keep their existing data.
     */
    private static List<QueryFieldBo> queryAndAssembleQueryFields(Collection<Long> anObjFieldIds) {
        final List<QueryFieldBo> queryFieldBos = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjFieldIds);
        final Map<String, String> adminOrgMap = entityAdminOrgMap(queryFieldBos);
        for (final QueryFieldBo queryFieldBo : queryFieldBos) {
            if (queryFieldBo.isBaseDataId()) {
                continue;
            }
            final String key = queryFieldBo.getEntityNumber() + "_" + queryFieldBo.getFieldNumber();
            final String data = adminOrgMap.get(key);
            if (StringUtils.isNotEmpty(data)) {
                queryFieldBo.setData(data);
            }
        }
        return queryFieldBos;
    }

    @ExcludeFromJacocoGeneratedReport
    public static Map<String, Map<String, String>> getFilter(final Long rptManageId) {
        final DynamicObject[] rptManage = FILTER_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        // Analysis-field ids of all the report's filters, resolved in one call so the loop below
        // only scans in memory.
        final List<Long> anObjFieldIds =
                Stream.of(rptManage).map(rptManageDy -> rptManageDy.getLong("anobjfield_id")).collect(Collectors.toList());
        final List<QueryFieldBo> queryFieldBos = queryAndAssembleQueryFields(anObjFieldIds);
        final Map<String, Map<String, String>> resultMap = Maps.newHashMapWithExpectedSize(rptManage.length);
        for (final DynamicObject filter : rptManage) {
            final String filterType = filter.getString("filtertype");
            // Filters of these four types are left out of the result.
            if (FilterType.DATE.getValue().equals(filterType) || FilterType.STRING.getValue().equals(filterType)) {
                continue;
            }
            if (FilterType.NUMBER.getValue().equals(filterType) || FilterType.BOOLEAN.getValue().equals(filterType)) {
                continue;
            }
            final String name = filter.getString("name");
            String number = "";
            String baseDataNum = "";
            String data = "";
            String entityNumber = "";
            String id = "";
            final Long anoId = filter.getLong("anobjfield_id");
            // A filter without an analysis-object field cannot be matched to a query field.
            if (IDStringUtils.idEmpty(anoId)) {
                continue;
            }
            if (IDStringUtils.idNotEmpty(filter.getLong("splitdate.id"))) {
                // 跳过拆分日期字段
                continue;
            }
            // Linear scan of the query fields; if several share the id the last one wins, and when
            // none matches, number, id and entity stay empty.
            for (final QueryFieldBo queryFieldBo : queryFieldBos) {
                if (HRStringUtils.equals(queryFieldBo.getId(), String.valueOf(anoId))) {
                    number = queryFieldBo.getFieldAlias();
                    entityNumber = queryFieldBo.getEntityNumber();
                    id = queryFieldBo.getId();
                    // Only base data, historical base data and admin-org fields carry a base-data
                    // entity and an org function into the map.
                    if (FieldComplexType.BASE_DATA.getValue().equals(queryFieldBo.getComplexType())
                            || FieldComplexType.HIS_BASE_DATA.getValue().equals(queryFieldBo.getComplexType())
                            || FieldComplexType.ADMIN_ORG.getValue().equals(queryFieldBo.getComplexType())) {
                        baseDataNum = queryFieldBo.getBaseDataNum();
                        data = queryFieldBo.getData();
                    }

                }

            }
            if (HRStringUtils.isEmpty(baseDataNum)) {
                resultMap.put(number, genMap(id, entityNumber, number, name));
            } else {
                // Trims the property suffix so the key names the base-data field itself, for
                // example dept.number becomes dept.
                number = number.substring(0, number.lastIndexOf('.'));
                resultMap.put(number, genMap(id, entityNumber, number, name, baseDataNum, "true", data));
            }
        }
        return resultMap;
    }

    /**
     * A work-report id of 0 selects the whole report in the overload below.
     */
    public static Map<String, Map<String, String>> getReportRefField(final Long rptManageId) {
        return getReportRefField(rptManageId, 0L);
    }

    /**
     * Collects row fields of type "1" and column fields, plus legend fields from report configs.
     * Scope is the report when workRptId is 0, otherwise that work report. Base-data .name and
     * .number fields are keyed by their path up to the last dot. A .name entry stores canOver
     * "false" and replaces an entry whose canOver is "true". A .number entry stores "true" and is
     * written only when the key is still free, so the name version wins in either order. Combo
     * fields are kept under their own alias.
     */
    public static Map<String, Map<String, String>> getReportRefField(final long rptManageId, final long workRptId) {
        DynamicObject[] rowFieldList, colFieldList, rptConfigList;
        if (workRptId == 0L) {
            rowFieldList = ROW_FIELD_HELPER.query("displayname, numberalias, anobjfield.id",
                    new QFilter[] {new QFilter("rptmanage", "=", rptManageId), new QFilter("type", "=", "1")});
            colFieldList = COL_FIELD_HELPER.query("displayname, numberalias, anobjfield.id",
                    new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
            rptConfigList = RPT_CONFIG_HELPER.query("legend",
                    new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
        } else {
            rowFieldList = ROW_FIELD_HELPER.query("displayname, numberalias, anobjfield.id",
                    new QFilter[] {new QFilter("workrpt", "=", workRptId), new QFilter("type", "=", "1")});
            colFieldList = COL_FIELD_HELPER.query("displayname, numberalias, anobjfield.id",
                    new QFilter[] {new QFilter("workrpt", "=", workRptId)});
            rptConfigList = RPT_CONFIG_HELPER.query("legend",
                    new QFilter[] {new QFilter("workrpt", "=", workRptId)});
        }

        // Row fields come first, so when a row and a column share a key, the row's display name is
        // the one kept.
        final DynamicObject[] fieldList = (DynamicObject[]) ArrayUtils.addAll(rowFieldList, colFieldList);

        final Map<String, String> fieldMap = Maps.newHashMapWithExpectedSize(fieldList.length);
        final Set<Long> anObjFieldIds = Sets.newHashSetWithExpectedSize(fieldList.length);

        for (final DynamicObject fieldDy : fieldList) {
            // Keys are normalised through getNumber so duplicated aliases with a numeric suffix
            // collapse onto one entry.
            final String key = getNumber(fieldDy.getString("numberalias"));
            if (!fieldMap.containsKey(key)) {
                fieldMap.put(key, fieldDy.getString("displayname"));
            }
            final Long anObjFieldId = fieldDy.getLong("anobjfield.id");
            if (IDStringUtils.idNotEmpty(anObjFieldId)) {
                anObjFieldIds.add(anObjFieldId);
            }
        }
        LOGGER.info("fieldMap:{}", fieldMap);
        // Legend fields add display names only for keys not already taken by rows or columns, but
        // their ids always join the lookup.
        final List<FieldInfo> legendFields = getLegendField(rptConfigList);
        for (final FieldInfo fieldInfo : legendFields) {
            final String key = getNumber(fieldInfo.getNumberAlias());
            if (!fieldMap.containsKey(key)) {
                fieldMap.put(key, fieldInfo.getDisplayName().getLocaleValue());
            }
            final String anObjFieldId = fieldInfo.getFieldId();
            if (IDStringUtils.idNotEmpty(anObjFieldId)) {
                anObjFieldIds.add(Long.parseLong(anObjFieldId));
            }
        }
        LOGGER.info("fieldMap:{}", fieldMap);
        final List<QueryFieldBo> queryFields = queryAndAssembleQueryFields(anObjFieldIds);
        LOGGER.info("queryFields:{}", queryFields);
        // Field aliases must be unique among the returned query fields, because Collectors.toMap
        // throws IllegalStateException on a duplicate key.
        final Map<String, QueryFieldBo> numberEntityMap =
                queryFields.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, fieldBo -> fieldBo));
        final Map<String, Map<String, String>> resultMap = Maps.newHashMapWithExpectedSize(fieldList.length);
        for (final Map.Entry<String, String> entry : fieldMap.entrySet()) {
            final String number = entry.getKey();
            final QueryFieldBo queryFieldBo = numberEntityMap.get(number);
            // Display names whose key matches no query field alias are dropped from the result.
            if (null == queryFieldBo) {
                continue;
            }
            final String fieldPath = queryFieldBo.getFieldPath();
            final String id = queryFieldBo.getId();
            final String entityNumber = queryFieldBo.getEntityNumber();
            // For example dept.name gives the key dept; a path without a dot is kept whole.
            final String key = fieldPath.contains(".") ? fieldPath.substring(0, fieldPath.lastIndexOf('.')) : fieldPath;
            boolean isBasedata = queryFieldBo._isBaseData();
            // 如果是基础资料
            if (isBasedata && StringUtils.isNotEmpty(fieldPath) && fieldPath.endsWith(".name")) {
                // True only when an entry already exists under this key and was written with
                // canOver "true", meaning it came from a .number field.
                final boolean canOver = null != resultMap.get(key) && Boolean.parseBoolean(resultMap.get(key).get("canOver"));
                if (resultMap.containsKey(key) && !canOver) {
                    continue;
                } else {
                    resultMap.put(key, genMap(id, entityNumber, key, entry.getValue(), queryFieldBo.getBaseDataNum(), "false", queryFieldBo.getData()));
                }
            } else if (isBasedata && StringUtils.isNotEmpty(fieldPath) && fieldPath.endsWith(".number")) {
                if (!resultMap.containsKey(key)) {
                    resultMap.put(key, genMap(id, entityNumber, key, entry.getValue(), queryFieldBo.getBaseDataNum(), "true", queryFieldBo.getData()));
                }
            } else if (FieldControlType.COMBO.getValue().equals(queryFieldBo.getControlType())
                    || FieldControlType.MUL_COMBO.getValue().equals(queryFieldBo.getControlType())) {
                // Combo and multi-select combo fields keep their full alias as key and get empty
                // base-data values.
                resultMap.put(number, genMap(id, entityNumber, number, entry.getValue()));
            }
        }
        return resultMap;
    }

    /**
     * Strips a trailing suffix after the δ separator. With three parts the last part is dropped,
     * so aδbδc gives aδb. With two parts the second is dropped only if it parses as an int, so aδ2
     * gives a while aδx stays unchanged. Any other count returns the input unchanged.
     */
    private static String getNumber(final String numberAlias) {
        final String[] parts = numberAlias.split("δ");
        String key = numberAlias;
        if (parts.length == 3) {
            key = numberAlias.substring(0, numberAlias.lastIndexOf('δ'));
        } else if (parts.length == 2) {
            try {
                Integer.parseInt(parts[1]);
                key = parts[0];
            } catch (NumberFormatException e) {
                key = numberAlias;
            }
        }
        return key;
    }

    /**
     * Concatenates the parsed legend JSON of every config; configs with an empty legend add
     * nothing.
     */
    private static List<FieldInfo> getLegendField(final DynamicObject[] rptConfigDys) {
        final List<FieldInfo> legendFields = new ArrayList<>(10);
        for (final DynamicObject rptConfigDy : rptConfigDys) {
            final String legend = rptConfigDy.getString("legend");
            if (StringUtils.isNotEmpty(legend)) {
                legendFields.addAll(SerializationUtils.fromJsonStringToList(legend, FieldInfo.class));
            }
        }
        return legendFields;
    }

    @ExcludeFromJacocoGeneratedReport
    private static Map<String, String> genMap(final String id, final String entityNumber, final String number, final String name) {
        return genMap(id, entityNumber, number, name, "", "", "");
    }

    /**
     * Builds the seven-key field map, storing the data argument under bucafunc. When number has a
     * dot and its first segment is an entry property of the entity, number is replaced by the path
     * inside the entry, so entry.field becomes field; callers still key the map by the full
     * number. Requires entityNumber to resolve in the metadata cache whenever number contains a
     * dot.
     */
    @ExcludeFromJacocoGeneratedReport
    private static Map<String, String> genMap(final String id, final String entityNumber, final String number, final String name, final String baseDataNum,
            final String canOver, final String data) {
        final Map<String, String> map = new HashMap<>(4);
        map.put("id", id);
        map.put("entityNumber", entityNumber);
        map.put("number", number);
        map.put("name", name);
        map.put("baseDataNum", baseDataNum);
        map.put("canOver", canOver);
        map.put("bucafunc", data);
        if (number.contains(".")) {
            // 首段为分录时，取分录内的字段路径
            final String[] numbers = number.split("\\.", 2);
            final IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entityNumber).findProperty(numbers[0]);
            if (property instanceof EntryProp) {
                map.put("number", numbers[1]);
            }
        }
        return map;
    }

    /**
     * Returns the state of the current user's change record for this report only while it is not
     * yet acknowledged (known is false); returns null for id 0 or when there is no such record.
     */
    public static String getUserDispScmChgState(final Long rptManageId) {
        if (rptManageId != 0L) {
            final QFilter[] qFilters = {new QFilter("creator", "=", RequestContext.get().getCurrUserId()), new QFilter("known", "=", Boolean.FALSE),
                    new QFilter("rptmanage", "=", rptManageId)};
            final DynamicObject dy = DISP_SCM_CHG_HELPER.queryOriginalOne("state", qFilters);
            if (null != dy) {
                return dy.getString("state");
            }
        }
        return null;
    }

    @ExcludeFromJacocoGeneratedReport
    public static void addUserDispScmChg(final Long rptManageId) {
        final QFilter[] qFilters = {new QFilter("rptmanage", "=", rptManageId), new QFilter("creator", "=", RequestContext.get().getCurrUserId())};
        if (DISP_SCM_CHG_HELPER.isExists(qFilters)) {
            return;
        }
        final DynamicObject dy = DISP_SCM_CHG_HELPER.generateEmptyDynamicObject();
        dy.set("rptmanage", rptManageId);
        dy.set("creator", RequestContext.get().getCurrUserId());
        dy.set("known", Boolean.TRUE);
        DISP_SCM_CHG_HELPER.saveOne(dy);
    }

    @ExcludeFromJacocoGeneratedReport
    public static void updateUserDispScmChg(final Long rptManageId) {
        final DynamicObject dy = DISP_SCM_CHG_HELPER.queryOne("known", new QFilter[]{new QFilter("rptmanage", "=", rptManageId),
                new QFilter("creator", "=", RequestContext.get().getCurrUserId())});
        if (dy != null) {
            dy.set("known", Boolean.TRUE);
            DISP_SCM_CHG_HELPER.updateOne(dy);
        }
    }

    @ExcludeFromJacocoGeneratedReport
    public static void batchUpdateUserDispScmChg(final Long rptManageId, final boolean known, final String state) {
        final DynamicObject[] dys = DISP_SCM_CHG_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        Arrays.stream(dys).forEach(dy -> {
            dy.set("known", known);
            dy.set("state", state);
        });
        DISP_SCM_CHG_HELPER.update(dys);
    }

    public static void deleteUserDispScmChg(final Long rptManageId) {
        DISP_SCM_CHG_HELPER.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
    }

    public static void deleteCustomSort(final long workRptId) {
        CUSTOM_SORT_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "=", workRptId)});
    }

    public static void deleteCustomSortByWorkRpts(final List<Long> workRptIds) {
        CUSTOM_SORT_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "in", workRptIds)});
    }

    public static void deleteComRefByWorkRpts(final List<Long> workRptIds) {
        RPT_COM_REF_HELPER.deleteByFilter(new QFilter[]{new QFilter("workrpt", "in", workRptIds)});
    }

    /**
     * Turns a field into a group header: type "0", with number and alias both set to its localized
     * display name.
     */
    protected static void updateFieldInfo(final FieldInfo parentFieldInfo) {
        parentFieldInfo.setType("0");
        parentFieldInfo.setNumber(parentFieldInfo.getDisplayName().getLocaleValue());
        parentFieldInfo.setNumberAlias(parentFieldInfo.getDisplayName().getLocaleValue());
    }

    /**
     * Walks the scheme rows in the order given by DisplaySchemeService and skips hidden rows.
     * Top-level rows become RowFieldInfo entries of type "0". A child attaches to the parent
     * registered under its parenttreeid, which turns that parent into a merged header. A child
     * whose parent was hidden or not yet seen is dropped, so parents must sort before their
     * children. Returns how many top-level rows are frozen.
     */
    private static int handlerRowAndReturnFreeze(final DynamicObjectCollection userRowDispScmColl, final List<RowFieldInfo> rows, final MergeInfo mergeInfo) {
        int freeze = 0;
        final Map<String, Object> rowFieldInfoMap = new HashMap<>();
        final List<DynamicObject> rowList = DisplaySchemeService.getSortDisplayRowField(userRowDispScmColl);
        for (final DynamicObject userRowDispDy : rowList) {
            if (userRowDispDy.getBoolean("rowhide")) {
                continue;
            }
            final String parentTreeId = userRowDispDy.getString("parenttreeid");
            if (StringUtils.isNotEmpty(parentTreeId)) {
                final Object parentFieldInfo = rowFieldInfoMap.get(parentTreeId);
                if (null != parentFieldInfo) {
                    final FieldInfo fieldInfo = getFieldInfoAndSetFieldId(userRowDispDy.getString("rowfield_id"));
                    fieldInfo.setDisplayName(LocaleStringUtils.getLocaleString(userRowDispDy.get("rowdisplayname")));
                    // Registers the child as well, so rows one level deeper can attach to it.
                    rowFieldInfoMap.put(userRowDispDy.getString("treeid"), fieldInfo);
                    // A top-level parent becomes a merged group (type and merge type "1") whose
                    // group name turns into a header; a nested parent FieldInfo itself becomes the
                    // header.
                    if (parentFieldInfo instanceof RowFieldInfo) {
                        ((RowFieldInfo)parentFieldInfo).setType("1");
                        ((RowFieldInfo)parentFieldInfo).setMergeType("1");

                        updateFieldInfo(((RowFieldInfo)parentFieldInfo).getGroupName());
                        ((RowFieldInfo)parentFieldInfo).addFields(fieldInfo);
                    } else {
                        updateFieldInfo((FieldInfo)parentFieldInfo);
                        ((FieldInfo)parentFieldInfo).addField(fieldInfo);
                    }
                }
            } else {
                // Only visible top-level rows count toward the frozen-column number.
                if (userRowDispDy.getBoolean("rowfreeze")) {
                    freeze++;
                }
                final RowFieldInfo rowFieldInfo = new RowFieldInfo();
                rowFieldInfo.setType("0");
                rowFieldInfo.setMergeType("0");
                final FieldInfo fieldInfo = getFieldInfoAndSetFieldId(userRowDispDy.getString("rowfield_id"));
                fieldInfo.setDisplayName(LocaleStringUtils.getLocaleString(userRowDispDy.get("rowdisplayname")));
                rowFieldInfo.setGroupName(fieldInfo);
                rows.add(rowFieldInfo);
                rowFieldInfoMap.put(userRowDispDy.getString("treeid"), rowFieldInfo);
            }
        }
        return freeze;
    }


    @ExcludeFromJacocoGeneratedReport
    public static ReportManageConfigInfo getUserDispScmRptCfgInfo(final long userDispScmId) {
        final DynamicObject userDispScmDy = USER_DISP_SCM_HELPER.queryOne(USER_DISPSCM_SELECT_PROP, new QFilter[]{new QFilter("id", "=", userDispScmId)});
        final DynamicObjectCollection userRowDispScmColl = userDispScmDy.getDynamicObjectCollection("rowentryentity");
        final DynamicObjectCollection userColDispScmColl = userDispScmDy.getDynamicObjectCollection("colentryentity");
        final DynamicObjectCollection userIdxDispScmColl = userDispScmDy.getDynamicObjectCollection("indexentryentity");
        // 构建报表配置信息
        final ReportManageConfigInfo reportManageConfigInfo = new ReportManageConfigInfo();
        // 1、根据行方案构建行
        final WorkRptInfo workRptInfo = new WorkRptInfo();
        workRptInfo.setShow(true);
        reportManageConfigInfo.addWorkRpt(workRptInfo);
        final MergeInfo mergeInfo = new MergeInfo();
        final List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        final int freeze = handlerRowAndReturnFreeze(userRowDispScmColl, rows, mergeInfo);
        final ReportConfigInfo reportConfigInfo = new ReportConfigInfo();
        // The frozen count from the row pass becomes the frozen-column setting of the single
        // report config.
        reportConfigInfo.setFreezeCol(new FreezeInfo(freeze));
        reportConfigInfo.setHeaderMerge(mergeInfo);
        reportManageConfigInfo.getCurWorkRpt().setReportConfig(reportConfigInfo);
        // 2、根据索引方案构建行
        for (final DynamicObject userIdxDispDy : userIdxDispScmColl) {
            if (userIdxDispDy.getBoolean("indexhide")) {
                continue;
            }
            final RowFieldInfo rowFieldInfo = new RowFieldInfo();
            rowFieldInfo.setType("0");
            rowFieldInfo.setMergeType("0");
            rowFieldInfo.setGroupName(getFieldInfoAndSetFieldId(userIdxDispDy.getString("indexfield_id")));
            rows.add(rowFieldInfo);
        }
        // 3、构建列
        final List<FieldInfo> columns = reportManageConfigInfo.getColumns();
        // Hidden columns are skipped, and the rest keep the entry order of the scheme.
        for (final DynamicObject userColDispDy : userColDispScmColl) {
            if (userColDispDy.getBoolean("colhide")) {
                continue;
            }
            columns.add(getFieldInfoAndSetFieldId(userColDispDy.getString("colfield_id")));

        }
        return reportManageConfigInfo;
    }

    @ExcludeFromJacocoGeneratedReport
    private static FieldInfo getFieldInfoAndSetFieldId(final String fieldId) {
        final FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setRowFieldId(fieldId);
        return fieldInfo;
    }

    /**
     * Combines common-sort and field-sort records of all work reports in non-virtual-entity mode.
     * The records are new and unsaved, and the same field can appear more than once.
     */
    public static DynamicObjectCollection getCommonSortAndFieldSortField(long rptManageId) {
        DynamicObject rptManageDy = RPT_MANAGE_HELPER.queryOriginalOne("id,anobjid", rptManageId);
        DynamicObjectCollection commonColls = new DynamicObjectCollection();
        commonColls.addAll(getCommonSortField(rptManageDy, false));
        commonColls.addAll(getFieldSortField(rptManageDy, false));
        return commonColls;
    }

    /**
     * Distinct analysis-object ids of the given reports, in first-seen order.
     */
    public static List<Object> queryAnObjPkList(List<Object> rptManageIdList){
        final DynamicObject[] dynamicObjects = RPT_MANAGE_HELPER.queryOriginalArray("anobjid", new QFilter[] {new QFilter("id", "in", rptManageIdList)});
        return Arrays.stream(dynamicObjects).map(dyo -> {return dyo.getLong("anobjid");}).distinct().collect(Collectors.toList());
    }

    /**
     * Distinct pre-index ids referenced by the given reports.
     */
    public static List<Object> queryPreIndexPkList(List<Object> rptManageIdList){
        final DynamicObject[] dynamicObjects = PRE_INDEX_HELPER.queryOriginalArray("preindex", new QFilter[] {new QFilter("report", "in", rptManageIdList)});
        return Arrays.stream(dynamicObjects).map(dyo -> {return dyo.getLong("preindex");}).distinct().collect(Collectors.toList());
    }

    /**
     * For each work report, parses its row and column JSON and passes every row group name, every
     * non-header child of a merged row and every column to handleCommonSortField. The result
     * collects the unsaved common-sort objects produced for fields sorted ascending or descending.
     */
    public static DynamicObjectCollection getCommonSortField(DynamicObject rptManageDy, boolean isVirtualEntity) {
        final DynamicObjectCollection commonColls = new DynamicObjectCollection();
        DynamicObject[] workRptDys = getWorkRpt(rptManageDy.getLong("id"));
        for (DynamicObject workRptDy : workRptDys) {
            String rowStr = workRptDy.getString("row");
            final HRBaseServiceHelper commonHelper = new HRBaseServiceHelper("hrptmc_commonsort");
            if (StringUtils.isNotEmpty(rowStr)) {
                List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(rowStr, RowFieldInfo.class);
                for (RowFieldInfo rowFieldInfo : rows) {
                    handleCommonSortField(rowFieldInfo.getGroupName(), commonHelper, commonColls, isVirtualEntity);
                    if (rowFieldInfo._isMerge()) {
                        recursive(rowFieldInfo._getChildFields(), childInfo -> handleCommonSortField(childInfo, commonHelper, commonColls, isVirtualEntity));
                    }
                }
            }
            String columnStr = workRptDy.getString("column");
            if (StringUtils.isNotEmpty(columnStr)) {
                List<FieldInfo> columns = SerializationUtils.fromJsonStringToList(columnStr, FieldInfo.class);
                for (FieldInfo fieldInfo : columns) {
                    handleCommonSortField(fieldInfo, commonHelper, commonColls, isVirtualEntity);
                }
            }
            
        }

        return commonColls;
    }
    
    /**
     * Loads the analysis object's query fields once, then for each work report treats blank row or
     * column JSON as an empty list and adds the sort records for fields named in their field-sort
     * settings. The same field from several work reports yields several records.
     */
    public static DynamicObjectCollection getFieldSortField(DynamicObject rptManageDy, boolean isVirtualEntity) {
        final DynamicObjectCollection fieldSortColls = new DynamicObjectCollection();
        DynamicObject[] workRptDys = getWorkRpt(rptManageDy.getLong("id"));
        List<QueryFieldBo> queryFields = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(rptManageDy.getLong("anobjid"));
        for (DynamicObject workRptDy : workRptDys) {
            String rowStr = workRptDy.getString("row");
            String columnStr = workRptDy.getString("column");
            List<RowFieldInfo> rows =
                    StringUtils.isNotEmpty(rowStr) ? SerializationUtils.fromJsonStringToList(rowStr, RowFieldInfo.class) : Collections.emptyList();
            List<FieldInfo> columns =
                    StringUtils.isNotEmpty(columnStr) ? SerializationUtils.fromJsonStringToList(columnStr, FieldInfo.class) : Collections.emptyList();
            fieldSortColls.addAll(getFieldSortField(rows, columns, queryFields, isVirtualEntity));
        }
        return fieldSortColls;
    }

    /**
     * Depth-first, parent before children. Fields of type "0" (group headers) are not passed to
     * the consumer, but their children are still visited.
     */
    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        for (FieldInfo child : fields) {
            if (!"0".equals(child.getType())) {
                consumer.accept(child);
            }
            if (CollectionUtils.isNotEmpty(child.getFields())) {
                recursive(child.getFields(), consumer);
            }
        }
    }
    
    /**
     * Gathers the numbers from field-sort settings on row group names, their merged children and
     * columns. The set removes duplicates, so the order of the returned list is unspecified.
     */
    public static List<String> getFieldSortNumbers(List<RowFieldInfo> rows, List<FieldInfo> columns) {
        final Set<String> fieldSortNumbers = new HashSet<>(rows.size());
        for (RowFieldInfo rowFieldInfo : rows) {
            FieldSortInfo fieldSortInfo = rowFieldInfo.getGroupName().getFieldSortInfo();
            if (null != fieldSortInfo) {
                fieldSortNumbers.add(fieldSortInfo.getNumber());
            }
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), childInfo -> {
                    if (null != childInfo.getFieldSortInfo()) {
                        fieldSortNumbers.add(childInfo.getFieldSortInfo().getNumber());
                    }
                });
            }
        }
        for (FieldInfo fieldInfo : columns) {
            FieldSortInfo fieldSortInfo = fieldInfo.getFieldSortInfo();
            if (null != fieldSortInfo) {
                fieldSortNumbers.add(fieldSortInfo.getNumber());
            }
        }
        return new ArrayList<>(fieldSortNumbers);
    }

    /**
     * Each query field whose alias is among the field-sort numbers becomes an ascending FieldInfo
     * carrying its base-data entity, alias and path. These go through handleCommonSortField, so
     * only base-data name or number fields and enum fields produce records.
     */
    private static DynamicObjectCollection getFieldSortField(List<RowFieldInfo> rows, List<FieldInfo> columns, List<QueryFieldBo> queryFields,
                                                             boolean isVirtualEntity) {
        final HRBaseServiceHelper commonHelper = new HRBaseServiceHelper("hrptmc_commonsort");
        final DynamicObjectCollection commonColls = new DynamicObjectCollection();
        List<String> fieldSortNumbers = getFieldSortNumbers(rows, columns);
        List<FieldInfo> fieldSortList = queryFields.stream().filter(qf -> fieldSortNumbers.contains(qf.getFieldAlias())).map(qf -> {
            FieldInfo sortField = new FieldInfo();
            sortField.setBaseDataNum(qf.getBaseDataNum());
            sortField.setNumber(qf.getFieldAlias());
            sortField.setSort(SortEnum.ASC.getValue());
            sortField.setFieldPath(qf.getFieldPath());
            return sortField;
        }).collect(Collectors.toList());
        for (FieldInfo fieldInfo : fieldSortList) {
            handleCommonSortField(fieldInfo, commonHelper, commonColls, isVirtualEntity);
        }
        return commonColls;
    }

    /**
     * Resolves the entity the sort field belongs to: the base-data entity if set. In
     * virtual-entity mode it is the first path segment (a.b.name gives a), or null without a path.
     * Otherwise it is the field's own entity number.
     */
    private static String getEntityNumber(FieldInfo fieldInfo, boolean isVirtualEntity) {
        if (StringUtils.isNotEmpty(fieldInfo.getBaseDataNum())) {
            return fieldInfo.getBaseDataNum();
        }
        if (isVirtualEntity) {
            if (StringUtils.isNotEmpty(fieldInfo.getFieldPath())) {
                return fieldInfo.getFieldPath().substring(0, fieldInfo.getFieldPath().indexOf('.'));
            } else {
                return null;
            }
        }
        return fieldInfo.getEntityNumber();
    }

    /**
     * Builds an unsaved common-sort object for a field sorted ascending or descending, unless it
     * is a split-date sub-field or its entity cannot be resolved. The stored field is the last
     * segment of the number, so x.name stores name. Name and number are typed basedata, with a
     * value type taken from the entity's primary key. Other fields are kept only when their filter
     * control type is enum.
     */
    private static void handleCommonSortField(FieldInfo fieldInfo, HRBaseServiceHelper commonHelper, DynamicObjectCollection commonColls, boolean isVirtualEntity) {
        if (fieldInfo.getSplitDateSub()) { // 日期拆分对象不需要保存到常用排序
            return;
        }
        if (SortEnum.ASC.getValue().equals(fieldInfo.getSort()) || SortEnum.DESC.getValue().equals(fieldInfo.getSort())) {
            DynamicObject commonSortDy = commonHelper.generateEmptyDynamicObject();
            String entityNumber = getEntityNumber(fieldInfo, isVirtualEntity);
            if (StringUtils.isNotEmpty(entityNumber)) {
                commonSortDy.set("entitynumber", entityNumber);
                String number = fieldInfo.getNumber();
                final String field = number.contains(".") ? number.substring(number.lastIndexOf('.') + 1) : number;
                commonSortDy.set("entityfield", field);
                final MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                if ("name".equals(field) || "number".equals(field)) {
                    String valueType = getValueType(mainEntityType.getPrimaryKey().getPropertyType().getTypeName());
                    commonSortDy.set("fieldtype", "basedata");
                    commonSortDy.set("valuetype", valueType);
                    commonColls.add(commonSortDy);
                } else {
                    final DynamicProperty property = mainEntityType.getProperty(field);
                    // Casts to FieldProp, so the property found for a non-name field must be a
                    // field property.
                    final String controlType = ((FieldProp)property).getFilterControlType();
                    if ("enum".equals(controlType)) {
                        commonSortDy.set("fieldtype", "enum");
                        commonSortDy.set("valuetype", "string");
                        commonColls.add(commonSortDy);
                    }
                }
            }
        }
    }

    /**
     * Only the exact type name long maps to long; every other type name maps to string.
     */
    private static String getValueType(String type) {
        return "long".equals(type) ? "long" : "string";
    }

    /**
     * Deletes by primary keys, not by report.
     */
    public static void deleteUserDispScmByIds(List<Long> deleteIds) {
        USER_DISP_SCM_HELPER.delete(deleteIds.toArray(new Long[] {}));
    }

    public static void deleteUserDispScm(long rptManageId) {
        USER_DISP_SCM_HELPER.deleteByFilter(new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
    }

    /**
     * Matches only schemes whose user field is empty; per-user schemes of the same report stay.
     */
    public static void deleteRptUserDispScm(long rptManageId) {
        USER_DISP_SCM_HELPER.deleteByFilter(new QFilter[] {new QFilter("rptmanage", "=", rptManageId), new QFilter("user", "=", QEmptyValue.value)});
    }

    public static DynamicObject generateUserDispScmDy() {
        return USER_DISP_SCM_HELPER.generateEmptyDynamicObject();
    }

    /**
     * Loads the full objects of the report's schemes that have no user.
     */
    public static DynamicObject[] getRptUserDispScmByRptId(long rptManageId){
        return USER_DISP_SCM_HELPER.loadDynamicObjectArray(new QFilter[] {new QFilter("rptmanage", "=", rptManageId), new QFilter("user", "=", QEmptyValue.value)});
    }

    /**
     * The opposite selection to getRptUserDispScmByRptId: only schemes with a user, loaded with
     * the entries listed in USER_DISPSCM_SELECT_PROP.
     */
    public static DynamicObject[] getUserDispScmByRptId(long rptManageId){
        return USER_DISP_SCM_HELPER.query(USER_DISPSCM_SELECT_PROP, new QFilter[] {new QFilter("rptmanage", "=", rptManageId), new QFilter("user", "!=", QEmptyValue.value)});
    }

    /**
     * Counts schemes with or without a user.
     */
    public static boolean isExistUserDispScmByRptId(long rptManageId){
        return USER_DISP_SCM_HELPER.isExists(new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
    }

    public static void batchSaveUserDispScm(DynamicObjectCollection userDispScmDys) {
        USER_DISP_SCM_HELPER.save(userDispScmDys);
    }

    public static void batchSaveUserDispScm(DynamicObject[] userDispScmDys) {
        USER_DISP_SCM_HELPER.save(userDispScmDys);
    }

    @ExcludeFromJacocoGeneratedReport
    public static void saveRptComRef(final long rptManageId, final long workRptId, final List<Long> newComSortIds) {
        // 需要删除的记录
        final DynamicObject[] rptComRefDys = RPT_COM_REF_HELPER.query("commonsort.id", new QFilter[] {new QFilter("workrpt", "=", workRptId)});
        final List<Long> deleteIds = new ArrayList<>(newComSortIds.size());
        for (DynamicObject rptComRefDy : rptComRefDys) {
            if (!newComSortIds.contains(rptComRefDy.getLong("commonsort.id"))) {
                deleteIds.add(rptComRefDy.getLong("id"));
            }
        }
        RPT_COM_REF_HELPER.deleteByFilter(new QFilter[] {new QFilter("id", "in", deleteIds)});
        // 需要新增的记录
        final DynamicObjectCollection newColls = new DynamicObjectCollection();
        // Built from the query made before the delete, so it still contains the ids just removed;
        // those ids are not in newComSortIds, so the check below is unaffected.
        final List<Long> oldComSortIdLists = Arrays.stream(rptComRefDys).map(oldDy -> oldDy.getLong("commonsort.id")).collect(Collectors.toList());
        for (Long id : newComSortIds) {
            if (!oldComSortIdLists.contains(id)) {
                final DynamicObject dy  = RPT_COM_REF_HELPER.generateEmptyDynamicObject();
                dy.set("rptmanage", rptManageId);
                dy.set("workrpt", workRptId);
                dy.set("commonsort", id);
                newColls.add(dy);
            }
        }
        RPT_COM_REF_HELPER.save(newColls);
    }

    public static void deleteRptComRef(final long rptManageId) {
        RPT_COM_REF_HELPER.deleteByFilter(new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
    }

    public static DynamicObject getReportMark(final long rptManageId) {
        return RPT_MARK_HELPER.queryOriginalOne("id, show", new QFilter("rptmanage", "=", rptManageId));
    }

    /**
     * The show flag is stored as a string, and only "1" counts as shown; a report without a mark
     * is not shown.
     */
    public static boolean isShowReportMark(final long rptManageId) {
        final DynamicObject dy = RPT_MARK_HELPER.queryOriginalOne("show", new QFilter("rptmanage", "=", rptManageId));
        if (dy == null) {
            return false;
        }
        return "1".equals(dy.getString("show"));
    }

    /**
     * Returns 0 for report id 0 or when the report has no mark, so callers get no null.
     */
    public static long getReportMarkId(final long rptManageId) {
        if (rptManageId == 0L) {
            return 0L;
        }
        final DynamicObject dy = RPT_MARK_HELPER.queryOriginalOne("id", new QFilter("rptmanage", "=", rptManageId));
        if (dy == null) {
            return 0L;
        }
        return dy.getLong("id");
    }

    public static DynamicObject[] getRptMarkContent(final long rptMarkId) {
        return RPT_MARK_CNT_HELPER.loadDynamicObjectArray(new QFilter[] {new QFilter("rptmark", "=", rptMarkId)});
    }

    /**
     * Two lookups: the report's mark id, then its content for the given locale. Returns null when
     * the report has no mark.
     */
    public static DynamicObject getRptMarkContent(final long rptManageId, final String locale) {
        final DynamicObject rptMarkDy = RPT_MARK_HELPER.queryOriginalOne("id", new QFilter("rptmanage", "=", rptManageId));
        if (rptMarkDy == null) {
            return null;
        }
        return RPT_MARK_CNT_HELPER.queryOne("markcontent", new QFilter[] {new QFilter("rptmark", "=", rptMarkDy.getLong("id")), new QFilter("locale", "=", locale)});
    }

    /**
     * Mark contents are deleted before the mark, because they are found through the mark's id;
     * without a mark only the mark delete runs.
     */
    public static void deleteReportMark(final long rptManageId) {
        final DynamicObject rptMarkDy = RPT_MARK_HELPER.queryOriginalOne("id", new QFilter("rptmanage", "=", rptManageId));
        if (rptMarkDy != null) {
            RPT_MARK_CNT_HELPER.deleteByFilter(new QFilter[] {new QFilter("rptmark", "=", rptMarkDy.getLong("id"))});
        }
        RPT_MARK_HELPER.deleteByFilter(new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
    }

    public static DynamicObject getAlgorithmCol(final long rptConfigId) {
        return ALGORITHM_COL_HELPER.loadDynamicObject(new QFilter("rptconfig", "=", rptConfigId));
    }

    public static void deleteAlgorithmCol(final long rptConfigId) {
        ALGORITHM_COL_HELPER.deleteByFilter(new QFilter[] {new QFilter("rptconfig", "=", rptConfigId)});
    }

    public static void deleteSplitDate(final long rptManageId) {
        SPLIT_DATE_HELPER.deleteByFilter(new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
    }

    public static void deleteSplitDate(List<Long> splitDateIds) {
        SPLIT_DATE_HELPER.deleteByFilter(new QFilter[] {new QFilter("id", "in", splitDateIds)});
    }

    public static void saveSplitDate(DynamicObjectCollection collection) {
        SPLIT_DATE_HELPER.save(collection);
    }

    /**
     * The field path is read through the anobjfield reference in the same query.
     */
    public static DynamicObject[] getSplitDate(final long rptManageId) {
        return SPLIT_DATE_HELPER.query("id,number,anobjfield.fieldpath",
                new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
    }

    public static DynamicObject getParamConfigWithSchedule(final long reportId) {
        return PARAM_CONFIG_HELPER.loadDynamicObject(new QFilter("report", "=", reportId));
    }

    /**
     * False when the report has no param config; otherwise the stored enableextract flag.
     */
    public static boolean isEnableExtract(final long reportId) {
        DynamicObject paramConfigWithSchedule = getParamConfigWithSchedule(reportId);
        return paramConfigWithSchedule != null && paramConfigWithSchedule.getBoolean("enableextract");
    }

    public static DynamicObject[] getReportMappings(final long reportId) {
        return REPORT_MAPPING_HELPER.loadDynamicObjectArray(new QFilter[] {new QFilter("report", "=", reportId)});
    }

    public static void deleteReportMappings(final long reportId) {
        REPORT_MAPPING_HELPER.deleteByFilter(new QFilter[] {new QFilter("report", "=", reportId)});
    }

    /**
     * Sets the status on the given config and saves it at once.
     */
    public static void updateScheduleStatus(final DynamicObject config, final String status) {
        config.set("schedulestatus", status);
        PARAM_CONFIG_HELPER.saveOne(config);
    }

    /**
     * Accepts null. This flag lives on the param-config record, not on the query-config record
     * that isEnableScheme reads.
     */
    public static void closeEnableScheme(final DynamicObject config) {
        if (config != null) {
            config.set("enablescheme", false);
            PARAM_CONFIG_HELPER.saveOne(config);
        }
    }

    /**
     * 保存报表至报表中心
     */
    public static void saveReportCenter(final long rptGroupId, final long rptManageId) {
        // Adds a new link between the group and the report on every call, with no check for an
        // existing one.
        final DynamicObject dy = REPORT_CENTER_HELPER.generateEmptyDynamicObject();
        dy.set("reportgroup", rptGroupId);
        dy.set("reportmanage", rptManageId);
        REPORT_CENTER_HELPER.saveOne(dy);
    }

    public static void deleteReportCenter(final long rptManageId) {
        REPORT_CENTER_HELPER.deleteByFilter(new QFilter[] {new QFilter("reportmanage", "=", rptManageId)});
    }

    /**
     * 删除相关订阅，需要反射hrptc相关方法
     *
     * @param rptManageId 报表id
     * @throws Exception 异常信息
     */
    public static void deleteReportSubscribe(long rptManageId) throws Exception{
        // Finds the subscription service class by name at runtime, creates it with its no-arg
        // constructor and calls deleteSubscribe(Long). The long id is boxed for the call. Any
        // failure is logged and rethrown: a missing class, a missing method, or an exception
        // inside the method wrapped as InvocationTargetException.
        try {
            Class reportSubscribeConfigServiceClass = Class.forName("kd.hr.hrptc.business.subscribe.ReportSubscribeConfigService");
            Method deleteSubscribeMethod = reportSubscribeConfigServiceClass.getDeclaredMethod("deleteSubscribe", Long.class);
            deleteSubscribeMethod.invoke(reportSubscribeConfigServiceClass.newInstance(), rptManageId);
        }catch (Exception exception){
            LOGGER.error("ReportManageService deleteReportSubscribe error: ", exception);
            throw exception;
        }
    }

    public static DynamicObjectCollection queryAllRptGroup() {
        // Passes no filter, so every group is read.
        return REPORT_GROUP_HELPER.queryOriginalCollection("id,name,parent,longnumber,isendgroup", null);
    }

    public static DynamicObjectCollection queryAllRptCenter() {
        // Passes no filter, so every report-center link is read.
        return REPORT_CENTER_HELPER.queryOriginalCollection("id,reportmanage,reportgroup", null);
    }

    public static DynamicObject queryRptGroup(final Long rptManageId) {
        return REPORT_CENTER_HELPER.queryOriginalOne("reportgroup", new QFilter("reportmanage", "=", rptManageId));
    }

    /**
     * 参照报表获取字段不包含枚举子字段
     */
    public static Map<String, Map<String, String>> getPermFieldNumberMapNoSubEnum(long rptManageId) {
        // Merges filter fields with reference fields, and reference entries replace filter entries
        // under the same key. Then it collects the number of every entry that has an empty
        // baseDataNum and whose number contains a dot. Entries keyed by those numbers are removed.
        final Map<String, Map<String, String>> reportRefField = getReportRefField(rptManageId);
        final Map<String, Map<String, String>> filter = getFilter(rptManageId);
        filter.putAll(reportRefField);
        final List<String> subEnum =
                filter.values().stream().filter(map -> HRStringUtils.isEmpty(map.get("baseDataNum")) && map.get("number").contains(".")).map(map -> map.get("number"))
                        .collect(Collectors.toList());
        subEnum.forEach(filter::remove);
        return filter;
    }

    /**
     * 参照报表获取字段包含枚举子字段
     */
    private static Map<String, Map<String, String>> getPermFieldNumberMap(long rptManageId) {
        // Same merge as getPermFieldNumberMapNoSubEnum, with no entries removed.
        final Map<String, Map<String, String>> reportRefField = getReportRefField(rptManageId);
        final Map<String, Map<String, String>> filter = getFilter(rptManageId);
        filter.putAll(reportRefField);
        return filter;
    }

    /**
     * 以id为key的字段map
     *
     * @param rptManageId 参照报表id
     * @return 字段信息
     */
    public static Map<Long, Map<String, String>> getPermFieldIdMap(long rptManageId) {
        // Re-keys the merged map by each entry's id. Every id must parse as a long, since
        // Long.parseLong throws NumberFormatException otherwise, and when two entries share an id
        // the one iterated last wins.
        final Map<String, Map<String, String>> permFieldMap = getPermFieldNumberMap(rptManageId);
        final Map<Long, Map<String, String>> permissionFieldMap = new HashMap<>(permFieldMap.size());
        LOGGER.info("permissionFieldMap:{}", permissionFieldMap);
        for (Map.Entry<String, Map<String, String>> entry : permFieldMap.entrySet()) {
            permissionFieldMap.put(Long.parseLong(entry.getValue().get("id")), entry.getValue());
        }
        return permissionFieldMap;
    }

    /**
     * Returns the work report with the lowest index, or null when the report has none.
     */
    public static DynamicObject getFirstWorkRpt(long rptManageId) {
        DynamicObject[] workRptDys = getWorkRpt(rptManageId);
        if (null != workRptDys && workRptDys.length > 0) {
            return workRptDys[0];
        }
        return null;
    }

    public static void deleteStructProConfig(String number) {
        // Loads every config whose entity type equals the given number and removes them through
        // the delete operation of haos_structproconfig instead of a direct row delete.
        HRBaseServiceHelper metaHelper = new HRBaseServiceHelper("haos_structproconfig");
        DynamicObject[] dys = metaHelper.load(new QFilter[] {new QFilter("entitytype", "=", number)});
        OperationServiceHelper.executeOperate("delete", "haos_structproconfig", dys);
    }

}
