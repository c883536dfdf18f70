/*
 * A group field of an analysis object (an hrptmc_anobjgroupfield record): a field whose values are
 * the names of groups, each group (GroupItem) holding a condition on an underlying query field.
 * The type tells what a condition lists: base-data ids ("basedata") or the field's own values
 * ("enum"), comma-separated. An item with no condition holds every other value.
 */
package kd.hr.hrptmc.common.model.anobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class AnObjGroupField implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_BASE_DATA = "basedata";

    public static final String TYPE_ENUM = "enum";

    private String id;

    private String number;

    private LocaleString name;

    private String type;

    private QueryFieldBo anObjField;

    private List<GroupItem> group = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public QueryFieldBo getAnObjField() {
        return anObjField;
    }

    public void setAnObjField(QueryFieldBo anObjField) {
        this.anObjField = anObjField;
    }

    public List<GroupItem> getGroup() {
        return group;
    }

    public void setGroup(List<GroupItem> group) {
        this.group = group;
    }

    /** One group: its id, display name and condition. */
    public static class GroupItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;

        private LocaleString itemName;

        private String itemCondition;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public LocaleString getItemName() {
            return itemName;
        }

        public void setItemName(LocaleString itemName) {
            this.itemName = itemName;
        }

        public String getItemCondition() {
            return itemCondition;
        }

        public void setItemCondition(String itemCondition) {
            this.itemCondition = itemCondition;
        }
    }
}
