/*
 * Reads preset index data from hrptmc_preindex and from its link entities hrptmc_reportpreindex
 * and hrptmc_dimmap. It turns that data into report field descriptions, required-parameter lists
 * and lists of related primary keys. Each public method runs its own query and returns a fresh
 * result, so nothing is shared between calls except the three entity helpers. The preset index's
 * getway decides which entry collection is read. A getway of "10" uses the entryentity_param rows,
 * keyed by selparam.number and flagged by isrequired. Any other value uses the entryentity_col
 * rows, keyed by colnumber and flagged by isrequired1.
 */
package kd.hr.hrptmc.business.preindex;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;

public class PresetIndexServiceHelper implements PresetIndexConstants {

    private static final Log LOGGER = LogFactory.getLog(PresetIndexServiceHelper.class);
    /**
     * Helper over the link rows that join report management records to preset indexes, filtered
     * below by their report field.
     */
    private final HRBaseServiceHelper reportPreIndexHelper = new HRBaseServiceHelper("hrptmc_reportpreindex");
    private final HRBaseServiceHelper dimMapHelper = new HRBaseServiceHelper("hrptmc_dimmap");
    /**
     * Helper over hrptmc_preindex, used by getPresetIndexMustInputParams; the other lookup methods
     * build their own helper on the same entity for each call.
     */
    private final HRBaseServiceHelper presetIndexHelper = new HRBaseServiceHelper("hrptmc_preindex");

