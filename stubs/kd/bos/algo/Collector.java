/*
 * Stand-in of the platform's Collector: receives the rows that a flat-map or group-reduce
 * function emits.
 */
package kd.bos.algo;

public interface Collector {

    void collect(Object[] values);
}
