/*
 * Shows the settings screen as a fixed list of eight entries drawn by an inner BaseAdapter, with a
 * header and footer that depend on whether the account is a guest. The parallel arrays itemTitles
 * and itemIcons are indexed by the ITEM_ constants, and adapter positions flow straight into
 * handleItemClick, getItemSubtitle and hasItemTip. The header and footer are built in onCreate and
 * rebuilt in onResume when the login state has changed, with a null footerView marking the guest
 * layout. The activity also acts as click listener for the header, footer and share-sheet buttons,
 * routing them to profile editing, login, a logout confirmation or ShareHelper. It registers
 * itself with ActivityStack for its lifetime.
 */
package com.ixvalix.movie.ui.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseActionBarActivity;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.core.DataInitializer;
import com.ixvalix.common.dialog.CommonDialog.DialogBuilder;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.AgreementUrls;
import com.ixvalix.movie.MovieWebActivity;
import com.ixvalix.movie.R;
import com.ixvalix.movie.baseservice.share.ShareHelper;
import com.ixvalix.movie.data.bean.AppVersionInfo;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.helper.FirstRunChecker;
import com.ixvalix.movie.helper.MarketLauncher;
import com.ixvalix.movie.ui.login.ActivityStack;
import com.ixvalix.movie.ui.login.LoginActivity;
import com.ixvalix.movie.ui.user.UserEditActivity;
import com.ixvalix.movie.ui.version.VersionUpdateActivity;

public class SettingsActivity extends BaseActionBarActivity implements View.OnClickListener, ShareHelper.ShareListener{
    /**
     * These are indices into itemTitles and itemIcons, so their values must follow the array
     * order.
     */
    final private int ITEM_NIGHT_MODE = 0;
    final private int ITEM_RECOMMEND = 1;
    final private int ITEM_SUGGEST = 2;
    final private int ITEM_SCORE = 3;
    final private int ITEM_VERSION = 4;
    final private int ITEM_NORMS = 5;
    final private int ITEM_PRIVACY = 6;
    final private int ITEM_ABOUT = 7;
    /**
     * Its length drives getCount, so both arrays must have the same length and ITEM_ order, or
     * rows get the wrong icon or an index goes out of bounds.
     */
    private String[] itemTitles = new String[]{"护眼模式","推荐给好友", "意见反馈", "给我们评分", "版本检测", "社区规范", "隐私政策", "关于星幕"};
    private int[] itemIcons = new int[]{R.drawable.ic_huyan,R.drawable.day_icon_user_recommend, R.drawable.day_icon_user_suggust, R.drawable.day_icon_user_rate, R.drawable.day_icon_user_update, R.drawable.ic_community, R.drawable.day_icon_user_privacy, R.drawable.day_icon_user_about};

    /**
     * Store returned by AppPreferences.getSettings. It holds the night-mode flag and the user-mark
     * flag read below.
     */
    private SharedPreferences preferences;
    private ListView listView;
    private View headerView;
    /**
     * Also serves as the layout marker: it is non-null only while the logged-in header and footer
     * are attached.
     */
    private View footerView;
    /**
     * Assigned only when the logged-in header is inflated.
     */
    private ImageView userRedPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        StatusBarHelper.setupStatusBar(this);
        setTitle("设置");

        preferences =  AppPreferences.getSettings(this);
        listView = (ListView)findViewById(R.id.list);
        // A logged-in user gets a header with an edit button plus a logout footer. A guest gets a
        // different header with a login button and no footer.
        if(!DataManager.getInstance().getAccountManager().isGuest()){
            headerView = getLayoutInflater().inflate(R.layout.activity_settings_header, null);
            headerView.findViewById(R.id.edit).setOnClickListener(this);
            userRedPoint = (ImageView)headerView.findViewById(R.id.user_red_point);
            listView.addHeaderView(headerView);

            footerView = getLayoutInflater().inflate(R.layout.activity_settings_footer, null);
            footerView.findViewById(R.id.logout).setOnClickListener(this);
            listView.addFooterView(footerView);
        } else {
            headerView = getLayoutInflater().inflate(R.layout.activity_settings_header2, null);
            headerView.findViewById(R.id.login).setOnClickListener(this);
            listView.addHeaderView(headerView);
        }

        listView.setAdapter(new SettingsAdapter());

