/*
 * Minimal player contract: play a URL, pause, ask whether it is playing, and reach its
 * PlayerController.
 */
package com.cyvorio.teacher.base.player;

public interface MusicPlayer {
	
	void play(String url);
	
	void pause();
	
	boolean isPlaying();
	
	PlayerController getController();
	
}
