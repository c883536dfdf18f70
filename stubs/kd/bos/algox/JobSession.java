/*
 * Stand-in of the platform's AlgoX JobSession. The DataSetX steps run eagerly in memory; output
 * records a result, commit publishes the recorded results and readDataSet returns one by its
 * output id (null before commit).
 */
package kd.bos.algox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.input.DataSetInput;

public class JobSession {

    private final Map<String, DataSet> pending = new HashMap<>();
    private final Map<String, DataSet> results = new HashMap<>();

    JobSession() {
    }

    public DataSetX fromInput(DataSetInput input) {
        return new DataSetX(this, input.getDataSet());
    }

    void addOutput(String id, DataSet dataSet) {
        pending.put(id, dataSet);
    }

    public void commit(long timeout, TimeUnit unit) {
        results.putAll(pending);
        pending.clear();
    }

    public DataSet readDataSet(String outputId) {
        return results.get(outputId);
    }
}
