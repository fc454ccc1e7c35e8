/*
 * Exercises the me tab and the pages it opens through the AppTestBase helpers, often seeding or
 * checking server state with direct api calls that carry a token. Robolectric shadows supply the
 * latest dialog, the resource an icon was created from, the URL last loaded into a WebView and the
 * network state. Most tests reach the tab through openMeTab; the update tests instead set the
 * server's version answer or a saved preference and then call start. Every step waits for the
 * expected top fragment or view before acting, because loads and uploads finish asynchronously.
 */
package com.cyvorio.teacher.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;
import android.view.View;
import android.widget.ImageView;

import com.cyvorio.teacher.AppTestBase;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.version.VersionManager;
import com.cyvorio.teacher.base.util.StoragePaths;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.debugs.DebugFragment;
import com.cyvorio.teacher.modules.homework.imagepicker.ImagePagerFragment;
import com.cyvorio.teacher.modules.homework.imagepicker.ImagePickerFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.modules.profile.SettingsFragment;
import com.cyvorio.teacher.modules.profile.UserBaseInfoFragment;
import com.cyvorio.teacher.modules.profile.UserInfoEditFragment;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

/** Jobs 30–34 and N8: the me tab, profile edit, settings and logout, app update, image picker, debug page. */
public class ProfileJobsTest extends AppTestBase {

    private void openMeTab(String mobile) throws Exception {
        // Every seeded teacher used here shares the password 123456; the tab counts as open once
        // profile_name exists.
        login(mobile, "123456");
        waitForTop(MainFragment.class);
        tap("我");
        waitFor("the me tab", () -> find("profile_name") != null);
    }


    private Dialog dialog() {
        // Whichever dialog was shown last, or null if none has been.
        return ShadowDialog.getLatestDialog();
    }

