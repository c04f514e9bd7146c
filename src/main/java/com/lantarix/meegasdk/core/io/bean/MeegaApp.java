package com.lantarix.meegasdk.core.io.bean;

/**
 * One studio app of the apps server's list, as Gson reads it; installed is worked out on the
 * device and never sent or cached.
 */
public class MeegaApp {
    private String name;
    private String description;
    private String icon;
    private String packageName;
    /**
     * Gson skips transient fields, so this stays false after parsing until the device sets it.
     */
    private transient boolean installed;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
