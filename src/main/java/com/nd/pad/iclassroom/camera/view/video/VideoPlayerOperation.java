/*
 * Playback contract for a video at a path: play, pause, resume, stop, seek in milliseconds, and
 * query position and playing state.
 */
package com.nd.pad.iclassroom.camera.view.video;

import java.io.IOException;

public interface VideoPlayerOperation {
	
	public void playVideo(String path) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;
	
	public void pausedPlay();
	
	public void resumePlay();
	
	public void stopPlay();
	
	public int getCurrentPosition();
	
	public boolean isPlaying();
	
	public void seekPosition(int msec);

}
