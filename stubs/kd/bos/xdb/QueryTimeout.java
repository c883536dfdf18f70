/*
 * Stand-in of the platform's query-timeout scope: while open, statements of this thread get the
 * timeout.
 */
package kd.bos.xdb;

import standin.Store;

public class QueryTimeout implements AutoCloseable {

    public QueryTimeout(int seconds) {
        Store.setTimeout(seconds);
    }

    @Override
    public void close() {
        Store.setTimeout(null);
    }
}
