/*
 * Stand-in of the platform's DataSetX: an AlgoX step over a DataSet, computed at once in memory.
 */
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.FlatMapFunction;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.output.DataSetOutput;

public class DataSetX {

    private final JobSession session;
    private final DataSet dataSet;

    DataSetX(JobSession session, DataSet dataSet) {
        this.session = session;
        this.dataSet = dataSet;
    }

    public RowMeta getRowMeta() {
        return dataSet.getRowMeta();
    }

    public DataSetX map(MapFunction function) {
        return new DataSetX(session, dataSet.map(function));
    }

    public DataSetX flatMap(FlatMapFunction function) {
        List<Object[]> result = new ArrayList<>();
        for (Row row : dataSet) {
            function.flatMap(row, result::add);
        }
        return new DataSetX(session, new DataSet(function.getResultRowMeta(), result));
    }

    /** Each entry is a column name, optionally followed by "asc" or "desc". */
    public DataSetX orderBy(String[] orders) {
        return new DataSetX(session, dataSet.orderBy(orders));
    }

    public void output(DataSetOutput output) {
        session.addOutput(output.getId(), dataSet);
    }
}
