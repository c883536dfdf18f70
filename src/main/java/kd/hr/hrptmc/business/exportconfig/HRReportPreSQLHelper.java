/*
 * Builds re-runnable SQL scripts that copy stored report-management and analysis-object
 * configuration, and hands them to the list view as downloads. Each public entry point joins the
 * chosen numeric ids into an IN list. It then has a chain of private generators append, table by
 * table, a DELETE map and/or the map returned by PreInsDataScriptBuilder.genInsertSQLScript to one
 * shared list. Every map's "sql" value is joined into one UTF-8 file, and any "xml" side files are
 * exported after it. Column lists come from entity metadata through getAllDbAlias and
 * getAllMuliLangDbAlias, child tables are reached through nested sub-queries on parent keys, and
 * language rows are limited to zh_CN. The report export also queries the database for referenced
 * indicators and writes their base data to a second file.
 */
package kd.hr.hrptmc.business.exportconfig;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.sqlscript.PreInsDataScriptBuilder;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 指标中心 实现实体数据导出，并生成导出文件的工具类
 **/
public class HRReportPreSQLHelper {

    /**
     * Line separator written after the header and after every statement. CRLF is used whatever the
     * server platform, so each downloaded script has the same line endings.
     */
    private static final String STR_WRAP = "\r\n";

    /**
     * Shared metadata resolver used by getAllDbAlias. getAllMuliLangDbAlias creates its own local
     * instance instead of using this one.
     */
    private final MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();

