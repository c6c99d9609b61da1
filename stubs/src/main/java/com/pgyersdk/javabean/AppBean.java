// Stand-in for the Pgyer SDK AppBean: the download URL and version name of an available update.
package com.pgyersdk.javabean;

public class AppBean {
    private String downloadURL;
    private String versionName;

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
