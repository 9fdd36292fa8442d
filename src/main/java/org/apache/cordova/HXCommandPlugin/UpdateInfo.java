/*
 * Read-only holder of update details: whether the client and the resources need updating, each
 * with its VersionInfo. The flags are boxed Booleans and stay null until filled.
 */
package org.apache.cordova.HXCommandPlugin;

public class UpdateInfo {
    private Boolean needUpdateClient;
    private Boolean needUpdateResource;
    private VersionInfo clientVersionInfo;
    private VersionInfo resourceVersionInfo;

    public Boolean getNeedUpdateClient() {
        return needUpdateClient;
    }

    public Boolean getNeedUpdateResource() {
        return needUpdateResource;
    }

    public VersionInfo getClientVersionInfo() {
        return clientVersionInfo;
    }

    public VersionInfo getResourceVersionInfo() {
        return resourceVersionInfo;
    }
}