    /**
     * @描述:生成预置SQL文件文件
     **/
    public void generateHRReportPreSQLFile(AbstractListPlugin listPlugIn, List<Long> idList){

        // A null or empty selection returns before any file is produced. Every private generator
        // below assumes at least one id, because joining an empty list would give the clause "IN
        // ()".
        if(idList == null || idList.size() < 1){
            return;
        }

        // Collects the side files that some builder results carry under the "xml" key, as file
        // name to content. They are exported one by one, after the SQL file.
        List<Map<String, StringWriter>> xmlFileList = new ArrayList<>(16);
        // One builder receives every generator's output, so the downloaded script runs top to
        // bottom in the same order the generators queued their maps.
        StringBuilder sqlBuilder = new StringBuilder();

        //header
        sqlBuilder.append("/****** HR Management Report SQL ******/").append(STR_WRAP);

        //报表管理预置数据SQL
        List<Map<String, Object>> listSqlMap = generateReportManagementPreSQL(idList);
        // Statements are appended in list order. That order matters: each DELETE map sits directly
        // before the insert map for the same table, so replaying the script clears old rows for
        // the selected ids and then re-inserts the exported ones. DELETE maps carry only "sql", so
        // the "xml" check skips them.
        for (Map<String, Object> map : listSqlMap) {
            sqlBuilder.append(map.get("sql")).append(STR_WRAP);
            if (map.get("xml") != null) {
                xmlFileList.add((Map<String, StringWriter>) map.get("xml"));
            }
        }

        //报表关联工作报告预置数据SQL
        listSqlMap = generateWorkReportConfigPreSQL(idList);
        // Work-report links, keyed by FRPTMANAGEID, follow the report rows and their language
        // rows.
        for (Map<String, Object> map : listSqlMap) {
            sqlBuilder.append(map.get("sql")).append(STR_WRAP);
            if (map.get("xml") != null) {
                xmlFileList.add((Map<String, StringWriter>) map.get("xml"));
            }
        }

        //报表指标集配置预置数据SQL
        listSqlMap = generateReportConfigPreSQL(idList);
        // The indicator-set configuration gives the largest block of statements. See
        // generateReportConfigPreSQL for the parent-before-child order of its tables.
        for (Map<String, Object> map : listSqlMap) {
            sqlBuilder.append(map.get("sql")).append(STR_WRAP);
            if (map.get("xml") != null) {
                xmlFileList.add((Map<String, StringWriter>) map.get("xml"));
            }
        }

        //报表引用分析对象Sql
        listSqlMap = generateHRReportRefPreIndexPreSQL(idList);
        // Dimension maps and indicator links close this file. The indicators' own definitions,
        // services and parameters go into the separate base-data file written at the end of this
        // method.
        for (Map<String, Object> map : listSqlMap) {
            sqlBuilder.append(map.get("sql")).append(STR_WRAP);
            if (map.get("xml") != null) {
                xmlFileList.add((Map<String, StringWriter>) map.get("xml"));
            }
        }

        // The ISV id becomes the first part of each file name. One vendor id is shortened to "kd";
        // every other id is used as it is.
        String isv = ISVService.getISVInfo().getId();
        if ("kingdee".equals(isv)) {
            isv = "kd";
        }
        //输出SQL文件及长文本字段的XML文件
        String sqlFileName = String.format("%s_%s_%s.sql", isv, "hrptmc_report_management_initsql_", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        // The file name example: ISV "kd" gives
        // kd_hrptmc_report_management_initsql__<yyyyMMddHHmmss>.sql. It has a double underscore
        // because the middle literal already ends in one. The whole script is held in memory as
        // UTF-8 bytes before upload.
        try(InputStream ins = new ByteArrayInputStream(sqlBuilder.toString().getBytes(StandardCharsets.UTF_8))){
            // The SQL file is opened first, then each XML side file in collection order. A failure
            // in any export ends the rest.
            exportFile(listPlugIn, ins, sqlFileName);
            exportXmlFile(listPlugIn, xmlFileList);
        } catch (Exception ex) {
            // Any failure, whether from encoding, the cache or the view, is rethrown as a
            // KDException with the download-failed code and the cause's message. The base-data
            // file is therefore not generated after a failed download.
            throw new KDException(ex, BosErrorCode.downloadFailed, String.format("KSQLExpPlugin error:%s.", ex.getMessage()));
        }
        //输出指标、字段以及维度预置数据SQL
        generateHRReportPreIndexBaseDataPreSQLFile(listPlugIn,idList);
    }

    /**
     * @描述: 生成报表关联工作配置表预置语句
     **/
    private List<Map<String, Object>> generateWorkReportConfigPreSQL(List<Long> idList) {
        // Two maps result: a DELETE and then the builder's insert map for the same rows.
        List<Map<String, Object>> listMap = new ArrayList<>(16);
        // For ids [101, 202] the joined text is "101,202", giving FRPTMANAGEID IN (101,202). Long
        // values print as plain digits, so the clause needs no quoting.
        String splitIds = Joiner.on(",").join(idList);
        String whereCondition = "FRPTMANAGEID IN (" + splitIds + ")";
        //T_HRPTMC_WORKREPORT  报表关联工作配置表
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        // The DELETE is wrapped in its own one-entry map holding only "sql", the same key the
        // caller reads from builder results, so both kinds of map are handled alike.
        String deleteConditionSql = "DELETE FROM " + "T_HRPTMC_WORKREPORT" + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        // Columns are every persisted alias of the hrptmc_workreport entity. The builder then
        // selects those columns from T_HRPTMC_WORKREPORT under the same clause the DELETE uses and
        // returns the insert text, plus XML for long-text fields when there are any.
        String exportFields = getAllDbAlias("hrptmc_workreport");
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_WORKREPORT", exportFields, whereCondition, null, null);
        listMap.add(map);
        return listMap;
    }


    /**
     * @描述: 生成报表指标集配置预置语句
     **/
    private List<Map<String, Object>> generateReportConfigPreSQL(List<Long> idList) {
        // Statements are queued parent before child: main rows and zh_CN language rows, publish
        // menu, multi-select links, field configs, data formats, quick filters, sorts, watermarks,
        // display schemes, jump rules, algorithms, date splits, query parameters and schedules.
        // The helper methods append directly to this list.
        List<Map<String, Object>> listMap = new ArrayList<>(16);
        String splitIds = Joiner.on(",").join(idList);
        String exportFields;
        String whereCondition;
        String deleteConditionSql;
        PreInsDataScriptBuilder builder;
        Map<String, Object> map;
        //报表指标集主表(hrptmc_reportconfig)的主表表名
        String mainTableName = "T_HRPTMC_REPORTCONFIG";
        // Main indicator-set rows are selected by owning report id. No DELETE is queued for this
        // table in this method.
        exportFields = getAllDbAlias("hrptmc_reportconfig");
        whereCondition = "FRPTMANAGEID IN (" + splitIds + ")";
        builder = new PreInsDataScriptBuilder();
        //T_HRPTMC_REPORTCONFIG 报表指标集主表
        map = builder.genInsertSQLScript(DBRoute.of("hr"), mainTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //报表指标集主表-ML(hrptmc_reportconfig)的主表表名
        String mainMultiLangTableName = "T_HRPTMC_REPORTCONFIG_L";
        exportFields = getAllMuliLangDbAlias("hrptmc_reportconfig");
        // Language rows are tied to the main rows by FID through a sub-query. FLOCALEID='zh_CN'
        // keeps other locales out of the script.
        whereCondition = "FID IN (SELECT FID FROM " + mainTableName +
                " WHERE FRPTMANAGEID IN (" + splitIds +
                ")) AND FLOCALEID='zh_CN'";
        //T_HRPTMC_REPORTCONFIG_L  报表指标集主表-ML
        map = builder.genInsertSQLScript(DBRoute.of("hr"), mainMultiLangTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        // The publish menu's report key is FREPORTMANAGEID, not FRPTMANAGEID. The same condition
        // drives both its DELETE and its insert.
        whereCondition = "FREPORTMANAGEID IN (" + splitIds + ")";
        // 删除条件语句
        map = Maps.newHashMapWithExpectedSize(1);
        deleteConditionSql = "DELETE FROM " + "T_HRPTMC_PUBLISHMENU" + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = getAllDbAlias("hrptmc_publishmenu");
        //T_HRPTMC_PUBLISHMENU 报表发布菜单表
        String subTableName = "T_HRPTMC_PUBLISHMENU";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //多选基础资料引用输出
        exportFields = "FPKID,FID,FBASEDATAID";
        // Multi-select base-data links need explicit columns because getAllDbAlias always skips
        // MulBasedataProp properties. Their rows are reached through the FID of the main rows
        // exported above.
        whereCondition = "FID IN (SELECT FID FROM " + mainTableName + " WHERE FRPTMANAGEID IN (" + splitIds + "))";
        //T_HRPTMC_SUBTOTRFIELDREF  报表指标集主表-附加字段引用表
        String newSubTableName = "T_HRPTMC_SUBTOTRFIELDREF";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), newSubTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //生成报表字段指标集相关预置语句
        generateReportFieldConfigPreSQL(listMap, splitIds);

        //数据格式
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_ROWFIELD WHERE FRPTMANAGEID IN (" + splitIds + "))";
        // Data formats belong to row-field rows, so the clause reaches them through
        // T_HRPTMC_ROWFIELD for the same reports. The row-field inserts were queued just before by
        // generateReportFieldConfigPreSQL.
        map = Maps.newHashMapWithExpectedSize(1);
        // 删除条件语句
        deleteConditionSql = "DELETE FROM " + "T_HRPTMC_DATAFORMAT" + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        // Explicit columns are used for the data-format entry table because it is not resolved
        // through an entity number here.
        exportFields = "FID,FENTRYID,FSEQ,FDISPLAYMODE,FNULLRULE,FDECIMALDIGITS,FROUNDMETHOD";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_DATAFORMAT", exportFields, whereCondition, null, null);
        listMap.add(map);

        //快速过滤子单据多语言表T_HRPTMC_FILTER_L 查询条件
        subTableName = "T_HRPTMC_FILTER_L";
        // The language table is cleared first, while its parent filter rows still exist on the
        // target. Its DELETE finds them through a sub-query on T_HRPTMC_FILTER, and deleting the
        // parent first would leave that sub-query matching nothing.
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_FILTER WHERE FRPTMANAGEID IN (" + splitIds + ")) AND FLOCALEID='zh_CN'";
        // 删除条件语句
        map = Maps.newHashMapWithExpectedSize(1);
        deleteConditionSql = "DELETE FROM " + subTableName + "  WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = getAllMuliLangDbAlias("hrptmc_filter");
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        //快速过滤子单据 T_HRPTMC_FILTER 查询条件
        map = Maps.newHashMapWithExpectedSize(1);
        // Filter parent rows are keyed directly by report id. Their DELETE and insert follow the
        // language pair above.
        whereCondition = "FRPTMANAGEID IN (" + splitIds + ")";
        subTableName = "T_HRPTMC_FILTER";
        // 删除条件语句
        deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = getAllDbAlias("hrptmc_filter");
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //生成排序字段预置语句
        generateSortFieldPreSQL(listMap, splitIds);

        //水印
        generateReportRemarkPreSQL(listMap, splitIds);

        // 展示schema
        generateDisplaySchemeConfigPreSQL(listMap, splitIds);

        // 跳转规则
        generateReportJumpRulePreSQL(listMap, splitIds);
        // 字段算法
        generateReportAlgorithmPreSQL(listMap, splitIds);

        // 切分时间
        generateDateSplitPreSQL(listMap, splitIds);

        //报表管理子单据 报表指标集参数设置表(hrptmc_paramconfig)
        exportFields = getAllDbAlias("hrptmc_paramconfig");
        //T_HRPTMC_RPTQUERYCONFIG  查询条件表
        subTableName = "T_HRPTMC_RPTQUERYCONFIG";
        // Query parameter rows use FREPORTID as the report key. Their columns come from the
        // hrptmc_paramconfig entity, while the rows are read from T_HRPTMC_RPTQUERYCONFIG. No
        // DELETE is queued for them.
        whereCondition = "FREPORTID IN (" + splitIds + ")";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //报表指标集主表-计划安排引用表(hrptmc_configschedule)
        exportFields = "FPKID,FID,FBASEDATAID";
        // Schedule links are found through the query-config rows exported just above. They use the
        // same three-column layout as the other multi-select link table.
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_RPTQUERYCONFIG WHERE FREPORTID IN (" + splitIds + "))";
        //T_HRPTMC_CONFIGSCHEDULE  计划安排列表
        newSubTableName = "T_HRPTMC_CONFIGSCHEDULE";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), newSubTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        return listMap;
    }

    /**
     * 生成切分时间预置语句
     */
    private void generateDateSplitPreSQL(List<Map<String, Object>> listMap, String splitIds) {
        // Queues a DELETE and then an insert for the date-split rows of the chosen reports, keyed
        // by FRPTMANAGEID, appending both to the caller's list.
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        String subTableName;

        subTableName = "T_HRPTMC_SPLITDATE";
        String whereCondition = "FRPTMANAGEID IN (" + splitIds + ")";
        String deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        String exportFields = getAllDbAlias("hrptmc_splitdate");
        //T_HRPTMC_SPLITDATE  切分时间
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
    }

    /**
     * 生成字段算法预置语句
     */
    private void generateReportAlgorithmPreSQL(List<Map<String, Object>> listMap, String splitIds) {
        // Algorithm columns are linked to a report through its indicator-set row, so each clause
        // nests a sub-query on T_HRPTMC_REPORTCONFIG. Four tables follow, each as a
        // DELETE-then-insert pair in parent-before-child order.
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        String subTableName = "T_HRPTMC_ALGORITHMCOL";
        String whereCondition = "FRPTCONFIGID IN (SELECT FID FROM T_HRPTMC_REPORTCONFIG WHERE FRPTMANAGEID IN (" + splitIds + "))";
        String deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        String exportFields = getAllDbAlias("hrptmc_algorithmcol");
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        subTableName = "T_HRPTMC_ALGORITHMCOL_L";
        // Language rows match algorithm columns by FID and zh_CN only. In script order this DELETE
        // runs after the algorithm columns have been re-inserted, so its sub-query finds the
        // exported FIDs again.
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_ALGORITHMCOL WHERE FRPTCONFIGID IN (SELECT FID FROM T_HRPTMC_REPORTCONFIG WHERE FRPTMANAGEID IN (" + splitIds + "))) AND FLOCALEID='zh_CN'";
        deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = getAllMuliLangDbAlias("hrptmc_algorithmcol");
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        subTableName = "T_HRPTMC_COLALGORITHMTYPE";
        // Column algorithm types are entries of the algorithm columns, two sub-query levels below
        // the report id. Entry tables get explicit column lists because no entity number resolves
        // them here.
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_ALGORITHMCOL WHERE FRPTCONFIGID IN (SELECT FID FROM T_HRPTMC_REPORTCONFIG WHERE FRPTMANAGEID IN (" + splitIds + ")))";
        deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FENTRYID,FSEQ,FID,FNUMBERALIAS,FALGORITHM";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        subTableName = "T_HRPTMC_ROWALGORITHM";
        // Row algorithms are keyed by the indicator-set FID itself, one level shallower than the
        // column algorithm types, yet they use the same column list.
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_REPORTCONFIG WHERE FRPTMANAGEID IN (" + splitIds + "))";
        deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FENTRYID,FSEQ,FID,FNUMBERALIAS,FALGORITHM";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
    }

    /**
     * 生成跳转规则预置语句
     */
    private void generateReportJumpRulePreSQL(List<Map<String, Object>> listMap, String splitIds) {
        // Jump definitions are keyed by FREPORTID. Their rule entries and field-map entries
        // follow, each found through a sub-query on T_HRPTMC_RPTJUMP and each cleared before
        // insertion.
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        String subTableName;
        String whereCondition;
        String deleteConditionSql;
        subTableName = "T_HRPTMC_RPTJUMP";
        whereCondition = "FREPORTID IN (" + splitIds + ")";
        deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        String exportFields = getAllDbAlias("hrptmc_reportjump");
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        subTableName = "T_HRPTMC_RPTJUMPRULE";
        // Rules use FID of the jump rows exported just above. The script re-inserts the jump rows
        // first, so this DELETE still matches them on the target.
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_RPTJUMP WHERE FREPORTID IN (" + splitIds + "))";
        deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FENTRYID,FID,FSEQ,FSOURCEFIELD,FTARGETFIELD,FTYPE";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        subTableName = "t_hrptmc_fieldmap";
        // Field maps use the same FID-through-RPTJUMP condition as the rules above.
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_RPTJUMP WHERE FREPORTID IN (" + splitIds + "))";
        deleteConditionSql = "DELETE FROM " + "T_HRPTMC_FIELDMAP" + " WHERE " + whereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FENTRYID,FID,FSEQ,FMAPSOURCE,FMAPTARGET";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
    }

    /**
     * 生成水印预置语句
     */
    private void generateReportRemarkPreSQL(List<Map<String, Object>> listMap, String splitIds) {
        // Watermark settings and their content rows get inserts only, with no DELETE. Content rows
        // are found through FRPTMARKID matching a watermark FID of the chosen reports.
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        String subTableName;
        String whereCondition;
        String exportFields;
        subTableName = "T_HRPTMC_REPORTMARK";
        exportFields = getAllDbAlias("hrptmc_reportmark");
        whereCondition = "FRPTMANAGEID IN (" + splitIds + ")";
        Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        subTableName = "T_HRPTMC_RPTMARKCONTENT";
        exportFields = getAllDbAlias("hrptmc_rptmarkcontent");
        whereCondition = "FRPTMARKID IN (SELECT FID FROM T_HRPTMC_REPORTMARK WHERE FRPTMANAGEID IN (" + splitIds + "))";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
    }

    /**
     * 生成排序字段预置语句
     */
    private void generateSortFieldPreSQL(List<Map<String, Object>> listMap, String splitIds) {
        // Custom sorts are keyed by report and their enumeration entries by custom-sort FID.
        // Common sorts are separate records reached through the link table T_HRPTMC_RPTCOMREF, so
        // only those the chosen reports reference are exported. No DELETE is queued in this
        // method.
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        // 自定义排序子单据（hrptmc_customsort）
        String subTableName;
        String whereCondition;
        String exportFields;
        subTableName = "T_HRPTMC_CUSTOMSORT";
        exportFields = getAllDbAlias("hrptmc_customsort");
        whereCondition = "FRPTMANAGEID IN (" + splitIds + ")";
        //T_HRPTMC_CUSTOMSORT 自定义排序表
        Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        //自定义排序子单据 自定义排序枚举表 (hrptmc_customsortety)
        subTableName = "T_HRPTMC_CUSTOMSORTETY";
        exportFields = "FENTRYID,FID,FSEQ,FLONG,FSTRING";
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_CUSTOMSORT WHERE FRPTMANAGEID IN (" + splitIds + "))";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        //快速排序配置主表(hrptmc_commonsort)的主表表名
        subTableName = "T_HRPTMC_COMMONSORT";
        exportFields = getAllDbAlias("hrptmc_commonsort");
        //通过报表与快速排序的关联表T_HRPTMC_RPTCOMREF查出引用的快速排序
        String nowSubTableName = "T_HRPTMC_RPTCOMREF";
        whereCondition = "FID IN (SELECT FCOMMONSORTID FROM " + nowSubTableName + " WHERE FRPTMANAGEID IN (" + splitIds + ")) and FLOCALEID='zh_CN'";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
    }

    /**
     * 生成Schema预置语句
     */
    private void generateDisplaySchemeConfigPreSQL(List<Map<String, Object>> listMap, String splitIds) {
        //展示方案（hrptmc_rptdispscm）
        String exportFields = getAllDbAlias("hrptmc_rptdispscm");
        // Display schemes form a chain: scheme rows by report, scheme entries by scheme FID, then
        // column, row and index settings found through the FRPTDISPSCMID values of those entries,
        // three sub-query levels deep.
        String subTableName = "T_HRPTMC_RPTDISPSCM";
        String whereCondition = "FRPTMANAGEID IN (" + splitIds + ")";
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        //展示Schema
        exportFields = getAllDbAlias("hrptmc_rptdisscmety");
        subTableName = "T_HRPTMC_RPTDISPSCMETY";
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_RPTDISPSCM WHERE FRPTMANAGEID IN (" + splitIds + "))";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        //展示Schema列表字段
        exportFields = getAllDbAlias("hrptmc_rptdispscmcol");
        subTableName = "T_HRPTMC_RPTDISPSCMCOL";
        // For report 101 the clause takes the entries of schemes whose FRPTMANAGEID is 101, then
        // every column row whose FRPTDISPSCMID appears among those entries. The row and index
        // tables below use the identical clause.
        whereCondition = "FRPTDISPSCMID IN (SELECT FRPTDISPSCMID FROM T_HRPTMC_RPTDISPSCMETY WHERE FID IN (SELECT FID FROM T_HRPTMC_RPTDISPSCM WHERE FRPTMANAGEID IN (" + splitIds + ")))";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        //展示Schema行字段
        exportFields = getAllDbAlias("hrptmc_rptdispscmrow");
        subTableName = "T_HRPTMC_RPTDISPSCMROW";
        whereCondition = "FRPTDISPSCMID IN (SELECT FRPTDISPSCMID FROM T_HRPTMC_RPTDISPSCMETY WHERE FID IN (SELECT FID FROM T_HRPTMC_RPTDISPSCM WHERE FRPTMANAGEID IN (" + splitIds + ")))";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        //展示schema列表索引配置
        exportFields = getAllDbAlias("hrptmc_rptdispscmidx");
        subTableName = "T_HRPTMC_RPTDISPSCMIDX";
        whereCondition = "FRPTDISPSCMID IN (SELECT FRPTDISPSCMID FROM T_HRPTMC_RPTDISPSCMETY WHERE FID IN (SELECT FID FROM T_HRPTMC_RPTDISPSCM WHERE FRPTMANAGEID IN (" + splitIds + ")))";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        //报表最后展示方案子单
        subTableName = "T_HRPTMC_RPTLASTSTYLE";
        // Last-used style rows belong to the indicator-set record rather than a scheme, so this
        // clause goes through T_HRPTMC_REPORTCONFIG. It is the only table in this method given a
        // DELETE before its insert.
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_REPORTCONFIG WHERE FRPTMANAGEID IN (" + splitIds + "))";
        String deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FENTRYID,FSEQ,FID,FTYPE,FLASTSTYLE,FTIME";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
    }

    /**
     * 生成字段指标集相关预置语句
     */
    private void generateReportFieldConfigPreSQL(List<Map<String, Object>> listMap, String splitIds) {
        // Queues column fields, row fields, reference lines and calculated fields for the chosen
        // reports, each with its zh_CN language table where one exists. None of these tables gets
        // a DELETE here. One builder instance serves every call.
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        String whereCondition;
        String exportFields;
        
        //报表指标集的列表表名
        String colFieldConfig = "T_HRPTMC_COLFIELD";
        //报表指标集列表表(hrptmc_colfield)，用于查询导出的字段
        exportFields = getAllDbAlias("hrptmc_colfield");
        whereCondition = "FRPTMANAGEID IN (" + splitIds + ")";
        Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"), colFieldConfig, exportFields, whereCondition, null, null);
        listMap.add(map);
        
        //报表指标集列表表-ML(hrptmc_colfield)，用于查询导出的字段
        exportFields = getAllMuliLangDbAlias("hrptmc_colfield");
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_COLFIELD WHERE FRPTMANAGEID IN (" + splitIds + ")) AND FLOCALEID='zh_CN'";
        // The language table name is the base name plus "_L", e.g. T_HRPTMC_COLFIELD_L, and it is
        // filtered by the parent FID.
        map = builder.genInsertSQLScript(DBRoute.of("hr"), colFieldConfig + "_L", exportFields, whereCondition, null, null);
        listMap.add(map);

        //报表指标集的行维度配置表名
        String rowFieldConfig = "T_HRPTMC_ROWFIELD";

        //报表指标集行维度配置表(hrptmc_rowfield)，用于查询导出的字段
        exportFields = getAllDbAlias("hrptmc_rowfield");
        whereCondition = "FRPTMANAGEID IN (" + splitIds + ")";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), rowFieldConfig, exportFields, whereCondition, null, null);
        listMap.add(map);

        //报表指标集行维度配置表-ML(hrptmc_rowfield)，用于查询导出的字段
        exportFields = getAllMuliLangDbAlias("hrptmc_rowfield");
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_ROWFIELD WHERE FRPTMANAGEID IN (" + splitIds + ")) AND FLOCALEID='zh_CN'";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), rowFieldConfig + "_L", exportFields, whereCondition, null, null);
        listMap.add(map);

        //报表指标集参考对比设置表名
        String refLineConf = "T_HRPTMC_REFLINECONF";

        //报表指标集参考对比设置表(hrptmc_reflineconf)，用于查询导出的字段
        exportFields = getAllDbAlias("hrptmc_reflineconf");
        // Reference-line and calculated-field rows use FREPORTID as their report key, unlike the
        // column and row fields above.
        whereCondition = "FREPORTID IN (" + splitIds + ")";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), refLineConf, exportFields, whereCondition, null, null);
        listMap.add(map);

        //报表指标集的衍生字段的主表表名
        String calculateField = "T_HRPTMC_CALCULATEFIELD";

        //报表指标集衍生字段表(hrptmc_calculatefield)，用于查询导出的字段
        exportFields = getAllDbAlias("hrptmc_calculatefield");
        whereCondition = "FREPORTID IN (" + splitIds + ")";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), calculateField, exportFields, whereCondition, null, null);
        listMap.add(map);

        //报表指标集衍生字段表-ML(hrptmc_calculatefield)，用于查询导出的字段
        exportFields = getAllMuliLangDbAlias("hrptmc_calculatefield");
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_CALCULATEFIELD WHERE FREPORTID IN (" + splitIds + ")) AND FLOCALEID='zh_CN'";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), calculateField + "_L", exportFields, whereCondition, null, null);
        listMap.add(map);

        //报表指标集衍生字段关联字段表(hrptmc_calreffield)名
        String calRefField = "T_HRPTMC_CALREFFIELD";

        //报表指标集衍生字段关联字段表(hrptmc_calreffield)，用于查询导出的字段
        exportFields = "FENTRYID,FSEQ,FID,FREFTYPE,FREFFIELDALIAS,FREFCALFIELDID,FPREINDEXID,FAGGREGATION";
        // Calculated-field references are found through the calculated-field FID. The same
        // eight-column list is used for the analysis-object export in
        // generateAnalysisFieldConfigPreSQL.
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_CALCULATEFIELD WHERE FREPORTID IN (" + splitIds + "))";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), calRefField, exportFields, whereCondition, null, null);
        listMap.add(map);
    }

    /**
     * 生成报表管理预置语句
     */
    private List<Map<String, Object>> generateReportManagementPreSQL(List<Long> idList) {
        // Gives only inserts for the report rows themselves, selected by FID, plus their zh_CN
        // language rows. No DELETE is queued for either table.
        List<Map<String, Object>> listMap = new ArrayList<>(16);
        String exportFields;
        String whereCondition;
        String paramWhereCondition;
        String splitIds;
        PreInsDataScriptBuilder builder;
        Map<String, Object> map;
        //报表管理表(hrptmc_reportmanage)的主表表名
        String mainTableName = "T_HRPTMC_REPORTMANAGE";
        // publishrptstatus is passed as an ignored name, so getAllDbAlias leaves its column out of
        // the exported inserts, even when the property is named publishrptstatus_id.
        exportFields = getAllDbAlias("hrptmc_reportmanage", "publishrptstatus");
        splitIds = Joiner.on(",").join(idList);
        whereCondition = "FID IN (" + splitIds + ")";
        builder = new PreInsDataScriptBuilder();
        //T_HRPTMC_REPORTMANAGE 报表管理表
        map = builder.genInsertSQLScript(DBRoute.of("hr"), mainTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //报表管理-ML(hrptmc_reportmanage)的主表表名
        String mainMultiLangTableName = "T_HRPTMC_REPORTMANAGE_L";
        exportFields = getAllMuliLangDbAlias("hrptmc_reportmanage");
        paramWhereCondition = "FID IN (" + splitIds + ") AND FLOCALEID='zh_CN'";
        //T_HRPTMC_REPORTMANAGE_L 报表管理-ML
        map = builder.genInsertSQLScript(DBRoute.of("hr"), mainMultiLangTableName, exportFields, paramWhereCondition, null, null);
        listMap.add(map);
        return listMap;
    }


    /**
     * @描述:生成分析对象预置SQL文件
     **/
    public void generateHRAnalysisObjPreSQLFile(AbstractListPlugin listPlugIn, List<Long> idList){

        // Follows the same flow as the report export. Empty input gives nothing, statements are
        // joined in order, the SQL file is downloaded before any XML side files, and failures
        // become a KDException with the download-failed code. No second base-data file is produced
        // here.
        if(idList == null || idList.size() < 1){
            return;
        }
        List<Map<String, StringWriter>> xmlFileList = new ArrayList<>(16);
        StringBuilder sqlBuilder = new StringBuilder();

        //header
        sqlBuilder.append("/****** HR Analysis Object SQL ******/").append(STR_WRAP);

        //分析对象预置数据SQL
        List<Map<String, Object>> listSqlMap = generateHRAnalysisObjPreSQL(idList);
        // Every statement map from the analysis-object generator is appended, and long-text XML
        // side files are gathered exactly as in the report export.
        for (Map<String, Object> map : listSqlMap) {
            sqlBuilder.append(map.get("sql")).append(STR_WRAP);
            if (map.get("xml") != null) {
                xmlFileList.add((Map<String, StringWriter>) map.get("xml"));
            }
        }

        String isv = ISVService.getISVInfo().getId();
        if ("kingdee".equals(isv)) {
            isv = "kd";
        }
        //输出SQL文件及长文本字段的XML文件
        String sqlFileName = String.format("%s_%s_%s.sql", isv, "hrptmc_analysisObj_initsql_", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        // Named like the report file, e.g. kd_hrptmc_analysisObj_initsql__<yyyyMMddHHmmss>.sql.
        try(InputStream ins = new ByteArrayInputStream(sqlBuilder.toString().getBytes(StandardCharsets.UTF_8))){
            exportFile(listPlugIn, ins, sqlFileName);
            exportXmlFile(listPlugIn, xmlFileList);
        } catch (Exception ex) {
            throw new KDException(ex, BosErrorCode.downloadFailed, String.format("KSQLExpPlugin error:%s.", ex.getMessage()));
        }
    }


    /**
     * @描述: 生成分析对象预置语句
     **/
    private List<Map<String, Object>> generateHRAnalysisObjPreSQL(List<Long> idList){
        // Order: the analysis object and its language rows, joined entities, join relations and
        // their conditions, virtual entities, field and calculation configs, sidebar, group
        // fields, pivot settings, then permission rules. One builder is shared with the helpers
        // that accept it.
        List<Map<String, Object>> listMap = new ArrayList<>(16);
        String splitIds = Joiner.on(",").join(idList);
        //分析对象主表(hrptmc_analyseobject)的主表表名
        String mainTableName = "T_HRPTMC_ANALYSISOBJECT";
        String exportFields = getAllDbAlias("hrptmc_analyseobject");
        String whereCondition = "FID IN (" + splitIds + ")";
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        //T_HRPTMC_ANALYSISOBJECT 分析对象主表
        Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"), mainTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //分析对象-ML(hrptmc_analyseobject)的主表表名
        String mainMultiLangTableName = "T_HRPTMC_ANALYSISOBJECT_L";
        exportFields = getAllMuliLangDbAlias("hrptmc_analyseobject");
        whereCondition = "FID IN (" + splitIds + ") AND FLOCALEID='zh_CN'";
        //T_HRPTMC_ANALYSISOBJECT_L 分析对象-ML
        map = builder.genInsertSQLScript(DBRoute.of("hr"), mainMultiLangTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //分析对象关联实体表(hrptmc_anobjjoinentity)，用于查询导出的字段
        String subTableName = "T_HRPTMC_ANOBJJOINENTITY";
        exportFields = getAllDbAlias("hrptmc_anobjjoinentity");
        // Joined-entity and join-relation rows point back to the analysis object through FANOBJID.
        whereCondition = "FANOBJID IN (" + splitIds + ")";
        //T_HRPTMC_ANOBJJOINENTITY 分析对象关联实体表
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //分析对象联查关系表(hrptmc_anobjentityrel)名
        subTableName = "T_HRPTMC_ANOBJENTJOINREL";

        //分析对象联查关系表(hrptmc_anobjentityrel)，用于查询导出的字段
        exportFields = getAllDbAlias("hrptmc_anobjentityrel");
        whereCondition = "FANOBJID IN (" + splitIds + ")";
        //T_HRPTMC_ANOBJENTJOINREL 分析对象联查关系表
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        subTableName = "T_HRPTMC_ANOBJJOINCOND";
        // Join conditions belong to relation rows, so both the DELETE and the insert select them
        // through T_HRPTMC_ANOBJENTJOINREL. The DELETE is queued first.
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_ANOBJENTJOINREL WHERE FANOBJID IN (" + splitIds + "))";
        String deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);

        //联查条件实体子单
        exportFields = "FENTRYID,FID,FSEQ,FLEFTPROP,FCOMPARETYPE,FRIGHTPROP,FRIGHTPROPTYPE,FRIGHTPROPVAL,FLOGICTYPE";
        //T_HRPTMC_ANOBJJOINCOND
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //生成虚拟实体相关预置语句
        generateVirtulEntityPreSQL(listMap, splitIds);

        //生成字段配置相关预置语句
        generateAnalysisFieldConfigPreSQL(listMap, splitIds, builder);

        //分析对象筛选栏配置列表(hrptmc_anobjsidebar)的表名
        subTableName = "T_HRPTMC_ANOBJSIDEBAR";

        //分析对象筛选栏配置列表(hrptmc_anobjsidebar)，用于查询导出的字段
        exportFields = getAllDbAlias("hrptmc_anobjsidebar");
        // The sub-query reads from the same table, so the clause picks the sidebar rows whose
        // FANOBJID is among the chosen ids.
        whereCondition = "FID IN (SELECT FID FROM " + subTableName + " WHERE FANOBJID IN (" + splitIds + "))";
        //T_HRPTMC_ANOBJSIDEBAR 分析对象筛选栏配置列表
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //生成分析对象分组字段相关所有预置语句
        generateAnalysisGroupFieldPreSQL(listMap, splitIds, builder);

        //生成分析对象透视列表设置及字段配置表所有预置语句
        generateAnalysisPivotConfigPreSQL(listMap, splitIds, builder);

        //权限规则
        subTableName = "T_HRPTMC_PERMRULE";

        //权限规则(hrptmc_permrule)，用于查询导出的字段
        exportFields = getAllDbAlias("hrptmc_permrule");
        whereCondition = "FANOBJID IN (" + splitIds + ")";
        //T_HRPTMC_PERMRULE 权限规则
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        return listMap;
    }

    /**
     * @描述: 生成分析对象透视列表设置及字段配置表相关预置语句
     **/
    private void generateAnalysisPivotConfigPreSQL(List<Map<String, Object>> listMap, String splitIds, PreInsDataScriptBuilder builder){
        // Adds the pivot settings of the chosen analysis objects, selected by FANOBJID, as an
        // insert only, using the caller's builder.
        String subTableName = "T_HRPTMC_ANOBJPIVOT";
        //分析对象透视列表设置及字段配置表，用于查询导出的字段
        String exportFields = getAllDbAlias("hrptmc_anobjpivot");
        String whereCondition = "FANOBJID IN (" + splitIds + ")";
        //T_HRPTMC_ANOBJPIVOT 分析对象透视列表设置及字段配置表
        Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
    }


    /**
     * @描述: 生成分析对象分组字段信息相关预置语句
     **/
    private void generateAnalysisGroupFieldPreSQL(List<Map<String, Object>> listMap, String splitIds, PreInsDataScriptBuilder builder) {
        // Group fields by analysis object, their zh_CN language rows, group items through the
        // group-field FID, and item language rows through the items' FENTRYID. All are inserts,
        // with no DELETE.
        String subTableName = "T_HRPTMC_ANGROUPFIELD";
        String exportFields = getAllDbAlias("hrptmc_anobjgroupfield");
        String whereCondition = "FANOBJID IN (" + splitIds + ")";
        //T_HRPTMC_ANGROUPFIELD 分析对象分组字段信息
        Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //分析对象分组字段信息-ML
        subTableName = "T_HRPTMC_ANGROUPFIELD_L";
        exportFields = getAllMuliLangDbAlias("hrptmc_anobjgroupfield");
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_ANGROUPFIELD WHERE FANOBJID IN (" + splitIds + ")) AND FLOCALEID='zh_CN'";
        //T_HRPTMC_ANGROUPFIELD_L
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //分组字段
        subTableName = "T_HRPTMC_GROUPITEM";
        exportFields = "FID,FENTRYID,FSEQ,FITEMNAME,FITEMNUMBER,FITEMCONDITION,FISUNGROUPITEM";
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_ANGROUPFIELD WHERE FANOBJID IN (" + splitIds + "))";
        //T_HRPTMC_GROUPITEM
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //分组字段-ML
        subTableName = "T_HRPTMC_GROUPITEM_L";
        exportFields = "FPKID,FENTRYID,FLOCALEID,FITEMNAME";
        // Entry-level language rows join on FENTRYID rather than FID, so this clause nests two
        // sub-queries before the locale filter.
        whereCondition = "FENTRYID IN (SELECT FENTRYID FROM T_HRPTMC_GROUPITEM WHERE FID IN (SELECT FID FROM T_HRPTMC_ANGROUPFIELD WHERE FANOBJID IN (" + splitIds + "))) AND FLOCALEID='zh_CN'";
        //T_HRPTMC_GROUPITEM_L
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
    }

    /**
     * @描述: 生成字段配置相关预置语句
     **/
    private void generateAnalysisFieldConfigPreSQL(List<Map<String, Object>> listMap, String splitIds, PreInsDataScriptBuilder builder) {
        // 字段配置
        String subTableName = "T_HRPTMC_ANOBJQUERYFIELD";
        // dimcount is left out of the query-field columns through the ignore argument of
        // getAllDbAlias.
        String exportFields = getAllDbAlias("hrptmc_anobjqueryfield", "dimcount");
        String whereCondition = "FANOBJID IN (" + splitIds + ")";
        //T_HRPTMC_ANOBJQUERYFIELD 字段配置
        Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //字段配置-ML
        subTableName = "T_HRPTMC_ANOBJQUERYFIELD_L";
        exportFields = getAllMuliLangDbAlias("hrptmc_anobjqueryfield");
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_ANOBJQUERYFIELD WHERE FANOBJID IN (" + splitIds + ")) AND FLOCALEID='zh_CN'";
        //T_HRPTMC_ANOBJQUERYFIELD_L
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //算法配置
        subTableName = "T_HRPTMC_CALCULATEFIELD";
        exportFields = getAllDbAlias("hrptmc_calculatefield");
        // The calculated-field table is shared with the report export. Here its rows are filtered
        // by FANOBJID instead of FREPORTID, so both exports can carry different rows of one table.
        whereCondition = "FANOBJID IN (" + splitIds + ")";
        //T_HRPTMC_CALCULATEFIELD 算法配置
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //算法配置-ML
        subTableName = "T_HRPTMC_CALCULATEFIELD_L";
        exportFields = getAllMuliLangDbAlias("hrptmc_calculatefield");
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_CALCULATEFIELD WHERE FANOBJID IN (" + splitIds + ")) AND FLOCALEID='zh_CN'";
        //T_HRPTMC_CALCULATEFIELD_L
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //计算字段关联字段表
        subTableName = "T_HRPTMC_CALREFFIELD";
        exportFields = "FENTRYID,FSEQ,FID,FREFTYPE,FREFFIELDALIAS,FREFCALFIELDID,FPREINDEXID,FAGGREGATION";
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_CALCULATEFIELD WHERE FANOBJID IN (" + splitIds + "))";
        //T_HRPTMC_CALREFFIELD
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
    }

    /**
     * @描述: 生成虚拟实体相关预置语句
     **/
    private void generateVirtulEntityPreSQL(List<Map<String, Object>> listMap, String splitIds) {
        //虚拟实体
        String virEntWhereCondition = "FNUMBER IN (SELECT FENTITYNUMBER FROM T_HRPTMC_ANOBJJOINENTITY WHERE FANOBJID IN (" + splitIds + "))";
        // Virtual entities are matched by FNUMBER against the entity numbers of the objects'
        // joined entities, so only entities that the chosen objects join are exported. Every table
        // in this method is cleared before its insert, and each clause builds on this one.
        String deleteConditionSql = "DELETE FROM T_HRPTMC_VIRTUALENTITY WHERE " + virEntWhereCondition + ";";
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);

        String exportFields = getAllDbAlias("hrptmc_virtualentity");
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        //T_HRPTMC_VIRTUALENTITY 虚拟实体
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_VIRTUALENTITY", exportFields, virEntWhereCondition, null, null);
        listMap.add(map);

        //虚拟实体-ML
        String senceZhWhereCondition = "FID IN (SELECT FID FROM T_HRPTMC_VIRTUALENTITY WHERE " + virEntWhereCondition + ") AND FLOCALEID='zh_CN'";
        // In script order this DELETE runs after the virtual entities are re-inserted, so its
        // sub-query on T_HRPTMC_VIRTUALENTITY finds the exported FIDs again.
        deleteConditionSql = "DELETE FROM T_HRPTMC_VIRTUALENTITY_L" + " WHERE " + senceZhWhereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = getAllMuliLangDbAlias("hrptmc_virtualentity");
        //T_HRPTMC_VIRTUALENTITY_L 虚拟实体-ML
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_VIRTUALENTITY_L", exportFields, senceZhWhereCondition, null, null);
        listMap.add(map);

        //虚拟实体应用场景的部分
        String senceWhereCondition = "FID IN (SELECT FID FROM T_HRPTMC_VIRTUALENTITY WHERE " + virEntWhereCondition + ")";
        // Scenes are entries of the virtual entity, found by FID. Their language rows hang off the
        // scene FENTRYID.
        deleteConditionSql = "DELETE FROM T_HRPTMC_VIRTUALSCENE WHERE " + senceWhereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FENTRYID,FSEQ,FSCENENAME,FISSUPPORT,FSENENUMBER,FID";
        //T_HRPTMC_VIRTUALSCENE 虚拟实体应用场景的部分
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_VIRTUALSCENE", exportFields, senceWhereCondition, null, null);
        listMap.add(map);

        //虚拟实体应用场景的部分-ML
        senceZhWhereCondition = "FENTRYID IN (SELECT FENTRYID FROM T_HRPTMC_VIRTUALSCENE WHERE " + senceWhereCondition + ") AND FLOCALEID='zh_CN'";
        deleteConditionSql = "DELETE FROM T_HRPTMC_VIRTUALSCENE_L WHERE " + senceZhWhereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        //虚拟实体应用场景的部分-ML
        exportFields = "FENTRYID,FLOCALEID,FPKID,FSCENENAME";
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_VIRTUALSCENE_L", exportFields, senceZhWhereCondition, null, null);
        listMap.add(map);


        //虚拟实体字段
        String fieldWhereCondition = "FID IN (SELECT FID FROM T_HRPTMC_VIRTUALENTITY WHERE " + virEntWhereCondition + ")";
        // Fields are entries of the virtual entity and use the same FID condition as the scenes.
        deleteConditionSql = "DELETE FROM T_HRPTMC_VIRTUALFIELD WHERE " + fieldWhereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        //虚拟实体字段
        exportFields = "FENTRYID,FSEQ,FFIELDNAME,FFIELDNUMBER,FFIELDPATH,FISCOMMONFIELD,FCOMPLEXTYPE,FFIELDVALUETYPE,FCONTROLTYPE,FGROUP,FID";
        //虚拟实体字段
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_VIRTUALFIELD", exportFields, fieldWhereCondition, null, null);
        listMap.add(map);

        //虚拟实体字段-ML
        senceZhWhereCondition = "FENTRYID IN (SELECT FENTRYID FROM T_HRPTMC_VIRTUALFIELD WHERE " + senceWhereCondition + ") AND FLOCALEID='zh_CN'";
        deleteConditionSql = "DELETE FROM T_HRPTMC_VIRTUALFIELD_L WHERE " + senceZhWhereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FENTRYID,FLOCALEID,FPKID,FFIELDNAME";
        //虚拟实体字段-ML
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_VIRTUALFIELD_L", exportFields, senceZhWhereCondition, null, null);
        listMap.add(map);

        //虚拟实体分组表(hrptmc_virtualfieldgroup)
        String fieldGroupWhereCondition = "FID IN (SELECT FGROUP FROM T_HRPTMC_VIRTUALFIELD WHERE " + fieldWhereCondition + ")";
        // Field groups are the records named by the fields' FGROUP column, so only groups that
        // exported fields use are included.
        deleteConditionSql = "DELETE FROM T_HRPTMC_VFIELDGROUP WHERE " + fieldGroupWhereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        //虚拟实体分组表(hrptmc_virtualfieldgroup)，用于查询导出的字段
        exportFields = getAllDbAlias("hrptmc_virtualfieldgroup");
        //T_HRPTMC_VFIELDGROUP 虚拟实体分组表
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_VFIELDGROUP", exportFields, fieldGroupWhereCondition, null, null);
        listMap.add(map);

        //虚拟实体分组表-ML
        String fieldGroupZhWhereCondition = fieldGroupWhereCondition + "AND FLOCALEID='zh_CN'";
        deleteConditionSql = "DELETE FROM T_HRPTMC_VFIELDGROUP_L WHERE " + fieldGroupZhWhereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        //虚拟实体分组表(hrptmc_virtualfieldgroup)-ML，用于查询导出的字段
        exportFields = getAllMuliLangDbAlias("hrptmc_virtualfieldgroup");
        //T_HRPTMC_VFIELDGROUP_L 虚拟实体分组表-ML
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_VFIELDGROUP_L", exportFields, fieldGroupZhWhereCondition, null, null);
        listMap.add(map);

        //虚拟实体分类信息表(hrptmc_virtentityclass)
        String classWhereCondition = "FID IN (SELECT FCLASSPATH FROM T_HRPTMC_VIRTUALENTITY WHERE " + virEntWhereCondition + ")";
        // Classification records are those named by the virtual entities' FCLASSPATH column.
        deleteConditionSql = "DELETE FROM T_HRPTMC_VIRTENTITYCLASS WHERE " + classWhereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        //虚拟实体分类信息表(hrptmc_virtentityclass)，用于查询导出的字段
        exportFields = getAllDbAlias("hrptmc_virtentityclass");
        //T_HRPTMC_VIRTENTITYCLASS 虚拟实体分类信息表
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_VIRTENTITYCLASS", exportFields, classWhereCondition, null, null);
        listMap.add(map);

        //虚拟实体分类信息表-ML
        String classZhWhereCondition = classWhereCondition + "AND FLOCALEID='zh_CN'";
        deleteConditionSql = "DELETE FROM T_HRPTMC_VIRTENTITYCLASS_L WHERE " + classZhWhereCondition + ";";
        map = Maps.newHashMapWithExpectedSize(1);
        map.put("sql", deleteConditionSql);
        listMap.add(map);

        //虚拟实体分类信息表-ML
        exportFields = getAllMuliLangDbAlias("hrptmc_virtentityclass");
        //T_HRPTMC_VIRTENTITYCLASS_L 虚拟实体分类信息表-ML
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_VIRTENTITYCLASS_L", exportFields, classZhWhereCondition, null, null);
        listMap.add(map);

    }

    /**
     * @描述:生成报表引用分析对象预置语句
     **/
    private List<Map<String, Object>> generateHRReportRefPreIndexPreSQL(List<Long> idList){
        // Dimension maps, their entries and the entries' language rows come first, then the
        // report-to-indicator links and the indicators' list columns with their language rows. The
        // list columns are selected through FPREINDEXID of the link table.
        List<Map<String, Object>> listMap = new ArrayList<>(16);
        String splitIds = Joiner.on(",").join(idList);
        String whereCondition;
        String subTableName;
        String exportFields;
        String deleteConditionSql;
        //维度映射表
        String mainTableName = "T_HRPTMC_DIMMAP";
        whereCondition = "FREPORTID IN (" + splitIds + ")";
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        // 删除条件语句
        deleteConditionSql = "DELETE FROM " + mainTableName + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = getAllDbAlias("hrptmc_dimmap");
        whereCondition = "FREPORTID IN (" + splitIds + ")";
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), mainTableName, exportFields, whereCondition, null, null);
        listMap.add(map);
        //维度映射表-子表
        subTableName = "T_HRPTMC_DIMMAPENTRY";
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_DIMMAP WHERE FREPORTID IN (" + splitIds + "))";
        map = Maps.newHashMapWithExpectedSize(1);
        // 删除条件语句
        deleteConditionSql = "DELETE FROM " + subTableName + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FENTRYID,FID,FSEQ,FDIMNUMBER,FDIM,FDIMTYPE,FDIMFROM,FDIMREALFROM,FPARAMRULE,FPREINDEXPARAM";
        whereCondition = "FID IN (SELECT FID FROM T_HRPTMC_DIMMAP WHERE FREPORTID IN (" + splitIds + "))";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //维度映射表-子表-ML
        String mainMultiLangTableName = subTableName + "_L";
        // The entry-language DELETE, like the insert below, keeps to the zh_CN rows, so other
        // locales on the target stay.
        whereCondition = "FENTRYID IN (SELECT FENTRYID FROM T_HRPTMC_DIMMAPENTRY WHERE FID IN (SELECT FID FROM T_HRPTMC_DIMMAP WHERE FREPORTID IN (" + splitIds + "))) AND FLOCALEID='zh_CN'";
        map = Maps.newHashMapWithExpectedSize(1);
        // 删除条件语句
        deleteConditionSql = "DELETE FROM " + mainMultiLangTableName + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FPKID,FENTRYID,FLOCALEID,FDIM";
        whereCondition = "FENTRYID IN (SELECT FENTRYID FROM T_HRPTMC_DIMMAPENTRY WHERE FID IN (SELECT FID FROM T_HRPTMC_DIMMAP WHERE FREPORTID IN (" + splitIds + "))) AND FLOCALEID='zh_CN'";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), mainMultiLangTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //报表引用指标
        whereCondition = "FREPORTID IN (" + splitIds + ")";
        map = Maps.newHashMapWithExpectedSize(1);
        // 删除条件语句
        deleteConditionSql = "DELETE FROM " + "T_HRPTMC_REPORTPREINDEX" + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = getAllDbAlias("hrptmc_reportpreindex");
        subTableName = "T_HRPTMC_REPORTPREINDEX";
        whereCondition = "FREPORTID IN (" + splitIds + ")";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), subTableName, exportFields, whereCondition, null, null);
        listMap.add(map);

        //指标引用列表字段定义
        exportFields = "FENTRYID,FID,FSEQ,FCOLFROM,FNUMBER,FNAME,FCOLTYPE,FISREQUIRED";
        // List columns for the referenced indicators are inserted here without a DELETE. The
        // base-data file repeats them, with a DELETE, in generateHRPreIndexParamAndColumnPreSQL.
        whereCondition = "FID IN (SELECT FPREINDEXID FROM T_HRPTMC_REPORTPREINDEX where FREPORTID IN (" + splitIds + "))";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_PREINDEXCOL", exportFields, whereCondition, null, null);
        listMap.add(map);

        //指标引用列表字段定义-ML
        exportFields = "FPKID,FENTRYID,FLOCALEID,FNAME";
        whereCondition = "FENTRYID IN (SELECT FENTRYID FROM T_HRPTMC_PREINDEXCOL WHERE FID IN (SELECT FPREINDEXID FROM T_HRPTMC_REPORTPREINDEX WHERE FREPORTID IN (" + splitIds + "))) AND FLOCALEID='zh_CN'";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_PREINDEXCOL_L", exportFields, whereCondition, null, null);
        listMap.add(map);

        return listMap;
    }

    /**
     * @描述:生成报表引用指标的基础数据预置SQL文件，包括：指标、字段以及业务服务
     **/
    private void generateHRReportPreIndexBaseDataPreSQLFile(AbstractListPlugin listPlugIn, List<Long> idList){
        // Collects indicator, business-service and service-parameter statements for every
        // indicator linked to the chosen reports, then writes them as a separate file through
        // outPutHRPreIndexSQLFile. The indicator and service tables get inserts only.
        List<Map<String, Object>> listMap = new ArrayList<>(16);
        String splitIds = Joiner.on(",").join(idList);
        String exportFields;
        String whereCondition;
        //指标
        exportFields = getAllDbAlias("hrptmc_preindex");
        //T_HRPTMC_PREINDEX 指标
        whereCondition = "FID IN (SELECT FPREINDEXID FROM T_HRPTMC_REPORTPREINDEX WHERE FREPORTID IN (" + splitIds + "))";
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_PREINDEX", exportFields, whereCondition, null, null);
        listMap.add(map);

        exportFields = getAllMuliLangDbAlias("hrptmc_preindex");
        whereCondition = "FID IN (SELECT FPREINDEXID FROM T_HRPTMC_REPORTPREINDEX WHERE FREPORTID IN (" + splitIds + ")) AND FLOCALEID='zh_CN'";
        builder = new PreInsDataScriptBuilder();
        //T_HRPTMC_PREINDEX_L 指标-ML
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_PREINDEX_L", exportFields, whereCondition, null, null);
        listMap.add(map);

        //预置指标相关的字段配置和常用列表字段定义。
        generateHRPreIndexParamAndColumnPreSQL(listMap, splitIds);

        exportFields = getAllDbAlias("hrptmc_busiservice");
        // Business services are those named by the FSERVICEID of the referenced indicators. The
        // clause nests through T_HRPTMC_PREINDEX and T_HRPTMC_REPORTPREINDEX.
        whereCondition = "FID IN (SELECT FSERVICEID FROM T_HRPTMC_PREINDEX WHERE FID IN (SELECT FPREINDEXID FROM T_HRPTMC_REPORTPREINDEX WHERE FREPORTID IN (" + splitIds + ")))";
        builder = new PreInsDataScriptBuilder();
        //T_HRPTMC_BUSISERVICE 业务服务
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_BUSISERVICE", exportFields, whereCondition, null, null);
        listMap.add(map);

        exportFields = getAllMuliLangDbAlias("hrptmc_busiservice");
        whereCondition = "FID IN (SELECT FSERVICEID FROM T_HRPTMC_PREINDEX WHERE FID IN (SELECT FPREINDEXID FROM T_HRPTMC_REPORTPREINDEX WHERE FREPORTID IN (" + splitIds + "))) AND FLOCALEID='zh_CN'";
        builder = new PreInsDataScriptBuilder();
        //T_HRPTMC_BUSISERVICE_L 业务服务-ML
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_BUSISERVICE_L", exportFields, whereCondition, null, null);
        listMap.add(map);

        exportFields = "FENTRYID,FID,FSEQ,FNUMBER,FNAME,FTYPE,FISREQUIRED";
        // The extra select on T_HRPTMC_BUSISERVICE restricts parameters to services present in
        // that table, then uses their FID as the parent key.
        whereCondition = "FID in (select FID from T_HRPTMC_BUSISERVICE where FID IN (SELECT FSERVICEID FROM T_HRPTMC_PREINDEX WHERE FID IN (SELECT FPREINDEXID FROM T_HRPTMC_REPORTPREINDEX WHERE FREPORTID IN (" + splitIds + "))))";
        builder = new PreInsDataScriptBuilder();
        // 业务服务参数表
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_BUSISRVPARAM", exportFields, whereCondition, null, null);
        listMap.add(map);

        exportFields = "FPKID,FENTRYID,FLOCALEID,FNAME";
        // Parameter language rows go four sub-query levels down to the report id, then apply the
        // zh_CN filter.
        whereCondition = "FENTRYID in (SELECT FENTRYID  FROM T_HRPTMC_BUSISRVPARAM WHERE FID IN (SELECT FID FROM T_HRPTMC_BUSISERVICE WHERE FID IN (SELECT FSERVICEID FROM T_HRPTMC_PREINDEX WHERE FID IN (SELECT FPREINDEXID FROM T_HRPTMC_REPORTPREINDEX WHERE FREPORTID IN (" + splitIds + "))))) AND FLOCALEID='zh_CN'";
        builder = new PreInsDataScriptBuilder();
        //业务服务参数表-ML
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_BUSISRVPARAM_L", exportFields, whereCondition, null, null);
        listMap.add(map);
        //输出SQL文件
        outPutHRPreIndexSQLFile(listPlugIn,listMap);
    }

    /**
     * @param splitIds 待导出的报表id
     * @描述:生成报表引用指标的字段配置和列表字段配置
     **/
    private void generateHRPreIndexParamAndColumnPreSQL(List<Map<String, Object>> listMap, String splitIds){

        // Unlike the other generators, this one queries the database now to resolve the indicator
        // ids. It writes them as literal values into the clauses, so these statements do not rely
        // on the link table on the target.
        String preindexSql = "SELECT FID FROM T_HRPTMC_PREINDEX WHERE FID IN (SELECT FPREINDEXID FROM T_HRPTMC_REPORTPREINDEX WHERE FREPORTID IN (" + splitIds + "))";
        List<String> preIndexIdList = new ArrayList<>(10);
        // The DataSet is closed by try-with-resources. Each FID is read as a long and kept as
        // decimal text, e.g. 9001 becomes "9001".
        try (DataSet dataSet = HRDBUtil.queryDataSet("HRReportPreSQLHelper.generateHRReportPreIndexBaseDataPreSQLFile", DBRoute.of("hr"), preindexSql, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                preIndexIdList.add(String.valueOf(row.getLong("FID")));
            }
        }
        // With no referenced indicators, nothing is added for the parameter and column tables, and
        // the caller still writes the rest of its file.
        if(preIndexIdList.size() == 0){
            return;
        }
        // For FIDs 9001 and 9002 this gives "9001,9002", used as FID IN (9001,9002) in every
        // clause below.
        String preIndexIds = String.join(",",preIndexIdList);
        String exportFields;
        String whereCondition;
        /** ****************************生成指标字段配置表数据Start**************************** */
        //指标字段配置
        whereCondition = "FID IN (" + preIndexIds + ")";
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        // 删除条件语句
        String deleteConditionSql = "DELETE FROM " + "T_HRPTMC_PREINDEXPARAM" + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FENTRYID,FID,FSEQ,FBUSISRVPARAMID,FNAME,FISREQUIRED";
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_PREINDEXPARAM", exportFields, whereCondition, null, null);
        listMap.add(map);

        //指标字段配置-ML
        whereCondition = "FENTRYID IN (SELECT FENTRYID FROM T_HRPTMC_PREINDEXPARAM" + " WHERE FID IN (" + preIndexIds + ")) AND FLOCALEID='zh_CN'";
        map = Maps.newHashMapWithExpectedSize(1);
        // 删除条件语句
        deleteConditionSql = "DELETE FROM " + "T_HRPTMC_PREINDEXPARAM_L" + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FPKID,FENTRYID,FLOCALEID,FNAME";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_PREINDEXPARAM_L", exportFields, whereCondition, null, null);
        listMap.add(map);
        /** ****************************生成指标字段配置表数据End**************************** */

        /** ****************************生成指标列表字段配置表数据Start**************************** */
        //常用列表字段
        whereCondition = "FID IN (" + preIndexIds + ")";
        map = Maps.newHashMapWithExpectedSize(1);
        // 删除条件语句
        deleteConditionSql = "DELETE FROM " + "T_HRPTMC_PREINDEXCOL" + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        // The same columns as the list-column export in generateHRReportRefPreIndexPreSQL, now
        // preceded by a DELETE for these indicator ids.
        exportFields = "FENTRYID,FID,FSEQ,FCOLFROM,FNUMBER,FNAME,FCOLTYPE,FISREQUIRED";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_PREINDEXCOL", exportFields, whereCondition, null, null);
        listMap.add(map);

        //常用列表字段-ML
        whereCondition = "FENTRYID IN (SELECT FENTRYID FROM T_HRPTMC_PREINDEXCOL" + " WHERE FID IN (" + preIndexIds + ")) AND FLOCALEID='zh_CN'";
        map = Maps.newHashMapWithExpectedSize(1);
        // 删除条件语句
        deleteConditionSql = "DELETE FROM " + "T_HRPTMC_PREINDEXCOL_L" + " WHERE " + whereCondition + ";";
        map.put("sql", deleteConditionSql);
        listMap.add(map);
        exportFields = "FPKID,FENTRYID,FLOCALEID,FNAME";
        builder = new PreInsDataScriptBuilder();
        map = builder.genInsertSQLScript(DBRoute.of("hr"), "T_HRPTMC_PREINDEXCOL_L", exportFields, whereCondition, null, null);
        listMap.add(map);
        /** ****************************生成指标列表字段配置表数据End**************************** */
    }


    /**
     * @描述: 输出指标基础数据的预置SQL文件，由generateHRReportPreIndexBaseDataPreSQLFile调用
     **/
    private void outPutHRPreIndexSQLFile(AbstractListPlugin listPlugIn,List<Map<String, Object>> listMap){
        // Formats the base-data list the same way the report export does, with its own header and
        // a file named like kd_hrptmc_preIndexBaseData_initsql__<yyyyMMddHHmmss>.sql.
        List<Map<String, StringWriter>> xmlFileList = new ArrayList<>(16);
        StringBuilder sqlBuilder = new StringBuilder();

        //header
        sqlBuilder.append("/****** HR Report PreIndex BaseData SQL ******/").append(STR_WRAP);


        //指标基础表数据SQL
        for (Map<String, Object> map : listMap) {
            sqlBuilder.append(map.get("sql")).append(STR_WRAP);
            if (map.get("xml") != null) {
                xmlFileList.add((Map<String, StringWriter>) map.get("xml"));
            }
        }

        String isv = ISVService.getISVInfo().getId();
        if ("kingdee".equals(isv)) {
            isv = "kd";
        }
        //输出SQL文件及长文本字段的XML文件
        String sqlFileName = String.format("%s_%s_%s.sql", isv, "hrptmc_preIndexBaseData_initsql_", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        // Failures here are wrapped in the same KDException with the download-failed code as in
        // the other exports.
        try(InputStream ins = new ByteArrayInputStream(sqlBuilder.toString().getBytes(StandardCharsets.UTF_8))){
            exportFile(listPlugIn, ins, sqlFileName);
            exportXmlFile(listPlugIn, xmlFileList);
        } catch (Exception ex) {
            throw new KDException(ex, BosErrorCode.downloadFailed, String.format("KSQLExpPlugin error:%s.", ex.getMessage()));
        }
    }

    private void exportXmlFile(AbstractListPlugin listPlugIn, List<Map<String, StringWriter>> xmlFileList){
        // Every entry of every collected map becomes its own download. The first failure is
        // rethrown as a KDException with the download-failed code, and the remaining files are not
        // exported.
        for (Map<String, StringWriter> longTextDataFile : xmlFileList) {
            for (Map.Entry<String, StringWriter> entry : longTextDataFile.entrySet()) {
                StringWriter sw = entry.getValue();
                byte[] xmlByteArray = sw.toString().getBytes(StandardCharsets.UTF_8);
                try(InputStream inputStream = new ByteArrayInputStream(xmlByteArray)){
                    String fileName = getXmlFileName(entry);
                    exportFile(listPlugIn, inputStream, fileName);
                } catch (Exception ex) {
                    throw new KDException(ex, BosErrorCode.downloadFailed, String.format("KSQLExpPlugin error:%s.", ex.getMessage()));
                }
            }
        }
    }
    private String getXmlFileName(Map.Entry<String, StringWriter> entry) {
        // A timestamp is formatted for each file, so names within one export can differ when it
        // crosses a second boundary.
        String curDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String xmlFileName = entry.getKey();
        // Text up to the last dot is kept, then the timestamp and ".xml" are added, e.g. "a.b.xml"
        // becomes "a.b_<yyyyMMddHHmmss>.xml". A key without a dot makes substring throw, because
        // lastIndexOf returns -1.
        xmlFileName = xmlFileName.substring(0, xmlFileName.lastIndexOf('.')) + "_" + curDate + ".xml";
        return xmlFileName;
    }

    private void exportFile(AbstractListPlugin listPlugIn, InputStream ins, String sqlFileName){
        // The stream is stored in the temporary file cache, which returns a URL. Opening that URL
        // in the plugin's view delivers the file. The third argument, 5 * 1000, is passed to the
        // cache as given.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(sqlFileName, ins, 5 * 1000);
        listPlugIn.getView().openUrl(url);
    }


    /**
     * 获取实体所有定义的字段对应的数据库列名，跳过多选基础资料、分录及忽略字段
     */
    private String getAllDbAlias(String entityNumber, String... ignore) {
        // Reads the entity's top-level properties in metadata order and returns their database
        // aliases joined by commas. This string sets both the column set and the column order of
        // the exported inserts.
        MainEntityType mainEntityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
        // multilanguagetext is always ignored, in addition to any names the caller passes. The
        // list is a mutable ArrayList so that addAll can extend it.
        List<String> ignoreFieldList = new ArrayList<>(Collections.singletonList("multilanguagetext"));
        if (ignore != null && ignore.length > 0) {
            ignoreFieldList.addAll(Arrays.asList(ignore));
        }
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        List<String> allDbAliasList = new ArrayList<>(10);
        for (IDataEntityProperty property : properties) {
            // Multi-select base data and entry collections live in other tables, so their
            // properties are never exported here. Callers add those tables with explicit column
            // lists.
            if (property instanceof MulBasedataProp || property instanceof EntryProp) {
                continue;
            }
            String propertyName = property.getName();
            String alias = property.getAlias();
            // A property without an alias has no column and is skipped before any name check.
            if(HRStringUtils.isEmpty(alias)){
                continue;
            }
            // Names ending in "_id" are compared without that suffix. For example,
            // "publishrptstatus_id" becomes "publishrptstatus" and so matches the ignore entry.
            if(propertyName.endsWith("_id")){
                propertyName = propertyName.substring(0, propertyName.length()-3);
            }
            // Properties flagged isDbIgnore are not persisted and are dropped. Example: aliases
            // FID and FNUMBER plus an ignored publishrptstatus column give "FID,FNUMBER".
            if (!property.isDbIgnore() && !ignoreFieldList.contains(propertyName)) {
                allDbAliasList.add(alias);
            }
        }
        return String.join(",", allDbAliasList);
    }
    /**
     * 获取实体所有多语言类型字段对应的数据库列名
     *
     * @param entityNumber 实体编码
     *
     * @return 多语言表导出的列名，以FPKID,FID,FLOCALEID开头
     */
    private String getAllMuliLangDbAlias(String entityNumber) {
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
        MainEntityType mainEntityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        // Only persisted MuliLangTextProp properties are kept. Aliases FNAME and FDESCRIPTION give
        // "FPKID,FID,FLOCALEID,FNAME,FDESCRIPTION", where FID links each row to its parent, as the
        // sub-query clauses above rely on.
        String muliLangTexts = properties.stream().filter(prop -> !prop.isDbIgnore() && prop instanceof MuliLangTextProp).map(IMetadata::getAlias).collect(Collectors.joining(","));
        return "FPKID,FID,FLOCALEID,"+muliLangTexts;
    }
}