        // Paired with popActivity in onDestroy.
        ActivityStack.pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The login state may have changed while another screen was on top, for example after
        // logging in from the guest header. It is compared with footerView to decide whether to
        // swap layouts: logged in with no footer means the guest layout is showing, and guest with
        // a footer means the logged-in one is.
        if(!DataManager.getInstance().getAccountManager().isGuest()){
            if(footerView == null){
                listView.removeHeaderView(headerView);
                headerView = getLayoutInflater().inflate(R.layout.activity_settings_header, null);
                headerView.findViewById(R.id.edit).setOnClickListener(this);
                userRedPoint = (ImageView)headerView.findViewById(R.id.user_red_point);
                listView.addHeaderView(headerView);

                footerView = getLayoutInflater().inflate(R.layout.activity_settings_footer, null);
                footerView.findViewById(R.id.logout).setOnClickListener(this);
                listView.addFooterView(footerView);
            }
        } else {
            if(footerView != null){
                listView.removeHeaderView(headerView);
                listView.removeFooterView(footerView);
                // Clearing it records that the guest layout is now attached, so the next resume
                // compares correctly.
                footerView = null;
                headerView = getLayoutInflater().inflate(R.layout.activity_settings_header2, null);
                headerView.findViewById(R.id.login).setOnClickListener(this);
                listView.addHeaderView(headerView);
            }
        }
        // Runs on every resume so the red point follows the current flag and guest state.
        updateUserMark();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.popActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Header, footer and share-sheet buttons all arrive here, and they are told apart by view
        // id.
        switch (v.getId()){
            case R.id.edit:{
                Intent intent = new Intent(this, UserEditActivity.class);
                startActivity(intent);
            }break;
            case R.id.login:{
                LoginNavigator.startLogin(this);
            }break;
            case R.id.logout:{
                showLogoutDialog();
            }break;

            // The share-sheet buttons and cancel all go to on_click, which dismisses the sheet
            // before sharing.
            case R.id.cancel:
            case R.id.share_wechat:
            case R.id.share_wechat_circle:
            case R.id.share_qq:
            case R.id.share_weibo:
            case R.id.share_qqzone:
            case R.id.share_link:{
                on_click(v);
            }break;


        }
    }

    /**
     * position is the adapter's own, from getView, so the ListView header does not shift it, and
     * it matches the ITEM_ constants directly.
     */
    private void handleItemClick(int position){
        switch (position){
            case ITEM_NIGHT_MODE:{
                // Flips the stored flag. Enabling also calls applyNightMode before notifying
                // DataInitializer, while disabling only writes the flag and notifies.
                boolean nightMode = preferences.getBoolean("BaseActivity.NightDayChangedKey", false);
                if(!nightMode) {
                    // apply updates the in-memory value at once, so the notifyDataSetChanged that
                    // follows in the row listener already sees the new state for the checkbox.
                    preferences.edit().putBoolean("BaseActivity.NightDayChangedKey", true).apply();
                    applyNightMode();
                    DataInitializer.getInstance().onNightModeEnabled();
                } else {
                    preferences.edit().putBoolean("BaseActivity.NightDayChangedKey", false).apply();
                    DataInitializer.getInstance().onNightModeDisabled();
                }

            }break;
            case ITEM_RECOMMEND:{
                showShareDialog();
                EventTracker.onEvent(this, "settings_recommend");
            }break;
            case ITEM_SUGGEST:{
                startActivity(new Intent(this, SuggestActivity.class));
            }break;
            case ITEM_SCORE:{
                // Any exception from opening the market is reported as no app market being
                // installed. The event is logged either way.
                try {
                    MarketLauncher.openMarket(this);
                } catch(Exception e)
                {
                    Toast.makeText(getApplicationContext(), "未安装应用市场", Toast.LENGTH_SHORT).show();
                }
                EventTracker.onEvent(this, "settings_score");
            }break;
            case ITEM_VERSION:{
                AppVersionInfo versionInfo = DataManager.getInstance().getConfigManager().getVersionInfo();
                // Missing version info is treated the same as being up to date.
                if(versionInfo != null && versionInfo.hasNew()){
                    Intent intent = new Intent(this, VersionUpdateActivity.class);
                    intent.putExtra("shownotip", false);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "已经是最新版本了", Toast.LENGTH_SHORT).show();
                }
            }break;
            case ITEM_NORMS:{
                // When the config value is null or empty, the tap does nothing.
                String url = DataManager.getInstance().getConfigManager().getConfigValue("APP_NORMS_INTRO_URL");
                if(!TextUtils.isEmpty(url)){
                    Intent intent = new Intent(this, MovieWebActivity.class);
                    intent.putExtra("url",url);
                    startActivity(intent);
                }
            }break;
            case ITEM_PRIVACY:{
                Intent intent = new Intent(this, MovieWebActivity.class);
                intent.putExtra("url", AgreementUrls.getPrivacyUrl());
                startActivity(intent);
            }break;
            case ITEM_ABOUT:{
                startActivity(new Intent(this, SettingsAboutActivity.class));
            }break;
        }
    }

    private void showLogoutDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("确认退出吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the asynchronous logout starts.
                dialog.dismiss();
                // On failure the dialog is already dismissed and the screen stays logged in, with the
                // server's message.
                DataManager.getInstance().getUserManager().logout(0, new ResultCallback() {
                    @Override
                    public void onSuccess(LoadResult result) {
                        navigateToLogin();
                    }

                    @Override
                    public void onFailure(LoadResult result) {
                        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish removes the settings screen, so going back from the login screen does not return
        // here.
        finish();
    }

    /**
     * Only the version row gets text: the new version name when an update exists, otherwise
     * AppConfig.appVersion. Every other row gets null, which clears a recycled row's subtitle.
     */
    private String getItemSubtitle(int position){
        String text = null;
        if(ITEM_VERSION == position){
            AppVersionInfo versionInfo = DataManager.getInstance().getConfigManager().getVersionInfo();
            if(versionInfo != null && versionInfo.hasNew()){
                text = versionInfo.getVersionName();
            } else {
                text = AppConfig.appVersion;
            }

        }
        return text;
    }

    /**
     * True only for the version row when a newer version is known, and it drives the tip image.
     */
    private boolean hasItemTip(int position){
        if(ITEM_VERSION == position){
            AppVersionInfo versionInfo = DataManager.getInstance().getConfigManager().getVersionInfo();
            if(versionInfo != null && versionInfo.hasNew()){
                return true;
            }
        }
        return false;
    }

    private void updateUserMark(){
        if(userRedPoint != null){
            boolean hasMark = preferences.getBoolean("UserEditActivity.UserMark", true);
            // Shown only when the flag is true (true if never written),
            // FirstRunChecker.isFirstRun() holds, and the account is not a guest.
            if(hasMark && FirstRunChecker.isFirstRun() && !DataManager.getInstance().getAccountManager().isGuest()){
                userRedPoint.setVisibility(View.VISIBLE);
            } else {
                userRedPoint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void shareToFriend() {
        // ShareListener callback, since this activity is passed as the listener to every share
        // call. It reports a task under a fixed key, and both results are ignored.
        DataManager.getInstance().getTaskManager().reportTask(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {

            }

            @Override
            public void onFailure(LoadResult result) {

            }
        }, "SHARE_TO_FIREND", 0, this);
    }

    @Override
    public void onShareCancelled() {

    }

    @Override
    public void onShareFailed() {

    }

    /**
     * Positions run from 0 to 7 regardless of the header, because the ListView offsets header rows
     * before calling the adapter.
     */
    class SettingsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return itemTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return itemTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only on
            // first inflation.
            if(convertView == null){
                convertView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.activity_settings_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.user_item_icon);
                viewHolder.nameText = (TextView)convertView.findViewById(R.id.user_item_name);
                viewHolder.dataText = (TextView)convertView.findViewById(R.id.user_item_data);
                viewHolder.tipImage = (ImageView)convertView.findViewById(R.id.user_item_tip);
                viewHolder.rightArrow = (ImageView)convertView.findViewById(R.id.right_img);
                viewHolder.bindCheckBox = (CheckBox) convertView.findViewById(R.id.bind_btn);

                convertView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.icon.setImageResource(itemIcons[position]);
            holder.nameText.setText(itemTitles[position]);
            holder.dataText.setText(getItemSubtitle(position));

            if(hasItemTip(position)){
                holder.tipImage.setVisibility(View.VISIBLE);
            } else {
                holder.tipImage.setVisibility(View.GONE);
            }

            // Both branches set every visibility, because a recycled view may have been the
            // night-mode row or a plain row before.
            if (position == ITEM_NIGHT_MODE) {
                holder.dataText.setVisibility(View.GONE);
                holder.rightArrow.setVisibility(View.GONE);
                holder.bindCheckBox.setVisibility(View.VISIBLE);
                holder.bindCheckBox.setChecked(preferences.getBoolean("BaseActivity.NightDayChangedKey", false));
            } else {
                holder.dataText.setVisibility(View.VISIBLE);
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.bindCheckBox.setVisibility(View.GONE);
            }

            // A fresh listener is bound with this row's position on each getView. After handling
            // the click, notifyDataSetChanged rebinds all rows so the checkbox, subtitle and tip
            // reflect any change.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder{
            public ImageView icon;
            public TextView nameText;
            public TextView dataText;
            public ImageView tipImage;
            public CheckBox bindCheckBox;
            public ImageView rightArrow;
        }

    }
    /**
     * Holds the most recently shown share sheet, which on_click dismisses. Each showShareDialog
     * call creates a new one.
     */
    private Dialog shareDialog;
    private void showShareDialog() {
        View shareView = getLayoutInflater().inflate(R.layout.dialog_share2, null);
        shareView.findViewById(R.id.share_wechat).setOnClickListener(this);
        shareView.findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        shareView.findViewById(R.id.share_qq).setOnClickListener(this);
        shareView.findViewById(R.id.share_qqzone).setOnClickListener(this);
        shareView.findViewById(R.id.share_weibo).setOnClickListener(this);
        shareView.findViewById(R.id.cancel).setOnClickListener(this);

        shareDialog = new Dialog(this, R.style.custom_dialog);
        shareDialog.setContentView(shareView,
                new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        Window window = shareDialog.getWindow();
        // The window gets full width, wrapped height and a y offset equal to the display height,
        // applied through onWindowAttributesChanged.
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        shareDialog.onWindowAttributesChanged(wl);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }
    /**
     * The sheet is dismissed first for every button, so cancel, which matches no case, only closes
     * it. The URL and image come from AgreementUrls, and each share passes this activity as the
     * listener.
     */
    public void on_click(View view){
        shareDialog.dismiss();
        String url = AgreementUrls.getShareUrl();
        String pic = AgreementUrls.getShareImageUrl();
        switch (view.getId()){
            case R.id.share_wechat :{
                ShareHelper shareHelper = new ShareHelper(this);
                shareHelper.shareToWechat(url
                        , "它还真的帮我找到好电影！"
                        ,"终于有一款神器，能到处帮我挖好片，良心打分没水军，只有真影迷才爱用。"
                        , pic, this);

            }break;

            case R.id.share_wechat_circle:{
                ShareHelper shareHelper = new ShareHelper(this);
                shareHelper.shareToWechatMoments(url
                        , "终于有一款神器，能到处帮我挖好片，良心打分没水军，只有真影迷才爱用。"
                        , "终于有一款神器，能到处帮我挖好片，良心打分没水军，只有真影迷才爱用。"
                        , pic, this);
            }break;
            case R.id.share_qq:{
                ShareHelper shareHelper = new ShareHelper(this);
                shareHelper.shareToQQ(url
                        , "它还真的帮我找到好电影！"
                        ,"终于有一款神器，能到处帮我挖好片，良心打分没水军，只有真影迷才爱用。"
                        , pic, this);
            }break;
            case R.id.share_weibo:{
                // Weibo replaces the common share URL with its own and appends a mention to the
                // title text.
                url = AgreementUrls.getWeiboShareUrl();
                ShareHelper shareHelper = new ShareHelper(this);
                shareHelper.shareToWeibo(url
                        , "终于有一款神器，能到处帮我挖好片，良心打分没水军，只有真影迷才爱用。" + "@星幕"
                        ,"终于有一款神器，能到处帮我挖好片，良心打分没水军，只有真影迷才爱用。"
                        , pic, this);
            }break;
            case R.id.share_qqzone:{
                ShareHelper shareHelper = new ShareHelper(this);
                shareHelper.shareToQzone(url
                        , "它还真的帮我找到好电影！"
                        ,"终于有一款神器，能到处帮我挖好片，良心打分没水军，只有真影迷才爱用。"
                        , pic, this);
            }break;
        }
    }

}
