/*
 * Stand-in of the platform's group-reduce function: emits rows of the result RowMeta for the rows
 * of one group.
 */
package kd.bos.algo;

public abstract class GroupReduceFunction {

    public abstract void reduce(Iterable<Row> rows, Collector collector);

    public abstract RowMeta getResultRowMeta();
}
