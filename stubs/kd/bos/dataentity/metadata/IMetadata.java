/*
 * Stand-in of the platform's metadata element: a name, and an alias that is the database column
 * (or table) behind it.
 */
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();

    String getAlias();
}
