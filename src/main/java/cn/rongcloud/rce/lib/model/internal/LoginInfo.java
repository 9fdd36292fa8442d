package cn.rongcloud.rce.lib.model.internal;

import com.google.gson.JsonObject;

import java.util.Map;

import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * The result of a login: my staff info, the IM token, the H5 login code, the extra user info
 * handed to the web pages, and the server's feature settings.
 */
public class LoginInfo {
    public StaffInfo staff;
    public String token;
    public String code;
    public JsonObject extra;
    public String fileTransferRobotId;
    public Map<String, Boolean> features;
}
