/*
 * Stand-in of the platform's enabled-language bean: the number (locale) of a language.
 */
package kd.bos.inte.api;

import java.io.Serializable;

public class EnabledLang implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String number;

    public EnabledLang(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
