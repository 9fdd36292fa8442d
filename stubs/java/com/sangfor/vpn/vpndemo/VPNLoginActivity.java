/*
 * Stand-in for the Sangfor VPN demo's login screen (com.sangfor.vpn.vpndemo): shows the VPN state and a
 * "登录VPN" button that takes the plain VPN online and closes the screen.
 */
package com.sangfor.vpn.vpndemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sangfor.ssl.SangforAuthManager;

public class VPNLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("VPN：" + SangforAuthManager.getInstance().queryStatus());
        Button login = new Button(this);
        login.setText("登录VPN");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SangforAuthManager.getInstance().setOnline(true);
                finish();
            }
        });
        setContentView(login);
    }
}
