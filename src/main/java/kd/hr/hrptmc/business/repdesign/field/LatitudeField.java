/*
 * A dimension field that carries a replaceable list of transposition names alongside the inherited
 * entity property data, and decides whether it counts as base data.
 */
package kd.hr.hrptmc.business.repdesign.field;

import com.google.common.collect.Lists;

import java.util.List;

import kd.hr.hrptmc.common.util.ReportCommonUtils;

/**
 * <p>
 * 维度字段
 * </p>
 */
public class LatitudeField extends EntityPropField {

    private static final long serialVersionUID = 4726231921417538551L;

    private List<Object> transPositionNames = Lists.newArrayListWithCapacity(10);

    public List<Object> getTransPositionNames() {
        return transPositionNames;
    }

    public void setTransPositionNames(List<Object> transPositionNames) {
        this.transPositionNames = transPositionNames;
    }

    /**
     * Passes the inherited base data number and full property path to
     * ReportCommonUtils.isBaseData.
     */
    public boolean _isBaseData() {

        return ReportCommonUtils.isBaseData(this.getBaseDataNumber(), this.getPropFullPath());
    }
}
