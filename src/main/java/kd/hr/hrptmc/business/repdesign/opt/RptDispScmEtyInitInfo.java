/*
 * Describes a display scheme entry initialization event: an event name, an edit status, the
 * RptDisplaySchemeEtyInfo data, an untyped freezeCol value and the creation time in milliseconds
 * stored as a string. Each constructor sets only some of these fields and leaves the rest at their
 * defaults.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;

/**
 * 报表模板：显示方案初始化事件信息
 */
public class RptDispScmEtyInitInfo implements Serializable {

    private static final long serialVersionUID = -7305222122329990040L;
    private String eventName = "init";
    private String status = "edit";//编辑状态
    private RptDisplaySchemeEtyInfo data;
    private Object freezeCol;
    /**
     * Captured when the object is built, so instances made at different moments carry different
     * values.
     */
    private String timeMillis = String.valueOf(System.currentTimeMillis());

    public RptDispScmEtyInitInfo() {
    }

    /**
     * Keeps status as "edit" and freezeCol as null.
     */
    public RptDispScmEtyInitInfo(String eventName, RptDisplaySchemeEtyInfo data) {
        this.eventName = eventName;
        this.data = data;
    }

    /**
     * Keeps eventName as "init", and freezeCol is stored as whatever object is passed.
     */
    public RptDispScmEtyInitInfo(RptDisplaySchemeEtyInfo data, String status, Object freezeCol) {
        this.data = data;
        this.status = status;
        this.freezeCol = freezeCol;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public RptDisplaySchemeEtyInfo getData() {
        return data;
    }

    public void setData(RptDisplaySchemeEtyInfo data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(String timeMillis) {
        this.timeMillis = timeMillis;
    }

    public Object getFreezeCol() {
        return freezeCol;
    }

    public void setFreezeCol(Object freezeCol) {
        this.freezeCol = freezeCol;
    }
}
