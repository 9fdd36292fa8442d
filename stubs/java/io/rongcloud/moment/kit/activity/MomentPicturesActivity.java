/* Stand-in for the moment SDK's picture screen: the pictures (extra PICTURES, from POSITION) in a pager of ScanImagePagerAdapter; a tap closes it. */
package io.rongcloud.moment.kit.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

import io.rong.imkit.plugin.image.HackyViewPager;
import io.rongcloud.moment.kit.adapter.ScanImagePagerAdapter;

public class MomentPicturesActivity extends Activity {
    public static final String PICTURES = "pictures";
    public static final String POSITION = "position";
    public HackyViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> pictures = getIntent().getStringArrayListExtra(PICTURES);
        pager = new HackyViewPager(this, null);
        pager.setAdapter(new ScanImagePagerAdapter(this, pictures, new ScanImagePagerAdapter.OnClickListener() {
            @Override
            public void onClick(String uri) {
                finish();
            }
        }));
        pager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
        setContentView(pager);
    }
}
