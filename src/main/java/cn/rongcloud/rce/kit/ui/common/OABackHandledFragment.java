/*
 * Base class for web-view fragments that handle back presses and activity results themselves. Each
 * fragment registers with its hosting activity when it starts, so the activity holds the fragment
 * whose callbacks it can call.
 */
package cn.rongcloud.rce.kit.ui.common;

import android.content.Intent;
import android.os.Bundle;

public abstract class OABackHandledFragment extends BaseWebViewFragment {
    protected OABackHandledInterface mBackHandledInterface;
    /**
     * 重写这个方法，执行自己处理回退事件的逻辑
     */
    public abstract boolean onBackPressed();
    public abstract void onIntentResult(int requestCode, int resultCode, Intent data);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast during creation, so onStart can use the interface field without a null check.
        if(!(getActivity() instanceof OABackHandledInterface)){
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }else{
            this.mBackHandledInterface = (OABackHandledInterface)getActivity();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        this.mBackHandledInterface.setSelectedFragment(this);
    }

}
