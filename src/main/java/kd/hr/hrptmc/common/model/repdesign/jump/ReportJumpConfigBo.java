/*
 * One jump rule set of a worksheet (an hrptmc_reportjump record): the clicked fields it applies to
 * (ruleGroup, comma-separated aliases), the target report, whether the target is on the same
 * analysis object and whether the source filters are carried over; its rule entries say how each
 * target field is filled (from a source field, "field", or a constant, "value"), and its field-map
 * entries map the source report's filters to the target's fields for a jump to another analysis
 * object. The target ranges are design-time candidates, not saved.
 */
package kd.hr.hrptmc.common.model.repdesign.jump;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * Each field has its own setter and nothing here checks one against another. For example, a
 * jumpSameAnObj of true together with a filled jumpFieldMapEntry is accepted as is.
 */
public class ReportJumpConfigBo implements Serializable {

    /**
     * Java loads serialized rule sets back only while this id stays 1L.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String reportId;

    /**
     * Kept as one string that a reader must split on commas: "age,dept" stands for the two aliases
     * age and dept.
     */
    private String ruleGroup;

    private String jumpReportId;

    /**
     * Starts false, so a new rule set counts as targeting another analysis object until set
     * otherwise; carryFilter likewise starts false.
     */
    private boolean jumpSameAnObj;

    private boolean carryFilter;

    /**
     * Defaults to 0, so rule sets whose index was never set all tie at 0.
     */
    private int index;

    /**
     * Both entry lists start empty rather than null, so callers can iterate or add at once. If a
     * setter is given null, the getter then returns null.
     */
    private List<ReportJumpRuleEntryBo> jumpRuleEntry = new ArrayList<>();

    private List<ReportJumpFieldMapEntryBo> jumpFieldMapEntry = new ArrayList<>();

    /**
     * This map and allTargetFields stay null until set, unlike the entry lists, so readers must
     * check for null before use.
     */
    private Map<String, List<QueryFieldBo>> jumpRuleTargetRange;

    private List<QueryFieldBo> allTargetFields;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getRuleGroup() {
        return ruleGroup;
    }

    public void setRuleGroup(String ruleGroup) {
        this.ruleGroup = ruleGroup;
    }

    public String getJumpReportId() {
        return jumpReportId;
    }

    public void setJumpReportId(String jumpReportId) {
        this.jumpReportId = jumpReportId;
    }

    public boolean getJumpSameAnObj() {
        return jumpSameAnObj;
    }

    public void setJumpSameAnObj(boolean jumpSameAnObj) {
        this.jumpSameAnObj = jumpSameAnObj;
    }

    public boolean getCarryFilter() {
        return carryFilter;
    }

    public void setCarryFilter(boolean carryFilter) {
        this.carryFilter = carryFilter;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the held list itself, so adding to it changes this rule set.
     */
    public List<ReportJumpRuleEntryBo> getJumpRuleEntry() {
        return jumpRuleEntry;
    }

    public void setJumpRuleEntry(List<ReportJumpRuleEntryBo> jumpRuleEntry) {
        this.jumpRuleEntry = jumpRuleEntry;
    }

    public List<ReportJumpFieldMapEntryBo> getJumpFieldMapEntry() {
        return jumpFieldMapEntry;
    }

    public void setJumpFieldMapEntry(List<ReportJumpFieldMapEntryBo> jumpFieldMapEntry) {
        this.jumpFieldMapEntry = jumpFieldMapEntry;
    }

    public Map<String, List<QueryFieldBo>> getJumpRuleTargetRange() {
        return jumpRuleTargetRange;
    }

    public void setJumpRuleTargetRange(Map<String, List<QueryFieldBo>> jumpRuleTargetRange) {
        this.jumpRuleTargetRange = jumpRuleTargetRange;
    }

    public List<QueryFieldBo> getAllTargetFields() {
        return allTargetFields;
    }

    public void setAllTargetFields(List<QueryFieldBo> allTargetFields) {
        this.allTargetFields = allTargetFields;
    }

    /** How one target field is filled: from a clicked source field ("field") or a constant ("value"). */
    public static class ReportJumpRuleEntryBo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;

        /**
         * Free text: nothing here limits it to "field" or "value", so an entry with any other type
         * is kept as is.
         */
        private String type;

        private String sourceField;

        private String targetField;

        /**
         * A separate copy of the label, not derived from sourceField, so it keeps its old text
         * when sourceField alone is changed.
         */
        private String sourceFieldDisplayName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSourceField() {
            return sourceField;
        }

        public void setSourceField(String sourceField) {
            this.sourceField = sourceField;
        }

        public String getTargetField() {
            return targetField;
        }

        public void setTargetField(String targetField) {
            this.targetField = targetField;
        }

        public String getSourceFieldDisplayName() {
            return sourceFieldDisplayName;
        }

        public void setSourceFieldDisplayName(String sourceFieldDisplayName) {
            this.sourceFieldDisplayName = sourceFieldDisplayName;
        }
    }

    /** Which target field a filter of the source report maps to, and the candidates offered. */
    public static class ReportJumpFieldMapEntryBo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;

        private String sourceField;

        private String targetField;

        private String sourceFieldDisplayName;

        /**
         * Both display names are set apart from sourceField and targetField, so changing a field
         * leaves its display name as it was.
         */
        private String targetFieldDisplayName;

        /**
         * Starts as an empty list. Each element is a string-to-string map whose keys are chosen by
         * whoever fills it.
         */
        private List<Map<String, String>> targetFieldSelectRange = new ArrayList<>();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSourceField() {
            return sourceField;
        }

        public void setSourceField(String sourceField) {
            this.sourceField = sourceField;
        }

        public String getTargetField() {
            return targetField;
        }

        public void setTargetField(String targetField) {
            this.targetField = targetField;
        }

        public String getSourceFieldDisplayName() {
            return sourceFieldDisplayName;
        }

        public void setSourceFieldDisplayName(String sourceFieldDisplayName) {
            this.sourceFieldDisplayName = sourceFieldDisplayName;
        }

        public String getTargetFieldDisplayName() {
            return targetFieldDisplayName;
        }

        public void setTargetFieldDisplayName(String targetFieldDisplayName) {
            this.targetFieldDisplayName = targetFieldDisplayName;
        }

        /**
         * Returns the held list, so changes made through it stay in this entry.
         */
        public List<Map<String, String>> getTargetFieldSelectRange() {
            return targetFieldSelectRange;
        }

        /**
         * Keeps the caller's list, not a copy.
         */
        public void setTargetFieldSelectRange(List<Map<String, String>> targetFieldSelectRange) {
            this.targetFieldSelectRange = targetFieldSelectRange;
        }
    }
}
