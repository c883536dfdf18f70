/*
 * Checks the enum mappings from field control and complex types, and from data types, to
 * ParamTypeEnum.
 */
package kd.hr.hrptmc.business.repdesign.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

class ParamTypeMappingTest {

    @Test
    void controlTypeMapsByComplexTypeAndTheOneArgumentFormListsFewer() {
        assertEquals(ParamTypeEnum.ADMINORG, ControlType2ParamType.getParamType(
                FieldControlType.BASE_DATA.getValue(), FieldComplexType.ADMIN_ORG.getValue()));
        assertEquals(ParamTypeEnum.BASEDATA, ControlType2ParamType.getParamType(
                FieldControlType.BASE_DATA.getValue(), FieldComplexType.BASE_DATA.getValue()));
        assertEquals(ParamTypeEnum.TEXT, ControlType2ParamType.controlType2ParamType(FieldControlType.BASE_DATA));
        assertEquals(ParamTypeEnum.OTHER, ControlType2ParamType.controlType2ParamType(FieldControlType.DECIMAL));
    }

    @Test
    void valueTypeMapsNumbersDatesAndFallsBackToText() {
        assertEquals(ParamTypeEnum.NUMBER, ValueType2ParamType.getParamType(DataTypeEnum.LONG_ARRAY.getDataTypeKey()));
        assertEquals(ParamTypeEnum.DATE, ValueType2ParamType.getParamType(DataTypeEnum.DATETIME));
        assertEquals(ParamTypeEnum.TEXT, ValueType2ParamType.getParamType(DataTypeEnum.LOCALESTRING));
    }
}
