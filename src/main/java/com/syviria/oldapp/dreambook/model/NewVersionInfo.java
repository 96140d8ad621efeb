package com.syviria.oldapp.dreambook.model;

/**
 * A newer version of the app that the backend offers: its notes, package address and whether
 * the update is forced.
 */
public class NewVersionInfo {

    private String newVersionDesc;
    private String appDownloadPath;
    private boolean force;

    public String getNewVersionDesc() {
        return newVersionDesc;
    }

    public void setNewVersionDesc(String newVersionDesc) {
        this.newVersionDesc = newVersionDesc;
    }

    public String getAppDownloadPath() {
        return appDownloadPath;
    }

    public void setAppDownloadPath(String appDownloadPath) {
        this.appDownloadPath = appDownloadPath;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
