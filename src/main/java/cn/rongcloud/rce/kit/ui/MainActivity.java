/*
 * A tabbed home screen that holds four pages in a pager with a matching bar of tab views, and
 * sends the user to LoginActivity first when no staff info is cached. Tab clicks move the pager,
 * and page changes mark the matching tab as selected. Back presses and activity results go to the
 * shown page first, but only if that page registered itself through one of the setSelectedFragment
 * overloads. EventBus registration lasts from a completed onCreate until onDestroy. The TAB_
 * constants index both the fragments list and the tab bar's children, so the two must stay in the
 * same order.
 */
package cn.rongcloud.rce.kit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.common.BackHandledFragment;
import cn.rongcloud.rce.kit.ui.common.BackHandledInterface;
import cn.rongcloud.rce.kit.ui.common.BaseFragment;
import cn.rongcloud.rce.kit.ui.common.NoScrollViewPager;
import cn.rongcloud.rce.kit.ui.firstpage.FPFragment2;
import cn.rongcloud.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.kit.ui.me.MeFragment;
import cn.rongcloud.rce.kit.ui.me.MeH5BackHandledFragment;
import cn.rongcloud.rce.kit.ui.me.MeH5Fragment;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.update.RemindVersionCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM shell: tabs of the conversation list, the first page, the H5 "me" page and "me"
 * (extra initialTabIndex picks the first one shown). Back presses and activity results go to the
 * shown page first; news in the moments puts a badge on the "me" tab; losing the IM for good asks to
 * log in again (BaseFragment.reLoginDialog). Nobody logged in: LoginActivity instead.
 */
public class MainActivity extends FragmentActivity implements BackHandledInterface,
        MeH5BackHandledFragment.MeH5BackHandledInterface, RemindVersionCallback {
    /**
     * Positions in both the fragments list and tabBar's children, in the order onCreate adds the
     * pages.
     */
    public static final int TAB_CHAT = 0;
    public static final int TAB_FIRST_PAGE = 1;
    public static final int TAB_ME_H5 = 2;
    public static final int TAB_ME = 3;

    /**
     * Filled once in onCreate. The adapter returns these instances rather than new ones, so code
     * that indexes this list by a TAB_ constant reaches the same fragment the pager shows.
     */
    protected final List<Fragment> fragments = new ArrayList<>();
    protected NoScrollViewPager viewPager;
    protected ViewGroup tabBar;
    private BackHandledFragment backHandledFragment;
    private MeH5BackHandledFragment meH5BackHandledFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without cached staff info, the screen forwards its extras (such as the initial tab) to
        // the login screen and ends. LoginActivity copies them back when it opens this screen
        // again.
        if (CacheTask.getInstance().getMyStaffInfo() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
            // Returning here skips EventBus registration, which is why onDestroy checks
            // isRegistered before unregistering.
            return;
        }
        setContentView(R.layout.rce_activity_main);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_main);
        tabBar = (ViewGroup) findViewById(R.id.ll_main_tabs);
        fragments.add(new ConversationListFragment());
        fragments.add(new FPFragment2());
        fragments.add(new MeH5Fragment());
        fragments.add(createMeFragment());
        // A limit equal to the page count keeps all four pages alive off screen, so switching tabs
        // never destroys and recreates a page.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the child at the new position is selected, so exactly one tab looks active.
                for (int i = 0; i < tabBar.getChildCount(); i++) {
                    tabBar.getChildAt(i).setSelected(i == position);
                }
            }
        });
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            final int index = i;
            tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false switches with no slide animation. The page-change listener
                    // above then updates the tab highlight.
                    viewPager.setCurrentItem(index, false);
                }
            });
        }
        // The extra is used as given for both the pager and getChildAt, so it has to be one of the
        // TAB_ constants.
        int index = getIntent().getIntExtra(Const.INITIAL_TAB_INDEX, TAB_CHAT);
        viewPager.setCurrentItem(index, false);
        // Set by hand because for TAB_CHAT the pager is already on page 0 and no page-selected
        // callback runs.
        tabBar.getChildAt(index).setSelected(true);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(Event.NotifyH5Event event) {
        // Only events of type 2 are handled. The first-page fragment is cast to BaseFragment to
        // show its re-login dialog with the offline message.
        if (event.type == 2) {
            ((BaseFragment) fragments.get(TAB_FIRST_PAGE)).reLoginDialog(getString(R.string.rce_im_offline));
        }
    }

    /** The "me" tab's page. */
    protected Fragment createMeFragment() {
        // The activity is passed in as the listener, which is how onMomentUnReadMessage receives
        // unread news.
        MeFragment meFragment = new MeFragment();
        meFragment.setNotificationVersionListener(this);
        return meFragment;
    }

    /**
     * Only hasUnread matters here, and count is ignored. A drawable id of 0 removes the badge, and
     * the tab view at TAB_ME must be a TextView.
     */
    @Override
    public void onMomentUnReadMessage(boolean hasUnread, int count) {
        ((TextView) tabBar.getChildAt(TAB_ME)).setCompoundDrawablesWithIntrinsicBounds(0, 0, hasUnread ? R.drawable.rce_shape_badge : 0, 0);
    }

    public Fragment getSelectedFragment() {
        // The pager's current item indexes the fragments list, which relies on both using the same
        // order.
        return fragments.get(viewPager.getCurrentItem());
    }

    public void showTab() {
        tabBar.setVisibility(View.VISIBLE);
    }

    public void hiddenTab() {
        tabBar.setVisibility(View.GONE);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // BackHandledFragment calls this from onStart, so the field holds the page that started
        // most recently. That page is not always the one on screen.
        backHandledFragment = selectedFragment;
    }

    @Override
    public void setSelectedFragment(MeH5BackHandledFragment selectedFragment) {
        meH5BackHandledFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getSelectedFragment();
        // Comparing with the shown page keeps a page that has started but is off screen from
        // taking the back press. A page's onBackPressed returning true consumes the press.
        if (shown == backHandledFragment && backHandledFragment.onBackPressed()) {
            return;
        }
        if (shown == meH5BackHandledFragment && meH5BackHandledFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so FragmentActivity can still deliver results for requests that
        // fragments started themselves.
        super.onActivityResult(requestCode, resultCode, data);
        Fragment shown = getSelectedFragment();
        // Only a registered page that is also on screen gets the result, through its
        // onIntentResult.
        if (shown == backHandledFragment) {
            backHandledFragment.onIntentResult(requestCode, resultCode, data);
        } else if (shown == meH5BackHandledFragment) {
            meH5BackHandledFragment.onIntentResult(requestCode, resultCode, data);
        }
    }
}
