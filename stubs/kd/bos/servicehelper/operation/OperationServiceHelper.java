/*
 * Stand-in of the platform's operation helper: runs the "save" and "delete" operations of an
 * entity on the stand-in store; other operations fail.
 */
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import standin.Orm;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] objects) {
        if ("save".equals(operationKey)) {
            Orm.save(objects);
        } else if ("delete".equals(operationKey)) {
            Orm.delete(EntityMetadataCache.getDataEntityType(entityName),
                    Arrays.stream(objects).map(DynamicObject::getPkValue).collect(Collectors.toList()));
        } else {
            return new OperationResult(false, "Unknown operation " + operationKey);
        }
        return new OperationResult(true, operationKey);
    }
}
