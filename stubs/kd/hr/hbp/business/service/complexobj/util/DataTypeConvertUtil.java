/*
 * Stand-in of the HR query layer's value converter: turns a field value into the form the store
 * keeps for its value type (booleans as '1'/'0', dates as timestamps, numbers as numbers).
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

public class DataTypeConvertUtil {

    public static Object toConvertDbStore(DataTypeEnum type, Object value) {
        if (value == null || type == null) {
            return value;
        }
        switch (type) {
            case BOOLEAN:
                return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString();
            case DATETIME:
                return value instanceof Date ? new Timestamp(((Date) value).getTime()) : value;
            case INTEGER:
            case LONG:
            case BIGDECIMAL:
                return value instanceof Number ? value : new BigDecimal(value.toString().trim());
            default:
                return value.toString();
        }
    }
}
