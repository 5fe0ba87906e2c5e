/*
 * The update offer as Gson fills it; a missing key leaves hasNew false and updateType 0, which is
 * neither optional nor forced.
 */
package com.ixvalix.movie.data.bean;

/**
 * The newest version the server offers: updateType 1 optional, 2 forced.
 */
public class AppVersionInfo extends BaseInfo {

    private boolean hasNew;
    private int updateType;
    private String versionName;
    private String description;
    private String downloadUrl;

    public boolean hasNew() {
        return hasNew;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null when the server sends no address.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }
}
