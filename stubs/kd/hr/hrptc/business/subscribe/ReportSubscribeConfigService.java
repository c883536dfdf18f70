/*
 * Stand-in of the report centre's subscription service (reached by reflection): deletes a
 * report's subscriptions (hrptc_reportsubscribe) from the stand-in store.
 */
package kd.hr.hrptc.business.subscribe;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReportSubscribeConfigService {

    public void deleteSubscribe(Long rptManageId) {
        new HRBaseServiceHelper("hrptc_reportsubscribe").deleteByFilter(new QFilter[]{new QFilter("reportmanage", "=", rptManageId)});
    }
}
