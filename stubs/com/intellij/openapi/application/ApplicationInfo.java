// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.application;

public class ApplicationInfo {
    private static final ApplicationInfo instance = new ApplicationInfo();
    public static ApplicationInfo getInstance() { return instance; }
    /**
     * Fixed text, unlike the platform, which gives the running IDE's version.
     */
    public String getVersionName() { return "IntelliJ Platform stand-in"; }
    public String getFullVersion() { return "0.0"; }
}
