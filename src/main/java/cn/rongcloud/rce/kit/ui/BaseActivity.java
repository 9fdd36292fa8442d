package cn.rongcloud.rce.kit.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;

/**
 * A screen with the kit's title bar above its content. The bar is built when the content is set
 * and handed to {@link #onCreateActionBar(ActionBar)}.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout barContainer = new FrameLayout(this);
        root.addView(barContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        onCreateActionBar(new ActionBar(barContainer));
    }

    /**
     * The default bar: back closes the screen. Subclasses set the title or put their own bar.
     */
    public void onCreateActionBar(ActionBar actionBar) {
    }

    public class ActionBar {
        private final ViewGroup container;
        private View bar;

        ActionBar(ViewGroup container) {
            this.container = container;
            setActionBar(R.layout.rce_actionbar_option_text).findViewById(R.id.imgbtn_custom_nav_back)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }

        /** Replaces the bar by the given layout and returns it. */
        public View setActionBar(int layout) {
            container.removeAllViews();
            bar = LayoutInflater.from(BaseActivity.this).inflate(layout, container, false);
            container.addView(bar);
            return bar;
        }

        public void setTitle(int resId) {
            ((TextView) bar.findViewById(R.id.tv_custom_nav_title)).setText(resId);
        }

        public void setOptionVisible(int visibility) {
            View option = bar.findViewById(R.id.tv_custom_nav_option);
            if (option != null) {
                option.setVisibility(visibility);
            }
        }

        public void setActionBarVisibility(int visibility) {
            container.setVisibility(visibility);
        }
    }
}
