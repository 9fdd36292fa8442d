/*
 * Holds a numeric code and an UpdateInfo body, read through getters only.
 */
package org.apache.cordova.HXCommandPlugin;

public class CommonResponse {
    private int code;
    private UpdateInfo body;

    public int getCode() {
        return code;
    }

    public UpdateInfo getBody() {
        return body;
    }
}
