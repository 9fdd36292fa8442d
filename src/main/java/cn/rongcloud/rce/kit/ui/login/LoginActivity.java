/*
 * Logs in with an account and password, then opens MainActivity with this screen's extras minus
 * the logout flag. When a staff session is already cached and the logout flag is absent, it skips
 * the form and opens MainActivity at once. On a failed login a toast shows the server error's
 * message.
 */
package cn.rongcloud.rce.kit.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.lock.manager.PatternLockManager;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * Account and password, checked by the RCE server, then MainActivity (with this screen's extras,
 * e.g. initialTabIndex). With a cached session it goes on at once, unless started with
 * Const.LOGOUT (the session is being ended).
 */
public class LoginActivity extends BaseActivity {
    private EditText account;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached-session shortcut is skipped when LOGOUT is true, so a logout always shows the
        // form.
        if (!getIntent().getBooleanExtra(Const.LOGOUT, false) && CacheTask.getInstance().getMyStaffInfo() != null) {
            toMain();
            return;
        }
        setContentView(R.layout.rce_activity_login);
        account = (EditText) findViewById(R.id.et_account);
        password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setActionBarVisibility(View.GONE);
    }

    private void login() {
        // The account is trimmed but the password is sent exactly as typed, spaces included.
        AuthTask.getInstance().login(account.getText().toString().trim(), password.getText().toString(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                // a new login starts with no wrong pattern tries
                PatternLockManager.setErrorCount(LoginActivity.this, 0);
                // After a successful login the pattern lock is marked as allowed again, along with
                // the reset error count.
                PatternLockManager.setIsAllowed(LoginActivity.this, true);
                toMain();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                // The form stays open so the user can retry.
                Toast.makeText(LoginActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // getExtras is null when the intent carries none, so extras are copied only when present.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // MainActivity hands its extras back here when nobody is logged in, and a leftover LOGOUT
        // would then show the form despite a cached session.
        intent.removeExtra(Const.LOGOUT);
        startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }
}
