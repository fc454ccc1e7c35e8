/*
 * Shows the teacher's profile page: a name and avatar header drawn from the cached user, entries
 * for settings, profile editing and help, a hidden debug entry, and a server-driven list of extra
 * items that open as web pages. Two framework tasks feed it. Task 1 fetches user info; on success
 * it stores the user and redraws the header, and on failure it falls through to task 2. Task 2
 * fetches the extra items and fills the list, and it reloads each time the page becomes visible.
 * The header also redraws when a local "user info changed" broadcast arrives, and one shared click
 * listener routes every tap by view id.
 */
package com.cyvorio.teacher.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.cache.CacheRequest;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.BroadcastUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ProfileItemsResponse;
import com.cyvorio.teacher.base.bean.UserInfoResponse;
import com.cyvorio.teacher.base.database.table.SchoolTable;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.common.LaunchChecker;
import com.cyvorio.teacher.modules.login.session.LoginService;
import com.cyvorio.teacher.modules.debugs.DebugFragment;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.modules.profile.SettingsFragment;
import com.cyvorio.teacher.modules.profile.UserInfoEditFragment;
import com.cyvorio.teacher.widgets.CountdownTimer;
import com.solsabex.framework.utils.ImageLoadListener;

/**
 * 主界面的个人中心
 */
