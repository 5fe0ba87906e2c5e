/*
 * Hosts the main screen: a tab strip with three titles drives a TabHostFragment whose pages are
 * two MainHotFragment instances and a WatchFragment paired with a WatchPresenter. onCreate caches
 * display metrics, registers the activity with the application, acts on intent extras, queues a
 * user state sync and adds the pager fragment. Resume and pause are forwarded to the pager. Back
 * presses pass through a double-press check that moves the task to the background instead of
 * finishing it.
 */
package com.ixvalix.movie.ui.main2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.ixvalix.common.activity.BaseFragmentActivity;
import com.ixvalix.common.activity.PageFragment;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.activity.TabHostFragment;
import com.ixvalix.common.component.tab.TabClickListener;
import com.ixvalix.common.component.tab.TabsAdapter;
import com.ixvalix.common.component.tab.TabsView;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.movie.MovieApplication;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui.main.MainHotFragment;
import com.ixvalix.movie.ui.main.PersonActivity;
import com.ixvalix.movie.ui.search.SearchActivity;
import com.ixvalix.movie.ui2.watch.WatchFragment;
import com.ixvalix.movie.ui2.watch.WatchPresenter;

import java.util.ArrayList;

public class Main2Activity extends BaseFragmentActivity {

    private TabsView tabsView;
    /**
     * This is assigned near the end of onCreate, after the tab click listener that reads it is
     * installed. That listener and onResume/onPause rely on it being set by the time they run.
     */
    TabHostFragment tabPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));

        AppConfig.density = getResources().getDisplayMetrics().density;
        AppConfig.statusBarHeight = AppConfig.getStatusBarHeight(this);

        ((MovieApplication)getApplication()).setMainActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            handleIntent(intent);
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DataManager.getInstance().getUserManager().syncState();
            }
        });
        findViewById(R.id.act_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main2Activity.this, SearchActivity.class));
            }
        });
        findViewById(R.id.act_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main2Activity.this, PersonActivity.class));
            }
        });

        tabsView = (TabsView) findViewById(R.id.fragment_tabs);

        TabsAdapter adapter = new TabsAdapter(this, tabsView);
        // Titles match pages by position: indexes 0 and 1 go to the two MainHotFragment pages, and
        // index 2 goes to the WatchFragment built in createFragments.
        adapter.setTitles(new String[]{"新鲜资源", "编辑推荐", "影院购票"});
        adapter.setItemLayout(R.layout.main_tab_item);
        adapter.setSelectedColor(getResources().getColor(R.color.color_yellow));
        adapter.setNormalColor(getResources().getColor(R.color.color_white_80));
        tabsView.setAdapter(adapter);
        tabsView.setTabClickListener(new TabClickListener() {
            @Override
            public void onTabClick(int position) {
                tabPager.setCurrentTab(position);
            }
        });
        tabsView.setUnderLineColor(getResources().getColor(R.color.transparent));

        tabPager = new TabPagesFragment();

        tabPager.bindTabs(tabsView);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabPager).commit();
    }

    /** The tabs' pages; a public static class, as the fragment manager requires of a fragment it adds. */
    public static class TabPagesFragment extends TabHostFragment {
        @Override
        protected ArrayList<PageFragment> createFragments() {
            ArrayList<PageFragment> fragmentArray = new ArrayList<PageFragment>();
            fragmentArray.add(new MainHotFragment());
            fragmentArray.add(new MainHotFragment());
            WatchFragment ticketFragment = WatchFragment.newInstance();
            // The presenter is not stored here. It receives the fragment and the host activity, so
            // any link between them is made by its constructor.
            new WatchPresenter(ticketFragment, getActivity());
            fragmentArray.add(ticketFragment);
            return fragmentArray;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tabPager.onParentResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        tabPager.onParentPause();
    }

    /**
     * Only two extras lead to work. A true "session" flag starts loading user info. A non-null
     * "notify" string is parsed from JSON into MessageNotifyInfo and passed to onMessageNotify.
     */
    private void handleIntent(Intent intent) {
        boolean isRegisterOK = intent.getBooleanExtra("register", false);
        if (isRegisterOK) {
        }
        boolean isLoginOK = intent.getBooleanExtra("login", false);
        if (isLoginOK) {
        }
        boolean isSessionOK = intent.getBooleanExtra("session", false);
        if (isSessionOK) {
            DataManager.getInstance().getUserManager().loadUserInfo(0, null);
        }
        String notifyJson = intent.getStringExtra("notify");
        if (notifyJson != null) {
            MessageNotifyInfo messageNotifyInfo = MessageNotifyInfo.fromJson(notifyJson, MessageNotifyInfo.class);
            onMessageNotify(messageNotifyInfo);
        }
    }

    public void onMessageNotify(MessageNotifyInfo messageNotifyInfo) {
    }

    @Override
    public void onBackPressed() {
        onBackPressedTip();
    }

    /**
     * These hold the state for the double-press check: the time of the last counted press, and
     * whether a first press is pending.
     */
    private long lastBackPressTime;
    private int backPressCount;

    /**
     * Back uses a one-second window. The first press records the time and shows the quit tip. A
     * press less than 1000 ms later exits; a slower one restarts the window and shows the tip
     * again. For example, presses at 0 ms and 800 ms exit, while presses at 0 ms and 1500 ms only
     * show the tip twice.
     */
    public void onBackPressedTip() {
        if (backPressCount == 0) {
            lastBackPressTime = System.currentTimeMillis();
            backPressCount = 1;
            Toast.makeText(this, R.string.app_quit_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        long overTime = System.currentTimeMillis() - lastBackPressTime;
        if (overTime < 1000)
            exitApp();
        else {
            lastBackPressTime = System.currentTimeMillis();
            backPressCount = 1;
            Toast.makeText(this, R.string.app_quit_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This stops ShareSDK and then moves the whole task to the background rather than finishing,
     * so this activity instance is kept.
     */
    private void exitApp() {
        com.b.a.ExitHook.onExit(this);
        ShareSDK.stopSDK(this);
        this.moveTaskToBack(true);
    }
}
