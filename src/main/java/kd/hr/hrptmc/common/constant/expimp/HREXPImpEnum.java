/*
 * The kinds of report configuration that export and import handle, each named by the entity
 * number of its root, which is also the entity part of its sheet name.
 */
package kd.hr.hrptmc.common.constant.expimp;

public enum HREXPImpEnum {
    ANALYSEOBJECT("hrptmc_analyseobject"),
    REPORTMANAGE("hrptmc_reportmanage"),
    BUSISERVICE("hrptmc_busiservice"),
    PREINDEX("hrptmc_preindex"),
    QUERYFIELD("hrptmc_anobjqueryfield"),
    CUSTOMSORT("hrptmc_customsort"),
    WORKREPORT("hrptmc_workreport");

    private final String number;

    HREXPImpEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /** The kind of that root entity number; null for any other. */
    public static HREXPImpEnum getByNumber(String number) {
        for (HREXPImpEnum value : values()) {
            if (value.number.equals(number)) {
                return value;
            }
        }
        return null;
    }
}
