/*
 * Forwards player state changes and play codes to one PlayerListener; a new listener replaces the
 * old one, and with none set the notifications are dropped.
 */
package com.cyvorio.teacher.base.player;

import com.solsabex.framework.audio.bean.Song;

public class PlayerController {
	
	private PlayerListener listener;

	public void setListener(PlayerListener listener){
		this.listener = listener;
	}
	
	public void notifyStateChanged(Song song, int state){
		if(listener != null){
			listener.onPlayStateChanged(song, state);
		}
	}
	
	public void notifyPlayCode(int code){
		if(listener != null){
			listener.onPlayCode(code);
		}
	}
}
