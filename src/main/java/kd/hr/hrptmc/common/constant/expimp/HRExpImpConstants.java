/*
 * Constants of report configuration export and import.
 */
package kd.hr.hrptmc.common.constant.expimp;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface HRExpImpConstants {

    /** The leading head columns of the analysis-object sheet; every sheet starts with the id column. */
    List<String> sheet_hrptmc_analyseobject_head = Collections.unmodifiableList(Arrays.asList("id", "number", "name"));
}
