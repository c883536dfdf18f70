package kd.hr.hrptmc.business.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

class ReportManageServiceTest {

    @BeforeEach
    void emptyStore() {
        Store.reset();
    }

    /** Saves one record of the entity with the given property values and returns its id. */
    static long save(String entity, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            dy.set((String) values[i], values[i + 1]);
        }
        return ((DynamicObject) helper.saveOne(dy)).getLong("id");
    }

    @Test
    void reportHeaderIsFoundByIdNumberAndAnalysisObject() {
        long fileAnObj = save("hrptmc_analyseobject", "number", "a1", "sourcetype", "file");
        long plainAnObj = save("hrptmc_analyseobject", "number", "a2");
        long rpt = save("hrptmc_reportmanage", "number", "R1", "name", "Head count", "anobjid", fileAnObj);
        long other = save("hrptmc_reportmanage", "number", "R2", "anobjid", plainAnObj);

        assertEquals("Head count", ReportManageService.getRptManage(rpt).getString("name"));
        assertEquals(rpt, ReportManageService.getRptManage("R1").getLong("id"));
        assertEquals(fileAnObj, ReportManageService.getRptManage(rpt, fileAnObj).getLong("anobjid.id"));
        assertNull(ReportManageService.getRptManage(rpt, plainAnObj));
        assertEquals(fileAnObj, ReportManageService.getAnObjId(rpt));
        assertNull(ReportManageService.getAnObjId(-1L));
        assertTrue(ReportManageService.isExistsRptName("Head count"));
        assertFalse(ReportManageService.isExistsRptNumber("R3"));
        assertEquals(Arrays.asList(fileAnObj, plainAnObj), ReportManageService.queryAnObjPkList(Arrays.asList(rpt, other, rpt)));
        assertTrue(ReportManageService.isReportFileSourceType(rpt));
        assertFalse(ReportManageService.isReportFileSourceType(other));
        assertTrue(ReportManageService.isReportsFileSourceType(Arrays.asList(rpt, other)));
    }

    @Test
    void worksheetsComeInIndexOrder() {
        long rpt = save("hrptmc_reportmanage", "number", "R1");
        long second = save("hrptmc_workreport", "rptmanage", rpt, "index", 2);
        long first = save("hrptmc_workreport", "rptmanage", rpt, "index", 1);

        assertEquals(first, ReportManageService.getFirstWorkRpt(rpt).getLong("id"));
        assertEquals(Arrays.asList(first, second), ids(ReportManageService.getWorkRpt(rpt)));
        assertEquals(rpt, ReportManageService.getWorkRptById(second).getLong("rptmanage_id"));
        ReportManageService.deleteWorkRpt(rpt);
        assertNull(ReportManageService.getFirstWorkRpt(rpt));
    }

    static List<Long> ids(DynamicObject[] dys) {
        return Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(java.util.stream.Collectors.toList());
    }
}
