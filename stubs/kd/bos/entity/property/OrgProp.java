/*
 * Stand-in of the platform's organisation property: a reference to an org with the org function
 * that it stands for.
 */
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {

    private final String orgFunc;

    public OrgProp(String name, String alias, String baseEntityId, String orgFunc) {
        super(name, alias, baseEntityId);
        this.orgFunc = orgFunc;
    }

    public String getOrgFunc() {
        return orgFunc;
    }
}
