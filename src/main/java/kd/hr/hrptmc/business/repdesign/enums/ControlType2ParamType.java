/*
 * Translates a field's control type, optionally together with its complex type, into a
 * ParamTypeEnum. The string entry point resolves both names through the FieldControlType and
 * FieldComplexType lookups and delegates to the two-argument mapping. A separate one-argument
 * mapping groups some reference-like and all numeric controls as OTHER. Unlisted control types
 * fall to TEXT in both mappings.
 */
package kd.hr.hrptmc.business.repdesign.enums;

import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

public class ControlType2ParamType {

    public static ParamTypeEnum getParamType(String controlType,String complexType){
        // If the control type lookup yields null, the switch below throws NullPointerException.
        return controlType2ParamType(FieldControlType.getFieldControlTypeByValue(controlType), FieldComplexType.getEnum(complexType));
    }
    public static ParamTypeEnum  controlType2ParamType(FieldControlType fieldControlType,FieldComplexType fieldComplexType) {
        switch (fieldControlType){
            case ADDRESS:
            case BASE_DATA:
            case HIS_BASE_DATA:
            case ORG:
            case ADMIN_DIVISION:
            case USER:
            case HR_USER:
                // Among reference-like controls, only the ADMIN_ORG complex type gives ADMINORG.
                // For example, BASE_DATA with ADMIN_ORG gives ADMINORG, and BASE_DATA with any
                // other complex type gives BASEDATA.
                if(fieldComplexType == FieldComplexType.ADMIN_ORG){
                    return ParamTypeEnum.ADMINORG;
                }else{
                    return ParamTypeEnum.BASEDATA;
                }
            case DATE_RANGE:
            case DATE:
            case DATE_TIME:
            case TIME:
            case TIME_RANGE:
                return ParamTypeEnum.DATE;
            case COMBO:
            case MUL_COMBO:
                return ParamTypeEnum.ENUM;
            case BIGINT:
            case INTEGER:
            case DECIMAL:
            case STEPPER:
                return ParamTypeEnum.NUMBER;
            case CHECKBOX:
                return ParamTypeEnum.BOOLEAN;
            default:
                return ParamTypeEnum.TEXT;
        }
    }

    /**
     * Unlike the two-argument version, this one does not list BASE_DATA, HIS_BASE_DATA and ORG, so
     * they end as TEXT. Address, division, user and numeric controls map to OTHER.
     */
    public static ParamTypeEnum  controlType2ParamType(FieldControlType fieldControlType) {
        switch (fieldControlType){
            case ADDRESS:
            case ADMIN_DIVISION:
            case USER:
            case HR_USER:
            case BIGINT:
            case INTEGER:
            case DECIMAL:
            case STEPPER:
                return ParamTypeEnum.OTHER;
            case DATE_RANGE:
            case DATE:
            case DATE_TIME:
            case TIME:
            case TIME_RANGE:
                return ParamTypeEnum.DATE;
            case COMBO:
            case MUL_COMBO:
                return ParamTypeEnum.ENUM;
            case CHECKBOX:
                return ParamTypeEnum.BOOLEAN;
            default:
                return ParamTypeEnum.TEXT;
        }
    }

}
