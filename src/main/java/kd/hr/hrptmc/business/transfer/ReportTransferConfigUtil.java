/*
 * Static helpers used by the report transfer code to read values out of the transfer row model and
 * to run batch queries on report and analysis object data. The row model is a list of named
 * FieldBean entries whose value may itself be a nested FieldBean list. Lookups therefore go by
 * name at each level and return null when a level is missing.
 */
package kd.hr.hrptmc.business.transfer;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 高级报表字段获取类
 *
 */
public class ReportTransferConfigUtil {

    /**
     * Reads the named field's value as a nested FieldBean list and returns the Long value of its
     * id child, or null when either level is missing.
     */
    public static Long getFieldId(String anObjFieldNum, List<FieldBean> fieldBeanList) {
        FieldBean fieldBean = getFieldBean(anObjFieldNum, fieldBeanList);
        if (fieldBean == null) {
            return null;
        }
        List<FieldBean> fields = (List<FieldBean>) fieldBean.getFieldValue();
        FieldBean idFieldBean = getFieldBean("id", fields);
        if (idFieldBean == null) {
            return null;
        }
        return (Long) idFieldBean.getFieldValue();
    }

    /**
     * Maps each report id to its analysis object id in one query; Collectors.toMap throws
     * IllegalStateException if an id appears twice.
     */
    public static Map<Long, Long> getReportIdToAnObjIdMap(Collection<Long> reportIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObjectCollection reports = helper.queryOriginalCollection("id, anobjid.id",
                new QFilter[]{new QFilter("id", "in", reportIds)});
        return reports.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("anobjid.id")));
    }


    /**
     *
     * @param anObjFieldAliasMap <分析对象id, 多个分析对象字段别名>
     */
    public static Map<String, String> getFieldBaseDataNumberMap(Map<Long, Set<String>> anObjFieldAliasMap, MainEntityTypeUtil entityTypeUtil) {
        // Filters by the object ids and by the union of all aliases, so a returned row may pair an
        // alias with an object that did not ask for it; the loop below keeps only matching pairs.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
        DynamicObjectCollection dys = helper.queryOriginalCollection("fieldalias, entitynumber, anobj.id",
                new QFilter[]{new QFilter("anobj", "in", anObjFieldAliasMap.keySet()),
                        new QFilter("fieldalias", "in", anObjFieldAliasMap.values().stream()
                                .flatMap(Collection::stream).collect(Collectors.toSet())),
                        new QFilter("complextype", "in", ImmutableSet.of(FieldComplexType.BASE_DATA.getValue(), FieldComplexType.ADMIN_ORG.getValue()))});

        Map<String, String> fieldAliasToEntityNumberMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dy : dys) {
            long anObjId = dy.getLong("anobj.id");
            String fieldAlias = dy.getString("fieldalias");
            String entityNumber = dy.getString("entitynumber");
            Set<String> fieldAliasSet = anObjFieldAliasMap.get(anObjId);
            if (fieldAliasSet != null && fieldAliasSet.contains(fieldAlias)) {
                // The result is keyed by alias alone, so an alias found on several objects keeps
                // the entity number of the last row read.
                fieldAliasToEntityNumberMap.put(fieldAlias, entityNumber);
            }
        }

        Map<String, String> fieldToBaseDataNumberMap = Maps.newHashMapWithExpectedSize(16);
        fieldAliasToEntityNumberMap.forEach((fieldAlias, entityNumber) -> {
            // Each alias is then turned into the base data number of the entity it refers to,
            // using the caller's entity-type helper.
            String baseDataNum = AnalyseObjectUtil.parseFieldAliasGetBaseDataNum(entityNumber, fieldAlias, entityTypeUtil);
            fieldToBaseDataNumberMap.put(fieldAlias, baseDataNum);
        });

        return fieldToBaseDataNumberMap;
    }

    /**
     * Returns the first field whose name equals the given one, or null if none does.
     */
    public static FieldBean getFieldBean(String jsonField, List<FieldBean> fieldBeanList) {
        return fieldBeanList.stream()
                .filter(fieldBean -> HRStringUtils.equals(jsonField, fieldBean.getFieldName())).findFirst().orElse(null);
    }

    /**
     * Returns null when the entry field is missing, and otherwise its value cast to a list of
     * rows.
     */
    public static List<RowDataBean> getEntryRowDataBean(String entryField, List<FieldBean> fieldBeanList) {
        FieldBean entryFieldBean = ReportTransferConfigUtil.getFieldBean(entryField, fieldBeanList);
        if (entryFieldBean == null) {
            return null;
        }
        return (List<RowDataBean>) entryFieldBean.getFieldValue();
    }

    /**
     * Uses the same two-level lookup as getFieldId, fixed to the anobjfield entry, and returns
     * null when either level is missing.
     */
    public static Long getAnObjFieldId(List<FieldBean> fieldBeanList) {
        FieldBean anObjFieldBean = getFieldBean("anobjfield", fieldBeanList);
        if (anObjFieldBean == null) {
            return null;
        }

        List<FieldBean> anObjFields = (List<FieldBean>) anObjFieldBean.getFieldValue();
        FieldBean anObjFieldIdBean = getFieldBean("id", anObjFields);
        if (anObjFieldIdBean != null) {
            return (Long) anObjFieldIdBean.getFieldValue();
        } else {
            return null;
        }
    }
}
