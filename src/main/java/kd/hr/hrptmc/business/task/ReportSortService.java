/*
 * Groups reports by the database route and business application of the entities their analysis
 * objects join. batchRptEntityByDbRoute resolves report ids to analysis object ids, then analysis
 * objects to joined entity numbers. Each entity then maps to a "routeKey:appNumber" key, and each
 * key lists every report whose analysis object has an entity under it. Route keys come from entity
 * metadata and are cached per instance, so repeated calls on one instance reuse lookups.
 */
package kd.hr.hrptmc.business.task;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.DBConfigUtil;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.complexobj.util.MapCacheUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class ReportSortService {
  private static final Log LOGGER = LogFactory.getLog(ReportSortService.class);
  /**
   * Entity number to route key, filled by getDBRouteKey. It is a plain HashMap held by this
   * instance, so its entries last as long as the instance.
   */
  private final Map<String, String> entityDbRouteCache = new HashMap<>(16);
  private final DBConfigUtil dbConfigUtil = new DBConfigUtil();
  private final MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
  
  /**
   * Loads only the id field of every report, with no filter.
   */
  public Set<Long> getAllRptPkSet() {
    HRBaseServiceHelper reportManageHelper = new HRBaseServiceHelper("hrptmc_reportmanage");
    DynamicObject[] ids = reportManageHelper.query("id", null);
    return Arrays.stream(ids).map(dyo -> dyo.getLong("id")).collect(Collectors.toSet());
  }
  
  /**
   * A report is listed under every key its analysis object's entities fall into. Example: an
   * object joining one entity on route A and one on route B puts its reports under both keys.
   * Reports whose analysis object is virtual or joins no entities appear under no key.
   */
  public Map<String, Map<Long, Set<String>>> batchRptEntityByDbRoute(Set<Long> rptIds) {

    // 查询报表对应的分析对象 & 分析对象对应的表名
    Map<Long, Long> rptAnObjMap = getRptAnObjMap(rptIds);
    Map<Long, Set<String>> anObjJoinEntity = getAnObjEntityMap(rptAnObjMap.values());

    Map<String, Map<Long, Set<String>>> dbRptEntityMap = new HashMap<>(16);

    // 按数据库路由和应用聚合数据 dbRoute:app -> anObj -> entity
    Map<String, Map<Long, Set<String>>> dbAnObjEntityMap = new HashMap<>(16);
    for (Map.Entry<Long, Set<String>> entry : anObjJoinEntity.entrySet()) {
      Long anObjPk = entry.getKey();
      try {
        Set<String> entityNumberSet = entry.getValue();
        for (String entityNumber : entityNumberSet) {
          String dbRouteKey = getDBRouteKey(entityNumber);
          String appNumber = getAppNumber(entityNumber);
          // Route and app are joined with a colon, so entities on one route but in different apps
          // form separate groups.
          String key = dbRouteKey + ":" + appNumber;
          Map<Long, Set<String>> mapSetVal = MapCacheUtil.getMapMapVal(dbAnObjEntityMap, key);
          Set<String> entitys = MapCacheUtil.getMapSetVal(mapSetVal, anObjPk);
          entitys.add(entityNumber);
          mapSetVal.put(anObjPk, entitys);
          dbAnObjEntityMap.put(key, mapSetVal);
        }
      } catch (Exception e) {
        // A failed lookup skips the rest of that analysis object's entities. Keys already added
        // for its earlier entities stay in the map.
        LOGGER.error("report_sort_data_sync fail joinentity dealFail: anObjPk:{}", anObjPk);
      }
    }

    for (Map.Entry<String, Map<Long, Set<String>>> dbEntry : dbAnObjEntityMap.entrySet()) {
      String dbRouteKey = dbEntry.getKey();
      Map<Long, Set<String>> anObjEntityMap = dbEntry.getValue();
      // 查找属于当前数据库的报表
      for (Map.Entry<Long, Long> entry : rptAnObjMap.entrySet()) {
        Long rptId = entry.getKey();
        Long anObjId = entry.getValue();
        if (anObjEntityMap.containsKey(anObjId)) {
          Map<Long, Set<String>> rtpEntityMap = MapCacheUtil.getMapMapVal(dbRptEntityMap, dbRouteKey);
          // Each report collects the entities of its analysis object under this key.
          Set<String> entitys = MapCacheUtil.getMapSetVal(rtpEntityMap, rptId);
          entitys.addAll(anObjEntityMap.get(anObjId));
          rtpEntityMap.put(rptId, entitys);
          dbRptEntityMap.put(dbRouteKey, rtpEntityMap);
        }
      }
    }
    return dbRptEntityMap;
  }

  private static Map<Long, Long> getRptAnObjMap(Set<Long> rptIds) {
    HRBaseServiceHelper reportManageHelper = new HRBaseServiceHelper("hrptmc_reportmanage");
    DynamicObject[] rptDyos = reportManageHelper.queryOriginalArray("id,anobjid", new QFilter[]{new QFilter("id", "in", rptIds)});
    // Report ids that are not found are simply absent from the map.
    return Arrays.stream(rptDyos).collect(Collectors.toMap(dyo -> dyo.getLong("id"), dyo -> dyo.getLong("anobjid")));
  }

  private static Map<Long, Set<String>> getAnObjEntityMap(Collection<Long> anObjList) {
    // 查询分析对象对应的实体标识
    if (anObjList.isEmpty()) {
      return Collections.emptyMap();
    }
    // Ids are joined straight into the SQL. The exists clause keeps only entities of analysis
    // objects whose fisvirtualentity is '0'.
    String anObjSql = "select fanobjid, fentitynumber, ftype from t_hrptmc_anobjjoinentity a where exists (select fid from t_hrptmc_analysisobject b "
        + "where a.fanobjid = b.fid and b.fisvirtualentity = '0' and b.fid in ("
        + anObjList.stream().map(String::valueOf).collect(Collectors.joining(",")) + "))";
    Map<Long, Set<String>> anObjJoinEntity = new HashMap<>(16);
    HRDBUtil.query(DBRoute.of("hr"), anObjSql, null, rs -> {
      while (rs.next()) {
        long anObjId = rs.getLong("fanobjid");
        Set<String> mapSetVal = MapCacheUtil.getMapSetVal(anObjJoinEntity, anObjId);
        mapSetVal.add(rs.getString("fentitynumber"));
        anObjJoinEntity.put(anObjId, mapSetVal);
      }
      return null;
    });
    return anObjJoinEntity;
  }
  
  /**
   * Compares each entity's route key with the first entity's key. Differing keys count only when
   * their sharing ids also differ, so two routes with one sharing id are treated as the same. An
   * empty set returns false.
   */
  private boolean isDiffDBRoute(Set<String> entityNumbers) {
    String dbRouteKey = null;
    for (String entityNumber : entityNumbers) {
      String curDBRouteKey = getDBRouteKey(entityNumber);
      if (dbRouteKey == null) {
        dbRouteKey = curDBRouteKey;
      } else if (!dbRouteKey.equals(curDBRouteKey)) {
        String sharingId = dbConfigUtil.getDBConfigSharingId(dbRouteKey);
        String curSharingId = dbConfigUtil.getDBConfigSharingId(curDBRouteKey);
        if (!sharingId.equals(curSharingId)) {
          return true;
        }
      }
    }
    return false;
  }
 
  public String getAppNumber(String entityNumber) {
    if (HRStringUtils.isEmpty(entityNumber)) {
      return "";
    }
    // Resolved through the entity metadata on every call; not cached, unlike the route key.
    MainEntityType dataEntityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
    return dataEntityType.getBizAppNumber();
  }

  public String getDBRouteKey(String entityNumber) {
    if (HRStringUtils.isEmpty(entityNumber)) {
      return "";
    }
    // An empty cached value is treated as a miss and the metadata is read again. If the entity
    // type is not found, nothing is cached and the null read from the cache is returned.
    String dbRouteKey = entityDbRouteCache.get(entityNumber);
    if (HRStringUtils.isEmpty(dbRouteKey)) {
      MainEntityType dataEntityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
      if (dataEntityType != null) {
        dbRouteKey = dataEntityType.getDBRouteKey();
        entityDbRouteCache.put(entityNumber, dbRouteKey);
      }
    }
    return dbRouteKey;
  }
}
