/*
 * Stand-in of the HR layer's analysis-object helper: copies a stored multi-language value into a
 * plain LocaleString.
 */
package kd.hr.hbp.business.service.labelandreport;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class AnalyseObjectUtil {

    public static LocaleString getLocaleString(OrmLocaleValue value) {
        if (value == null) {
            return null;
        }
        LocaleString localeString = new LocaleString();
        localeString.putAll(value);
        return localeString;
    }
}
