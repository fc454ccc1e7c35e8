package com.cyvorio.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.teacher.server.TeacherServer;
import com.cyvorio.teacher.widgets.CleanableEditText;
import com.solsabex.framework.app.fragment.BaseFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in in-process ({@code teacher.api.base} points at it) and the app as the
 * phone does (App, then MainActivity), and drives it: taps, typing, scrolling, back, waiting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected TeacherServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new TeacherServer();
        System.setProperty("teacher.api.base", server.start(0));
    }

    @After
    public void stopAll() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** launches MainActivity and lets the splash run its course */
    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        idle(1500);
        return activity;
    }

    /** runs the main looper for ms of app time, giving worker threads (requests) real time too */
    protected void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** waits (up to 10 s of app time) until cond holds; fails with what otherwise */
    protected void waitFor(String what, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(cond.call())) {
                return;
            }
            idle(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; screen:\n" + screen());
    }

    /** the data of a call to the stand-in (GET, or POST with a JSON body) */
    protected JSONObject api(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("teacher.api.base") + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    protected BaseFragment top() {
        return activity.getTopFragment();
    }

    protected void waitForTop(final Class<?> page) throws Exception {
        waitFor(page.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isInstance(top()) && top().getView() != null;
            }
        });
        idle(300);
    }

    protected View root() {
        return activity.getWindow().getDecorView();
    }

    /** the top showing dialog's or popup window's view, null when none shows */
    protected View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView().getRootView() : null;
    }

    /** the shown view with this id name (e.g. "login_mobile") or this text, in the top dialog or popup first */
    protected View find(String idOrText) {
        View v = window() == null ? null : find(window(), idOrText);
        v = v != null ? v : find(top() != null && top().getView() != null ? top().getView() : root(), idOrText);
        return v != null ? v : find(root(), idOrText);
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() > 0 && key.equals(idName(v))) {
            return v;
        }
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    protected void tap(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            throw new AssertionError("nothing to tap: " + idOrText + "; screen:\n" + screen());
        }
        // a row of a list: the click listener of the view or of a parent in the row, else the list's item click
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                View own = v;
                while (own != child && !own.hasOnClickListeners()) {
                    own = (View) own.getParent();
                }
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int pos = list.getPositionForView(child);
                if (!own.isEnabled()) {
                    System.out.println("not tapped, disabled: " + idOrText);
                    return;
                }
                if (own.hasOnClickListeners()) {
                    own.performClick();
                } else {
                    list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                }
                idle(300);
                return;
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (!v.isEnabled()) {   // a touch on a disabled view clicks nothing
            System.out.println("not tapped, disabled: " + idOrText);
            return;
        }
        v.performClick();
        idle(300);
    }

    /** scrolls a list or scroll view to its end, as a swipe does (a list tells its scroll listener) */
    protected void scroll(String id) {
        View v = find(id);
        if (v instanceof AbsListView) {
            while (((AbsListView) v).canScrollList(1)) {
                ((AbsListView) v).scrollListBy(v.getHeight() / 2);
            }
        } else {
            v.scrollTo(0, ((ViewGroup) v).getChildAt(0).getHeight());   // a scroll view stops at its content's end
        }
        idle(300);
    }

    protected void type(String id, String text) {
        View v = find(id);
        (v instanceof CleanableEditText ? ((CleanableEditText) v).getEditText() : (EditText) v).setText(text);
        idle(50);
    }

    /** starts the app and logs in with the password from the introduction's login button */
    protected void login(String mobile, String password) throws Exception {
        start();
        waitForTop(com.cyvorio.teacher.modules.login.IntroduceFragment.class);
        tap("introduce_login");
        waitForTop(com.cyvorio.teacher.modules.login.LoginFragment.class);
        type("login_mobile", mobile);
        type("login_password", password);
        tap("login_submit");
    }

    /** the text of a shown TextView by id, "" when there is none */
    protected String text(String id) {
        View v = find(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    protected void back() {
        activity.onBackPressed();
        idle(500);
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the visible texts with their ids, the top dialog and the last toast */
    protected String screen() {
        StringBuilder sb = new StringBuilder();
        sb.append("page: ").append(top() == null ? "-" : top().getClass().getSimpleName()).append('\n');
        dump(top() != null && top().getView() != null ? top().getView() : root(), "", sb);
        if (window() != null) {
            sb.append("dialog:\n");
            dump(window(), "  ", sb);
        }
        sb.append("toast: ").append(lastToast()).append('\n');
        return sb.toString();
    }

    private void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? idName(v) : null;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text.length() > 0 || id != null) {
                sb.append(indent).append(id == null ? "" : "#" + id + " ").append('"').append(text).append('"')
                        .append(text.length() == 0 && hint != null ? " (" + hint + ")" : "")
                        .append(v.isEnabled() ? "" : " [disabled]").append('\n');
            }
        } else if (id != null && !(v instanceof ViewGroup)) {
            sb.append(indent).append('#').append(id).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent, sb);
            }
        }
    }
}
