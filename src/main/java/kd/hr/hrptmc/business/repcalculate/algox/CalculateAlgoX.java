/*
 * The AlgoX calculator, used for reports past the single-node size limit. It arranges the rows as
 * its single-node calculator does (grouped for a summary report, one per data row for a detail
 * report), then runs an AlgoX job over them under AlgoX column names: the job orders the rows by
 * the sort keys that RowFieldParser takes from the query plan (dimensions only), and its output is
 * read back under the page's column names, ordered by the report's sorts as the single-node
 * calculator orders them (indexes too) and paged. Counts and the total row are the single-node
 * calculator's.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.CalculateStrategy;
import kd.hr.hrptmc.business.repcalculate.algo.CalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algox.helper.AlgoxJobKeyHelper;
import kd.hr.hrptmc.business.repcalculate.algox.parser.AlgoXFieldParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

public class CalculateAlgoX implements CalculateStrategy {

    private static final String SESSION_JOB_NAME = "HR_REPORT_CALCULATE_JOB";

    private final HRComplexObjContext complexObjContext;

    private final ReportCalculateInfo calculateInfo;

    private final CalculateAlgo algo;

    public CalculateAlgoX(HRComplexObjContext complexObjContext, ReportCalculateInfo calculateInfo, CalculateAlgo algo) {
        this.complexObjContext = complexObjContext;
        this.calculateInfo = calculateInfo;
        this.algo = algo;
    }

    @Override
    public DataSet calculate(int start, int limit) {
        DataSet rows = algo.rows();
        JobSession session = AlgoX.createSession(SESSION_JOB_NAME + jobKey(), SESSION_JOB_NAME + jobKey());
        DataSetX dataSetX = session.fromInput(new DataSetInput(rename(rows, true)));
        RowFieldParser rowFieldParser = new RowFieldParser(HRComplexObjQueryService.getQueryPlan(complexObjContext), calculateInfo,
                new AlgoXFieldParser(complexObjContext));
        String[] orders = rowFieldParser.getRowOrderAliasExtendArray(dataSetX);
        if (orders.length > 0) {
            dataSetX = dataSetX.orderBy(orders);
        }
        DataSetOutput output = new DataSetOutput(dataSetX.getRowMeta());
        dataSetX.output(output);
        session.commit(600, TimeUnit.SECONDS);
        return algo.page(algo.sort(rename(session.readDataSet(output.getId()), false)), start, limit);
    }

    @Override
    public long count(int start, int limit) {
        return algo.count(start, limit);
    }

    @Override
    public Long dataCount() {
        return algo.dataCount();
    }

    @Override
    public DataSet totalCalculate(int start, int limit) {
        return algo.totalCalculate(start, limit);
    }

    private String jobKey() {
        Long reportId = calculateInfo.getReportId();
        return reportId == null || reportId == 0L ? AlgoxJobKeyHelper.getRepAlgoxJobKeyByAnalyseObject(calculateInfo.getAnObjRelId())
                : AlgoxJobKeyHelper.getRepAlgoxJobKeyByReportmanage(reportId);
    }

    /** The DataSet under AlgoX column names, or back under the page's names. */
    private static DataSet rename(DataSet dataSet, boolean toAlgoX) {
        Map<String, String> columns = new LinkedHashMap<>();
        Arrays.stream(dataSet.getRowMeta().getFieldNames()).forEach(name ->
                columns.put(toAlgoX ? AlgoXFieldInfo.replaceAlgoxAlias(name) : name.replace("_DOC_SPLIT_", "."), name));
        return CalculateAlgo.project(dataSet, columns);
    }
}
