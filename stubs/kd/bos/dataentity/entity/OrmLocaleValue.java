/*
 * Stand-in of the platform's stored multi-language value: the LocaleString that a multi-language
 * field of a DynamicObject holds.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(Map<String, String> values) {
        putAll(values);
    }
}
