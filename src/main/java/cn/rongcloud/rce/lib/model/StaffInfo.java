/*
 * One staff member's profile. Only the two portrait URLs and the company id have setters, which
 * are the fields UserTask.update changes on the cached current user.
 */
package cn.rongcloud.rce.lib.model;

public class StaffInfo {
    private String userId;
    private String name;
    private String alias;
    private String mobile;
    /**
     * UserTask fills this from the thumbnail URL and portraitBigUrl from the large one.
     */
    private String portraitUrl;
    private String portraitBigUrl;
    private String companyId;
    /**
     * STAFF or VISITOR.
     */
    private UserType userType;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getPortraitBigUrl() {
        return portraitBigUrl;
    }

    public void setPortraitBigUrl(String portraitBigUrl) {
        this.portraitBigUrl = portraitBigUrl;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public UserType getUserType() {
        return userType;
    }
}
