/*
 * Turns a stored multi-language value into a plain LocaleString of its own.
 */
package kd.hr.hrptmc.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class LocaleStringUtils {

    /** A copy of a LocaleString (or of any locale map), a text in the current locale, or an empty LocaleString for null. */
    public static LocaleString getLocaleString(Object value) {
        LocaleString localeString = new LocaleString();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((locale, text) -> localeString.put(String.valueOf(locale), text == null ? null : text.toString()));
        } else if (value != null) {
            localeString.setLocaleValue(value.toString());
        }
        return localeString;
    }
}
