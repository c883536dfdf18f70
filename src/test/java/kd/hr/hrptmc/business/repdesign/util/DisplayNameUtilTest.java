/*
 * Checks that DisplayNameUtil turns base-data ids into a comma-joined list of their stored names,
 * in input order, leaving out ids that match no record.
 */
package kd.hr.hrptmc.business.repdesign.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class DisplayNameUtilTest {

    /**
     * Saves a bos_org record with only a name and returns its generated id as text.
     */
    private static String org(String name) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_org");
        DynamicObject org = helper.generateEmptyDynamicObject();
        org.set("name", name);
        return ((DynamicObject) helper.saveOne(org)).getString("id");
    }

    @Test
    void namesOfStoredBaseDataAreJoinedAndMissingIdsSkipped() {
        String sales = org("Sales");
        String hr = org("HR");

        // "1" matches no saved org here, so it is dropped and the order of the other two is kept;
        // a list holding only unmatched ids yields the empty string, not null.
        assertEquals("Sales,HR", DisplayNameUtil.getNewestDisplayValue(Arrays.asList(sales, "1", hr), "bos_org"));
        assertEquals("", DisplayNameUtil.getNewestDisplayValue(Collections.singletonList("1"), "bos_org"));
    }
}
