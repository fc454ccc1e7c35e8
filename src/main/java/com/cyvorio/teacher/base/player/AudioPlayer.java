/*
 * Plays audio by URL through a PlayerBusService fetched from the app context on the first play
 * call. A new URL maps to a file in the audio cache directory. A non-empty cached file is played
 * from that path; otherwise a Song built with true is sent with the URL and path, and either way
 * playback starts 500 ms later via the Handler. Playing the same URL again toggles pause and
 * resume, and status callbacks update playState and currentUrl and reach PlayerController's
 * listener.
 */
package com.cyvorio.teacher.base.player;

import android.os.Handler;
import android.os.Message;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.encoding.FileNameEncoder;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.PlayerEventListener;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.teacher.base.util.StoragePaths;

import java.io.File;

public class AudioPlayer implements MusicPlayer {

	private PlayerBusService playerBus;
	private PlayerController controller = new PlayerController();

	private String currentUrl;
	private String currentKey;
	private File cacheFile;
	/**
	 * Starts at -1 and then holds the last state reported by the player bus.
	 */
	private int playState = -1;

	private final int updateMessage = 1;
	private final int playMessage = 2;

	/**
	 * Runs playerBus.play on the thread that created this Handler; exceptions from play are
	 * printed and swallowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case playMessage:
				try {
					Song song = (Song) msg.obj;
					playerBus.play(song);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			} 
		}

	};

	PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {

		@Override
		public void onStatusChange(Song song, int state) {
			try {
				controller.notifyStateChanged(song, state);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// STATE_FINISHED clears currentUrl, so the next play of the same URL starts again
			// instead of toggling.
			if (state == STATE_PLAYING || state == STATE_PREPARED || state == STATE_PREPARING) {
				handler.sendEmptyMessage(updateMessage);
			}
			if (state == STATE_FINISHED) {
				currentUrl = "";
				currentKey = "";
				handler.sendEmptyMessage(updateMessage);
			}
			// Stored after the controller is notified, so a listener calling isPlaying inside the
			// callback still sees the previous state.
			playState = state;
		}

	};

	PlayerEventListener eventListener = new PlayerEventListener() {
		
	};

	@Override
	public void play(String url) {
		if (playerBus == null) {
			playerBus = (PlayerBusService) BaseApp.getAppContext()
					.getSystemService("player_bus");
			playerBus.getObserver().addStatusListener(statusListener);
			playerBus.getObserver().addPlayerEventListener(eventListener);
		}

		// url must be non-null. Because isPlaying also counts preparing and prepared, a repeat
		// call while loading pauses.
		if (url.equals(currentUrl)) {
			if (isPlaying()) {
				pause();
			} else {
				resume();
			}
		} else {
			String encodeUrl = FileNameEncoder.encode(url);
			currentUrl = url;
			cacheFile = new File(getCachePath(encodeUrl));
			// an empty cache file is treated as missing
			if (cacheFile.exists() && cacheFile.length() == 0)
				cacheFile.delete();

			// After the empty-file check, exists means a usable cached copy, and notifyPlayCode(0)
			// is sent only on this path.
			if (cacheFile.exists()) {
				controller.notifyPlayCode(0);
				sendPlayMessage(new Song(false, url, getCachePath(encodeUrl)));
			} else {
				sendPlayMessage(new Song(true, url, getCachePath(encodeUrl)));
			}
			currentKey = "";
		}

	}

	public String getCachePath(String fileName) {
		return StoragePaths.getAudioCacheDir() + "/" + fileName;
	}
	private void sendPlayMessage(Song song) {
		Message message = new Message();
		message.what = playMessage;
		message.obj = song;
		// Nothing cancels earlier messages, so quick successive calls each queue their own delayed
		// play.
		handler.sendMessageDelayed(message, 500);
	}
	@Override
	public PlayerController getController() {
		return controller;
	}

	@Override
	public boolean isPlaying() {
		// states 2, 3 and 4 all count as playing
		return playState == PlayStatusChangeListener.STATE_PLAYING || playState == PlayStatusChangeListener.STATE_PREPARED
				|| playState == PlayStatusChangeListener.STATE_PREPARING;
	}

	@Override
	public void pause() {
		try {
			// When nothing is playing, pause only records STATE_PAUSED, so a later play of the
			// same URL goes to resume.
			if (playerBus != null && isPlaying())
				playerBus.pause();
			else
				playState = PlayStatusChangeListener.STATE_PAUSED;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void resume() {
		try {
			// Acts only from STATE_PAUSED; in any other non-playing state the same-URL toggle does
			// nothing.
			if (playerBus != null && playState == PlayStatusChangeListener.STATE_PAUSED)
				playerBus.resume();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
