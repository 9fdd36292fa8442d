/* Stand-in for the moment SDK's error codes (io.rongcloud.moment.lib.net). */
package io.rongcloud.moment.lib.net;

public enum MomentErrorCode {
    /** The server could not be reached, answered an error, or the answer could not be stored. */
    NETWORK_ERROR
}
