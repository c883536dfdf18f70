/*
 * Holds the serializable state for summarising report data by administrative organisation: the
 * root and selected organisation ids, the entity field paths used to select the organisation,
 * display flags, level settings and the organisation lookup maps. Setting the field alias or full
 * path derives the matching boid select field, and the alias also sets the prefix, so those
 * setters must run before anything reads the derived values. The root organisation is the first
 * entry of adminOrgIds. addAndClearOldAdminOrgId narrows that list to one id, and resetAdminOrgIds
 * restores it from the original query selection. The map getters never return null, but
 * _getQueryOrgIds reads the id map field directly.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 * 行政组织汇总的相关信息
 */
public class AdminOrgSummaryInfo implements Serializable {

    private static final long serialVersionUID = 4097126635853953119L;

    /**
     * 默认的行政组织架构ID，1010
     */
    public static final long DEFAULT_ARCHITECTURE_ID = 1010L;

    /**
     * 行政组织，第一个是根行政组织
     */
    private List<Long> adminOrgIds;
    /**
     * 行政组织架构ID
     */
    private Long admOrgArchitectureId;

    /**
     * 权限信息
     */
    private AuthorityInfo authorityInfo;

    /**
     * 实体字段要取 boid
     */
    private String adminOrgSelectField;
    /**
     * Filled by setAdminOrgFieldFullPath with the full path's prefix plus ".boid"; stays null
     * until a non-empty full path is set.
     */
    private String adminOrgSelectFieldFullPath;
    /**
     * 实体上行政组织字段
     */
    private String adminOrgFieldAlias;
    /**
     * Full path of the organisation field on the entity; its part before the last dot is the base
     * for adminOrgSelectFieldFullPath.
     */
    private String adminOrgFieldFullPath;

    /**
     * 实体字段展示名称
     */
    private String adminOrgShowField;

    /**
     * 行政组织字段的前缀
     */
    private String adminOrgFieldPrefix;

    /**
     * 是否树形展示
     */
    private boolean treeShow;

    /**
     * 是否展示禁用
     */
    private boolean showDisable;

    /**
     * 展示下级组织
     */
    private boolean includeSubOrg;

    /**
     * 汇总的层级
     */
    private Integer summaryLevel;

    /**
     * 当前的层级
     */
    private Integer currentLevel;

    /**
     * 查询到下面的几级的明细
     */
    private Integer querySubLevel;

    /**
     * 查询条件的状态日期的时间点
     */
    private Date date;

    /**
     * 下级行政组织
     */
    private Map<Long, AdminOrg> adminOrgIdMap;

    /**
     * 下级行政组织
     */
    private Map<String, AdminOrg> adminLongNumberMap;

    /**
     * 当前先行政组织有权限的组织IDs
     */
    private Set<Long> authorityOrgIds;

    /**
     * 是否已经完成平铺
     */
    private boolean hasDoneFlatMap;

    /**
     * 展示全部的层级，默认为false
     */
    private boolean showAllSummaryLevel = false;

    /**
     * 是否将数据插入到缓存，默认为true
     */
    private boolean insertCache = true;

    /**
     * 查询条件行政组织长编码查询出没有符合条件的下级，是否需要设置为不存在
     */
    private boolean selectEmpty = false;

    /**
     * 查询条件行政组织只查集团行政组织
     */
    private boolean onlyGroupOrg = false;

    /**
     * 原始查询条件的行政组织，查询条件中的汇总的起点行政组织
     */
    private List<Long> originalSelectAdminOrgIds;


    /**
     * Returns the first entry of adminOrgIds, which is the summary root; a null or empty list
     * raises KDBizException with the key root_org_id_is_null instead of returning a default.
     */
    public long _getRootOrgId() {

        if (CollectionUtils.isEmpty(this.adminOrgIds)) {

            throw new KDBizException("root_org_id_is_null");
        }

        return this.adminOrgIds.get(0);
    }

    public AuthorityInfo getAuthorityInfo() {
        return authorityInfo;
    }

    public void setAuthorityInfo(AuthorityInfo authorityInfo) {
        this.authorityInfo = authorityInfo;
    }

    public String getAdminOrgSelectField() {

        return adminOrgSelectField;
    }

    public void setAdminOrgSelectField(String adminOrgSelectField) {

        // Rewrites a trailing ".id" to ".boid", e.g. "org.id" becomes "org.boid"; values with any
        // other ending are stored unchanged. A null argument throws here, since endsWith is called
        // before any check.
        if (adminOrgSelectField.endsWith(".id")) {

            adminOrgSelectField = adminOrgSelectField.substring(0, adminOrgSelectField.length() - 3) + ".boid";
        }
        this.adminOrgSelectField = adminOrgSelectField;
    }

    public String getAdminOrgSelectFieldFullPath() {
        return adminOrgSelectFieldFullPath;
    }

    public void setAdminOrgSelectFieldFullPath(String adminOrgSelectFieldFullPath) {
        this.adminOrgSelectFieldFullPath = adminOrgSelectFieldFullPath;
    }

