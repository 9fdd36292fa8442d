/*
 * Shows a centered text saying there are no favorites, built in code with no layout.
 */
package cn.rongcloud.rce.kit.ui.favorites.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/**
 * My favorites (the server keeps none: the list is empty).
 */
public class FavoritesListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single TextView forms the whole content view.
        TextView empty = new TextView(this);
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.rce_no_favorites);
        setContentView(empty);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // The option button is hidden because the screen has nothing to act on.
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_favorites);
    }
}
