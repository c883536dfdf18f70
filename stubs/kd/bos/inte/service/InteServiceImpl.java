/*
 * Stand-in of the platform's internationalization service: the enabled languages are every
 * language a request can run in (kd.bos.lang.Lang).
 */
package kd.bos.inte.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;

public class InteServiceImpl {

    public List<EnabledLang> getEnabledLang() {
        return Arrays.stream(Lang.values()).map(lang -> new EnabledLang(lang.name())).collect(Collectors.toList());
    }
}
