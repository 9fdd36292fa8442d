package cn.rongcloud.rce.kit.ui.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * A web page fragment whose host (a BackHandledInterface) hands it back presses and activity
 * results first.
 */
public abstract class BackHandledFragment extends BaseWebViewFragment {
    protected BackHandledInterface mBackHandledInterface;

    /** True when the fragment used the back press. */
    public abstract boolean onBackPressed();

    public abstract void onIntentResult(int requestCode, int resultCode, Intent data);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }
        mBackHandledInterface = (BackHandledInterface) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        mBackHandledInterface.setSelectedFragment(this);
    }
}
