/*
 * Drives the app's first-start jobs end to end against the in-process server that AppTestBase
 * starts afresh before each test. Each test calls start() or login(), then taps views found by id
 * name or shown text, types into fields, and polls until the expected top fragment or toast
 * appears. A refusal asserted right after a tap, with no waitFor, is checked within that tap's
 * idle, while a server answer is polled. The later jobs read UserCache, and query the server's API
 * with a token of their own, to confirm that a choice was kept on both sides.
 */
package com.cyvorio.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectPublisherFragment;
import com.cyvorio.teacher.modules.login.IntroduceFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.profile.CitySelectFragment;
import com.cyvorio.teacher.modules.profile.CreateSchoolFragment;
import com.cyvorio.teacher.modules.profile.UserBaseInfoFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

/** Jobs 1–5 from the start: MainActivity, splash, introduction, login, basic info, home. */
public class StartJobsTest extends AppTestBase {


    /**
     * Builds a waitFor condition that holds once the latest toast equals text, for toasts that
     * only come with a server reply.
     */
    private Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        };
    }

    @Test
    public void job1_aFirstStartGoesFromTheSplashThroughTheIntroductionToLogin() throws Exception {
        start();
        // start() has already idled 1.5 s for the splash; waitForTop also requires the fragment's
        // view, so the tap that follows finds its button.
        waitForTop(IntroduceFragment.class);
        // Tapped by its shown text, since find matches a TextView's text as well as an id name.
        tap("立即登录");
        waitForTop(LoginFragment.class);
    }

    @Test
    public void job2_passwordLoginReachesHomeAfterEmptyAndWrongInputIsRefused() throws Exception {
        // login() types both fields and taps submit, so the empty mobile is refused within that
        // tap's idle and the page stays on login.
        login("", "123456");
        assertEquals("请输入手机号", lastToast());
        assertTrue(top() instanceof LoginFragment);

        // The fields of the same login page are typed over, with no second start().
        type("login_mobile", "13800000001");
        type("login_password", "000000");
        tap("login_submit");
        // A wrong password is refused by the server's reply, so its toast is polled rather than
        // asserted at once.
        waitFor("the wrong-password toast", toastIs("用户名或密码错误"));

        // Only the password changes; the mobile typed above stays in its field.
        type("login_password", "123456");
        tap("login_submit");
        waitForTop(MainFragment.class);
        assertEquals("13800000001", UserCache.getUser().mobile);
    }

    @Test
    public void job2_smsLoginWithTheCodeSentToTheMobile() throws Exception {
        login("13800000001", "");
        // Switches the page to code login by tapping its label text.
        tap("验证码登录");
        // An empty code is refused with no waiting, as the empty mobile was.
        tap("login_submit");
        assertEquals("请输入验证码", lastToast());
        tap("login_send_code");
        // The send button turns into a countdown once the request is accepted, so its label is
        // polled for the resend suffix.
        waitFor("the resend countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) find("login_send_code")).getText().toString().endsWith("s后重发");
            }
        });
        // The server's test-only endpoint returns the code it recorded for that mobile, which is
        // then typed in.
        type("login_code", api("/_test/sms-code?mobile=13800000001", null).getString("mobileCode"));
        tap("login_submit");
        waitForTop(MainFragment.class);
    }

    /** the new teacher (no school, no textbook) logs in and lands on basic info */
    private void loginNewTeacher() throws Exception {
        login("13800000004", "123456");
        waitForTop(UserBaseInfoFragment.class);
    }

    private void pickTextbook() throws Exception {
        // Picks edition, then book; choosing the book returns to basic info, and job5 checks that
        // the choice reaches UserCache as book 111.
        tap("rl_jc");
        waitForTop(AssignSelectPublisherFragment.class);
        // Both lists load from the server, so each row is waited for by its text before it is
        // tapped.
        waitFor("the editions", () -> find("人教版") != null);
        tap("人教版");
        waitFor("the books", () -> find("七年级上册") != null);
        tap("七年级上册");
        waitForTop(UserBaseInfoFragment.class);
    }

    @Test
    public void job3_basicInfoFinishesOnlyWithSchoolAndTextbook() throws Exception {
        loginNewTeacher();
        assertFalse(find("tv_finish").isEnabled());

        tap("rl_school");
        waitForTop(CitySelectFragment.class);
        waitFor("the cities", () -> find("北京") != null);
        tap("北京");
        waitFor("the schools", () -> find("北京市第二中学") != null);
        tap("北京市第二中学");
        waitForTop(UserBaseInfoFragment.class);
        waitFor("the school name", () -> "北京市第二中学".contentEquals(((TextView) find("tv_school_name")).getText()));
        // A school alone leaves Finish disabled; it enables only after the textbook is picked.
        assertFalse(find("tv_finish").isEnabled());

        pickTextbook();
        waitFor("Finish enabled", () -> find("tv_finish").isEnabled());
        tap("tv_finish");
        waitForTop(MainFragment.class);
    }

    @Test
    public void job4_anUnlistedSchoolIsCreatedAndAwaitsReview() throws Exception {
        loginNewTeacher();
        tap("rl_school");
        waitForTop(CitySelectFragment.class);
        waitFor("the cities", () -> find("上海") != null);
        tap("上海");
        // A city with no listed school offers the create row instead.
        waitFor("the create row", () -> find("没有找到学校？创建学校") != null);
        tap("没有找到学校？创建学校");
        waitForTop(CreateSchoolFragment.class);
        tap("btn_submit");
        // An empty school name is refused with no waiting.
        assertEquals("请输入学校名称", lastToast());

        type("et_name", "上海市新华中学");
        tap("btn_submit");
        waitForTop(UserBaseInfoFragment.class);
        // A created school comes back with a pending-review prefix before its name.
        assertEquals("(待审核)上海市新华中学", ((TextView) find("tv_school_name")).getText().toString());
    }

    @Test
    public void job5_aChosenTextbookIsSavedOnTheServerAndLocally() throws Exception {
        loginNewTeacher();
        pickTextbook();
        waitFor("the label", () -> ((TextView) find("tv_publisherName")).getText().toString().contains("人教版"));
        // no school and none requested: the page shows none, and Finish waits for one
        assertEquals("", text("tv_school_name"));
        assertFalse(find("tv_finish").isEnabled());
        assertEquals("111", UserCache.getUser().bookId);
        assertEquals("七年级", UserCache.getUser().gradeName);
        // A separate password login through the API gives a token independent of the app's, to
        // read what the server stored.
        String token = api("/api/user/login/password", "{\"mobile\":\"13800000004\",\"password\":\"123456\"}").getString("token");
        JSONObject teacher = api("/api/user/info?token=" + token, null);
        assertEquals("111", teacher.getString("bookID"));
        // The server keeps the grade as the number 7, while the app caches the grade's name.
        assertEquals("7", teacher.getString("grade"));
    }
}
