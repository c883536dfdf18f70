/*
 * Stand-in of the platform's multi-language string: one text per locale, read in the language of
 * the current request (falling back to zh_CN, then to any text held).
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_LOCALE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String locale, String value) {
        put(locale, value);
    }

    static String currentLocale() {
        return RequestContext.get().getLang().name();
    }

    public String getLocaleValue() {
        String value = get(currentLocale());
        if (value == null) {
            value = get(DEFAULT_LOCALE);
        }
        if (value == null && !isEmpty()) {
            value = values().iterator().next();
        }
        return value;
    }

    public void setLocaleValue(String value) {
        put(currentLocale(), value);
    }

    @Override
    public String toString() {
        return String.valueOf(getLocaleValue());
    }
}
