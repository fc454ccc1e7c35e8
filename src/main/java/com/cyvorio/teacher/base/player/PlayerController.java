package com.cyvorio.teacher.base.player;

import com.solsabex.framework.audio.bean.Song;

/**
 * Forwards player events to at most one listener; with none set, notifications are dropped.
 */
public class PlayerController {
	
	private PlayerListener listener;

	public void setListener(PlayerListener listener){
		this.listener = listener;
	}
	
	public void notifyStateChanged(Song bean, int state){
		if(listener != null){
			listener.onPlayStateChanged(bean, state);
		}
	}
	
	public void notifyPlayCode(int state){
		if(listener != null){
			listener.onPlayCode(state);
		}
	}
}
