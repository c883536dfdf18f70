/*
 * Stand-in of the platform's developer (ISV) service: the developer mark is the bos_isv row that
 * an administrator marked as this environment's developer; there is none until one is marked.
 */
package kd.bos.isv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ISVService {

    public static ISVInfo getISVInfo() {
        DynamicObject isv = BusinessDataServiceHelper.loadSingle("bos_isv", "id", new QFilter[]{new QFilter("developer", "=", true)});
        return new ISVInfo(isv == null ? null : isv.getString("id"));
    }
}
