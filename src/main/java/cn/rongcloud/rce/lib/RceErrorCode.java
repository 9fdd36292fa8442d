/*
 * Represents a result code from the server body, from an HTTP status or from a local failure.
 * valueOf maps an int to one of the known constants. When the server's text is given, it makes a
 * new instance that carries that text. An unknown value gets a generic "error N" message. Equality
 * and hash use only the value, so a code built from a server answer matches FRIEND_ALREADY_CREATED
 * whatever its message.
 */
package cn.rongcloud.rce.lib;

/**
 * A code from the server body, an HTTP status or a local failure. Two codes are equal when their
 * values are.
 */
public class RceErrorCode {
    /**
     * There are two success values: 10000 is the body code that ThemeTask checks, and 200 matches
     * an HTTP OK status.
     */
    public static final RceErrorCode SUCCESS = new RceErrorCode(10000, "success");
    public static final RceErrorCode SUCCESS_200 = new RceErrorCode(200, "success");
    public static final RceErrorCode NETWORK_ERROR = new RceErrorCode(-1, "network error");
    public static final RceErrorCode ARGUMENT_ERROR = new RceErrorCode(-2, "argument error");
    public static final RceErrorCode USER_USERNAME_PASSWORD_NOT_MATCH = new RceErrorCode(10101, "user name and password do not match");
    public static final RceErrorCode FRIEND_ALREADY_CREATED = new RceErrorCode(10601, "already friends");
    public static final RceErrorCode FRIEND_REQUEST_TIMEOUT = new RceErrorCode(10602, "friend request timed out");

    /**
     * This table is valueOf's lookup. A new constant left out of it comes back from valueOf as
     * "error N", though it still compares equal to the constant.
     */
    private static final RceErrorCode[] KNOWN = {SUCCESS, SUCCESS_200, NETWORK_ERROR, ARGUMENT_ERROR,
            USER_USERNAME_PASSWORD_NOT_MATCH, FRIEND_ALREADY_CREATED, FRIEND_REQUEST_TIMEOUT};

    private final int value;
    private final String message;

    private RceErrorCode(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public static RceErrorCode valueOf(int value) {
        return valueOf(value, null);
    }

    /**
     * msg, when given, is the server's text; otherwise the known text of the code.
     */
    public static RceErrorCode valueOf(int value, String msg) {
        for (RceErrorCode code : KNOWN) {
            if (code.value == value) {
                // valueOf(10601) returns the constant itself. valueOf(10601, "x") returns a new
                // code with text "x" that still equals FRIEND_ALREADY_CREATED.
                return msg == null ? code : new RceErrorCode(value, msg);
            }
        }
        // For example, valueOf(404) gives a code whose message is "error 404".
        return new RceErrorCode(value, msg == null ? "error " + value : msg);
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        // The message is ignored when comparing.
        return o instanceof RceErrorCode && ((RceErrorCode) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return value + " " + message;
    }
}
