/*
 * Holds a report display scheme: a string enable flag plus an ordered list of
 * RptDisplaySchemeEtyInfo children filled by position through setChild. The equals method compares
 * the flag and the children but ignores the id.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.util.CollectionUtils;

/**
 * 报表显示方案
 */
public class RptDisplaySchemeInfo implements Serializable {
    private static final long serialVersionUID = 5213211925353125708L;

    private long id;
    /**
     * Defaults to "1". The setter stores any string unchanged, and only getEnable maps it.
     */
    private String enable = "1";  // 是否启用显示方案
    private List<RptDisplaySchemeEtyInfo> children = new ArrayList<>(); // 显示方案实体子对象

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEnable() {
        // Both "true" and "1" count as enabled, and every other value, including null, gives "0".
        if ("true".equals(this.enable) || "1".equals(this.enable)) {
            return "1";
        }
        return "0";
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public List<RptDisplaySchemeEtyInfo> getChildren() {
        return children;
    }

    public void setChildren(List<RptDisplaySchemeEtyInfo> children) {
        this.children = children;
    }

    /**
     * Replaces the element at seq when one exists and inserts there otherwise. With three
     * children, seq 1 replaces, seq 3 appends, and seq 5 throws IndexOutOfBoundsException from
     * List.add.
     */
    public void setChild(int seq, RptDisplaySchemeEtyInfo child) {
        if (CollectionUtils.isEmpty(this.children)) {
            this.children = new ArrayList<>();
        }
        if (this.children.size() > seq) {
            this.children.set(seq, child);
        } else {
            this.children.add(seq, child);
        }
    }

    public boolean isEmpty(){
        // Compares the normalized getEnable value, so "false" counts as disabled too.
        return "0".equals(getEnable());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RptDisplaySchemeInfo that = (RptDisplaySchemeInfo) o;
        return Objects.equals(enable, that.enable) && Objects.equals(children, that.children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enable, children);
    }

}
