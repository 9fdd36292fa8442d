/*
 * Stand-in for the Sangfor SSL VPN SDK's constants (com.sangfor.ssl): the VPN states.
 */
package com.sangfor.ssl;

public interface IConstants {
    enum VPNStatus {
        VPNOFFLINE, VPNONLINE
    }
}
