package cn.horitech.com;

import android.app.Application;

import util.SPUtils;

/** The application (the IM part adds its set-up here). */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.init(this);
    }
}
