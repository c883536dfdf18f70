/*
 * Part of the platform stand-in (no platform class): the HR permission app's dynamic form control
 * service behind HRMServiceHelper ("hrcs", "IHRCSDynamicFormControlService"). It keeps one
 * hrcs_dynaformctrl record per form, found by the form's entity number.
 */
package standin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

public class DynamicFormControlService {

    private static List<DynamicObject> records(String number) {
        return Orm.select(type(), new QFilter[]{new QFilter("entitytype", "=", number)}, null);
    }

    private static MainEntityType type() {
        return EntityMetadataCache.getDataEntityType("hrcs_dynaformctrl");
    }

    /** The control record of the form; null when there is none. */
    public DynamicObject get(String number) {
        List<DynamicObject> records = records(number);
        return records.isEmpty() ? null : records.get(0);
    }

    /** Saves the record; one without a form is refused. */
    public OperationResult save(DynamicObject record) {
        if (record.getDynamicObject("entitytype") == null) {
            return new OperationResult(false, "The dynamic form control has no form");
        }
        Orm.save(new DynamicObject[]{record});
        return new OperationResult(true, "save");
    }

    public OperationResult remove(String number) {
        Orm.delete(type(), records(number).stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        return new OperationResult(true, "remove");
    }
}
