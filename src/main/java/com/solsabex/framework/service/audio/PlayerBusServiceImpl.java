/*
 * Plays one song at a time through MediaPlayer. Each public call is moved onto the main thread by
 * runOnMain, so player, current, state, pauseWhenPrepared and playId are read and written there.
 * startPlay drops the previous player, then downloads the song to its cache path on one background
 * thread before preparing, or prepares the non-empty cache file, or the url itself. prepare wires
 * MediaPlayer callbacks that end in changeState or finish, and every change goes to the observer
 * with the current song. playId stamps each play so that late callbacks from an interrupted song
 * are dropped.
 */
package com.solsabex.framework.service.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.log.LogUtil;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 播放总线的实现，基于 MediaPlayer。
 * 需要下载的歌曲先下载到它的缓存路径再播放；缓存已存在时直接播放缓存文件。
 * 所有播放器操作和状态通知都在主线程进行。
 */
public class PlayerBusServiceImpl implements PlayerBusService {

    /**
     * Download timeouts in milliseconds: 15 s to connect, 30 s for any single blocking read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single daemon thread, so downloads run one after another in submission order and never
     * hold the process open.
     */
    private final ExecutorService downloader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "player-bus-download");
            t.setDaemon(true);
            return t;
        }
    });
    private final PlayerBusObserver observer = new PlayerBusObserver();

    /**
     * Null whenever no MediaPlayer exists; releasePlayer clears it before releasing.
     */
    private MediaPlayer player;
    private Song current;
    private int state = PlayStatusChangeListener.STATE_IDLE;
    /** 暂停在准备完成之前到达时，准备完成后不开始播放 */
    private boolean pauseWhenPrepared;
    /** 每次 play 加一，用来丢掉被打断的歌曲迟到的回调 */
    private int playId;

    @Override
    public PlayerBusObserver getObserver() {
        return observer;
    }

    @Override
    public void play(final Song song) {
        // A null song is dropped here, before the thread switch, so current is never set to null
        // by play.
        if (song == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                startPlay(song);
            }
        });
    }

    @Override
    public void pause() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    return;
                }
                // Pause acts only while PLAYING. While preparing, the request is stored for
                // onPrepared. During DOWNLOADING there is no player yet, so the early return drops
                // the pause.
                if (state == PlayStatusChangeListener.STATE_PLAYING) {
                    try {
                        player.pause();
                    } catch (IllegalStateException e) {
                        LogUtil.log("player pause failed: " + e);
                        return;
                    }
                    changeState(PlayStatusChangeListener.STATE_PAUSED);
                } else if (state == PlayStatusChangeListener.STATE_PREPARING
                        || state == PlayStatusChangeListener.STATE_PREPARED) {
                    pauseWhenPrepared = true;
                }
            }
        });
    }

    @Override
    public void resume() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cleared before the checks, so a resume during preparation cancels an earlier
                // pause even though the rest of this method then returns.
                pauseWhenPrepared = false;
                if (player == null || state != PlayStatusChangeListener.STATE_PAUSED) {
                    return;
                }
                try {
                    player.start();
                } catch (IllegalStateException e) {
                    LogUtil.log("player resume failed: " + e);
                    finish();
                    return;
                }
                changeState(PlayStatusChangeListener.STATE_PLAYING);
            }
        });
    }

    /**
     * Stops playback and frees the player; the bus can still play afterwards.
     */
    public void release() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Bumping playId makes the pending download result and player callbacks of the
                // current song stale. The state is set directly, so listeners get no notice of the
                // reset.
                playId++;
                releasePlayer();
                current = null;
                state = PlayStatusChangeListener.STATE_IDLE;
            }
        });
    }

    private void startPlay(final Song song) {
        // 打断正在播放或准备中的歌曲
        if (current != null && state != PlayStatusChangeListener.STATE_IDLE
                && state != PlayStatusChangeListener.STATE_FINISHED
                && state != PlayStatusChangeListener.STATE_STOPPED) {
            releasePlayer();
            changeState(PlayStatusChangeListener.STATE_STOPPED);
        } else {
            releasePlayer();
        }
        current = song;
        pauseWhenPrepared = false;
        // The id captured for this play; every later callback compares it with playId.
        final int id = ++playId;

        String url = song.getUrl();
        String cachePath = song.getCachePath();
        // Branch order: download only when the song asks for it, the url is http or https, and a
        // cache path is set; otherwise a non-empty cache file; otherwise the url.
        if (song.isNeedDownload() && isRemote(url) && cachePath != null) {
            changeState(PlayStatusChangeListener.STATE_DOWNLOADING);
            downloader.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the download thread and reads the url and the cache path from the
                    // song again.
                    final boolean ok = download(song.getUrl(), song.getCachePath());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Another play or a release happened since the download started, so
                            // the result is ignored.
                            if (id != playId) {
                                return;
                            }
                            if (ok) {
                                prepare(song.getCachePath(), id);
                            } else {
                                finish();
                            }
                        }
                    });
                }
            });
        } else if (cachePath != null && new File(cachePath).length() > 0) {
            prepare(cachePath, id);
        } else {
            prepare(url, id);
        }
    }

    private void prepare(String source, final int id) {
        // No usable source ends the play with FINISHED without creating a player.
        if (source == null || source.length() == 0) {
            finish();
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        // Assigned before the callbacks can fire, so their p == player checks match this player.
        player = mp;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // A different id means a newer play or a release; a different player means this
                // one was already released.
                if (id != playId || p != player) {
                    return;
                }
                // Listeners always see PREPARED before PLAYING or PAUSED.
                changeState(PlayStatusChangeListener.STATE_PREPARED);
                // A pause that arrived while preparing leaves the player prepared but unstarted;
                // the PAUSED state lets resume start it.
                if (pauseWhenPrepared) {
                    pauseWhenPrepared = false;
                    changeState(PlayStatusChangeListener.STATE_PAUSED);
                    return;
                }
                try {
                    p.start();
                } catch (IllegalStateException e) {
                    LogUtil.log("player start failed: " + e);
                    finish();
                    return;
                }
                changeState(PlayStatusChangeListener.STATE_PLAYING);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (id == playId && p == player) {
                    finish();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                LogUtil.log("player error " + what + "," + extra);
                if (id == playId && p == player) {
                    finish();
                }
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion.
                return true;
            }
        });
        try {
            mp.setDataSource(source);
            // PREPARING is sent only once the source opens; an unopenable source goes straight to
            // FINISHED.
            changeState(PlayStatusChangeListener.STATE_PREPARING);
            mp.prepareAsync();
        } catch (Exception e) {
            // 数据源无法打开（包括测试环境中未登记的音频）按播放结束处理
            LogUtil.log("player cannot open " + source + ": " + e);
            finish();
        }
    }

    /** 播放结束或失败：释放播放器并通知结束 */
    private void finish() {
        releasePlayer();
        changeState(PlayStatusChangeListener.STATE_FINISHED);
    }

    /**
     * The field is cleared first, so callbacks still queued for this player fail their p == player
     * check. A failing reset is ignored so release still runs.
     */
    private void releasePlayer() {
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            try {
                mp.reset();
            } catch (Exception ignored) {
            }
            mp.release();
        }
    }

    private void changeState(int newState) {
        state = newState;
        observer.notifyStatusChange(current, newState);
    }

    private void runOnMain(Runnable r) {
        // On the main thread the work runs inline, so the state has changed before the call
        // returns; from other threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Only http and https count as remote; anything else is handed to prepare as it is.
     */
    private static boolean isRemote(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Downloads url to a temporary file next to cachePath and renames it when complete, so a
     * broken download never leaves a partial cache file.
     */
    private static boolean download(String url, String cachePath) {
        File target = new File(cachePath);
        File parent = target.getParentFile();
        // If the directories cannot be made, opening the temp file throws and the download returns
        // false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Bytes go to cachePath plus ".tmp" first; the cache path only ever receives a finished
        // file.
        File temp = new File(cachePath + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            // Any status but 200 fails without creating a file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.log("audio download " + url + " -> " + conn.getResponseCode());
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            long total = 0;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            // Closed before the rename so every byte is flushed; set to null so finally does not
            // close it twice.
            out.close();
            out = null;
            // Zero bytes count as failure, so prepare never gets an empty cache file.
            if (total == 0) {
                temp.delete();
                return false;
            }
            // Any old cache file is deleted first, because renameTo onto an existing file can fail
            // on some platforms; the rename result becomes the download result.
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            LogUtil.log("audio download " + url + " failed: " + e);
            // Also covers a malformed url, which is an IOException; a partial temp file is
            // deleted.
            temp.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
