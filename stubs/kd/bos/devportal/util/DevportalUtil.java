/*
 * Stand-in of the platform's developer-portal tool: the number of the current developer's
 * extension of a form, the developer mark and the base number joined by "_", lower case.
 */
package kd.bos.devportal.util;

import kd.bos.devportal.common.util.AppUtils;

public class DevportalUtil {

    public static String autoIsvNumber(String number) {
        return (AppUtils.getDeveloperInfo() + "_" + number).toLowerCase();
    }
}
