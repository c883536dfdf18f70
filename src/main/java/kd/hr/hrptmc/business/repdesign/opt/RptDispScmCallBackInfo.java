/*
 * Packages a display scheme for write-back under the event key "setDisplayScheme". Each instance
 * also records its creation time in milliseconds as a decimal string, so two callbacks carrying
 * the same scheme still differ in timeMillis.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;

/**
 * 报表模板：显示方案回写信息
 */
public class RptDispScmCallBackInfo implements Serializable {

    private static final long serialVersionUID = 6048060523033761438L;

    private String eventKey = "setDisplayScheme";
    private RptDisplaySchemeInfo displaySchemeInfo;
    /**
     * Set once at construction from System.currentTimeMillis, and setTimeMillis can overwrite it
     * with any string.
     */
    private String timeMillis = String.valueOf(System.currentTimeMillis());

    public RptDispScmCallBackInfo() {
    }

    public RptDispScmCallBackInfo(RptDisplaySchemeInfo displaySchemeInfo) {
        this.displaySchemeInfo = displaySchemeInfo;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public RptDisplaySchemeInfo getDisplaySchemeInfo() {
        return displaySchemeInfo;
    }

    public void setDisplaySchemeInfo(RptDisplaySchemeInfo displaySchemeInfo) {
        this.displaySchemeInfo = displaySchemeInfo;
    }

    public String getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(String timeMillis) {
        this.timeMillis = timeMillis;
    }


}
