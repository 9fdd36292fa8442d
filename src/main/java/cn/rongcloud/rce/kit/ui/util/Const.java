/*
 * String constants: intent extra keys passed between the kit's screens, plus the scheme, host and
 * query parameter names that together form a conversation link.
 */
package cn.rongcloud.rce.kit.ui.util;

/**
 * Intent extra keys and the conversation link the kit's screens share.
 */
public class Const {
    public static final String USER_ID = "userId";
    public static final String REQUEST_ID = "requestId";
    public static final String FROM_FRIEND = "fromFriend";
    public static final String CONTACT = "contact";
    public static final String URL = "url";
    public static final String ABOUT = "about";
    public static final String PORTRAIT = "portrait";
    public static final String NAME = "name";
    public static final String LOGOUT = "logout";
    public static final String START_FROM_BACKGROUND = "startFromBackground";
    public static final String INITIAL_TAB_INDEX = "initialTabIndex";
    /** A page's link to a conversation: rce://conversation?conversationType=1&id=TARGET */
    public static final String SCHEME = "rce";
    /**
     * The link's host; with SCHEME it marks a conversation link, while conversationType and ID are
     * its query parameter names.
     */
    public static final String AUTHORITY = "conversation";
    public static final String conversationType = "conversationType";
    public static final String ID = "id";
}
