/*
 * Stand-in of the platform's entity property: reads and writes its value on a data entity and
 * says whether it is stored.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    boolean isDbIgnore();

    Class<?> getPropertyType();
}
