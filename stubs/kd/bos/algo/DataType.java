/*
 * Stand-in of the platform's DataType: the type of a DataSet column.
 */
package kd.bos.algo;

public enum DataType {
    StringType, IntegerType, LongType, BigDecimalType, DoubleType, BooleanType, DateType, TimestampType, AnyType
}
