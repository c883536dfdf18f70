/*
 * A row-column transposition of a report: the unique keys of the row fields turned into columns.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransposeConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> transposeFieldUniKeyList = new ArrayList<>();

    public List<String> getTransposeFieldUniKeyList() {
        return transposeFieldUniKeyList;
    }

    public void setTransposeFieldUniKeyList(List<String> transposeFieldUniKeyList) {
        this.transposeFieldUniKeyList = transposeFieldUniKeyList;
    }
}
