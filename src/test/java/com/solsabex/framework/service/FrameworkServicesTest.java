/*
 * Tests of how the application answers getSystemService, of local broadcasts and of the player
 * bus. A service manager is built and initialised, and in the first test it is set on the
 * framework singleton as its locator, which is cleared after each test. The first test asks the
 * app context for a registered name, the player bus and a system service. The second registers and
 * then unregisters a local receiver. The third plays a small cache file under a shadow media
 * player and records each status the bus's observer reports.
 */
package com.solsabex.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.BroadcastUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class FrameworkServicesTest {

    @After
    public void tearDown() {
        // The locator lives on a singleton, so clearing it keeps one test's services from reaching
        // the next.
        Framework.getInstance().setServiceLocator(null);
    }

    /** The application answers the locator's services, the framework's player bus, then the system's. */
    @Test
    public void appAnswersRegisteredThenFrameworkThenSystemServices() {
        BaseServiceManager services = new BaseServiceManager();
        // initServices runs before registering or fetching; the player test reads player_bus right
        // after it.
        services.initServices();
        Object login = new Object();
        services.registerService("login", login);
        Framework.getInstance().setServiceLocator(services);

        Context app = BaseApp.getAppContext();
        assertSame(RuntimeEnvironment.getApplication(), app);
        // A name registered on the locator is answered by the app context.
        assertSame(login, app.getSystemService("login"));
        assertTrue(app.getSystemService("player_bus") instanceof PlayerBusService);
        assertTrue(app.getSystemService(Context.CONNECTIVITY_SERVICE) instanceof ConnectivityManager);
    }

    /** A local broadcast reaches a registered receiver, and no longer after it unregisters. */
    @Test
    public void localBroadcastReachesRegisteredReceiverOnly() {
        final List<String> received = new ArrayList<String>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        BroadcastUtils.registerLocalReceiver(receiver, new IntentFilter("test.CHANGED"));
        BroadcastUtils.sendBroadcast(new Intent("test.CHANGED"));
        // An action outside the filter is not delivered.
        BroadcastUtils.sendBroadcast(new Intent("test.OTHER"));
        // Delivery is posted to the main looper, so it only happens once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("test.CHANGED"), received);

        BroadcastUtils.unregisterLocalReceiver(receiver);
        BroadcastUtils.sendBroadcast(new Intent("test.CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry: after unregistering, the second CHANGED is not received.
        assertEquals(1, received.size());
    }

    /** A cached song is prepared, played, paused, resumed and reported finished at its end. */
    @Test
    public void playerBusPlaysCachedSongAndReportsStates() throws Exception {
        // A real file at the path given to the player; its three bytes are not read by the shadow,
        // which uses the registered media info.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        FileOutputStream out = new FileOutputStream(cache);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // Media info for this path: 1000 ms long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        BaseServiceManager services = new BaseServiceManager();
        services.initServices();
        // Taken straight from the manager, with no locator set.
        PlayerBusService bus = (PlayerBusService) services.getService("player_bus");
        final List<Integer> states = new ArrayList<Integer>();
        bus.getObserver().addStatusListener(new PlayStatusChangeListener() {
            @Override
            public void onStatusChange(Song song, int state) {
                states.add(state);
            }
        });

        // Media info is registered only for the cache path.
        bus.play(new Song(false, "http://127.0.0.1:1/a.mp3", cache.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        // play reports states 2, 3 and 4 in that order once the looper idles.
        assertEquals(Arrays.asList(2, 3, 4), states);

        bus.pause();
        bus.resume();
        // 1500 ms runs past the 1000 ms length, so the end is reached. pause adds 5, resume adds
        // 4, and the end adds 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(Arrays.asList(2, 3, 4, 5, 4, 7), states);
    }
}
