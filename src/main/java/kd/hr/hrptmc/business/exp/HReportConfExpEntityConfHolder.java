/*
 * Builds the export configuration trees used to export and import HR report settings. For each
 * HREXPImpEnum kind, getExpConfInstance picks a builder that creates a root
 * HReportConfExpEntityConf and hangs one-to-one and one-to-many child confs off it. Each conf is
 * made by genSimpleConf from the entity's stored property names, as gathered by getAllDbProps, and
 * confs whose columns point at other data get reference markers, default values or key fields.
 * getJsonEntityKey and getExpSheetHead each build a fresh tree with a new MainEntityTypeUtil, then
 * read it back into a parent-to-child entity map or a sheet header list. Nothing is cached between
 * calls, so every call rebuilds the tree from entity metadata.
 */
package kd.hr.hrptmc.business.exp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.complexobj.util.MapCacheUtil;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;
import kd.hr.hrptmc.common.model.exp.RptRefComplexPropBo;

/**
 * Holds only static builders, and every conf they return is newly constructed, so callers may
 * change a returned tree without affecting later calls.
 */
public class HReportConfExpEntityConfHolder {

    /**
     * Dispatches on the enum by identity comparison. Any value without a builder, including null,
     * yields null, which both public readers below turn into a KDBizException. The passed util
     * supplies metadata and display names for every entity in the tree.
     */
    public static HReportConfExpEntityConf getExpConfInstance(MainEntityTypeUtil entityTypeUtil, HREXPImpEnum expEnum) {
        if (HREXPImpEnum.ANALYSEOBJECT == expEnum) {
            return getAnObjExpConfIns(entityTypeUtil);
        } else if (HREXPImpEnum.REPORTMANAGE == expEnum) {
            return getReportExpConfIns(entityTypeUtil);
        } else if (HREXPImpEnum.BUSISERVICE == expEnum) {
            return getBusinessExpConfIns(entityTypeUtil);
        } else if (HREXPImpEnum.PREINDEX == expEnum) {
            return getPreIndexExpConfIns(entityTypeUtil);
        } else if (HREXPImpEnum.QUERYFIELD == expEnum) {
            return getQueryFieldExpConfInfo(entityTypeUtil);
        } else if (HREXPImpEnum.CUSTOMSORT == expEnum) {
            return getCustomSortConfIns(entityTypeUtil);
        } else if (HREXPImpEnum.WORKREPORT == expEnum) {
            return getWorkSheetConfIns(entityTypeUtil);
        }
        return null;
    }

    /**
     * Maps each first-level child's entity number to the entity numbers of its own one-to-many
     * children, so the root's own children are never keys. For REPORTMANAGE the map holds
     * hrptmc_reportmark to hrptmc_rptmarkcontent, hrptmc_rptdispscm to hrptmc_rptdispscmidx,
     * hrptmc_rptcomref to hrptmc_commonsort, and hrptmc_reportconfig to hrptmc_algorithmcol. For
     * ANALYSEOBJECT no child has sub-confs, so the map comes back empty.
     */
    public static Map<String, Set<String>> getJsonEntityKey(HREXPImpEnum expEnum) {
        MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
        HReportConfExpEntityConf expEntityConf = getExpConfInstance(entityTypeUtil, expEnum);
        // A null conf means the enum has no builder in getExpConfInstance.
        if (expEntityConf == null) {
            throw new KDBizException("error HREXPImpEnum");
        }
        Map<String, Set<String>> map = new HashMap<>(10);
        // One-to-one children are walked before one-to-many ones, and both feed the same map.
        expEntityConf.getOne2OneConfList()
            .forEach(confExpEntityConf -> {
                recordJsonEntityKey(map, confExpEntityConf);
            });
        expEntityConf.getOne2ManyConfList()
            .forEach(confExpEntityConf -> {
                recordJsonEntityKey(map, confExpEntityConf);
            });

        return map;
    }

