/*
 * Stand-in of the platform's long property: a long field, such as a long primary key.
 */
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp(String name, String alias) {
        super(name, alias, long.class, "number");
    }
}
