/*
 * What a published report's app menu is made of: names, the form it opens and how, and the app
 * and parent node it goes under. HRReportPublishMenuService fills it and GenMetaDataHelper turns
 * it into a menu of the app.
 */
package kd.hr.hrptmc.business.entity;

/**
 * A plain mutable holder in which nothing is checked or defaulted. Each String field reads as null
 * until it is set, so the caller must fill every value it needs before passing the info on.
 */
public class AppMenuInfo {

    /**
     * The menu name and the caption are kept as separate values, and this class never derives one
     * from the other.
     */
    private String menuName;
    /**
     * The form id, name and number are three independent values. Setting one does not fill the
     * others or check that they refer to the same form.
     */
    private String formId;
    private String formName;
    private String formNumber;
    private String description;
    /**
     * The seq field starts at 0 and has only a setter here, so this class lets it be written but
     * not read back.
     */
    private int seq;
    private String vectorValue;
    /**
     * Stored as given. This class gives the text no meaning beyond holding it.
     */
    private String shortCutEntrance;
    private String permissionId;
    private String caption;
    private String parameter;
    /**
     * The parameter and its type are stored apart, and nothing here checks that the parameter text
     * fits the type.
     */
    private String parameterType;
    /**
     * This class enforces no set of accepted open types, so any text, or null, is kept.
     */
    private String openType;
    /**
     * The app id and the parent node id are kept as text and are never parsed or looked up here.
     */
    private String bizAppId;
    private String parentNodeId;

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Accepts any int, including zero and negatives.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getVectorValue() {
        return vectorValue;
    }

    public void setVectorValue(String vectorValue) {
        this.vectorValue = vectorValue;
    }

    public String getShortCutEntrance() {
        return shortCutEntrance;
    }

    public void setShortCutEntrance(String shortCutEntrance) {
        this.shortCutEntrance = shortCutEntrance;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getParameterType() {
        return parameterType;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getParentNodeId() {
        return parentNodeId;
    }

    public void setParentNodeId(String parentNodeId) {
        this.parentNodeId = parentNodeId;
    }
}
