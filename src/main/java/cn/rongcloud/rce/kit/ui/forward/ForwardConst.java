package cn.rongcloud.rce.kit.ui.forward;

/**
 * The extras ForwardActivity reads.
 */
public class ForwardConst {
    /** The messages to forward, an ArrayList of Message. */
    public static final String FORWARD_MESSAGE_LIST = "forwardMessageList";
    /** Whether one message is forwarded rather than a checked set. */
    public static final String SINGLE_FORWARD = "singleForward";
}
