/*
 * Stand-in of the platform's app menu: one menu of an app, held as its bos_devportal_menu row of
 * the store (the app's metadata saves it).
 */
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class AppMenuElement {

    private final DynamicObject row;

    public AppMenuElement(DynamicObject row) {
        this.row = row;
    }

    public DynamicObject getRow() {
        return row;
    }

    public String getId() {
        return row.getString("id");
    }

    public void setId(String id) {
        row.set("id", id);
    }

    public void setNumber(String number) {
        row.set("number", number);
    }

    public void setName(LocaleString name) {
        row.set("name", name.getLocaleValue());
    }

    public void setParentId(String parentId) {
        row.set("parentid", parentId);
    }

    public void setSeq(short seq) {
        row.set("seq", (int) seq);
    }

    public void setFormId(String formId) {
        row.set("formid", formId);
    }

    public void setFormNumber(String formNumber) {
        row.set("formnumber", formNumber);
    }

    public void setFormName(String formName) {
        row.set("formname", formName);
    }

    public void setVisible(String visible) {
        row.set("visible", visible);
    }

    public void setOpenType(String openType) {
        row.set("opentype", openType);
    }

    public void setParameterType(String parameterType) {
        row.set("parametertype", parameterType);
    }

    public void setParameter(String parameter) {
        row.set("parameter", parameter);
    }

    public void setPermission(String permission) {
        row.set("permission", permission);
    }

    public void setDescription(LocaleString description) {
        row.set("description", description.getLocaleValue());
    }

    public void setCaption(LocaleString caption) {
        row.set("caption", caption.getLocaleValue());
    }

    public void setVectorImage(String vectorImage) {
        row.set("vectorimage", vectorImage);
    }

    public void setIconShortcut(String iconShortcut) {
        row.set("iconshortcut", iconShortcut);
    }
}
