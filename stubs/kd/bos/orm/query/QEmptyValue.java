/*
 * Stand-in of the platform's empty-value marker: compared with "=" it matches an empty field
 * (null, blank text, 0 or no reference), with "!=" a filled one.
 */
package kd.bos.orm.query;

import java.io.Serializable;

public final class QEmptyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final QEmptyValue value = new QEmptyValue();

    private QEmptyValue() {
    }

    private Object readResolve() {
        return value;
    }

    @Override
    public String toString() {
        return "''";
    }
}
