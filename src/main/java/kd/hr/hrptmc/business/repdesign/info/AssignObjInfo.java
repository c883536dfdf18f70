/*
 * The analysis object a report is designed on, as the design holds it: the object, its query
 * fields and its group fields.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

public class AssignObjInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private AnObjInfo anObj;

    private List<QueryFieldBo> queryFields = new ArrayList<>();

    private List<AnObjGroupField> anObjGroupFields = new ArrayList<>();

    public AnObjInfo getAnObj() {
        return anObj;
    }

    public void setAnObj(AnObjInfo anObj) {
        this.anObj = anObj;
    }

    public List<QueryFieldBo> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryFieldBo> queryFields) {
        this.queryFields = queryFields;
    }

    public List<AnObjGroupField> getAnObjGroupFields() {
        return anObjGroupFields;
    }

    public void setAnObjGroupFields(List<AnObjGroupField> anObjGroupFields) {
        this.anObjGroupFields = anObjGroupFields;
    }
}
