/*
 * Singleton that fetches a staff member's companies with a GET to staffs/{userId}/companies on the
 * shared client, passing the result or error code unchanged to the caller's callback.
 */
package cn.rongcloud.rce.lib;

import java.util.List;

import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

public class CompanyTask {
    private static final CompanyTask instance = new CompanyTask();

    public static CompanyTask getInstance() {
        return instance;
    }

    /**
     * The companies the staff belongs to.
     */
    public void getStaffCompanyInfos(String userId, final SimpleResultCallback<List<CompanyInfo>> callback) {
        // CacheTask.init must have run first, since the client comes from its instance.
        CacheTask.getInstance().getHttpClientHelper().get("staffs/" + userId + "/companies", new HttpClientHelper.Callback<List<CompanyInfo>>() {
            @Override
            public void onSuccess(List<CompanyInfo> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }
}
