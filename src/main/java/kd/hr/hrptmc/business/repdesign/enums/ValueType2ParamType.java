/*
 * Maps a data type, given either as a DataTypeEnum or as its string name, to a ParamTypeEnum.
 */
package kd.hr.hrptmc.business.repdesign.enums;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

public class ValueType2ParamType {
    public  static ParamTypeEnum getParamType(DataTypeEnum dataTypeEnum){
        // Numeric types, including LONG_ARRAY, become NUMBER and DATETIME becomes DATE. String
        // types and any unlisted type fall to TEXT. A null enum makes the switch throw
        // NullPointerException.
        switch (dataTypeEnum){
            case LONG:
            case INTEGER:
            case BIGDECIMAL:
            case LONG_ARRAY:
                return ParamTypeEnum.NUMBER;
            case BOOLEAN:
                return ParamTypeEnum.BOOLEAN;
            case STRING:
            case LOCALESTRING:
                return ParamTypeEnum.TEXT;
            case DATETIME:
                return ParamTypeEnum.DATE;
            default:
                return ParamTypeEnum.TEXT;
        }
    }

    public  static ParamTypeEnum getParamType(String dataType){
        return getParamType(DataTypeEnum.of(dataType));
    }

}
