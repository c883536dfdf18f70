/*
 * Computes one page of report data and then post-processes it. calculate builds or reuses a
 * CalculateContext and may swap an algo calculator for an AlgoX calculator after a background row
 * count. It then takes a concurrency slot, computes the page and passes the DataSet through org
 * grouping, org level trimming and non-aggregate handlers. After that it drops helper dependency
 * columns, lets extension plugins replace the result and strips index suffixes. count,
 * totalCalculate and the background count build their own contexts from a copy of the
 * ReportCalculateInfo, so the list and field changes they make do not reach the instance held
 * here. The global context is shared by calls on the same service, and its concurrency ID is
 * released and cleared whenever calculate ends.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.xdb.QueryTimeout;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.log.ReportCalLogService;
import kd.hr.hrptmc.business.repcalculate.algo.CalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algo.DetailCalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algo.ReportFieldDivideHelper;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoXFactory;
import kd.hr.hrptmc.business.repcalculate.func.algo.RemoveIndexSuffixFunction;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgGroupHandler;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgLatitudeReduceHandler;
import kd.hr.hrptmc.business.repcalculate.utils.ConcurrencyLimiterUtil;
import kd.hr.hrptmc.business.repcalculate.utils.HRPTMCRptAcquireFailedException;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskType;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskTypeEnum;
import kd.sdk.hr.hbp.business.extpoint.report.cal.IReportCustomCalExtPlugin;
import kd.sdk.hr.hbp.business.extpoint.report.cal.ReportCalDataSetEventArgs;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.SerializationUtils;

public class RepCalculateService {

    private static final Log LOGGER = LogFactory.getLog(RepCalculateService.class);
    /** 当前可支持单量算法的最大单量数 */
    private int algoMaxDataSize = 1000000;
    /**
     * Read directly by calculate, removeDependFields and doAfterCalDataSet, while count,
     * totalCalculate and preAlgoDataCount work on copies made by copyCalculateInfoProp.
     */
    private final ReportCalculateInfo calculateInfo;
    /** 全局级别的计算上下文 */
    private CalculateContext globalContext = null;


    public RepCalculateService(ReportCalculateInfo calculateInfo) {
        this.calculateInfo = calculateInfo;
    }

    /**
     * A context passed here is reused by calculate instead of a new one being built; calculate
     * also stores any context it builds here, so later calls on this service share it.
     */
    public RepCalculateService(ReportCalculateInfo calculateInfo, CalculateContext globalContext) {
        this.calculateInfo = calculateInfo;
        this.globalContext = globalContext;
    }

    /***
     * 计算报表数据，并记录计算日志与并发占用
     * @param start
     * @param limit
     * @return
     */
    public DataSet calculate(int start, int limit) {
        // Opens the timing scope that the later logCost calls record each stage under.
        calculateInfo.getCostTimeHelper().nestedStart(false);
        LOGGER.info("[repcalculate] calculate param[start:{}, limit:{}, calculateInfo:{}]", start, limit, calculateInfo);
        CalculateContext calculateContext;
        if (globalContext != null) {
            calculateContext = globalContext;
        } else {
            calculateContext = new CalculateContext(calculateInfo);
            globalContext = calculateContext;
        }
        LOGGER.info("[repcalculate] HRComplexObjContext:{}]", calculateContext.getComplexObjContext());
        // The shared complex object context is cleared both before computing and after the
        // handlers, so altered fields from an earlier run or from the handlers do not leak into
        // the next use.
        calculateContext.getComplexObjContext().clearAlterAbleField();
        calculateInfo.getCostTimeHelper().logCost("buildCalculateContext", true, "buildCalculateContext");
        // The log object stays null unless call recording or concurrency limiting is on, yet the
        // finally block passes it to asynSaveRptCalLog in every case; queryResultDesc stays
        // "success" unless a catch overwrites it.
        DynamicObject rptCalLogDyo = null;
        String queryResultDesc = "success";
        try {
            //初始化并发日志对象
            if (calculateInfo.isRecordCalRecord() || calculateInfo.isConcurrencyLimit()) {
                rptCalLogDyo = ReportCalLogService.genRptCalLogDyo(calculateContext);
            }
            //mayBeCalculateByAlgox
            if (calculateInfo.isRouteByBigData() && calculateContext.getCalculate() instanceof CalculateAlgo) {
                mayBeCalculateByAlgox(calculateContext);
            }
            // Runs after rerouting so the scene code chosen in acquireConCurrLimit matches the
            // calculator that will actually run.
            acquireConCurrLimit(calculateContext, rptCalLogDyo);// 无论走哪个计算器，都需要占用并发限制
            DataSet resultDataSet = calculateContext.calculate(start, limit);
            calculateInfo.getCostTimeHelper().logCost("RepCalculateCost", true, "RepCalculateCost");
            //nonagg 处理 和 行汇总处理
            ReportCalculateHandler.Builder builder = new ReportCalculateHandler.Builder();
            // Handlers run in the order added: org grouping, org level trimming with the same
            // start and limit as the page, then non-aggregate indexes.
            builder.addHandler(new AdminOrgGroupHandler(calculateInfo))
                    .addHandler(new AdminOrgLatitudeReduceHandler(calculateInfo).setPagingConfig(start,limit))   // 组织按照层档裁剪
                    .addHandler(new NonAggregateIndexHandler(calculateInfo, calculateContext.getComplexObjContext()));
            resultDataSet = builder.build().doHandler(resultDataSet);
            // Dependency columns are removed only after the handlers have run and before plugins
            // see the data.
            resultDataSet = removeDependFields(resultDataSet);
            calculateContext.getComplexObjContext().clearAlterAbleField();
            calculateInfo.getCostTimeHelper().logCost("nonAggAndOrgGroupCost", true, "nonAggAndOrgGroupCost");
            resultDataSet = doAfterCalDataSet(resultDataSet, calculateContext.getComplexObjContext());
            calculateInfo.getCostTimeHelper().logCost("doAfterCalDataSet", "doAfterCalDataSet");
            // Index suffixes are stripped last, after plugins, and a copy of that DataSet is
            // returned.
            return removeIndexSuffix(resultDataSet).copy();

        } catch (KDBizException kdBizException) {
            queryResultDesc = "fail:" + kdBizException.getMessage();
            LOGGER.error("repcalculate service error:", kdBizException);
            throw kdBizException;
        } catch (NullPointerException npe) {
            queryResultDesc = "fail:NullPointerException";
            LOGGER.error("repcalculate service error:", npe);
            throw new KDBizException(String.format(ResManager.loadKDString("计算服务异常:%s。", "RepCalculateService_0", "hrmp-hrptmc-business", new Object[0]), RequestContext.get().getTraceId()));
        } catch (HRPTMCRptAcquireFailedException acquireFailedException) {
            queryResultDesc = "concurrencyLimit";
            LOGGER.warn("repcalculate service fail:{}", queryResultDesc);
            throw new KDBizException(ResManager.loadKDString("服务繁忙，请稍后重试。", "RepCalculateService_1", "hrmp-hrptmc-business", new Object[0]));
        } catch (Exception e) {
            queryResultDesc = "fail:" + e.getMessage();
            LOGGER.error("repcalculate service error:", e);
            throw new KDBizException(String.format(ResManager.loadKDString("计算服务异常:%s。", "RepCalculateService_0", "hrmp-hrptmc-business", new Object[0]), e.getMessage()));
        } finally {
            // Runs on success and failure alike. Clearing the ID after release matters because
            // acquireConCurrLimit only acquires when the context holds no ID, so a reused global
            // context must start the next call empty.
            ReportCalLogService.asynSaveRptCalLog(rptCalLogDyo, new Date(), queryResultDesc);
            ConcurrencyLimiterUtil.release(calculateContext.getConcurrentID());
            calculateContext.setConcurrentID(null);
        }
    }

    /**
     * 并发拦截
     * 如果是导出操作，并发单独控制；其他一律查询信息
     *
     * @param calculateContext
     */
    private void acquireConCurrLimit(CalculateContext calculateContext, DynamicObject rptCalLogDyo) throws HRPTMCRptAcquireFailedException {
        // Does nothing when limiting is off or the context already holds an ID, so a context that
        // is still holding an ID never takes a second slot.
        if (calculateInfo.isConcurrencyLimit() && HRStringUtils.isEmpty(calculateContext.getConcurrentID())) {
            String sceneCode;
            CalculateStrategy calculate = calculateContext.getCalculate();
            // An export always takes the export scene code whatever the calculator; otherwise the
            // scene depends on the calculator class, and any calculator that is neither AlgoX nor
            // detail gets the last code.
            if (calculateInfo.isExportOp()) {
                sceneCode = "LIMITS_REPORT_EXPORT_HRMP_HRREPORT";
            } else if (calculate instanceof CalculateAlgoX) {
                sceneCode = "LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGOX";
            } else if (calculate instanceof DetailCalculateAlgo) {
                sceneCode = "LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_DETAIL";
            } else {
                sceneCode = "LIMITS_REPORT_QUERY_HRMP_HRREPORT_ALGO_SUMM";
            }
            String bizCode = "RPT_CAL";
            // Scene and business codes are written to the log object before the ID is obtained,
            // and the ID is written once it exists.
            ReportCalLogService.setConcurrentParam(rptCalLogDyo, sceneCode,bizCode);
            // The ID is also stored on the context, which is what calculate's finally block
            // releases.
            String concurrentID = ConcurrencyLimiterUtil.getConcurrentID(sceneCode, bizCode);
            calculateContext.setConcurrentID(concurrentID);
            ReportCalLogService.setConcurrentId(rptCalLogDyo, concurrentID);
        }
    }

    /**
     * 算法可能被路由为算法X
     *
     * @param calculateContext
     */
    private void mayBeCalculateByAlgox(CalculateContext calculateContext) {
        LOGGER.info("[repcalculate-route]:algo but need route by data size.");
        // When the export query scheme equals "1" the current calculator is kept and no count is
        // run.
        String exportQueryScheme = calculateContext.getComplexObjContext().getExportQueryScheme();
        if ("1".equals(exportQueryScheme)) {
            return;
        }

        // 预先计算量级，决定走哪个算法
        Long count = null;
        // The count runs on a pool thread that receives the current request and operation
        // contexts, so it runs under the same request.
        RptThreadTaskType taskType = new RptThreadTaskType(RptThreadTaskTypeEnum.REPORT_QUERY);
        Future<Long> submit = HRThreadExecutorService.submit(this::preAlgoDataCount, taskType, RequestContext.get(),
            OperationContext.get());
        // Waits at most 2 seconds for the count while a 5 second DB query timeout is set for this
        // scope. A timeout or any other error is only logged and leaves count null.
        try (QueryTimeout timeout = DB.timeout(5)) {
            count = submit.get(2L, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.error("CalculateAlgo getCalculate submit.get timeout!", e);
        }
        // 保证线程和流程的 complexObjContext
        calculateContext.getComplexObjContext().clearAlterAbleField();
        // An unknown count is treated as too big. For example, 1,000,000 rows keeps the algo
        // calculator, while 1,000,001 rows or a timed-out count switches to AlgoX.
        if (count == null || count > algoMaxDataSize) {
            LOGGER.info("[repcalculate-route]:AlgoX because data size too big, copyComplexObjContext:{}",
               calculateContext.getComplexObjContext());
            calculateContext.setCalculate(CalculateAlgoXFactory.getCalculate(calculateContext.getComplexObjContext(), calculateInfo));
        }
    }

    private DataSet removeDependFields(DataSet resultDataSet) {
        // Dependency row fields are keyed by unique key, and the first one wins on duplicates.
        Map<String, ReportField> depRowFieldMap = calculateInfo.getRowFieldList().stream().filter(ReportField::isDependField)
            .collect(Collectors.toMap(ReportField::getUniqueKey, Function.identity(), (x, y) -> x));
        String[] fieldNames = resultDataSet.getRowMeta().getFieldNames();
        // 全部显示，但有序列聚合，则保留对应的依赖字段，而不是额外删除
        Map<String, ReportField> rowFieldMap = calculateInfo.getRowFieldListWithoutDp(false).stream().collect(
            Collectors.toMap(ReportField::getUniqueKey, Function.identity(), (k1, k2) -> k1));
        List<String> removeField = new ArrayList<>(10);
        for (String fieldName : fieldNames) {
            String tmpFieldName = fieldName;
            // Text from the first "α" onward is dropped before lookup, so "keyαx" is looked up as
            // "key". A name that starts with "α" has indexOf 0 and is kept whole.
            if (fieldName.indexOf("α") > 0) {
                tmpFieldName = fieldName.substring(0, fieldName.indexOf("α"));
            }
            if (depRowFieldMap.containsKey(tmpFieldName)) {
                ReportField depField = depRowFieldMap.get(tmpFieldName);
                String calcFunction = ReportFieldUtils.getIndexCalcFunction(depField);
                // Without a calc function, the column is removed unless the same key is also a
                // displayed row field.
                if (HRStringUtils.isEmpty(calcFunction)) {
                    if (!rowFieldMap.containsKey(tmpFieldName)) {
                        removeField.add(fieldName);
                    }
                } else {
                    // With a calc function, only the column named by the generated group-by alias
                    // is considered. It is kept only when a displayed row field has the same key
                    // and the same function. For example, a dependency using F is kept if the
                    // displayed field also uses F, and removed if that field uses G or is absent.
                    String depFieldCal = ReportFieldUtils.genGroupByCalFieldAlias(tmpFieldName, calcFunction);
                    if (depFieldCal.equals(fieldName)) {
                        if (rowFieldMap.containsKey(tmpFieldName)) {
                            ReportField reportField = rowFieldMap.get(tmpFieldName);
                            String rowFieldCalFunc = ReportFieldUtils.getIndexCalcFunction(reportField);
                            if (!calcFunction.equals(rowFieldCalFunc)) {
                                removeField.add(fieldName);
                            }
                        } else {
                            removeField.add(fieldName);
                        }
                    }
                }
            }
        }
        // removeFields is called only when at least one column matched.
        if (!removeField.isEmpty()){
            LOGGER.info("removeDependFields_{}",removeField);
            resultDataSet = resultDataSet.removeFields(removeField.toArray(new String[0]));
        }
        return resultDataSet;
    }

    /**
     * Background task submitted by mayBeCalculateByAlgox, run on a copy so the routing check does
     * not change the caller's calculate info.
     */
    private Long preAlgoDataCount() {
        calculateInfo.getCostTimeHelper().nestedStart();
        LOGGER.info("[repcalculate] preAlgoDataCount start calculateInfo:{}", calculateInfo);
        //  克隆计算实体，避免修改原有实体，影响下游代码
        Set<String> transLatitude = new HashSet<>(16);
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        if (transposeConfigInfoList != null && transposeConfigInfoList.size() > 0) {
            transposeConfigInfoList.forEach(tr -> transLatitude.addAll(tr.getTransposeFieldUniKeyList()));
        }
        // 行列转置字段移除
        List<ReportField> rowLatitudeFields = ReportFieldDivideHelper.getRowLatitudeFields(calculateInfo, transLatitude);
        if (rowLatitudeFields.isEmpty()) {
            // With no row latitude fields it reports 1, which is never above algoMaxDataSize, so
            // the algo calculator stays in use.
            return 1L; // 返回1，确保算法一可以走
        }
        // The count runs through a fresh context built on the copy, not through the shared global
        // context.
        ReportCalculateInfo calculateInfoCopy = copyCalculateInfoProp(calculateInfo);
        CalculateContext context = new CalculateContext(calculateInfoCopy);
        Long count = context.dataCount();
        calculateInfoCopy.getCostTimeHelper().logCost("RepCalculateService_preAlgoCount", "RepCalculateService_preAlgoCount");
        context.getComplexObjContext().clearAlterAbleField();
        LOGGER.info("[repcalculate] preAlgoDataCount:{}, calculateInfo:{}",count, calculateInfo);
        return count;
    }

    /**
     * 总数
     *
     * @return
     */
    public long count(int start, int limit) {
        // Follows the same steps as preAlgoDataCount but counts the requested page through
        // context.count, and also returns 1 when no row latitude fields remain after transposed
        // fields are removed.
        calculateInfo.getCostTimeHelper().nestedStart();
        LOGGER.info("[repcalculate] count start");
        //  克隆计算实体，避免修改原有实体，影响下游代码
        Set<String> transLatitude = new HashSet<>(16);
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        if (transposeConfigInfoList != null && transposeConfigInfoList.size() > 0) {
            transposeConfigInfoList.forEach(tr -> transLatitude.addAll(tr.getTransposeFieldUniKeyList()));
        }

        // 行列转置字段移除
        List<ReportField> rowLatitudeFields = ReportFieldDivideHelper.getRowLatitudeFields(calculateInfo, transLatitude);
        if (rowLatitudeFields.isEmpty()) {
            return 1L;
        }
        ReportCalculateInfo calculateInfoCopy = copyCalculateInfoProp(calculateInfo);
        CalculateContext context = new CalculateContext(calculateInfoCopy);

        long count = context.count(start, limit);
        calculateInfoCopy.getCostTimeHelper().logCost("RepCalculateService_count", "RepCalculateService_count");
        context.getComplexObjContext().clearAlterAbleField();
        LOGGER.info("[repcalculate] count : {}", count);
        return count;
    }

    /**
     * 计算汇总数据
     *
     * @param start
     * @param limit
     * @return
     */
    public DataSet totalCalculate(int start, int limit) {
        // Works on a copy, so totals never touch the shared calculate info or the global context.
        ReportCalculateInfo calculateInfoCopy = copyCalculateInfoProp(calculateInfo);
        calculateInfoCopy.getCostTimeHelper().nestedStart(false);
        LOGGER.info("[repcalculate] totalCalculate start");
        // With no row fields the result is an empty DataSet that has no columns.
        if (calculateInfoCopy.getRowFieldList().isEmpty()) {
            // 无行字段时返回空 dataset
            DataSetBuilder dataSetBuilder = Algo.create("RepCalculateService.totalCalculate.emptydataset").createDataSetBuilder(new RowMeta(new Field[0]));
            return dataSetBuilder.build();
        }

        CalculateContext context = new CalculateContext(calculateInfoCopy);
        DataSet dataSet = context.totalCalculate(start, limit);
        calculateInfoCopy.getCostTimeHelper().logCost("RepCalculateService_totalCalculate", true, "RepCalculateService_totalCalculate");
        calculateInfoCopy.getCostTimeHelper().logCost("RepCalculateService_totalCalculate_NonAggTime", "RepCalculateService_totalCalculate_NonAggTime");
        // Unlike calculate, totals skip the handlers, dependency column removal and plugins, and
        // only strip index suffixes.
        dataSet = removeIndexSuffix(dataSet);
        // Logging reads a copy so the returned DataSet is left unconsumed; try-with-resources
        // closes the copy.
        try (DataSet copy = dataSet.copy()) {
            LOGGER.info("totalCalculate_head_{}", Arrays.toString(copy.getRowMeta().getFieldNames()));
            while (copy.hasNext()) {
                LOGGER.debug("totalCalculate_data_{}", copy.next());
            }
        }

        return dataSet;
    }

    public ReportCalculateInfo getCalculateInfo() {
        return calculateInfo;
    }


    private ReportCalculateInfo copyCalculateInfoProp(ReportCalculateInfo reportCalculateInfo) {
        // BeanUtils copies the properties, then the row, column and transpose lists are replaced
        // with new lists (a missing transpose list stays null). Adding or removing entries on the
        // copy therefore leaves the original's lists alone, and the row fields are cloned, since
        // building a context changes their sorts.
        ReportCalculateInfo copyObj = new ReportCalculateInfo();
        try {
            BeanUtils.copyProperties(copyObj, reportCalculateInfo);
            copyObj.setRowFieldList(SerializationUtils.clone(new ArrayList<>(reportCalculateInfo.getRowFieldList())));
            copyObj.setColumnFieldList(new ArrayList<>(reportCalculateInfo.getColumnFieldList()));
            copyObj.setTransposeConfigInfoList(reportCalculateInfo.getTransposeConfigInfoList() == null ? null
                    : new ArrayList<>(reportCalculateInfo.getTransposeConfigInfoList()));
        } catch (IllegalAccessException | InvocationTargetException e) {
            LOGGER.error("copy_reportCalculateInfo_error", e);
        }
        return copyObj;
    }

    /**
     * 处理字段的索引后缀标记。
     *
     * @param dataSet
     * @return
     */
    private DataSet removeIndexSuffix(DataSet dataSet) {
        // Each row is mapped through a RemoveIndexSuffixFunction built from the input's row meta.
        return dataSet.map(new RemoveIndexSuffixFunction(dataSet.getRowMeta()));
    }

    private DataSet doAfterCalDataSet(DataSet dataSet, HRComplexObjContext context) {
        DataSet resultDataSet = dataSet;
        // Proxy for the IReportCustomCalExtPlugin extension point; callReplace below runs the
        // lambda for each plugin it returns.
        HRPluginProxy<IReportCustomCalExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IReportCustomCalExtPlugin.class,
           "kd.sdk.hr.hbp.business.extpoint.report.cal.IReportCustomCalExtPlugin", null);
        // One event args object carries the DataSet, context and calculate info to every plugin,
        // and each call's result is read from it after afterCalDataSet returns.
        ReportCalDataSetEventArgs eventArgs = new ReportCalDataSetEventArgs();
        eventArgs.setDataSet(dataSet);
        eventArgs.setContext(context);
        eventArgs.setCalInfo(calculateInfo);
        List<DataSet> dataSets = hrPluginProxy.callReplace(plugin -> {
            plugin.afterCalDataSet(eventArgs);
            return eventArgs.getResult();
        });

        // Only the last plugin result is kept; with no plugins the list is empty and the input
        // DataSet is returned unchanged.
        for (DataSet result: dataSets) {
            // 不支持多次调用此插件，默认取最后一个
            resultDataSet = result;
        }
        return resultDataSet;
    }

    /**
     * Replacing the context here changes what the next calculate reuses, including the concurrency
     * ID it checks.
     */
    public void setGlobalContext(CalculateContext globalContext) {
        this.globalContext = globalContext;
    }

    public CalculateContext getGlobalContext() {
        return globalContext;
    }

}
