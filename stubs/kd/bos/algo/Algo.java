/*
 * Stand-in of the platform's Algo: the entry point that gives DataSet builders.
 */
package kd.bos.algo;

public class Algo {

    public static Algo create(String name) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
