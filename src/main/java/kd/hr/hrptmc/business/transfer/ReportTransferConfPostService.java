/*
 * The app's entry for config transfer between tenants. The transfer framework hands it the rows of
 * one entity; it passes them to that entity's service, which on export swaps the base-data ids in
 * the rows for their business keys and on import swaps the keys for the local ids. Entities with
 * no base-data fields to convert pass through unchanged.
 */
package kd.hr.hrptmc.business.transfer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.business.init.ITransferConfPostMicroService;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public class ReportTransferConfPostService implements ITransferConfPostMicroService {

    @Override
    public void specialFieldPackaging(String entityNumber, List<RowDataBean> rowDataBeanList) {
        switch (entityNumber) {
            case "hrptmc_anobjgroupfield":
                new AnObjGroupFieldTransferConfigService(this).specialFieldPackaging(rowDataBeanList);
                break;
            case "hrptmc_anobjpivot":
                new AnObjPivotTransferConfigService(this).specialFieldPackaging(rowDataBeanList);
                break;
            case "hrptmc_calculatefield":
                new CalculateFieldTransferConfigService(this).specialFieldPackaging(rowDataBeanList);
                break;
            case "hrptmc_filter":
                new ReportFilterTransferConfigService(this).specialFieldPackaging(rowDataBeanList);
                break;
            case "hrptmc_customsort":
            case "hrptmc_commonsort":
                new RptSortTransferConfigService(this).specialFieldPackaging(rowDataBeanList);
                break;
            case "hrptmc_workreport":
                new WorkSheetTransferConfigService(this).specialFieldPackaging(rowDataBeanList);
                break;
            default:
                break;
        }
    }

    @Override
    public HRMServiceResult validationConversionData(String entityNumber, List<RowDataBean> rowDataBeanList) {
        switch (entityNumber) {
            case "hrptmc_anobjgroupfield":
                return new AnObjGroupFieldTransferConfigService(this).validationConversionData(rowDataBeanList);
            case "hrptmc_anobjpivot":
                return new AnObjPivotTransferConfigService(this).validationConversionData(rowDataBeanList);
            case "hrptmc_calculatefield":
                return new CalculateFieldTransferConfigService(this).validationConversionData(rowDataBeanList);
            case "hrptmc_filter":
                return new ReportFilterTransferConfigService(this).validationConversionData(rowDataBeanList);
            case "hrptmc_customsort":
            case "hrptmc_commonsort":
                return new RptSortTransferConfigService(this).validationConversionData(entityNumber, rowDataBeanList);
            case "hrptmc_workreport":
                return new WorkSheetTransferConfigService(this).validationConversionData(rowDataBeanList);
            default:
                return buildReturnData(rowDataBeanList, Collections.emptyMap());
        }
    }

    /** Succeeds when no row has an error; the data is the rows free of errors, the message lists the errors. */
    @Override
    public HRMServiceResult buildReturnData(List<RowDataBean> rowDataBeanList, Map<Object, List<TransferFieldErrPromptBo>> errorMsg) {
        List<RowDataBean> passed = rowDataBeanList.stream().filter(row -> !errorMsg.containsKey(row.getRowPkId()))
                .collect(Collectors.toList());
        String message = errorMsg.values().stream().flatMap(List::stream)
                .map(prompt -> prompt.getEntityNumber() + "." + prompt.getFieldName() + ": " + prompt.getErrorMsg())
                .collect(Collectors.joining("\n"));
        return new HRMServiceResult(errorMsg.isEmpty(), message, passed);
    }
}
