/*
 * Holds one field entry of a report display scheme: ids, alias, localized field and display names,
 * a type code, modify, hide and freeze flags, an order number, and tree links through treeId,
 * parentTreeId and a children list. It is a plain serializable bean whose methods only store and
 * return values; none of them derive anything.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class RptDisplaySchemeFieldInfo implements Serializable {
    private static final long serialVersionUID = 8234100841653564621L;

    /**
     * id and fieldType default to the string "0" rather than null, so a fresh entry never returns
     * null from their getters.
     */
    private String id = "0";
    private String fieldId;
    private String fieldAlias;
    private LocaleString fieldName;
    private String fieldType = "0";
    private boolean modify = false;
    private LocaleString displayName;
    private boolean hide;
    private boolean freeze;
    /**
     * seq defaults to 0, and nothing in this class sorts by it.
     */
    private int seq;

    /**
     * treeId and parentTreeId are plain strings kept apart from the children list; no method here
     * keeps the two views in agreement.
     */
    private String treeId;
    private String parentTreeId;

    /**
     * Starts as an empty list, so getChildren on a fresh entry is never null. getChildren returns
     * the live list, so adding to it changes this node. setChildren may replace it with any list,
     * null included.
     */
    private List<RptDisplaySchemeFieldInfo> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getTreeId() {
        return treeId;
    }

    public void setTreeId(String treeId) {
        this.treeId = treeId;
    }

    public String getParentTreeId() {
        return parentTreeId;
    }

    public void setParentTreeId(String parentTreeId) {
        this.parentTreeId = parentTreeId;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public boolean getModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean getHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean getFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public List<RptDisplaySchemeFieldInfo> getChildren() {
        return children;
    }

    public void setChildren(List<RptDisplaySchemeFieldInfo> children) {
        this.children = children;
    }
}
