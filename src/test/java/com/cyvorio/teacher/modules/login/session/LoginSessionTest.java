/*
 * Runs the login service end to end under Robolectric against a local TeacherServer that each test
 * starts and stops, with its address handed to the app through a system property. One test logs in
 * by password and hears login and logout through a UserChangeListener on the dispatcher. It stores
 * the user, then builds a fresh LoginManager to show the teacher is read back. It then logs out
 * and waits for the cached user to clear. A second test checks the failure message for a wrong
 * password, and a third checks the type of object behind each of four service keys.
 */
package com.cyvorio.teacher.modules.login.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvorio.teacher.App;
import com.cyvorio.teacher.base.bean.ApiResult;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.player.MusicPlayer;
import com.cyvorio.teacher.base.version.VersionManager;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.server.TeacherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The login session against the server stand-in: password login, the teacher kept across a
 * restart through SchoolTable, logout, and the service keys the callers look up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = App.class)
public class LoginSessionTest {

    private static final String LOGIN_KEY = UserCache.LOGIN_SERVICE;

    private TeacherServer server;
    private App app;

    @Before
    public void setUp() throws Exception {
        server = new TeacherServer();
        // The string start returns becomes the API base property, so every request the app makes
        // in the test reaches this server; it has to be set before the service is first used.
        System.setProperty(ApiUrls.BASE_PROPERTY, server.start(0));
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps a later test from sending requests to this stopped server.
        System.clearProperty(ApiUrls.BASE_PROPERTY);
    }

    @Test
    public void passwordLoginIsKeptAcrossRestartUntilLogout() throws Exception {
        LoginService login = (LoginService) app.getSystemService(LOGIN_KEY);
        // The listener is called off the test thread, so results come back through atomic
        // references and the latches tell the test when each event has happened.
        final AtomicReference<UserItem> loggedIn = new AtomicReference<>();
        final AtomicReference<UserItem> switched = new AtomicReference<>();
        final CountDownLatch loginDone = new CountDownLatch(1);
        final CountDownLatch logoutDone = new CountDownLatch(1);
        login.getDispatcher().addUserChangeListener(new UserChangeListener() {
            @Override
            public void onUserLogout(UserItem user) {
                switched.set(user);
                logoutDone.countDown();
            }

            @Override
            public void onUserLogin(UserItem user) {
                loggedIn.set(user);
                loginDone.countDown();
            }
        });

        // No per-call listener is passed; the outcome is seen only through the dispatcher listener
        // registered above.
        login.loginWithPassword("13800000001", "123456", null);
        // await returns false after 10 seconds without a login, which fails the test instead of
        // hanging it.
        assertTrue(loginDone.await(10, TimeUnit.SECONDS));
        UserItem teacher = loggedIn.get();
        assertNotNull(teacher);
        assertEquals("13800000001", teacher.mobile);
        assertFalse(UserCache.getToken().isEmpty());
        // What MainActivity does after a login: the teacher's row is stored.
        app.initLoginUser();

        // A fresh start reads the teacher back from SchoolTable.
        LoginManager restarted = new LoginManager();
        // A new LoginManager has no state from the first one, so matching userId, token and
        // schoolName shows those fields come back from what initLoginUser stored.
        assertTrue(restarted.isLoggedIn());
        assertEquals(teacher.userId, restarted.getCurrentUser().userId);
        assertEquals(teacher.token, restarted.getCurrentUser().token);
        assertEquals(teacher.schoolName, restarted.getCurrentUser().schoolName);

        login.logout(null);
        assertTrue(logoutDone.await(10, TimeUnit.SECONDS));
        // The logout callback receives the user being logged out, which must be the teacher who
        // logged in.
        assertEquals(teacher.userId, switched.get().userId);
        // The switch is told on the logout thread just before the user is cleared there.
        for (int i = 0; i < 100 && UserCache.getUser() != null; i++) {
            // Polls up to 100 times at 20 ms, about two seconds, because the cached user is
            // cleared only after the listener has run.
            Thread.sleep(20);
        }
        assertNull(UserCache.getUser());
        // A second fresh manager also sees no one, so the stored teacher is gone as well as the
        // cached one.
        assertFalse(new LoginManager().isLoggedIn());
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        LoginService login = (LoginService) app.getSystemService(LOGIN_KEY);
        final AtomicReference<String> failure = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // onSuccess also releases the latch, so a login that wrongly succeeds fails on the message
        // check below rather than timing out.
        login.loginWithPassword("13800000001", "wrong", new LoginListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                done.countDown();
            }

            @Override
            public void onFailure(String message) {
                failure.set(message);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("用户名或密码错误", failure.get());
        // The rejected attempt must leave the service logged out.
        assertFalse(login.isLoggedIn());
    }

    @Test
    public void servicesAnswerUnderTheCallersKeys() {
        // These string keys are the ones callers pass to getSystemService; each must map to the
        // listed type.
        assertTrue(app.getSystemService(LOGIN_KEY) instanceof LoginService);
        assertTrue(app.getSystemService("com.cyvorio.wb_update") instanceof VersionManager);
        assertTrue(app.getSystemService("com.cyvorio.wb_updateclasses") instanceof ClassInfoManager);
        assertTrue(app.getSystemService("com.cyvorio.wb_audioPlayerservice") instanceof MusicPlayer);
    }
}
