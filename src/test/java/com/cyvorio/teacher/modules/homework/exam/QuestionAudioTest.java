/*
 * A Robolectric test checks that a listen-and-choose word question's audio widget downloads its
 * file, plays it, and pauses on a second tap. A local HttpServer serves a short byte body at the
 * question's URL. The expected cache path is built from StoragePaths and FileNameEncoder, and
 * ShadowMediaPlayer gets media info for that path so the player can prepare the cached file. The
 * services are registered on a BaseServiceManager that is set as the Framework's locator, and a
 * status listener records each state of this song as a digit. tearDown clears the locator and
 * stops the server, so no state carries into later tests.
 */
package com.cyvorio.teacher.modules.homework.exam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.player.AudioPlayer;
import com.cyvorio.teacher.base.util.StoragePaths;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.fragment.word.ExamWordFragment;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.encoding.FileNameEncoder;
import com.solsabex.framework.service.BaseServiceManager;
import com.solsabex.framework.service.Framework;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

/** Job 35: a question's audio is downloaded to its cache file and played; a second tap pauses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class QuestionAudioTest {

    /**
     * This ten-byte body is both what the server sends and what the cached file must hold
     * afterwards.
     */
    private static final byte[] MP3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
    private HttpServer files;

    @After
    public void tearDown() {
        Framework.getInstance().setServiceLocator(null);
        if (files != null) files.stop(0);
    }

    @Test
    public void tapDownloadsAndPlaysQuestionAudioAndTapAgainPauses() throws Exception {
        // the audio file a question's url points at
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/files/audio/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, MP3.length);
                OutputStream out = ex.getResponseBody();
                out.write(MP3);
                out.close();
            }
        });
        files.start();
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/files/audio/610001.mp3";
        String cachePath = StoragePaths.getAudioCacheDir() + "/" + FileNameEncoder.encode(url);
        // The media info is keyed by the cache file's data source, not by the URL, so playback
        // only prepares if it reads the downloaded file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cachePath), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // the services as ServiceRegistry registers them
        BaseServiceManager services = new BaseServiceManager();
        services.initServices();
        services.registerService("com.cyvorio.wb_audioPlayerservice", new AudioPlayer());
        Framework.getInstance().setServiceLocator(services);
        final StringBuilder states = new StringBuilder();
        ((PlayerBusService) services.getService("player_bus")).getObserver().addStatusListener(
                new PlayStatusChangeListener() {
                    @Override
                    public void onStatusChange(Song song, int state) {
                        // States of any other song are written as -1, which would break the exact
                        // string checks below.
                        states.append(song.getUrl().endsWith("610001.mp3") ? state : -1);
                    }
                });

        // a "listen and choose" word question's page, opened as ExamAnalyzeFragment opens it
        QuestionInfo question = new QuestionInfo();
        question.parseFromJson(new JSONObject().put("questionID", "61000103").put("questionDim", 3)
                .put("rightAnswer", "A").put("content", new JSONObject().put("text", "apple").put("audio", url))
                .put("itemList", new org.json.JSONArray().put(new JSONObject().put("itemCode", "A").put("questionItem", "苹果")))
                .put("userAnswer", new JSONObject().put("answer", "A")), 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_question_item", question);
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        ExamWordFragment page = (ExamWordFragment) BaseUIFragment.newFragment(activity, ExamWordFragment.class,
                bundle, BaseUIFragment.AnimType.ANIM_NONE);
        activity.showFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
        // The widget acts only on a page marked visible, as the pager's current page would be.
        page.setVisibleToUser(true); // as the pager does for its current page
        View widget = page.getView().findViewById(R.id.auto_play_audio_twice);

        widget.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        // Idling 999 ms stays just short of the two 500 ms delays, which total 1000 ms, so no
        // state has been recorded yet.
        assertEquals("nothing before the two 500 ms delays", "", states.toString());
        waitFor(states, "1234");
        // The cached file must match the served bytes exactly, which shows the download wrote the
        // file the player prepared.
        assertArrayEquals(MP3, Files.readAllBytes(new File(cachePath).toPath()));
        assertEquals(View.GONE, widget.findViewById(R.id.progressBar).getVisibility());

        widget.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Two further seconds add only one state after "1234", so the second tap pauses and
        // nothing resumes it.
        assertEquals("a second tap pauses and stays paused", "12345", states.toString());
    }

    private static void waitFor(StringBuilder states, String expected) throws InterruptedException {
        // The loop gives up after 5 s of real time, then asserts, so a wrong sequence fails with
        // the actual string.
        long end = System.currentTimeMillis() + 5000;
        while (!states.toString().equals(expected) && System.currentTimeMillis() < end) {
            // Both steps are needed: the real sleep gives background work time, and idling the
            // paused main looper runs what is queued on it.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(expected, states.toString());
    }
}