    public String getAdminOrgFieldAlias() {
        return adminOrgFieldAlias;
    }

    /**
     * Stores the alias and, when it is not empty, overwrites adminOrgSelectField and
     * adminOrgFieldPrefix with values derived from it, so any select field set earlier is
     * replaced.
     */
    public void setAdminOrgFieldAlias(String adminOrgFieldAlias) {
        this.adminOrgFieldAlias = adminOrgFieldAlias;
        if (HRStringUtils.isNotEmpty(adminOrgFieldAlias)) {

            // The prefix is everything before the last dot: alias
            // "emp.adminorg.name" gives prefix "emp.adminorg" and select field
            // "emp.adminorg.boid". An alias without a dot gives -1 here, and the substring call
            // then throws.
            int lastDotIndex = this.getAdminOrgFieldAlias().lastIndexOf('.');
            String adminOrgFieldAliasPrefix = this.getAdminOrgFieldAlias().substring(0, lastDotIndex);
            // The argument already ends in ".boid", so the ".id" rewrite in setAdminOrgSelectField
            // leaves it as built.
            this.setAdminOrgSelectField(adminOrgFieldAliasPrefix + ".boid");
            this.setAdminOrgFieldPrefix(adminOrgFieldAliasPrefix);
        }
    }

    public String getAdminOrgFieldFullPath() {
        return adminOrgFieldFullPath;
    }

    /**
     * Works like setAdminOrgFieldAlias but only derives adminOrgSelectFieldFullPath and leaves the
     * prefix field alone; a non-empty path without a dot makes the substring below throw.
     */
    public void setAdminOrgFieldFullPath(String adminOrgFieldFullPath) {
        this.adminOrgFieldFullPath = adminOrgFieldFullPath;
        if (HRStringUtils.isNotEmpty(adminOrgFieldFullPath)) {

            int lastDotIndex = adminOrgFieldFullPath.lastIndexOf('.');
            String adminOrgFieldFullPathPrefix = adminOrgFieldFullPath.substring(0, lastDotIndex);
            this.setAdminOrgSelectFieldFullPath(adminOrgFieldFullPathPrefix + ".boid");
        }
    }

    public String getAdminOrgFieldPrefix() {
        return adminOrgFieldPrefix;
    }

    public void setAdminOrgFieldPrefix(String adminOrgFieldPrefix) {
        this.adminOrgFieldPrefix = adminOrgFieldPrefix;
    }

    @Deprecated
    public String getAdminOrgShowField() {
        return adminOrgShowField;
    }

    @Deprecated
    public void setAdminOrgShowField(String adminOrgShowField) {
        this.adminOrgShowField = adminOrgShowField;
    }

    public boolean getTreeShow() {
        return treeShow;
    }

    public void setTreeShow(boolean treeShow) {
        this.treeShow = treeShow;
    }

    public boolean getShowDisable() {
        return showDisable;
    }

    public void setShowDisable(boolean showDisable) {
        this.showDisable = showDisable;
    }

    public boolean getIncludeSubOrg() {
        return includeSubOrg;
    }

    public void setIncludeSubOrg(boolean includeSubOrg) {
        this.includeSubOrg = includeSubOrg;
    }

    public Integer getSummaryLevel() {
        return summaryLevel;
    }

    public void setSummaryLevel(Integer summaryLevel) {
        this.summaryLevel = summaryLevel;
    }