    /**
     * Adds one entry per grandchild, keyed by the given child's entity number. When that child has
     * no one-to-many confs the loop body never runs and no key is made, so the map never receives
     * a key without at least one value.
     */
    private static void recordJsonEntityKey(Map<String, Set<String>> map, HReportConfExpEntityConf confExpEntityConf) {
        for (HReportConfExpEntityConf subEntityConf : confExpEntityConf.getOne2ManyConfList()) {
            Set<String> mapSetVal = MapCacheUtil.getMapSetVal(map, confExpEntityConf.getEntityNumber());
            mapSetVal.add(subEntityConf.getEntityNumber());
            // Putting the set back keeps it stored under the key whether or not the helper had
            // already placed it in the map.
            map.put(confExpEntityConf.getEntityNumber(), mapSetVal);
        }
    }

    /**
     * Builds the header row for an export sheet: the root entity's field names, then one column
     * per one-to-one child, then one per one-to-many child, each named by entity number. For
     * PREINDEX that is the hrptmc_preindex fields followed by hrptmc_dimmap. For REPORTMANAGE the
     * fields are followed by hrptmc_reportmark, hrptmc_paramconfig, hrptmc_calculatefield,
     * hrptmc_filter, hrptmc_reportjump, hrptmc_rptdispscm, hrptmc_reportpreindex, hrptmc_rptcomref,
     * hrptmc_splitdate and hrptmc_reportconfig. Deeper children get no column of their own.
     */
    public static List<String> getExpSheetHead(HREXPImpEnum expEnum) {
        MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
        HReportConfExpEntityConf expEntityConf = getExpConfInstance(entityTypeUtil, expEnum);
        if (expEntityConf == null) {
            throw new KDBizException("error HREXPImpEnum");
        }
        List<String> headList = new ArrayList<>(10);
        List<String> fieldList = expEntityConf.getFieldList();
        // The fields are copied into a new list, so adding child columns never changes the conf's
        // own field list.
        headList.addAll(fieldList);
        List<HReportConfExpEntityConf> one2OneConfList = expEntityConf.getOne2OneConfList();
        // Each child list is null-checked, so a conf with unset lists yields only its field
        // columns.
        if (one2OneConfList != null) {
            one2OneConfList.stream()
                .map(HReportConfExpEntityConf::getEntityNumber)
                .forEach(headList::add);
        }
        List<HReportConfExpEntityConf> one2ManyConfList = expEntityConf.getOne2ManyConfList();
        if (one2ManyConfList != null) {
            one2ManyConfList.stream()
                .map(HReportConfExpEntityConf::getEntityNumber)
                .forEach(headList::add);
        }
        return headList;
    }