    private int checkIcon() {
        // The drawable resource the preview's title bar check was created from, used to tell the
        // check-on and check-off icons apart.
        return shadowOf(((ImageView) find("title_bar_menu")).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void job30_meTabFallsBackToTheMobileAndOpensTheServersItems() throws Exception {
        String token = api("/api/user/login/password", "{\"mobile\":\"13800000001\",\"password\":\"123456\"}").getString("token");
        // An empty name on the server makes the tab fall back to one built from the mobile:
        // 13800000001 ends in 0001, giving 尾号为0001的老师.
        api("/api/user/update?token=" + token, "{\"user_name\":\"\"}");
        openMeTab("13800000001");
        waitFor("the fallback name", () -> text("profile_name").equals("尾号为0001的老师"));

        waitFor("the server's items", () -> find("使用帮助") != null);
        // The badge is a sibling of the item's label under the same parent.
        ImageView tip = (ImageView) ((View) find("使用帮助").getParent()).findViewById(R.id.profile_item_tip);
        assertTrue("the tip 1 item shows its badge", tip.isShown() && tip.getDrawable() != null);
        tap("使用帮助");
        waitForTop(ActivityWebViewFragment.class);
        WebView web = (WebView) find("activity_webview");
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.contains("/api/page/help?token="));
        // the page opened (as a phone's WebView fetches it) clears the item's tip for this teacher
        String items = "/api/user/profile-items?token=" + UserCache.getToken();
        // The item's tip is 1 before the page is fetched; reading the loaded URL over a plain
        // connection, as a WebView would, sets it to 0 for this teacher.
        assertEquals(1, api(items, null).getJSONArray("items").getJSONObject(0).getInt("tip"));
        new URL(page).openStream().close();
        assertEquals(0, api(items, null).getJSONArray("items").getJSONObject(0).getInt("tip"));
    }

    @Test
    public void job30_offlineTheHelpCentreShowsNoNetworkAndLoadsNothing() throws Exception {
        openMeTab("13800000001");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap("profile_help_layout");
        waitForTop(ActivityWebViewFragment.class);
        assertTrue(find("网络连接不可用，请检查网络设置") != null);
        View empty = (View) find("网络连接不可用，请检查网络设置").getParent().getParent();
        // The no-network view must start at or below the bottom of the close button.
        assertTrue("back and close stay above the no-network view", top(empty) >= bottom(find("activity_title_close")));
        // Offline, nothing is loaded into the WebView at all.
        assertNull(shadowOf((WebView) find("activity_webview")).getLastLoadedUrl());
    }

    @Test
    public void job31_job34_editedNameAndPickedAvatarAreSavedOnTheServerAndShownOnTheTab() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Two small files in the public pictures folder give the picker exactly the two entries
        // counted below.
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                out.write(name.getBytes());
            }
        }
        openMeTab("13800000001");
        assertEquals("李明", text("profile_name"));
        tap("profile_edit");
        waitForTop(UserInfoEditFragment.class);
        assertEquals("初中 英语", text("user_info_edit_teaching"));

        tap("user_info_edit_name_layout");
        // Types the new name into the edit field; the wait below checks that it was saved and
        // shown.
        type("result_text", "李明华");
        tap("确定");
        waitFor("saved", () -> "李明华".equals(text("user_info_edit_name")));

        // the picker takes one image: a second is refused, in the grid and in the preview
        tap("user_info_edit_head_layout");
        waitForTop(ImagePickerFragment.class);
        waitFor("the images", () -> find("multi_images_picker_item_check") != null);
        View grid = find("gridGallery");
        ArrayList<View> checks = new ArrayList<>();
        // Each image's check box is found by its content description, check.
        grid.findViewsWithText(checks, "check", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(2, checks.size());
        checks.get(0).performClick();
        checks.get(1).performClick();
        // The picker takes one image, so the second click is refused with this toast.
        assertEquals("最多只能选择1张图片", lastToast());
        tap("multi_images_picker_item_image");
        waitForTop(ImagePagerFragment.class);
        assertEquals(R.drawable.multi_images_picker_title_check_off, checkIcon());
        // Clears earlier toasts so the next lastToast can only come from the preview tap.
        ShadowToast.reset();
        tap("title_bar_menu");
        assertEquals("最多只能选择1张图片", lastToast());
        assertEquals(R.drawable.multi_images_picker_title_check_off, checkIcon());
        back();
        waitForTop(ImagePickerFragment.class);
        // 预览 shows the chosen image alone; deselecting it there closes the preview
        tap("预览");
        waitForTop(ImagePagerFragment.class);
        // 预览 shows just the chosen image, so the pager reads 1 / 1.
        assertTrue(find("1 / 1") != null);
        // Deselecting the only previewed image closes the preview; an image is then ticked again
        // in the grid and 完成 uploads it.
        tap("title_bar_menu");
        waitForTop(ImagePickerFragment.class);
        find("multi_images_picker_item_check").performClick();
        tap("完成");
        waitForTop(UserInfoEditFragment.class);
        // The avatar counts as uploaded once the cached headPhoto holds a path under /files/u.
        waitFor("the uploaded avatar", () -> UserCache.getUser().headPhoto.contains("/files/u"));

        back();
        waitForTop(MainFragment.class);
        assertEquals("李明华", text("profile_name"));
        // The server must return the same name and photo that the tab and the cache show.
        assertEquals("李明华", api("/api/user/info?token=" + UserCache.getToken(), null).getString("userName"));
        assertEquals(UserCache.getUser().headPhoto, api("/api/user/info?token=" + UserCache.getToken(), null).getString("headPhoto"));
    }

    @Test
    public void job32_aTeacherWithoutClassSwitchesTextbookThenLogoutEndsTheSession() throws Exception {
        String token = api("/api/user/login/password", "{\"mobile\":\"13800000004\",\"password\":\"123456\"}").getString("token");
        // Teacher 13800000004 gets a book and a head photo set beforehand, while having no class.
        api("/api/user/update?token=" + token, "{\"book_id\":\"111\",\"head_photo\":\"/files/seed/head-1001.png\"}");
        openMeTab("13800000004");
        tap("profile_settings_layout");
        waitForTop(SettingsFragment.class);
        tap("settings_textbook_layout");
        waitForTop(UserBaseInfoFragment.class);
        tap("rl_jc");
        waitFor("the editions", () -> find("人教版") != null);
        tap("人教版");
        waitFor("the books", () -> find("七年级上册") != null);
        tap("七年级上册");
        waitForTop(UserBaseInfoFragment.class);
        back();
        waitForTop(SettingsFragment.class);

        // The token is saved first because logout clears the cached user.
        String sessionToken = UserCache.getToken();
        tap("settings_logout");
        tap("退出");
        waitForTop(LoginFragment.class);
        assertNull(UserCache.getUser());
        // A JSONException from api is taken as the server no longer answering the old token.
        waitFor("the server to end the session", () -> {
            try {
                api("/api/user/info?token=" + sessionToken, null);
                return false;
            } catch (JSONException e) {
                return true;
            }
        });
    }

    @Test
    public void job33_aForcedUpdateCannotBeDismissedAndDownloadsThePackage() throws Exception {
        // Sets the server's version answer to a type 2 update; deleting the old package file first
        // makes the size check below measure this download only.
        api("/_test/app-version", "{\"type\":\"2\",\"version\":\"9.9.9\",\"newFeature\":\"必须更新\"}");
        File apk = new File(Environment.getExternalStorageDirectory(), "9.9.9.apk");
        apk.delete();
        start();
        waitFor("the update dialog", () -> dialog() != null && dialog().isShowing()
                && find("必须更新") != null);
        Dialog update = dialog();
        // A back press must leave the forced-update dialog showing.
        update.onBackPressed();
        assertTrue(update.isShowing());

        tap("下载安装");
        // The download is done when the file holds 100 * 1024 = 102400 bytes.
        waitFor("the package", () -> apk.length() == 100 * 1024);
    }

    @Test
    public void job33_anAcceptedForcedUpdateShowsItsProgressOnTheOpenApp() throws Exception {
        api("/_test/app-version", "{\"type\":\"2\",\"version\":\"9.9.8\",\"newFeature\":\"必须更新\",\"size\":2000000}");
        start();
        waitFor("the update dialog", () -> find("必须更新") != null);
        tap("下载安装");
        // Accepting the update must leave the activity running while the progress dialog shows.
        assertFalse("the app stays open", activity.isFinishing());
        waitFor("the progress", () -> dialog() instanceof android.app.ProgressDialog && dialog().isShowing());
    }

    @Test
    public void job33_theSavedUpdateIsReadAtStartWhenTheCheckFails() throws Exception {
        // Saves a version answer, then points the API at port 1 on the loopback address so the
        // version check made at start fails.
        PreferenceUtils.putString("versionInfo", "{\"code\":\"0\",\"data\":{\"type\":\"1\",\"version\":\"9.9.8\"}}");
        System.setProperty("teacher.api.base", "http://127.0.0.1:1");
        start();
        VersionManager versions = (VersionManager) activity.getSystemService("com.cyvorio.wb_update");
        // The version therefore comes from the saved preference.
        assertEquals("9.9.8", versions.getVersionInfo().version);
    }

    @Test
    public void n8_fiveAvatarTapsShowTheDebugEntryWhichTurnsTheDebugPanelOn() throws Exception {
        openMeTab("13800000001");
        assertTrue(find("profile_debug_layout") == null);
        // Five taps on the avatar reveal the hidden debug entry; the short idle lets it appear.
        for (int i = 0; i < 5; i++) {
            find("profile_icon").performClick();
        }
        idle(100);
        tap("profile_debug_layout");
        waitForTop(DebugFragment.class);
        tap("debug_switch_layout");
        // Turning the switch on creates the .debugkey file in the app's root folder and shows the
        // panel.
        assertTrue(new File(StoragePaths.getRootDir(), ".debugkey").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_debug_panel).getVisibility());
        back();
        waitForTop(MainFragment.class);
        // The panel must start at or below the bottom of the 我 tab.
        assertTrue("the panel leaves the tabs uncovered", top(activity.findViewById(R.id.main_debug_panel)) >= bottom(find("我")));
    }

    private static int top(View v) {
        int[] at = new int[2];
        // getLocationOnScreen fills x then y, so index 1 is the view's top edge in screen pixels.
        v.getLocationOnScreen(at);
        return at[1];
    }

    private static int bottom(View v) {
        return top(v) + v.getHeight();
    }
}
