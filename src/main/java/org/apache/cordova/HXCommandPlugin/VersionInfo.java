/*
 * Holds one version entry of an update-check reply: download URL, file name, MD5, version code and
 * name, size, description, and flags for mandatory and silent installation. It is a plain bean
 * with a getter and setter per field and no logic. DetectionUpdate reads one as the client or
 * resource entry of a parsed reply and copies its fields into the dialog and the download.
 */
package org.apache.cordova.HXCommandPlugin;

public class VersionInfo {
    private String downloadUrl;
    private String fileName;
    private String md5;
    /**
     * Boxed, so a key missing from the reply leaves it null. DetectionUpdate unboxes it into an
     * int bundle version, so any offered update must carry it.
     */
    private Integer versionCode;
    private String versionName;
    /**
     * Read by DetectionUpdate as isMandatory. True hides the skip button and keeps the dialog from
     * closing on an outside touch.
     */
    private Boolean mandatory;
    private String platformType;
    private Long fileSizeInByte;
    private String description;
    /**
     * Consulted only for resource updates. True starts the download at once without a dialog;
     * false shows the dialog.
     */
    private Boolean silent;
    /**
     * Passed to DownloadTask as the silent install type, and only on the silent resource path.
     */
    private String installMode;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public Long getFileSizeInByte() {
        return fileSizeInByte;
    }

    public void setFileSizeInByte(Long fileSizeInByte) {
        this.fileSizeInByte = fileSizeInByte;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getSilent() {
        return silent;
    }

    public void setSilent(Boolean silent) {
        this.silent = silent;
    }

    public String getInstallMode() {
        return installMode;
    }

    public void setInstallMode(String installMode) {
        this.installMode = installMode;
    }

    /**
     * Prints every field for logging, with string values in quotes. Null fields print as the text
     * null through string concatenation.
     */
    @Override
    public String toString() {
        return "VersionInfo{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", md5='" + md5 + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", mandatory=" + mandatory +
                ", platformType='" + platformType + '\'' +
                ", fileSizeInByte=" + fileSizeInByte +
                ", description='" + description + '\'' +
                ", silent=" + silent +
                ", installMode='" + installMode + '\'' +
                '}';
    }
}
