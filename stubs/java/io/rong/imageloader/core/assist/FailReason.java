/* Stand-in for the IM SDK's image loader (io.rong.imageloader): why Universal Image Loader failed. */
package io.rong.imageloader.core.assist;

public class FailReason {
    private final com.nostra13.universalimageloader.core.assist.FailReason reason;

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        this.reason = reason;
    }

    public Throwable getCause() {
        return reason.getCause();
    }
}
