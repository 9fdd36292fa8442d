/*
 * Base for web-view fragments whose host activity routes back presses and activity results to
 * them. onCreate requires the host to implement MeH5BackHandledInterface and keeps a reference to
 * it. onStart then registers this fragment with the host, so the fragment started most recently is
 * the one the host asks. Subclasses decide whether to consume the back press and how to handle
 * forwarded results.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.content.Intent;
import android.os.Bundle;

import cn.rongcloud.rce.kit.ui.common.BaseWebViewFragment;

/**
 * Fragment基类
 */

public abstract class MeH5BackHandledFragment extends BaseWebViewFragment {
    /**
     * Set in onCreate and used from onStart onwards.
     */
    protected MeH5BackHandledInterface mBackHandledInterface;

    /**
     * 宿主Activity必须实现MeH5BackHandledInterface,否则抛出ClassCastException
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof MeH5BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (MeH5BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 告诉宿主Activity，当前Fragment在栈顶
        mBackHandledInterface.setSelectedFragment(this);
    }

    /**
     * 返回false不拦截 返回true拦截
     */
    public abstract boolean onBackPressed();

    public abstract void onIntentResult(int requestCode, int resultCode, Intent data);

    /**
     * 宿主Activity需实现此接口,并在其onBackPressed()中判断栈顶Fragment,
     * 如果需要处理Back按键事件调用{@link MeH5BackHandledFragment#onBackPressed()}
     */
    public interface MeH5BackHandledInterface {
        void setSelectedFragment(MeH5BackHandledFragment backHandledFragment);
    }

}
