/*
 * Stand-in for the Sangfor VPN demo's helper (com.sangfor.user): logging out takes the plain VPN offline.
 */
package com.sangfor.user;

import com.sangfor.ssl.SangforAuthManager;

public class SFUtils {
    public void vpnLogout() {
        SangforAuthManager.getInstance().setOnline(false);
    }
}