public class MainProfileFragment extends BaseUIFragment<AssignTaskModel> {
    /**个人信息*/
    private ProfileItemsResponse profileInfo;
    /**
     * Header source: seeded from UserCache on create and replaced by the task 1 response and by
     * the broadcast receiver; while it is null, refreshProfile draws nothing.
     */
    private UserItem userInfo;
    private TextView nameView;
    private ImageView iconView;
    private LoginService loginService;
    /**
     * Created on the first icon tap, so it stays null until then; onIconClicked and onDestroyImpl
     * both depend on that.
     */
    private CountdownTimer clickTimer;
    /**
     * Taps counted inside the current 2-second window; 0 means no window is open.
     */
    private int iconClickCount;
    /**
     * Hidden entry that five quick icon taps switch between GONE and VISIBLE.
     */
    private View debugLayout;
    /**
     * Hidden at start and shown only after a task 2 response with at least one item.
     */
    private ListView otherItemList;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // The header is first drawn from the cached user, so it shows before any network result
        // arrives.
        userInfo = UserCache.getUser();
        loginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_main_profile, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        initViews(view);
        IntentFilter filter = new IntentFilter("com.cyvorio.teacher_userinfochange");
        // Paired with the unregister in onDestroyImpl.
        BroadcastUtils.registerLocalReceiver(userInfoReceiver, filter);
        // User info is fetched here only when LaunchChecker reports not checked; the extra items
        // come from setVisibleToUser or from a failed task 1.
        if (!LaunchChecker.getInstance(getActivity()).isChecked()) {
            loadData(1, 2);
        }
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cyvorio.teacher_userinfochange".equals(intent.getAction())) {
                // The user is reread from UserCache; the intent carries no data that is used.
                userInfo = UserCache.getUser();
                refreshProfile();
            }
        }
    };

    private void initViews(View view) {
        nameView = (TextView) view.findViewById(R.id.profile_name);
        iconView = (ImageView) view.findViewById(R.id.profile_icon);
        debugLayout = view.findViewById(R.id.profile_debug_layout);
        otherItemList = (ListView) view.findViewById(R.id.other_item_layout);
        // Kept hidden until showOtherItems gets items, so an empty or failed load shows no list.
        otherItemList.setVisibility(View.GONE);

        // Must run after the views are found, because refreshProfile skips any view that is still
        // null.
        refreshProfile();

        view.findViewById(R.id.profile_settings_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.profile_edit).setOnClickListener(clickListener);
        view.findViewById(R.id.profile_help_layout).setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
        debugLayout.setOnClickListener(clickListener);
    }

    private void refreshProfile() {
        if (userInfo != null) {
            if (nameView != null) {
                if (TextUtils.isEmpty(userInfo.userName)) {
                    // Without a user name, the label uses the mobile number from index 7 on; an
                    // 11-character number therefore keeps its last 4 characters.
                    String phone = userInfo.mobile.substring(7);
                    nameView.setText("尾号为" + phone + "的老师");
                } else {
                    nameView.setText(userInfo.userName);
                }
            }

            if (iconView != null) {
                ImageLoader.getInstance().displayImage(userInfo.headPhoto, iconView,
                        R.drawable.profile_icon_default, new ImageLoadListener());
            }
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all five clickable views; only the settings and help taps also
            // log a statistics event.
            switch (v.getId()) {
                case R.id.profile_settings_layout:
                    openSettings();
                    StatisticsHelper.onEvent("b_settings", null);
                    break;
                case R.id.profile_edit:
                    openUserInfoEdit();
                    break;
                case R.id.profile_help_layout:
                    openCustomerService();
                    StatisticsHelper.onEvent("b_help", null);
                    break;
                case R.id.profile_icon:
                    onIconClicked();
                    break;
                case R.id.profile_debug_layout:
                    openDebug();
                    break;
            }
        }
    };

    /**
     * Binds ProfileItem rows for the extra-items list and reuses row views through a
     * ProfileViewHolder stored in each view's tag.
     */
    class ProfileAdapter extends ListDataAdapter<ProfileItemsResponse.ProfileItem> {

        public ProfileAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProfileViewHolder viewHolder;
            // A new row is inflated and its child lookups are cached in the tag, while a recycled
            // row takes its holder back, so findViewById runs once per row view.
            if (convertView == null) {
                viewHolder = new ProfileViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_profile_item, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.profile_item_title);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.profile_item_desc);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.profile_item_icon);
                viewHolder.tip = (ImageView) convertView.findViewById(R.id.profile_item_tip);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProfileViewHolder) convertView.getTag();
            }

            ProfileItemsResponse.ProfileItem item = getItem(position);
            viewHolder.title.setText(item.title);
            // Rows are recycled, so the description's visibility is set on both branches;
            // otherwise a description hidden for an earlier item would stay hidden.
            if(TextUtils.isEmpty(item.desc)){
                viewHolder.desc.setVisibility(View.GONE);
            } else {
                viewHolder.desc.setText(item.desc);
                viewHolder.desc.setVisibility(View.VISIBLE);
            }
            ImageLoader.getInstance().displayImage(item.iconUrl, viewHolder.icon, R.drawable.icon_profile_shopping);

            // A tip of 1 shows the marker image and any other value hides it; this is reset on
            // every bind for the same recycling reason.
            if (item.tip == 1) {
                viewHolder.tip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tip.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class ProfileViewHolder {
        public TextView title;
        public TextView desc;
        public ImageView icon;
        public ImageView tip;
    }

    /**
     * Shows the list only when the response has at least one item; each call builds a new adapter,
     * which replaces the old one.
     */
    public void showOtherItems(ProfileItemsResponse result) {
        if (result.items.size() > 0) {
            final ProfileAdapter adapter = new ProfileAdapter(getActivity());
            adapter.setItems(result.items);
            otherItemList.setAdapter(adapter);
            otherItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProfileItemsResponse.ProfileItem item = adapter.getItem(position);
                    openWebPage(item.title, item.url);

                    // After the page opens, a tip of 1 is cleared to 0 in memory and the list is
                    // redrawn, so the marker disappears for this item until the next load replaces
                    // the data.
                    if(item.tip == 1){
                        item.tip = 0;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            otherItemList.setVisibility(View.VISIBLE);
        } else {
            otherItemList.setVisibility(View.GONE);
        }
    }

    private void openSettings() {
        SettingsFragment settingsFragment = (SettingsFragment) Fragment.instantiate(getActivity(),
                SettingsFragment.class.getName(), null);
        showFragment(settingsFragment);
    }

    private void openUserInfoEdit() {
        UserInfoEditFragment fragment = (UserInfoEditFragment) Fragment.instantiate(getActivity(),
                UserInfoEditFragment.class.getName(), null);
        showFragment(fragment);
    }

    private void openCustomerService() {
        Bundle bundle = new Bundle();
        // Uses the same "url" and "title" keys as openWebPage, so both open
        // ActivityWebViewFragment the same way.
        bundle.putString("url", ApiUrls.getCustomerServiceUrl());
        bundle.putString("title", "客服中心");
        ActivityWebViewFragment activityWebViewFragment = (ActivityWebViewFragment)
                Fragment.instantiate(getActivity(), ActivityWebViewFragment.class.getName(), bundle);
        showFragment(activityWebViewFragment);
    }

    private void openWebPage(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        ActivityWebViewFragment activityWebViewFragment = (ActivityWebViewFragment)
                Fragment.instantiate(getActivity(), ActivityWebViewFragment.class.getName(), bundle);
        showFragment(activityWebViewFragment);
    }

    /**
     * This is a hidden debug toggle. The first tap, or a tap after the window ran out, starts a
     * 2-second window counting 1. Each later tap made while the window still runs restarts it and
     * counts. On the fifth counted tap the debug entry flips between shown and hidden, and the
     * count goes back to 0.
     */
    private void onIconClicked() {
        // The count is checked first, so clickTimer, which is still null before the first tap, is
        // never read while the count is 0.
        if (iconClickCount == 0 || clickTimer.getSeconds() <= 0) {
            clickTimer = new CountdownTimer();
            clickTimer.setSeconds(2);
            clickTimer.start();
            iconClickCount = 1;
        } else {
            if (clickTimer.getSeconds() > 0) {
                clickTimer = new CountdownTimer();
                clickTimer.setSeconds(2);
                clickTimer.start();
                iconClickCount++;
                if (iconClickCount >= 5) {
                    if (debugLayout.getVisibility() == View.GONE) {
                        debugLayout.setVisibility(View.VISIBLE);
                    } else {
                        debugLayout.setVisibility(View.GONE);
                    }
                    iconClickCount = 0;
                    // Stops the running window; because the count is now 0, the next tap opens a
                    // new window.
                    clickTimer.finish();
                }
            }
        }
    }

    private void openDebug() {
        DebugFragment fragment = (DebugFragment) Fragment.instantiate(getActivity(),
                DebugFragment.class.getName());
        showFragment(fragment);
    }

    @Override
    public void setVisibleToUser(boolean enter) {
        super.setVisibleToUser(enter);
        // Every time the page is shown, task 2 reloads the extra items.
        if (enter) {
            loadData(2, 2);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        BroadcastUtils.unregisterLocalReceiver(userInfoReceiver);
        // clickTimer is null if the icon was never tapped.
        if (clickTimer != null) {
            clickTimer.release();
        }
    }

    @Override
    public void onPreAction(int id, int command) {
    }

    @Override
    public com.solsabex.framework.network.DataResult onProcess(int taskId, int command, Object... params) {
        super.onProcess(taskId, command, params);
        com.solsabex.framework.network.DataResult result = null;
        if (taskId == 1) {
            String url = ApiUrls.getUserInfoUrl();
            DataRequester<UserInfoResponse> requester = new DataRequester<>();
            result = requester.get(url, new UserInfoResponse(), -1);
        } else if (taskId == 2) {
            String url = ApiUrls.getProfileItemsUrl(UserCache.getToken());
            DataRequester<ProfileItemsResponse> requester = new DataRequester<>();
            result = requester.get(url, new ProfileItemsResponse(), -1);
        }
        return result;
    }

    @Override
    public CacheRequest buildCacheRequest(int taskId, int command, Object... ext) {
        CacheRequest info = null;
        if (taskId == 2) {
            info = new CacheRequest(ApiUrls.getProfileItemsUrl(UserCache.getToken()),
                    new ProfileItemsResponse());
            return info;
        }
        return super.buildCacheRequest(taskId, command, ext);
    }

    @Override
    public void onCacheLoaded(int taskId, int command, DataResult dataResult) {
        super.onCacheLoaded(taskId, command, dataResult);
        // Cached items are shown only for command 1, while every loadData call in this class
        // passes command 2.
        if (taskId == 2 && command == 1) {
            showOtherItems((ProfileItemsResponse) dataResult);
        }
    }

    @Override
    public void onGet(int taskId, int command, DataResult result, Object... params) {
        super.onGet(taskId, command, result, params);
        if(taskId == 1){
            // For task 1, the response's user replaces the header source and is written to
            // SchoolTable, and the login service's current user is cleared before the header is
            // redrawn.
            userInfo = ((UserInfoResponse) result).user;

            DataBaseManager.getInstance().getTable(SchoolTable.class).updateItem(userInfo);

            loginService.clearCurrentUser();

            refreshProfile();
        } else if(taskId == 2){
            // profileInfo keeps the last task 2 response; this is the only line that writes it.
            profileInfo = (ProfileItemsResponse) result;
            showOtherItems((ProfileItemsResponse) result);
        }
    }

    @Override
    public void onFail(int taskId, int command, DataResult result, Object... params) {
        // A failed user fetch still starts the extra-items load, so the list can appear even when
        // task 1 fails; all other failures are ignored.
        if(taskId == 1){
            loadData(2, 2);
        }
    }
}
