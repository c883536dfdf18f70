/*
 * Stand-in of the platform's app metadata: an app of the store with its owner (developer), its
 * cloud and its menus.
 */
package kd.bos.metadata.devportal;

import java.util.List;

import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {

    private final String id;

    private final String isv;

    private final String bizCloudId;

    private final List<AppMenuElement> appMenus;

    public AppMetadata(String id, String isv, String bizCloudId, List<AppMenuElement> appMenus) {
        this.id = id;
        this.isv = isv;
        this.bizCloudId = bizCloudId;
        this.appMenus = appMenus;
    }

    public String getId() {
        return id;
    }

    public String getIsv() {
        return isv;
    }

    public String getBizCloudID() {
        return bizCloudId;
    }

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }
}
