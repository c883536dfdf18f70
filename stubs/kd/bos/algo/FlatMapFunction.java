/*
 * Stand-in of the platform's flat-map function: emits any number of rows of the result RowMeta
 * for each row.
 */
package kd.bos.algo;

public abstract class FlatMapFunction {

    public abstract void flatMap(Row row, Collector collector);

    public abstract RowMeta getResultRowMeta();
}
