/*
 * Stand-in of the HR layer's join kinds: the SQL keyword of each.
 */
package kd.hr.hbp.common.enums.query;

public enum KsqlJoinHint {
    LEFTJOIN("LEFT JOIN");

    private final String join;

    KsqlJoinHint(String join) {
        this.join = join;
    }

    public String getJoin() {
        return join;
    }
}
