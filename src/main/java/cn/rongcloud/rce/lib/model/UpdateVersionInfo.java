/*
 * A version string and its URL. toString joins them with a space, so version "2.1" with url u
 * gives "2.1 u", and an unset field prints as null.
 */
package cn.rongcloud.rce.lib.model;

public class UpdateVersionInfo {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return version + " " + url;
    }
}
