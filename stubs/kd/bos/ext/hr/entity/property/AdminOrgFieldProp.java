/*
 * Stand-in of the HR extension's admin-org field property: a reference to an admin org with the
 * org-type classification it is limited to.
 */
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class AdminOrgFieldProp extends BasedataProp {

    private final String adminClassify;

    public AdminOrgFieldProp(String name, String alias, String baseEntityId, String adminClassify) {
        super(name, alias, baseEntityId);
        this.adminClassify = adminClassify;
    }

    public String getAdminClassify() {
        return adminClassify;
    }
}
