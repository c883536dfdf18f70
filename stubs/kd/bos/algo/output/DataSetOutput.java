/*
 * Stand-in of the platform's DataSetOutput: names, by a unique id, the DataSet that an AlgoX job
 * writes; the job session returns it by that id.
 */
package kd.bos.algo.output;

import java.util.UUID;

import kd.bos.algo.RowMeta;

public class DataSetOutput {

    private final String id = UUID.randomUUID().toString();

    public DataSetOutput(RowMeta rowMeta) {
    }

    public String getId() {
        return id;
    }
}
