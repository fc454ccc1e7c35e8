/*
 * Robolectric tests that run page fragments inside the navigation activity. Page records the
 * thread and params of its background onProcess and what onGet delivers, and idleUntil pumps the
 * main looper until a condition holds. The first test loads data and checks the loading view
 * before and after, and that processing ran off the main thread. It then pushes a second page and
 * pops it with back. The second test uses a page whose result is unavailable and expects the empty
 * view and no onGet.
 */
package com.solsabex.framework.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.network.DataResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseUIFragmentTest {

    /**
     * Content is a plain text view. The fields are volatile where they are written on the loading
     * thread and read by the test thread.
     */
    public static class Page extends BaseUIFragment<UIFragmentHelper> {
        volatile Thread processThread;
        volatile Object[] processParams;
        DataResult got;
        /**
         * Both stay -1 until onGet runs, so a missed delivery fails the id asserts.
         */
        int gotLoader = -1;
        int gotAction = -1;

        @Override
        public View onCreateViewImpl(Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setText("content");
            return text;
        }

        @Override
        public DataResult onProcess(int loaderId, int action, Object... params) {
            // Captured so the test can prove this ran off the main thread.
            processThread = Thread.currentThread();
            processParams = params;
            // A result that is always available, so the load succeeds and onGet is called.
            return new DataResult() {
                @Override
                public boolean isAvailable() {
                    return true;
                }
            };
        }

        @Override
        public void onGet(int loaderId, int action, DataResult result, Object... params) {
            // The base handling runs first; the fields recorded afterwards are what the test waits
            // on and checks.
            super.onGet(loaderId, action, result, params);
            got = result;
            gotLoader = loaderId;
            gotAction = action;
        }
    }

    /**
     * Polls for up to 5 s. Each round runs pending main-looper tasks and then sleeps 10 ms so the
     * background load can post its result. A final idle runs anything posted after the last check.
     * A timeout does not throw; the asserts that follow fail instead.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsInBackgroundDeliversOnUiThreadAndBackPops() throws Exception {
        // setup drives the activity through create, start and resume.
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        final Page first = (Page) BaseUIFragment.newFragment(activity, Page.class, null,
                BaseUIFragment.AnimType.ANIM_NONE);
        activity.showFragment(first);
        // Fragment transactions are posted to the main looper; idling commits them.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, activity.getTopFragment());

        // Loader id 3, action 2 and one param, all expected back in onProcess and onGet.
        first.loadData(3, 2, "class-1");
        // onPreAction: the loading view covers the page until the result arrives.
        assertEquals(View.VISIBLE, first.getUIFragmentHelper().getLoadingView().getVisibility());
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.got != null;
            }
        });
        // The processing thread must differ from the main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread(), first.processThread);
        assertEquals("class-1", first.processParams[0]);
        assertEquals(3, first.gotLoader);
        assertEquals(2, first.gotAction);
        assertEquals(View.GONE, first.getUIFragmentHelper().getLoadingView().getVisibility());

        Page second = (Page) BaseUIFragment.newFragment(activity, Page.class, null,
                BaseUIFragment.AnimType.ANIM_NONE);
        // Shown from the first page, which stays added but becomes hidden.
        first.showFragment(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, activity.getTopFragment());
        assertTrue(first.isHidden());

        // Back removes the top page and shows the one beneath; the popped page is detached and
        // loses its view.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, activity.getTopFragment());
        assertFalse(second.isAdded());
        assertFalse(first.isHidden());
        assertNull(second.getView());
    }

    /**
     * The same page, but its result reports not available, so the load counts as failed.
     */
    public static class FailingPage extends Page {
        @Override
        public DataResult onProcess(int loaderId, int action, Object... params) {
            return new DataResult() {
                @Override
                public boolean isAvailable() {
                    return false;
                }
            };
        }
    }

    @Test
    public void aFailedFirstLoadShowsTheEmptyView() throws Exception {
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        final FailingPage page = (FailingPage) BaseUIFragment.newFragment(activity, FailingPage.class, null,
                BaseUIFragment.AnimType.ANIM_NONE);
        activity.showFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
        // Loader 1 and action 0, with no params.
        page.loadData(1, 0);
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getUIFragmentHelper().getEmptyView().getVisibility() == View.VISIBLE;
            }
        });
        // A failed result never reaches onGet.
        assertNull(page.got);
        assertEquals(View.VISIBLE, page.getUIFragmentHelper().getEmptyView().getVisibility());
        assertEquals(View.GONE, page.getUIFragmentHelper().getLoadingView().getVisibility());
    }
}
