/*
 * Receives the state changes and numeric play codes forwarded by PlayerController.
 */
package com.cyvorio.teacher.base.player;

import com.solsabex.framework.audio.bean.Song;

public interface PlayerListener {
	
	void onPlayStateChanged(Song song, int state);
	
	void onPlayCode(int code);
}
