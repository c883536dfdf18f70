/*
 * Stand-in of the HR layer's config-transfer post service: the app implements it, and the transfer
 * framework calls it with the rows of one entity, on export to swap base-data ids for business
 * keys and on import to swap them back and check them.
 */
package kd.hr.hbp.business.init;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public interface ITransferConfPostMicroService {

    void specialFieldPackaging(String entityNumber, List<RowDataBean> rowDataBeanList);

    HRMServiceResult validationConversionData(String entityNumber, List<RowDataBean> rowDataBeanList);

    HRMServiceResult buildReturnData(List<RowDataBean> rowDataBeanList, Map<Object, List<TransferFieldErrPromptBo>> errorMsg);
}
