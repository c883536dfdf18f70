/*
 * Stand-in of the platform's map function: turns each row into one row of the result RowMeta.
 */
package kd.bos.algo;

public abstract class MapFunction {

    public abstract Object[] map(Row row);

    public abstract RowMeta getResultRowMeta();
}
