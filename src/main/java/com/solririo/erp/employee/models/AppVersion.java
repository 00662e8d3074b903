/*
 * Bean for the update-check reply.
 */
package com.solririo.erp.employee.models;

/**
 * 版本信息: the newest version code, the lowest still allowed, and what changed.
 */
public class AppVersion {
    private int versionCode;
    /**
     * With lowest 5 and newest 8, an installed version 6 is still allowed but behind, while an
     * installed version 4 is below the lowest allowed.
     */
    private int lowestVersion;
    private String updateDesc;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getLowestVersion() {
        return lowestVersion;
    }

    public void setLowestVersion(int lowestVersion) {
        this.lowestVersion = lowestVersion;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }
}
