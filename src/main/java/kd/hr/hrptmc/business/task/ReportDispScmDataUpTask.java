/*
 * One-time migration job that gives each large-screen display scheme without entries a default
 * entry, carries report freeze settings over to scheme rows, enables the migrated schemes and
 * builds per-user scheme records. execute runs the steps in order inside one new transaction.
 * Scheme ids are read, then narrowed to schemes without entries, then to schemes with row, column
 * or index details, and that id list drives the entry insert and the enable update. The freeze and
 * user-scheme steps instead take the scheme map list, which step 3 narrows in place but step 4
 * does not. The job's sch_schedule record is deleted whenever a run ends without an exception.
 */
package kd.hr.hrptmc.business.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.RptDisplaySchemeService;
import kd.hr.hrptmc.business.repdesign.UserDisplaySchemeService;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.common.util.IDStringUtils;

/**
 * <h1>数据迁移-大屏方案升级</h1>
 * 为大屏方案补充默认方案条目(设置其默认方案)、升级锁定设置以及初始化用户方案管理信息
 *
 */
public class ReportDispScmDataUpTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(ReportDispScmDataUpTask.class);

    /**
     * Runs the steps in a transaction of its own (requiresNew). success becomes true only after
     * step 8, so an exception in any step rolls everything back and leaves the schedule record in
     * place. The early returns delete the schedule while the transaction is still open; the
     * success path deletes it after close.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        TXHandle txHandle = TX.requiresNew();
        boolean success = false;
        try {
            //1.获取所有的大屏方案
            List<Map<String, Long>> rptDispScmResults = getRptDispScm();
            // With no schemes at all there is nothing to migrate, so the schedule is removed and
            // the transaction closes with nothing written.
            if (rptDispScmResults.isEmpty()) {
                deleteSchedule();
                return;
            }
            //2.获取所有的大屏方案条目
            List<Map<String, Long>> rptDispScmEtyResults = getRptDispScmEtyResults();
            //3.移除已存在条目的方案，已有条目的方案不需要进行任何处理
            List<Long> rptDispScmIds = removeEtyNotEmptyData(rptDispScmResults, rptDispScmEtyResults);
            // Every scheme already has an entry, so nothing needs upgrading.
            if (rptDispScmIds.isEmpty()) {
                deleteSchedule();
                return;
            }
            //4.筛选存在明细(行、列、指标)的大屏方案
            rptDispScmIds = getRptDispScmEtyDetailResults(rptDispScmIds);
            // None of the remaining schemes has a row, column or index, so no default entry is
            // created for any of them.
            if (rptDispScmIds.isEmpty()) {
                deleteSchedule();
                return;
            }
            //5.默认方案处理：添加一条默认的方案条目，如果当前方案升级前已有默认方案，则设为默认方案，否则设置为普通方案
            updateDefaultRptDispScm(rptDispScmIds);
            //6.锁定处理，根据报表锁定设置升级方案行的锁定状态
            updateFreeze(rptDispScmResults);
            //7.启用
            DB.execute(new DBRoute("hr"), "update t_hrptmc_rptdispscm set fenable='1' where fid in " + IDStringUtils.genInIdSql(rptDispScmIds.toArray()));
            //8.初始化用户方案管理信息
            insertUserRptDispScm(rptDispScmResults);
            //设置变量状态
            success = true;
        }
        catch (Exception ex) {
            LOGGER.error("rule_transfer_exception: ", ex);
            // The exception is logged and not rethrown, so the caller sees a normal return while
            // all inserts and updates above are undone.
            txHandle.markRollback();
        }
        finally {
            txHandle.close();
        }
        // Checked after close, so this schedule deletion runs outside the migration transaction.
        if (success) {
            deleteSchedule();
        }
    }

    /**
     * 初始化用户方案
     *
     * @param rptDispScmResults 方案数据
     */
    private void insertUserRptDispScm(List<Map<String, Long>> rptDispScmResults) {
        // Iterates the scheme maps narrowed by step 3 only, so schemes dropped in step 4 for
        // having no details are still visited here.
        for (Map<String, Long> rptDispScmResult : rptDispScmResults) {
            long workRptId = rptDispScmResult.get("fworkrptid");
            long rptManageId = rptDispScmResult.get("frptmanageid");
            // 初始化
            RptDisplaySchemeInfo rptDisplaySchemeInfo = RptDisplaySchemeService.getRptDisplaySchemeInfo(workRptId);
            // A scheme for which the service returns no info is skipped rather than failing the
            // run.
            if (null == rptDisplaySchemeInfo) {
                continue;
            }
            DynamicObjectCollection newUserDispScmDys = new DynamicObjectCollection();
            // Builds one user-scheme object per child entry, filled from the report manage id, the
            // work report id and that entry.
            for (RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo : rptDisplaySchemeInfo.getChildren()) {
                DynamicObject userDispScmDy = ReportManageService.generateUserDispScmDy();
                UserDisplaySchemeService.handlerUserDispScm(rptManageId, workRptId, rptDisplaySchemeEtyInfo, userDispScmDy);
                newUserDispScmDys.add(userDispScmDy);
            }
            // Saves once per scheme; a scheme with no children passes an empty collection.
            ReportManageService.batchSaveUserDispScm(newUserDispScmDys);
        }
    }

    /**
     * 删除定时器
     *
     */
    private void deleteSchedule() {
        // Deletes every sch_schedule record whose number equals this job's fixed number.
        HRBaseServiceHelper scheduleHelper = new HRBaseServiceHelper("sch_schedule");
        scheduleHelper.deleteByFilter(new QFilter[]{new QFilter("number", "=", "hrptmc_ReportDispScmDataUpTask_SKDP_S")});
    }

    /**
     * 移除具有条目的方案数据
     *
     * @param rptDispScmResults    方案数据
     * @param rptDispScmEtyResults 条目结果集
     * @return 满足条件的方案id集合
     */
    private List<Long> removeEtyNotEmptyData(List<Map<String, Long>> rptDispScmResults, List<Map<String, Long>> rptDispScmEtyResults) {
        // 移除有条目的方案
        List<Long> rptDispScmIds = rptDispScmResults.stream().map(rptDispScmResult -> rptDispScmResult.get("fid")).collect(Collectors.toList());
        // An entry's fid is the id of the scheme it belongs to (its own key is frptdispscmid), so
        // any entry marks its scheme as already handled, the ones updateDefaultRptDispScm inserts
        // included.
        List<Long> rptDispScmEtyIds = rptDispScmEtyResults.stream().map(rptDispScmEtyResult -> rptDispScmEtyResult.get("fid")).collect(Collectors.toList());
        // removeIf changes the caller's list in place, which is how steps 6 and 8 in execute see
        // only the schemes left here.
        rptDispScmResults.removeIf(rptDispScmResult -> rptDispScmEtyIds.contains(rptDispScmResult.get("fid")));
        // Example: scheme ids [5, 6, 7] with entry ids [6] leave [5, 7].
        rptDispScmIds.removeAll(rptDispScmEtyIds);
        return rptDispScmIds;
    }

    /**
     * 更新默认方案
     *
     * @param rptDispScmIds 大屏方案id
     * @apiNote 内部使用批量插入
     */
    private void updateDefaultRptDispScm(List<Long> rptDispScmIds) {
        // A scheme is default when any of its rows, columns or indexes carries fdefaultscheme '1'.
        Set<Long> defaultRptDispScmIds = getDefaultRptDispScmIds(rptDispScmIds);
        List<Object[]> paramList = new ArrayList<>(rptDispScmIds.size());
        for (Long rptDispScmId : rptDispScmIds) {
            Object[] param = new Object[4];
            // The new entry belongs to the scheme (fid) and takes the scheme id as its own key
            // (frptdispscmid), which the scheme's old rows, columns and indexes already point at.
            param[0] = rptDispScmId;
            param[1] = rptDispScmId;
            param[2] = ResManager.loadKDString("报表默认方案", "ReportManageService_0", "hrmp-hrptmc-business");
            // Example: scheme 101 with a default-flagged column gets fdefault '1'; scheme 102 with
            // none gets '0'.
            param[3] = defaultRptDispScmIds.contains(rptDispScmId) ? "1" : "0";
            paramList.add(param);
        }
        // Every inserted entry gets a single-space description and sequence 0.
        String insertSql = "INSERT INTO t_hrptmc_rptdispscmety (fid, frptdispscmid, fname, fdescription, fdefault, fseq) VALUES (?, ?, ?, ' ', ?, 0)";
        DB.executeBatch(new DBRoute("hr"), insertSql, paramList);
    }

    /**
     * 获取默认方案
     *
     * @param rptDispScmIds 大屏方案id集合
     * @return 具有默认方案明细的方案id
     */
    private Set<Long> getDefaultRptDispScmIds(List<Long> rptDispScmIds) {
        // 设置方案内默认方案
        Set<Long> defaultRows = getDefaultRptDispScmIds("t_hrptmc_rptdispscmrow", rptDispScmIds);
        Set<Long> defaultCols = getDefaultRptDispScmIds("t_hrptmc_rptdispscmcol", rptDispScmIds);
        Set<Long> defaultIdxs = getDefaultRptDispScmIds("t_hrptmc_rptdispscmidx", rptDispScmIds);
        // Union of the three sets; a scheme found in several tables appears once.
        Set<Long> defaultRptDispScmIds = new HashSet<>(4);
        defaultRptDispScmIds.addAll(defaultRows);
        defaultRptDispScmIds.addAll(defaultCols);
        defaultRptDispScmIds.addAll(defaultIdxs);
        return defaultRptDispScmIds;
    }

    /**
     * 获取方案数据
     *
     * @return 大屏方案
     */
    private List<Map<String, Long>> getRptDispScm() {
        // Reads every scheme with no filter. rs.getLong yields 0 for a NULL column, so a missing
        // frptmanageid or fworkrptid shows as 0 in the map.
        return DB.query(new DBRoute("hr"), "select fid,frptmanageid,fworkrptid from t_hrptmc_rptdispscm", rs -> {
            List<Map<String, Long>> results = new ArrayList<>(100);
            while (rs.next()) {
                Map<String, Long> param = new HashMap<>(4);
                param.put("fid", rs.getLong("fid"));
                param.put("frptmanageid", rs.getLong("frptmanageid"));
                param.put("fworkrptid", rs.getLong("fworkrptid"));
                results.add(param);
            }
            return results;
        });
    }

    /**
     * 获取所有方案和条目的关系
     *
     * @return 方案条目数据
     */
    private List<Map<String, Long>> getRptDispScmEtyResults() {
        // Reads every entry row of every scheme, with no filter.
        return DB.query(new DBRoute("hr"), "select frptdispscmid,fid from t_hrptmc_rptdispscmety", rs -> {
            List<Map<String, Long>> results = new ArrayList<>(100);
            while (rs.next()) {
                Map<String, Long> param = new HashMap<>(4);
                param.put("frptdispscmid", rs.getLong("frptdispscmid"));
                param.put("fid", rs.getLong("fid"));
                results.add(param);
            }
            return results;
        });
    }

    /**
     * 获取明细数据
     *
     * @param rptDispScmIds 方案id
     * @return rptDispScmIds 具有明细的方案id
     */
    private List<Long> getRptDispScmEtyDetailResults(List<Long> rptDispScmIds) {
        // The set merges ids found in several tables or on several rows. Example: scheme 7 with
        // two rows and one index is kept once. The returned list follows HashSet order, not input
        // order.
        Set<Long> existRptDispScmIds = new HashSet<>(rptDispScmIds.size());
        // 方案行
        String rowSql = "select frptdispscmid from t_hrptmc_rptdispscmrow where frptdispscmid in " + IDStringUtils.genInIdSql(rptDispScmIds.toArray());
        existRptDispScmIds.addAll(DB.query(new DBRoute("hr"), rowSql, rs -> {
            List<Long> results = new ArrayList<>(100);
            while (rs.next()) {
                results.add(rs.getLong("frptdispscmid"));
            }
            return results;
        }));
        // 方案列
        String colSql = "select frptdispscmid from t_hrptmc_rptdispscmcol where frptdispscmid in " + IDStringUtils.genInIdSql(rptDispScmIds.toArray());
        existRptDispScmIds.addAll(DB.query(new DBRoute("hr"), colSql, rs -> {
            List<Long> results = new ArrayList<>(100);
            while (rs.next()) {
                results.add(rs.getLong("frptdispscmid"));
            }
            return results;
        }));
        // 方案指标
        String idxSql = "select frptdispscmid from t_hrptmc_rptdispscmidx where frptdispscmid in " + IDStringUtils.genInIdSql(rptDispScmIds.toArray());
        // One row, one column or one index is enough for a scheme to be kept.
        existRptDispScmIds.addAll(DB.query(new DBRoute("hr"), idxSql, rs -> {
            List<Long> results = new ArrayList<>(100);
            while (rs.next()) {
                results.add(rs.getLong("frptdispscmid"));
            }
            return results;
        }));
        return new ArrayList<>(existRptDispScmIds);
    }

    /**
     * 处理锁定设置
     *
     * @param rptDispScmResults 方案数据
     */
    private void updateFreeze(List<Map<String, Long>> rptDispScmResults) {
        // Maps fworkrptid to scheme fid. Collectors.toMap throws IllegalStateException if two
        // schemes share a fworkrptid; execute catches it and rolls back.
        Map<Long, Long> workRptDispScmIds = rptDispScmResults.stream().collect(Collectors.toMap(rptDispScmResult -> rptDispScmResult.get("fworkrptid"),
                rptDispScmResult -> rptDispScmResult.get("fid")));
        List<Map<String, Long>> freezeResults = getFreezeResults(rptDispScmResults);
        // No config with a positive ffree means no rows are frozen.
        if (CollectionUtils.isNotEmpty(freezeResults)) {
            List<Object[]> paramList = new ArrayList<>(freezeResults.size());
            for (Map<String, Long> freezeResult : freezeResults) {
                Object[] param = new Object[2];
                // Maps the config's work report back to its scheme. Configs were queried with
                // these same work report ids, so each one has a mapping.
                param[0] = workRptDispScmIds.get(freezeResult.get("fworkrptid"));
                param[1] = freezeResult.get("ffree");
                paramList.add(param);
            }
            // Example: ffree 3 sets ffreeze '1' on the scheme's rows whose fbizindex is below 3.
            // Rows at 3 or above keep their current ffreeze.
            String updateSql = "update t_hrptmc_rptdispscmrow set ffreeze = '1' where frptdispscmid = ? and fbizindex < ?";
            DB.executeBatch(new DBRoute("hr"), updateSql, paramList);
        }
    }

    /**
     * 获取锁定数据
     *
     * @param rptDispScmResults 大屏方案数据
     * @return 锁定数据
     */
    private List<Map<String, Long>> getFreezeResults(List<Map<String, Long>> rptDispScmResults) {
        List<Long> workRptIds = rptDispScmResults.stream().map(rptDispScmResult -> rptDispScmResult.get("fworkrptid")).collect(Collectors.toList());
        // The work report ids come from the scheme maps narrowed by step 3. Only configs with
        // ffree above 0 are read.
        String sql = "select frptmanageid,fworkrptid,ffree from t_hrptmc_reportconfig where ffree > 0 and fworkrptid in " + IDStringUtils.genInIdSql(workRptIds.toArray());
        return DB.query(new DBRoute("hr"), sql, rs -> {
            List<Map<String, Long>> results = new ArrayList<>(100);
            while (rs.next()) {
                Map<String, Long> param = new HashMap<>(4);
                // Each map holds only the two values that updateFreeze reads.
                param.put("fworkrptid", rs.getLong("fworkrptid"));
                param.put("ffree", rs.getLong("ffree"));
                results.add(param);
            }
            return results;
        });
    }

    /**
     * 获取默认方案id
     *
     * @param table         方案表
     * @param rptDispScmIds 方案id
     * @return 默认方案id
     */
    private Set<Long> getDefaultRptDispScmIds(String table, List<Long> rptDispScmIds) {
        // table is concatenated into the SQL and is always one of the three detail table names
        // passed by getDefaultRptDispScmIds. The IN list follows "in" directly.
        String sql = "select frptdispscmid from " + table + " where fdefaultscheme = '1' and frptdispscmid in" + IDStringUtils.genInIdSql(rptDispScmIds.toArray());
        return DB.query(new DBRoute("hr"), sql, rs -> {
            Set<Long> results = new HashSet<>(4);
            while (rs.next()) {
                results.add(rs.getLong("frptdispscmid"));
            }
            return results;
        });
    }
}
