/*
 * Records report calculations (hrptmc_rptcallog): genRptCalLogDyo starts a record for a
 * calculation, the concurrency setters note the scene, business code and slot id taken, and
 * asynSaveRptCalLog ends the record with its end time and result and saves it on a worker thread.
 * A null record is not saved.
 */
package kd.hr.hrptmc.business.log;

import java.util.Date;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repcalculate.CalculateContext;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskType;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskTypeEnum;

public class ReportCalLogService {

    private static final HRBaseServiceHelper LOG_HELPER = new HRBaseServiceHelper("hrptmc_rptcallog");

    public static DynamicObject genRptCalLogDyo(CalculateContext calculateContext) {
        DynamicObject logDyo = LOG_HELPER.generateEmptyDynamicObject();
        logDyo.set("report", calculateContext.getCalculateInfo().getReportId());
        logDyo.set("anobj", calculateContext.getCalculateInfo().getAnObjRelId());
        logDyo.set("user", RequestContext.get().getCurrUserId());
        logDyo.set("traceid", RequestContext.get().getTraceId());
        logDyo.set("starttime", new Date());
        return logDyo;
    }

    public static void setConcurrentParam(DynamicObject logDyo, String sceneCode, String bizCode) {
        logDyo.set("scenecode", sceneCode);
        logDyo.set("bizcode", bizCode);
    }

    public static void setConcurrentId(DynamicObject logDyo, String concurrentId) {
        logDyo.set("concurrentid", concurrentId);
    }

    public static void asynSaveRptCalLog(DynamicObject logDyo, Date endTime, String result) {
        if (logDyo == null) {
            return;
        }
        logDyo.set("endtime", endTime);
        logDyo.set("result", result);
        HRThreadExecutorService.submit(() -> LOG_HELPER.saveOne(logDyo), new RptThreadTaskType(RptThreadTaskTypeEnum.REPORT_CAL_LOG),
                RequestContext.get(), OperationContext.get());
    }
}