    /**
     * 根据发布ID获取预置指标字段
     * @param rptManageId 主数据id
     * @return 预置指标字段
     */
    public List<IndexFieldInfo> getPreIndexByReportId(Long rptManageId){
        // Loads full link rows so the preindex.id, preindex.name and preindex.number reference
        // paths can be read without a second query; a report id with no links yields an empty
        // list.
        DynamicObject[] reportPreIndexS = reportPreIndexHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("report", "=",rptManageId)});
        List<IndexFieldInfo> indexFieldInfos = new ArrayList<>(reportPreIndexS.length);
        for (DynamicObject reportPreIndex:reportPreIndexS){
            IndexFieldInfo indexFieldInfo = new IndexFieldInfo();
            indexFieldInfo.setFieldId(reportPreIndex.getString("preindex.id"));
            indexFieldInfo.setFieldName(new LocaleString(reportPreIndex.getString("preindex.name")));
            indexFieldInfo.setFieldAlias(reportPreIndex.getString("preindex.number"));
            // Every preset index is exposed the same way, whatever its own definition: as a
            // decimal control holding BigDecimal values, tagged with field source "2".
            indexFieldInfo.setFieldSrc("2");
            indexFieldInfo.setControlType(FieldControlType.DECIMAL.getValue());
            indexFieldInfo.setValueType(DataTypeEnum.BIGDECIMAL.getDataTypeKey());
            indexFieldInfos.add(indexFieldInfo);
        }
        return indexFieldInfos;
    }

    /**
     * 获取预置指标必填参数
     * @param presetIndexIds 指定预置指标ids
     * @return Map<预置指标ID, 必填参数List>
     */
    public Map<Long, List<String>> getPresetIndexMustInputParams(List<Long> presetIndexIds) {
        // One query fetches both entry collections, with only the columns needed, because which
        // collection applies is decided per row by getway.
        DynamicObject[] presetIndexCol = this.presetIndexHelper.query("id, getway, entryentity_param, entryentity_param.selparam, entryentity_param.isrequired," + " entryentity_col, entryentity_col.colnumber, entryentity_col.isrequired1", new QFilter[]{new QFilter("id", "in", presetIndexIds)});
        Map<Long, List<String>> result = Maps.newHashMapWithExpectedSize(16);

        for (DynamicObject presetIndexDy : presetIndexCol) {
            String getWay = presetIndexDy.getString("getway");
            List<String> mustInputParams = Lists.newArrayListWithCapacity(10);
            // A getway of "10" takes the required parameters from entryentity_param by
            // selparam.number; any other value takes the required columns from entryentity_col by
            // colnumber.
            if (HRStringUtils.equals(getWay, "10")) {
                DynamicObjectCollection entry = presetIndexDy.getDynamicObjectCollection("entryentity_param");
                for (DynamicObject entryDy : entry) {
                    if (entryDy.getBoolean("isrequired")) {
                        mustInputParams.add(entryDy.getString("selparam.number"));
                    }
                }
            } else {
                DynamicObjectCollection entry = presetIndexDy.getDynamicObjectCollection("entryentity_col");
                for (DynamicObject entryDy : entry) {
                    if (entryDy.getBoolean("isrequired1")) {
                        mustInputParams.add(entryDy.getString("colnumber"));
                    }
                }
            }

            // An index with no required rows still gets an entry, mapped to an empty list, so
            // callers can tell a found index apart from an id that matched nothing, which is
            // simply absent from the map.
            result.put(presetIndexDy.getLong("id"), mustInputParams);
        }

        return result;
    }

    /**
     * 根据工作底稿ID获取维度字段
     * @param workRptId 工作底稿id
     * @return 维度字段集合
     */
    public List<DynamicObject> getDimMapByReportWorkId(Long workRptId){
        // Returns every dim map row whose workrpt matches, loaded in full and copied into a
        // mutable list; no match gives an empty list.
        DynamicObject[] dimMaps = dimMapHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("workrpt", "=", workRptId)});
        List<DynamicObject> dimMapInfos = new ArrayList<>(dimMaps.length);
        Collections.addAll(dimMapInfos, dimMaps);
        return dimMapInfos;
    }

    /**
     * 根据预置指标ID查询预置指标数据源类型
     * @param pkId 预置指标主键ID
     * @return 预置指标数据源类型
     */
    public String getGetWayById(Object pkId){
        // getway is read from the fully loaded preset index, the same field that selects the
        // parameter or column entries elsewhere in this class.
        DynamicObject presetIndex = getPresetIndexById(pkId);
        return presetIndex.getString("getway");
    }

    /**
     * 根据预置指标编码查询预置指标的运算逻辑
     * @param number 预置指标编码
     * @return 预置指标的运算逻辑
     */
    public String getCalMethodByNumber(String number){
        DynamicObject presetIndex = getPresetIndexByNumber(number);
        return presetIndex.getString("calmethod");
    }

    /**
     * Looks up preset indexes by number and returns the first match. At least one preset index
     * with this number must exist, because an empty result makes the array access throw
     * ArrayIndexOutOfBoundsException.
     */
    public DynamicObject getPresetIndexByNumber(String number){
        HRBaseServiceHelper presetIndexHelper = new HRBaseServiceHelper("hrptmc_preindex");
        QFilter[] numberFilter = {new QFilter("number", "=", number)};
        DynamicObject[] dynamicObjects = presetIndexHelper.loadDynamicObjectArray(numberFilter);
        return dynamicObjects[0];
    }

    public DynamicObject getPresetIndexById(Object pkId) {
        HRBaseServiceHelper presetIndexHelper = new HRBaseServiceHelper("hrptmc_preindex");
        return presetIndexHelper.loadSingle(pkId);
    }

    /**
     * 查询预置指标【预置指标服务】的PK列表
     * @param preIdxPkList 预置指标的PK列表
     * @return 预置指标【预置指标服务】的PK列表
     */
    public List<Object> queryServicePkList(List<Object> preIdxPkList) {
        HRBaseServiceHelper presetIndexHelper = new HRBaseServiceHelper("hrptmc_preindex");
        // queryOriginalArray reads only the service column. distinct() merges indexes that share a
        // service: three indexes pointing at services 5, 5 and 8 return [5, 8], in first-seen
        // order.
        DynamicObject[] dynamicObjects = presetIndexHelper.queryOriginalArray("service", new QFilter[]{new QFilter("id", "in", preIdxPkList)});
        return Arrays.stream(dynamicObjects).map((dyo) -> {
            return dyo.getLong("service");
        }).distinct().collect(Collectors.toList());
    }

    /**
     * 查询预置指标【多维模型】的PK列表
     * @param preIdxPkList 预置指标的PK列表
     * @return 预置指标【多维模型】的PK列表
     */
    public List<Object> queryAnObjPkList(List<Object> preIdxPkList) {
        HRBaseServiceHelper presetIndexHelper = new HRBaseServiceHelper("hrptmc_preindex");
        // Same pattern as queryServicePkList but over the anobj column: duplicates are merged and
        // first-seen order is kept.
        DynamicObject[] dynamicObjects = presetIndexHelper.queryOriginalArray("anobj", new QFilter[]{new QFilter("id", "in", preIdxPkList)});
        return Arrays.stream(dynamicObjects).map((dyo) -> {
            return dyo.getLong("anobj");
        }).distinct().collect(Collectors.toList());
    }

    /**
     * Returns true as soon as any listed preset index has a required entry whose key is in fields,
     * using the same getway rule as getPresetIndexMustInputParams. Returns false when nothing
     * matches or when preIndexIds finds no index.
     */
    public boolean fieldIsMustInput(List<Long> preIndexIds, Set<String>fields){
        HRBaseServiceHelper preIndexHelper = new HRBaseServiceHelper("hrptmc_preindex");
        DynamicObject[] preIndexDys = preIndexHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", preIndexIds)});
        for(DynamicObject preIndexDy :preIndexDys){
            boolean isFromService = "10".equals(preIndexDy.getString("getway"));
            DynamicObjectCollection preIndexEntries;
            String fieldKey;
            if(isFromService){
                preIndexEntries =  preIndexDy.getDynamicObjectCollection("entryentity_param");
                fieldKey = "selparam.number";
            }else {
                preIndexEntries =  preIndexDy.getDynamicObjectCollection("entryentity_col");
                fieldKey = "colnumber";
            }
            for (DynamicObject preIndexEntry : preIndexEntries){
                // Both the key path and the required-flag name follow the getway branch, so a
                // parameter row is never checked against the column flag, or the other way round.
                if(fields.contains(preIndexEntry.getString(fieldKey)) &&
                        preIndexEntry.getBoolean(isFromService?"isrequired":"isrequired1")){
                    return true;
                }
            }
        }
        return false;
    }

}
