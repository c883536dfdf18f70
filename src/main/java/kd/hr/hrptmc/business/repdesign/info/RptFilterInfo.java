/*
 * Carries report filter conditions: an AdminOrgSummaryInfo plus three separate QFilter lists,
 * named on, where and preIdx. Callers either append one filter at a time through the add methods
 * or take a list from a getter and change it in place, since the getters return the stored list
 * itself. Every list accessor creates an empty ArrayList when its field is null, so a null given
 * to a setter or constructor never reaches a caller as null.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 类描述:报表过滤条件信息
 */
public class RptFilterInfo implements Serializable {
    private static final long serialVersionUID = 1015768474908627514L;
    // 行政组织
    private AdminOrgSummaryInfo adminOrgSummaryInfo;
    private List<QFilter> onQFilter = Lists.newArrayListWithCapacity(10);
    private List<QFilter> whereQFilter = Lists.newArrayListWithCapacity(10);
    private List<QFilter> preIdxQFilter = Lists.newArrayListWithCapacity(10);

    public RptFilterInfo() {
    }

    /**
     * Leaves preIdxQFilter at its empty default. The lists passed in are kept by reference as
     * given.
     */
    public RptFilterInfo(AdminOrgSummaryInfo adminOrgSummaryInfo, List<QFilter> onQFilter, List<QFilter> whereQFilter) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.onQFilter = onQFilter;
        this.whereQFilter = whereQFilter;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public List<QFilter> getOnQFilter() {
        // A null here can only come from the constructor or setOnQFilter. The new list is stored,
        // so later calls return the same instance.
        if (null == onQFilter) {
            onQFilter = new ArrayList<>();
        }
        return onQFilter;
    }

    public void setOnQFilter(List<QFilter> onQFilter) {
        this.onQFilter = onQFilter;
    }

    public List<QFilter> getWhereQFilter() {
        if (null == whereQFilter) {
            whereQFilter = new ArrayList<>();
        }
        return whereQFilter;
    }

    public void setWhereQFilter(List<QFilter> whereQFilter) {
        this.whereQFilter = whereQFilter;
    }

    public void addOnQFilter(QFilter qFilter) {
        if (null == this.onQFilter) {
            this.onQFilter = new ArrayList<>();
        }
        this.onQFilter.add(qFilter);
    }

    public void addWhereQFilter(QFilter qFilter) {
        if (null == this.whereQFilter) {
            this.whereQFilter = new ArrayList<>();
        }
        this.whereQFilter.add(qFilter);
    }

	public List<QFilter> getPreIdxQFilter() {
		if (null == preIdxQFilter) {
			preIdxQFilter = new ArrayList<>();
        }
		return preIdxQFilter;
	}

	public void setPreIdxQFilter(List<QFilter> preIdxQFilter) {
		this.preIdxQFilter = preIdxQFilter;
	}
    

}
