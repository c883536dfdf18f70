/*
 * Reads analysis objects (hrptmc_analyseobject) and their query fields (hrptmc_anobjqueryfield):
 * the fields as QueryFieldBo, their aliases, whether a field is a measure (index), and whether an
 * analysis object takes its data from an imported file.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

public class AnalyseObjectService {

    /** The source type of an analysis object whose data comes from an imported file. */
    public static final String SOURCE_TYPE_FILE = "file";

    private static final AnalyseObjectService INSTANCE = new AnalyseObjectService();

    private final HRBaseServiceHelper anObjHelper = new HRBaseServiceHelper("hrptmc_analyseobject");

    private final HRBaseServiceHelper queryFieldHelper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");

    public static AnalyseObjectService getInstance() {
        return INSTANCE;
    }

    /** The query fields with these ids. */
    public List<QueryFieldBo> queryAndAssembleQueryFields(Collection<Long> anObjFieldIds) {
        return assemble(queryFieldHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", anObjFieldIds)}));
    }

    /** All query fields of an analysis object. */
    public List<QueryFieldBo> queryAndAssembleQueryFields(Long anObjId) {
        return assemble(queryFieldHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("anobj", "=", anObjId)}));
    }

    /** The aliases of all query fields of an analysis object. */
    public List<String> getQueryFieldAliasList(Long anObjId) {
        List<String> aliases = new ArrayList<>();
        for (DynamicObject row : queryFieldHelper.queryOriginalArray("fieldalias", new QFilter[]{new QFilter("anobj", "=", anObjId)})) {
            aliases.add(row.getString("fieldalias"));
        }
        return aliases;
    }

    /** Whether a field of this value type is a measure (index): integer and decimal values are summed, the rest are dimensions. */
    public boolean isIndexField(String valueType) {
        return DataTypeEnum.INTEGER.getDataTypeKey().equals(valueType) || DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(valueType);
    }

    public boolean isFileSourceAnObj(long anObjId) {
        return anObjHelper.isExists(new QFilter[]{new QFilter("id", "=", anObjId), new QFilter("sourcetype", "=", SOURCE_TYPE_FILE)});
    }

    /** Whether any of the analysis objects takes its data from a file. */
    public boolean isFileSourceAnObjs(Set<Long> anObjIds) {
        return anObjHelper.isExists(new QFilter[]{new QFilter("id", "in", anObjIds), new QFilter("sourcetype", "=", SOURCE_TYPE_FILE)});
    }

    private static List<QueryFieldBo> assemble(DynamicObject[] fieldDys) {
        List<QueryFieldBo> queryFields = new ArrayList<>(fieldDys.length);
        for (DynamicObject fieldDy : fieldDys) {
            QueryFieldBo queryField = new QueryFieldBo();
            queryField.setId(fieldDy.getString("id"));
            queryField.setFieldAlias(fieldDy.getString("fieldalias"));
            queryField.setFieldPath(fieldDy.getString("fieldpath"));
            queryField.setFieldNumber(fieldDy.getString("fieldnumber"));
            queryField.setFieldName(fieldDy.getLocaleString("fieldname"));
            queryField.setEntityNumber(fieldDy.getString("entitynumber"));
            queryField.setBaseDataNum(fieldDy.getString("basedatanum"));
            queryField.setComplexType(fieldDy.getString("complextype"));
            queryField.setControlType(fieldDy.getString("controltype"));
            queryField.setValueType(fieldDy.getString("valuetype"));
            queryField.setData(fieldDy.getString("data"));
            queryField.setVirtualEntityField(fieldDy.getBoolean("anobj.isvirtualentity"));
            queryFields.add(queryField);
        }
        return queryFields;
    }
}