    /**
     * Top-level query-field export. dimcount is left out of the columns, and unlike the other
     * roots it carries the relation field anobj.
     */
    private static HReportConfExpEntityConf getQueryFieldExpConfInfo(MainEntityTypeUtil entityTypeUtil) {
        String entityNumber = "hrptmc_anobjqueryfield";
        return genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
            getAllDbProps(entityTypeUtil, entityNumber, "dimcount"), "anobj");
    }

    /**
     * Flat export of the business service entity: all stored fields, with no children and no
     * relation field.
     */
    private static HReportConfExpEntityConf getBusinessExpConfIns(MainEntityTypeUtil entityTypeUtil) {
        String entityNumber = "hrptmc_busiservice";
        String fields = getAllDbProps(entityTypeUtil, entityNumber);
        return genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber), fields, null);
    }

    /**
     * Work report root linked by rptmanage. Its row, column and reference-line confs are
     * one-to-many children, each linked by workrpt.
     */
    private static HReportConfExpEntityConf getWorkSheetConfIns(MainEntityTypeUtil entityTypeUtil) {
        String entityNumber = "hrptmc_workreport";
        HReportConfExpEntityConf workSheet = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber), "rptmanage");
        List<HReportConfExpEntityConf> one2ManyConfList = new ArrayList<>(10);
        entityNumber = "hrptmc_rowfield";
        one2ManyConfList.add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
            getAllDbProps(entityTypeUtil, entityNumber), "workrpt"));
        entityNumber = "hrptmc_colfield";
        one2ManyConfList.add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
            getAllDbProps(entityTypeUtil, entityNumber), "workrpt"));
        entityNumber = "hrptmc_reflineconf";
        one2ManyConfList.add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
            getAllDbProps(entityTypeUtil, entityNumber), "workrpt"));
        // Replaces whatever one-to-many list the conf held, so these three children are its only
        // ones.
        workSheet.setOne2ManyConfList(one2ManyConfList);
        // The row and column properties are flagged as condition-style references, the same marker
        // the report root uses.
        RptRefComplexPropBo conditionStyle = new RptRefComplexPropBo("", "row,column");
        conditionStyle.markConditionStyle();
        workSheet.addRefComplexProp(conditionStyle);
        return workSheet;
    }

    /**
     * Custom sort root linked by rptmanage. Its entryentity column is marked as a custom-sort
     * reference through entitynumber, with the special filter pair fieldtype and basedata.
     */
    private static HReportConfExpEntityConf getCustomSortConfIns(MainEntityTypeUtil entityTypeUtil) {
        String entityNumber = "hrptmc_customsort";
        HReportConfExpEntityConf customSort = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber),
            "rptmanage");
        RptRefComplexPropBo customRefConf = new RptRefComplexPropBo("entitynumber", "entryentity");
        customRefConf.markCustomSort();
        customRefConf.addSpecialQFilter("fieldtype", "basedata");
        customSort.addRefComplexProp(customRefConf);
        return customSort;
    }

    /**
     * Pre-index root with no relation field and a single child, hrptmc_dimmap linked by preindex.
     * The child is appended to the list the conf already holds rather than to a new list.
     */
    private static HReportConfExpEntityConf getPreIndexExpConfIns(MainEntityTypeUtil entityTypeUtil) {
        String entityNumber = "hrptmc_preindex";
        String fields = getAllDbProps(entityTypeUtil, entityNumber);
        HReportConfExpEntityConf repIdxConf = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), fields, null);
        entityNumber = "hrptmc_dimmap";
        repIdxConf.getOne2ManyConfList()
            .add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
                getAllDbProps(entityTypeUtil, entityNumber), "preindex"));
        return repIdxConf;
    }

    /**
     * Report root. publishrptstatus is excluded and the analysis-object key is read from anobjid.
     * createorg, datafilter and row,column get reference markers: createorg points at bos_org,
     * datafilter is a condition, and row,column is a condition style. The one-to-one list is
     * filled before the one-to-many list, and each fill method sets its list, replacing any
     * earlier one.
     */
    private static HReportConfExpEntityConf getReportExpConfIns(MainEntityTypeUtil entityTypeUtil) {
        String entityNumber = "hrptmc_reportmanage";
        String fields = getAllDbProps(entityTypeUtil, entityNumber, "publishrptstatus");
        HReportConfExpEntityConf reportExpConf = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), fields, null);
        // 默认发布状态
        reportExpConf.addDefVal("publishstatus", "B");
        reportExpConf.addDefVal("publishworkstatus", "B");
        reportExpConf.setAnObjPkField("anobjid");
        RptRefComplexPropBo adminOrgRefBo = new RptRefComplexPropBo("", "createorg");
        adminOrgRefBo.setEntityNumber("bos_org");
        reportExpConf.addRefComplexProp(adminOrgRefBo);
        RptRefComplexPropBo filterRefBo = new RptRefComplexPropBo("", "datafilter");
        filterRefBo.markCondition();
        reportExpConf.addRefComplexProp(filterRefBo);
        RptRefComplexPropBo conditionStyle = new RptRefComplexPropBo("", "row,column");
        conditionStyle.markConditionStyle();
        reportExpConf.addRefComplexProp(conditionStyle);
        fillOne2OneConfList(entityTypeUtil, reportExpConf);
        fillOne2ManyConfList(entityTypeUtil, reportExpConf);
        return reportExpConf;
    }

    /**
     * Sets the report's one-to-many children in this order, which getExpSheetHead keeps as column
     * order: calculated fields, filters, jumps, display schemes, pre-indexes, common sort refs,
     * split dates and report config.
     */
    private static void fillOne2ManyConfList(MainEntityTypeUtil entityTypeUtil, HReportConfExpEntityConf reportExpConf) {
        List<HReportConfExpEntityConf> one2ManyConfList = new ArrayList<>(10);
        String entityNumber = "hrptmc_calculatefield";
        HReportConfExpEntityConf calFieldExpConf = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber), "report");
        // Both expr and viewexpr hold expressions, so each gets its own expression marker.
        RptRefComplexPropBo exprRefBo = new RptRefComplexPropBo("", "expr");
        exprRefBo.markExpr();
        calFieldExpConf.addRefComplexProp(exprRefBo);
        RptRefComplexPropBo viewExprRefBo = new RptRefComplexPropBo("", "viewexpr");
        viewExprRefBo.markExpr();
        calFieldExpConf.addRefComplexProp(viewExprRefBo);
        one2ManyConfList.add(calFieldExpConf);

        entityNumber = "hrptmc_filter";
        HReportConfExpEntityConf filterExpConf = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber),
            "rptmanage");
        // The default values and filter ranges of basedata filters refer through anobjfield.
        // setStoreFieldIsPk flags that stored value as a primary key.
        RptRefComplexPropBo defValCompConf = new RptRefComplexPropBo("anobjfield",
            "bddefaultvalue");
        defValCompConf.setStoreFieldIsPk(true);
        filterExpConf.addRefComplexProp(defValCompConf);
        RptRefComplexPropBo rangCompConf = new RptRefComplexPropBo("anobjfield",
            "bdfilterrange");
        rangCompConf.setStoreFieldIsPk(true);
        filterExpConf.addRefComplexProp(rangCompConf);
        one2ManyConfList.add(filterExpConf);

        entityNumber = "hrptmc_reportjump";
        HReportConfExpEntityConf jumpExpConf = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber), "report");
        // Jump rules live in the jumpruleentry entry. sourcefield refers through targetfield, with
        // the special filter pair type and value.
        RptRefComplexPropBo jumpConf = new RptRefComplexPropBo("targetfield", "sourcefield");
        jumpConf.markEntryField("jumpruleentry");
        jumpConf.addSpecialQFilter("type", "value");
        jumpExpConf.addRefComplexProp(jumpConf);
        one2ManyConfList.add(jumpExpConf);

        entityNumber = "hrptmc_rptdispscm";
        HReportConfExpEntityConf rptDispScm = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber),
            "rptmanage");
        entityNumber = "hrptmc_rptdispscmidx";
        rptDispScm.getOne2ManyConfList()
            .add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
                getAllDbProps(entityTypeUtil, entityNumber), "rptdispscm"));
        one2ManyConfList.add(rptDispScm);

        // 报表预置指标
        entityNumber = "hrptmc_reportpreindex";
        HReportConfExpEntityConf rptPreIdx = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber), "report");
        one2ManyConfList.add(rptPreIdx);

        // 公共排序引用
        entityNumber = "hrptmc_rptcomref";
        HReportConfExpEntityConf comSortRef = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber),
            "rptmanage");
        // The common sort child is linked through commonsort.id on this conf and through relField
        // id on the child. Its entryentity is left out of the child's columns.
        comSortRef.setForeignKey("commonsort.id");
        entityNumber = "hrptmc_commonsort";
        comSortRef.getOne2ManyConfList()
            .add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
                getAllDbProps(entityTypeUtil, entityNumber, "entryentity"), "id"));
        one2ManyConfList.add(comSortRef);

        // 拆分日期
        entityNumber = "hrptmc_splitdate";
        one2ManyConfList.add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
            getAllDbProps(entityTypeUtil, entityNumber), "rptmanage"));

        // 报表配置
        entityNumber = "hrptmc_reportconfig";
        HReportConfExpEntityConf reportConfig = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber), "rptmanage");
        entityNumber = "hrptmc_algorithmcol";
        reportConfig.getOne2ManyConfList()
            .add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
                getAllDbProps(entityTypeUtil, entityNumber), "rptconfig"));
        one2ManyConfList.add(reportConfig);

        reportExpConf.setOne2ManyConfList(one2ManyConfList);
    }

    /**
     * Sets two one-to-one children. The report mark has its own one-to-many child,
     * hrptmc_rptmarkcontent, linked by rptmark. The parameter config is linked by report and
     * leaves out newtable, newentitynum and schedulestatus.
     */
    private static void fillOne2OneConfList(MainEntityTypeUtil entityTypeUtil, HReportConfExpEntityConf reportExpConf) {
        List<HReportConfExpEntityConf> one2OneConfList = new ArrayList<>(10);
        String entityNumber = "hrptmc_reportmark";
        HReportConfExpEntityConf reportMark = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber), "rptmanage");
        entityNumber = "hrptmc_rptmarkcontent";
        reportMark.getOne2ManyConfList()
            .add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
                getAllDbProps(entityTypeUtil, entityNumber), "rptmark"));
        one2OneConfList.add(reportMark);
        // 参数配置
        entityNumber = "hrptmc_paramconfig";
        one2OneConfList.add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
            getAllDbProps(entityTypeUtil, entityNumber, "newtable", "newentitynum",
                "schedulestatus"),
            "report"));
        reportExpConf.setOne2OneConfList(one2OneConfList);
    }

    /**
     * Analysis-object root: no relation field, key read from id, and datafilter marked as a
     * condition. It has an empty one-to-one list and seven one-to-many children, all linked by
     * anobj.
     */
    private static HReportConfExpEntityConf getAnObjExpConfIns(MainEntityTypeUtil entityTypeUtil) {
        String entityNumber = "hrptmc_analyseobject";
        String entityDesc = entityTypeUtil.getEntityDisplayName(entityNumber);
        String fields = getAllDbProps(entityTypeUtil, entityNumber);
        HReportConfExpEntityConf anObjExpConf = genSimpleConf(entityNumber, entityDesc, fields, null);
        anObjExpConf.setAnObjPkField("id");
        RptRefComplexPropBo filterRefBo = new RptRefComplexPropBo("", "datafilter");
        filterRefBo.markCondition();
        anObjExpConf.addRefComplexProp(filterRefBo);

        List<HReportConfExpEntityConf> one2OneConfList = new ArrayList<>(10);
        // An empty list rather than none, so readers see no one-to-one children.
        anObjExpConf.setOne2OneConfList(one2OneConfList);

        List<HReportConfExpEntityConf> one2ManyConfList = new ArrayList<>(10);
        // 计算字段
        entityNumber = "hrptmc_calculatefield";
        HReportConfExpEntityConf calFieldExpConf = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber), "anobj");
        RptRefComplexPropBo exprRefBo = new RptRefComplexPropBo("", "expr");
        exprRefBo.markExpr();
        calFieldExpConf.addRefComplexProp(exprRefBo);
        RptRefComplexPropBo viewExprRefBo = new RptRefComplexPropBo("", "viewexpr");
        viewExprRefBo.markExpr();
        calFieldExpConf.addRefComplexProp(viewExprRefBo);
        one2ManyConfList.add(calFieldExpConf);

        // 多表关联
        entityNumber = "hrptmc_anobjjoinentity";
        one2ManyConfList.add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
            getAllDbProps(entityTypeUtil, entityNumber), "anobj"));

        // 透视汇总
        entityNumber = "hrptmc_anobjpivot";
        HReportConfExpEntityConf anObjPivot = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber), "anobj");
        // pivotdimval refers through pivotdim with no marker, so only the plain reference is
        // recorded.
        RptRefComplexPropBo dimRefBo = new RptRefComplexPropBo("pivotdim",
            "pivotdimval");
        anObjPivot.addRefComplexProp(dimRefBo);
        one2ManyConfList.add(anObjPivot);

        // 实体关系
        entityNumber = "hrptmc_anobjentityrel";
        HReportConfExpEntityConf anobjRelConf = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber), "anobj");
        // Join conditions are kept in the joinconditions entry. rightpropval refers through
        // leftprop, with the special filter pair rightproptype and value.
        RptRefComplexPropBo joinCondField = new RptRefComplexPropBo("leftprop", "rightpropval");
        joinCondField.markJoinCondition("joinconditions");
        joinCondField.addSpecialQFilter("rightproptype", "value");
        anobjRelConf.addRefComplexProp(joinCondField);
        one2ManyConfList.add(anobjRelConf);

        // 分组字段
        entityNumber = "hrptmc_anobjgroupfield";
        HReportConfExpEntityConf groupFieldConfig = genSimpleConf(entityNumber,
            entityTypeUtil.getEntityDisplayName(entityNumber), getAllDbProps(entityTypeUtil, entityNumber), "anobj");
        // Group conditions in group.itemcondition refer through anobjfield, flagged as a primary
        // key and marked as one-to-entity.
        RptRefComplexPropBo groupField = new RptRefComplexPropBo("anobjfield", "group.itemcondition");
        groupField.setStoreFieldIsPk(true);
        groupField.markOneToEntity();
        groupFieldConfig.addRefComplexProp(groupField);
        one2ManyConfList.add(groupFieldConfig);

        // 分析对象侧边栏
        entityNumber = "hrptmc_anobjsidebar";
        one2ManyConfList.add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
            getAllDbProps(entityTypeUtil, entityNumber), "anobj"));

        // 分析对象权限规则
        entityNumber = "hrptmc_permrule";
        one2ManyConfList.add(genSimpleConf(entityNumber, entityTypeUtil.getEntityDisplayName(entityNumber),
            getAllDbProps(entityTypeUtil, entityNumber), "anobj"));
        anObjExpConf.setOne2ManyConfList(one2ManyConfList);
        return anObjExpConf;
    }

    /**
     * Makes a leaf conf from a comma-separated field string, with relField stored as given (null
     * for roots). The split array is copied into an ArrayList because Arrays.asList alone is
     * fixed-size. For example, name,number,org gives the list [name, number, org].
     */
    private static HReportConfExpEntityConf genSimpleConf(String entityNumber, String entityDesc, String fields,
                                                          String relField) {
        HReportConfExpEntityConf conf = new HReportConfExpEntityConf();
        conf.setEntityNumber(entityNumber);
        conf.setEntityDesc(entityDesc);
        conf.setRelField(relField);
        conf.setFieldList(new ArrayList<>(Arrays.asList(fields.split(","))));
        return conf;
    }

    /**
     * Returns the names of stored properties as a comma-joined string. Properties flagged dbIgnore
     * are skipped, as is any name in the fixed audit list or in ignore. A name ending in _id loses
     * that suffix before the ignore check, so org_id becomes org and is skipped if org is ignored.
     */
    private static String getAllDbProps(MainEntityTypeUtil mainEntityTypeUtil, String entityNumber, String... ignore) {
        MainEntityType mainEntityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
        List<String> ignoreFieldList = new ArrayList<>(
            Arrays.asList("multilanguagetext", "creator", "creator_id", "modifier_id", "disabler_id", "disabler",
                "disabledate", "createtime", "modifier", "modifytime", "masterid"));
        // Called with no extra names, Java passes an empty array, so the length check skips the
        // addAll.
        if (ignore != null && ignore.length > 0) {
            ignoreFieldList.addAll(Arrays.asList(ignore));
        }
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        List<String> allDbPropNameList = new ArrayList<>(10);
        for (IDataEntityProperty property : properties) {
            String propertyName = property.getName();
            // Cutting three characters removes exactly the _id suffix.
            if (propertyName.endsWith("_id")) {
                propertyName = propertyName.substring(0, propertyName.length() - 3);
            }
            if (property.isDbIgnore() || ignoreFieldList.contains(propertyName)) {
                continue;
            }
            allDbPropNameList.add(propertyName);
        }
        // Order follows the metadata property collection, and through genSimpleConf this becomes
        // the sheet's field column order.
        return String.join(",", allDbPropNameList);
    }

}
