/*
 * Holds one column header node of a report table: its code, alias, display name, alignment, lock,
 * link and drilling flags, a per-key style map and child headers that turn it into a tree.
 * Children are built with addChildren or setChildren. getHasChildren, getAlign and clone all read
 * that children list, so the shape of the tree decides both the alignment returned and how deep a
 * copy goes.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.util.CollectionUtils;

public class ReportHeadRowInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = -4024100527782361158L;

    private String code;
    private String codeAlias;
    private String key;
    private String name;
    private String avId;
    /**
     * Stored alignment, "left" by default; getAlign returns it only for nodes without children.
     */
    private String align = "left";
    private boolean hasChildren = false;
    private boolean lock = false;
    private boolean hyperLink = false;
    private boolean drilling = false;
    private boolean orgDrilling = false;// 组织下钻属性
    private String drillingKey;

    private List<ReportHeadRowInfo> children;
    private Map<String, ReportStyleInfo> rs;

    /**
     * Default separator prefix. The five-argument constructor falls back to it on blank input, but
     * setSeparatorPrefix stores whatever it is given, including null.
     */
    private String separatorPrefix = "ε";

    private String ft;
    private String ev;

    private boolean sf;
    private int excelWidth;// 字段导出至excel的宽度


    public ReportHeadRowInfo() {
    }

    /**
     * Leaves separatorPrefix at its default and every flag false; key, avId and the children list
     * stay null until set.
     */
    public ReportHeadRowInfo(String code, String codeAlias, String name, String align) {
        this.code = code;
        this.codeAlias = codeAlias;
        this.name = name;
        this.align = align;
    }

    public ReportHeadRowInfo(String code, String codeAlias, String name, String align, String separatorPrefix) {
        this.code = code;
        this.codeAlias = codeAlias;
        this.name = name;
        this.align = align;
        // Null or whitespace-only input keeps the default. For example, "  " trims to length 0 and
        // yields "ε", while "#" is stored as is.
        this.separatorPrefix = (separatorPrefix == null || separatorPrefix.trim().length() == 0) ? "ε" : separatorPrefix;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeAlias() {
        return this.codeAlias;
    }

    public void setCodeAlias(String codeAlias) {
        this.codeAlias = codeAlias;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Derived from the children list rather than from a stored flag: a null list and an empty list
     * both give false.
     */
    public boolean getHasChildren() {
        return !CollectionUtils.isEmpty(children);
    }

    public List<ReportHeadRowInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ReportHeadRowInfo> children) {
        this.children = children;
    }

    /**
     * Creates the list lazily on the first add, so no setChildren call is needed first. If a list
     * was passed to setChildren, that same list object is appended to.
     */
    public void addChildren(ReportHeadRowInfo children) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.add(children);
    }

    public String getAlign() {
        // Any node with at least one child reports "center" whatever align holds. A leaf reports
        // the stored value, which the four- and five-argument constructors may have set to null.
        if (!CollectionUtils.isEmpty(children)) {
            return "center";
        }
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public boolean getLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public Map<String, ReportStyleInfo> getRs() {
        return rs;
    }

    public void setRs(Map<String, ReportStyleInfo> rs) {
        this.rs = rs;
    }

    public boolean getHyperLink() {
        return hyperLink;
    }

    public void setHyperLink(boolean hyperLink) {
        this.hyperLink = hyperLink;
    }

    public boolean getDrilling() {
        return drilling;
    }

    public void setDrilling(boolean drilling) {
        this.drilling = drilling;
    }

    public boolean getOrgDrilling() {
        return orgDrilling;
    }

    public void setOrgDrilling(boolean orgDrilling) {
        this.orgDrilling = orgDrilling;
    }

    public String getDrillingKey() {
        return drillingKey;
    }

    public void setDrillingKey(String drillingKey) {
        this.drillingKey = drillingKey;
    }

    public String getSeparatorPrefix() {
        return separatorPrefix;
    }

    public void setSeparatorPrefix(String separatorPrefix) {
        this.separatorPrefix = separatorPrefix;
    }

    public String getAvId() {
        return avId;
    }

    public void setAvId(String avId) {
        this.avId = avId;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public boolean getSf() {
        return sf;
    }

    public void setSf(boolean sf) {
        this.sf = sf;
    }

    public String getEv() {
        return ev;
    }

    public void setEv(String ev) {
        this.ev = ev;
    }

    public int getExcelWidth() {
        return excelWidth;
    }

    public void setExcelWidth(int excelWidth) {
        this.excelWidth = excelWidth;
    }

    @Override
    public ReportHeadRowInfo clone() {
        try {
            // super.clone copies every field by reference, so the clone shares the rs style map
            // and, for a leaf, the children reference with the original.
            ReportHeadRowInfo clone = (ReportHeadRowInfo)super.clone();
            if (getHasChildren()) {
                // Replaces the copied children reference with a new list of recursively cloned
                // children, so the whole header subtree is copied and edits to the clone's tree
                // leave the original's alone.
                clone.setChildren(getChildren().stream().map(ReportHeadRowInfo::clone).collect(Collectors.toList()));
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice: the class implements Cloneable, so Object.clone does not
            // throw here.
            throw new AssertionError();
        }
    }
}
