/*
 * The fields of an analysis object split into dimensions and indexes.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnObjDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AnObjFieldInfo> dimensionList = new ArrayList<>();

    private List<AnObjFieldInfo> indexList = new ArrayList<>();

    public List<AnObjFieldInfo> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<AnObjFieldInfo> dimensionList) {
        this.dimensionList = dimensionList;
    }

    public List<AnObjFieldInfo> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<AnObjFieldInfo> indexList) {
        this.indexList = indexList;
    }
}
