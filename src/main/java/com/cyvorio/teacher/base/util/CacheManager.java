package com.cyvorio.teacher.base.util;

import android.content.Intent;
import android.text.TextUtils;

import com.solsabex.framework.utils.BroadcastUtils;

import com.solsabex.framework.encoding.FileNameEncoder;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * In-memory cache of the exam-analysis screens: the question on screen, and its audio fetched
 * ahead into the audio cache folder under the file name AudioPlayer looks for, so playback starts
 * from the cache.
 */
public class CacheManager {

    /**
     * Told of notifyChange calls.
     */
    public interface OnCacheChangeListener {
        void onCacheChange(int what, Object data);
    }

    private static QuestionInfo currentQuestion;
    private static final List<OnCacheChangeListener> listeners = new ArrayList<>();

    public static QuestionInfo getCurrentQuestion() {
        return currentQuestion;
    }

    /**
     * The question now on screen (null when the page shows none). A question put on screen is
     * announced with the broadcast com.cyvorio.teacher_question_selected (extra
     * "intent_question_item"), on which the analysis header shows its type and rate.
     */
    public static void setCurrentQuestion(QuestionInfo question) {
        currentQuestion = question;
        if (question != null) {
            Intent intent = new Intent("com.cyvorio.teacher_question_selected");
            intent.putExtra("intent_question_item", question);
            BroadcastUtils.sendBroadcast(intent);
        }
    }

    /**
     * Makes the question the current one and fetches its audio ahead.
     */
    public static void cacheQuestion(QuestionInfo question) {
        setCurrentQuestion(question);
        preloadAudio(question);
    }

    /**
     * Fetches the question's audio into the audio cache on a background thread, unless it is
     * already there.
     */
    public static void preloadAudio(QuestionInfo question) {
        if (question == null || question.content == null || TextUtils.isEmpty(question.content.audio)) {
            return;
        }
        final String url = question.content.audio;
        final File file = new File(StoragePaths.getAudioCacheDir() + "/" + FileNameEncoder.encode(url));
        if (file.exists() && file.length() > 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, file);
            }
        }, "audio-preload").start();
    }

    private static void download(String url, File file) {
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // Renamed only when complete, so a broken download never looks like a cache hit.
            temp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Forgets the current question.
     */
    public static void clearCache() {
        currentQuestion = null;
    }

    public static void clear() {
        clearCache();
    }

    public static void addOnCacheChangeListener(OnCacheChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeOnCacheChangeListener(OnCacheChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every registered listener that cached data of kind what changed.
     */
    public static void notifyChange(int what, Object data) {
        for (OnCacheChangeListener listener : new ArrayList<>(listeners)) {
            listener.onCacheChange(what, data);
        }
    }
}
