/*
 * Stand-in of the platform's metadata categories; form metadata is the only one kept.
 */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}
