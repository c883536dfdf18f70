/*
 * The permission data that an admin-org summary carries.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class AuthorityInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
