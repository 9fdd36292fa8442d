/*
 * Stand-in for the Sangfor SSL VPN SDK's manager (com.sangfor.ssl): a plain VPN with no tunnel, online
 * after VPNLoginActivity's login, offline after SFUtils.vpnLogout().
 */
package com.sangfor.ssl;

public class SangforAuthManager {
    private static final SangforAuthManager INSTANCE = new SangforAuthManager();

    private IConstants.VPNStatus status = IConstants.VPNStatus.VPNOFFLINE;

    public static SangforAuthManager getInstance() {
        return INSTANCE;
    }

    public IConstants.VPNStatus queryStatus() {
        return status;
    }

    /** Set by the stand-in's login screen (online) and SFUtils.vpnLogout() (offline). */
    public void setOnline(boolean online) {
        status = online ? IConstants.VPNStatus.VPNONLINE : IConstants.VPNStatus.VPNOFFLINE;
    }
}