    public Integer getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Integer currentLevel) {
        this.currentLevel = currentLevel;
    }

    public Integer getQuerySubLevel() {
        return querySubLevel;
    }

    public void setQuerySubLevel(Integer querySubLevel) {
        this.querySubLevel = querySubLevel;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns a new empty map when none was set, so entries put into that returned map are not
     * kept on this object; call setAdminOrgIdMap to store a map.
     */
    public Map<Long, AdminOrg> getAdminOrgIdMap() {
        if (this.adminOrgIdMap == null) {

            return Maps.newHashMapWithExpectedSize(0);
        }
        return adminOrgIdMap;
    }

    public void setAdminOrgIdMap(Map<Long, AdminOrg> adminOrgIdMap) {
        this.adminOrgIdMap = adminOrgIdMap;
    }

    /**
     * Same null handling as getAdminOrgIdMap: a fresh empty map is returned and not stored.
     */
    public Map<String, AdminOrg> getAdminLongNumberMap() {
        if (this.adminLongNumberMap == null) {

            return Maps.newHashMapWithExpectedSize(0);
        }
        return adminLongNumberMap;
    }

    public void setAdminLongNumberMap(Map<String, AdminOrg> adminLongNumberMap) {
        this.adminLongNumberMap = adminLongNumberMap;
    }

    public Set<Long> getAuthorityOrgIds() {
        return authorityOrgIds;
    }

    public void setAuthorityOrgIds(Set<Long> authorityOrgIds) {
        this.authorityOrgIds = authorityOrgIds;
    }

    public boolean getHasDoneFlatMap() {
        return hasDoneFlatMap;
    }

    public void setHasDoneFlatMap(boolean hasDoneFlatMap) {
        this.hasDoneFlatMap = hasDoneFlatMap;
    }

    public boolean getShowAllSummaryLevel() {
        return showAllSummaryLevel;
    }

    public void setShowAllSummaryLevel(boolean showAllSummaryLevel) {
        this.showAllSummaryLevel = showAllSummaryLevel;
    }

    public boolean getInsertCache() {
        return insertCache;
    }

    public void setInsertCache(boolean insertCache) {
        this.insertCache = insertCache;
    }

    public boolean getSelectEmpty() {
        return selectEmpty;
    }

    public void setSelectEmpty(boolean selectEmpty) {
        this.selectEmpty = selectEmpty;
    }

    /**
     * Copies the key set of the stored id map, so changes to the result do not affect the map; it
     * reads the field directly and needs setAdminOrgIdMap to have been called with a non-null map.
     */
    public Set<Long> _getQueryOrgIds() {
        return Sets.newHashSet(this.adminOrgIdMap.keySet());
    }

    public List<Long> getAdminOrgIds() {
        return adminOrgIds;
    }

    /**
     * Keeps the given list itself, so addAndClearOldAdminOrgId later clears and refills the
     * caller's list too.
     */
    public void setAdminOrgIds(List<Long> adminOrgIds) {
        this.adminOrgIds = adminOrgIds;
    }

    /**
     * Makes adminOrgId the only entry, and so the root returned by _getRootOrgId. It creates the
     * list when none exists and otherwise empties the current one in place.
     */
    public void addAndClearOldAdminOrgId(long adminOrgId) {

        if (this.adminOrgIds == null) {

            this.adminOrgIds = Lists.newArrayListWithExpectedSize(10);
        } else {

            this.adminOrgIds.clear();
        }

        this.adminOrgIds.add(adminOrgId);
    }

    public boolean isOnlyGroupOrg() {
        return onlyGroupOrg;
    }

    public void setOnlyGroupOrg(boolean onlyGroupOrg) {
        this.onlyGroupOrg = onlyGroupOrg;
    }

    public Long getAdmOrgArchitectureId() {
        return admOrgArchitectureId;
    }

    public void setAdmOrgArchitectureId(Long admOrgArchitectureId) {
        this.admOrgArchitectureId = admOrgArchitectureId;
    }

    public List<Long> getOriginalSelectAdminOrgIds() {
        return originalSelectAdminOrgIds;
    }

    /**
     * Null becomes an empty list, so resetAdminOrgIds always finds a list once this setter has
     * run.
     */
    public void setOriginalSelectAdminOrgIds(List<Long> originalSelectAdminOrgIds) {
        if (originalSelectAdminOrgIds == null) {
            originalSelectAdminOrgIds = Lists.newArrayListWithExpectedSize(0);
        }
        this.originalSelectAdminOrgIds = originalSelectAdminOrgIds;
    }

    /**
     * Copies the original selection into a new list, so a later addAndClearOldAdminOrgId cannot
     * clear originalSelectAdminOrgIds; if no original was ever set, adminOrgIds is left as it is.
     */
    public void resetAdminOrgIds() {
        if (this.originalSelectAdminOrgIds != null) {
            this.adminOrgIds = Lists.newArrayList(this.originalSelectAdminOrgIds);
        }
    }

    /**
     * Prints the id and path fields, flags and levels but leaves out showDisable and both lookup
     * maps.
     */
    @Override
    public String toString() {
        return "AdminOrgSummaryInfo{" +
                "adminOrgIds=" + adminOrgIds +
                ", admOrgArchitectureId=" + admOrgArchitectureId +
                ", authorityInfo=" + authorityInfo +
                ", adminOrgSelectField='" + adminOrgSelectField + '\'' +
                ", adminOrgSelectFieldFullPath='" + adminOrgSelectFieldFullPath + '\'' +
                ", adminOrgFieldAlias='" + adminOrgFieldAlias + '\'' +
                ", adminOrgFieldFullPath='" + adminOrgFieldFullPath + '\'' +
                ", adminOrgShowField='" + adminOrgShowField + '\'' +
                ", adminOrgFieldPrefix='" + adminOrgFieldPrefix + '\'' +
                ", treeShow=" + treeShow +
                ", includeSubOrg=" + includeSubOrg +
                ", summaryLevel=" + summaryLevel +
                ", currentLevel=" + currentLevel +
                ", querySubLevel=" + querySubLevel +
                ", date=" + date +
                ", authorityOrgIds=" + authorityOrgIds +
                ", hasDoneFlatMap=" + hasDoneFlatMap +
                ", showAllSummaryLevel=" + showAllSummaryLevel +
                ", insertCache=" + insertCache +
                ", selectEmpty=" + selectEmpty +
                ", originalSelectAdminOrgIds=" + originalSelectAdminOrgIds +
                ", onlyGroupOrg=" + onlyGroupOrg +
                '}';
    }
}
