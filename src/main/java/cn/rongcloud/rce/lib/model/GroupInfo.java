/*
 * A group's id, name and portrait URL, read-only. GroupTask uses the id and name to generate a
 * default portrait.
 */
package cn.rongcloud.rce.lib.model;

public class GroupInfo {
    private String id;
    private String name;
    private String portraitUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }
}
