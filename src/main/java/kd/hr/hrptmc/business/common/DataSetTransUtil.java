package kd.hr.hrptmc.business.common;

import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

/**
 * Turns rows held as maps (key: field name) into a DataSet with the given fields, in list order.
 */
public class DataSetTransUtil {

    public static DataSet listToDataset(List<Map<String, Object>> dataList, List<Field> fieldList) {
        DataSetBuilder builder = Algo.create("DataSetTransUtil_listToDataset")
            .createDataSetBuilder(new RowMeta(fieldList.toArray(new Field[0])));
        for (Map<String, Object> data : dataList) {
            builder.append(fieldList.stream().map(field -> data.get(field.getName())).toArray());
        }
        return builder.build();
    }
}
