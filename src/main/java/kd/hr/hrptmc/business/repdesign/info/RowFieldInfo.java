/*
 * Describes one row grouping of a report: a group-name field, a second list gns, a field list and
 * a mergeType string that decides where child fields live. With mergeType "1", children live on
 * groupName's own field list. With "2", they are split by FieldInfo type into gns (type "1") and
 * fields (type "2"). With any other value, they are kept in fields. getFields, setFields,
 * addFields and the underscore child methods all route through this switch, while _getOriFields
 * and _setOriFields always reach the fields list directly.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;

public class RowFieldInfo implements Serializable {

    private static final long serialVersionUID = 9156621532289445159L;
    private FieldInfo groupName;
    /**
     * _isMerge is false only for exactly "0". A null or unknown value therefore counts as merged,
     * yet the getters and setters treat it like "0".
     */
    private String mergeType = "0";
    private List<FieldInfo> gns;
    private List<FieldInfo> fields;

    // 行类型，默认为0
    private String type = "0";

    public RowFieldInfo() {
    }

    public RowFieldInfo(FieldInfo groupName) {
        this.groupName = groupName;
    }

    public FieldInfo getGroupName() {
        return groupName;
    }

    public void setGroupName(FieldInfo groupName) {
        this.groupName = groupName;
    }

    public String getMergeType() {
        return mergeType;
    }

    public void setMergeType(String mergeType) {
        this.mergeType = mergeType;
    }

    public List<FieldInfo> getFields() {
        // With "1", groupName must be set, since its list is read. If that list is null or empty,
        // the row's own fields are returned instead.
        if ("1".equals(this.mergeType)) {
            return CollectionUtils.isEmpty(groupName.getFields()) ? fields : groupName.getFields();
        }
        return fields;
    }

    /**
     * 获取所有子字段
     */
    public List<FieldInfo> _getChildFields() {
        if ("1".equals(this.mergeType)) {
            return CollectionUtils.isEmpty(groupName.getFields()) ? fields : groupName.getFields();
        } else if ("2".equals(this.mergeType)) {
            // A new list is built on every call, gns first and then fields, so adding to the
            // result never changes the row. For example, setting children of types 1, 2, 1 through
            // _setChildFields gives gns [a, c] and fields [b], and this method returns [a, c, b].
            List<FieldInfo> tempList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(gns)) {
                tempList.addAll(gns);
            }
            if (!CollectionUtils.isEmpty(fields)) {
                tempList.addAll(fields);
            }
            return tempList;
        }
        return fields;
    }

    public List<FieldInfo> _getOriFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        // With "2", the list is stored as given without splitting by type, unlike _setChildFields.
        if ("1".equals(this.mergeType)) {
            groupName.setFields(fields);
        } else {
            this.fields = fields;
        }
    }

    public void _setChildFields(List<FieldInfo> fields) {
        if ("1".equals(this.mergeType)) {
            groupName.setFields(fields);
        } else if ("2".equals(this.mergeType)) {
            // A null or empty input is assigned to both gns and fields, so both end up null or
            // share the same empty list.
            if (CollectionUtils.isEmpty(fields)) {
                gns = fields;
                this.fields = fields;
            } else {
                // Children whose type is neither "1" nor "2" land in neither list and are dropped.
                gns = fields.stream().filter(fieldInfo -> "1".equals(fieldInfo.getType())).collect(Collectors.toList());
                this.fields = fields.stream().filter(fieldInfo -> "2".equals(fieldInfo.getType())).collect(Collectors.toList());
            }
        } else {
            this.fields = fields;
        }
    }

    public void _setOriFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    public void addFields(FieldInfo fieldInfo) {
        if (null == fieldInfo) {
            return;
        }
        // With "1", groupName's list is created lazily. Under "2", addFields appends to fields
        // whatever the child's type, while addChildFields splits by type.
        if ("1".equals(this.mergeType)) {
            if (null == groupName.getFields()) {
                groupName.setFields(new ArrayList<>(10));
            }
            groupName.getFields().add(fieldInfo);
        } else {
            if (null == fields) {
                fields = new ArrayList<>(10);
            }
            fields.add(fieldInfo);
        }
    }

    public void addChildFields(FieldInfo fieldInfo) {
        if (null == fieldInfo) {
            return;
        }
        if ("1".equals(this.mergeType)) {
            if (null == groupName.getFields()) {
                groupName.setFields(new ArrayList<>(10));
            }
            groupName.getFields().add(fieldInfo);
        } else if ("2".equals(this.mergeType)) {
            // Type "1" goes to gns and type "2" goes to fields; any other type is silently
            // ignored.
            if ("1".equals(fieldInfo.getType())) {
                if (null == gns) {
                    gns = new ArrayList<>(10);
                }
                gns.add(fieldInfo);
            }
            if ("2".equals(fieldInfo.getType())) {
                if (null == fields) {
                    fields = new ArrayList<>(10);
                }
                fields.add(fieldInfo);
            }
        } else {
            if (null == fields) {
                fields = new ArrayList<>(10);
            }
            fields.add(fieldInfo);
        }
    }

    public boolean _isMerge() {
        return !"0".equals(this.mergeType);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<FieldInfo> getGns() {
        return gns;
    }

    public List<FieldInfo> _getAllGns() {
        List<FieldInfo> allGns = new ArrayList<>();
        // The group-name field always comes first, even when it is null, followed by gns if
        // present.
        allGns.add(groupName);
        if (null != gns) {
            allGns.addAll(gns);
        }
        return allGns;
    }

    public void setGns(List<FieldInfo> gns) {
        this.gns = gns;
    }

    @Override
    public String toString() {
        return "RowFieldInfo{" +
                "groupName=" + groupName +
                ", mergeType='" + mergeType + '\'' +
                ", gns=" + gns +
                ", fields=" + fields +
                ", type='" + type + '\'' +
                '}';
    }
}
