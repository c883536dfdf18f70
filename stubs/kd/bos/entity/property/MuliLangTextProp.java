/*
 * Stand-in of the platform's multi-language text property: its value is an OrmLocaleValue, kept
 * per locale in the entity's "_l" table (and in the current locale in the main column).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends FieldProp {

    public MuliLangTextProp(String name, String alias) {
        super(name, alias, OrmLocaleValue.class, "text");
    }
}
