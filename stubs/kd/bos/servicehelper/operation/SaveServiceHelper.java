/*
 * Stand-in of the platform's save helper: saves objects to the stand-in store and returns them,
 * ids assigned.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Orm;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        return Orm.save(objects);
    }
}
