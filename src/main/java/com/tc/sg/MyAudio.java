/*
 * Wraps one MediaPlayer that is reused for every POI. setAudio resets the player and prepares the
 * POI's audio from the site's asset folder, start and pause drive it, and release ends it.
 * playingPOI and playingAudioPath name the prepared audio, and loaded tells whether it has been
 * started since then.
 */
package com.tc.sg;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.tc.sg.SGData.PoiData.PoiPoint;

import java.io.IOException;

/**
 * The site's one audio player. A POI's audio is loaded unstarted by setAudio and counts as loaded
 * once it has been started.
 */
public class MyAudio {

	private Context context;
	private String id;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private PoiPoint playingPOI;
	private String playingAudioPath;
	private boolean loaded;

	public MyAudio(Context context, String id) {
		this.context = context;
		this.id = id;
	}

	/**
	 * False when the POI's audio can't be opened, the audio loaded before stays. True and unchanged
	 * when it is the audio already loaded.
	 */
	public boolean setAudio(PoiPoint poiPoint) {
		// The comparison is by url, so a POI that shares another's audio file leaves the player
		// and playingPOI unchanged. The POI must have audio.
		if (poiPoint.audio.url.equals(playingAudioPath))
			return true;
		try {
			AssetFileDescriptor fd = context.getAssets().openFd(id + "/" + poiPoint.audio.url);
			// reset returns the player to idle, which setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The offset and length pick the file out of the asset package. The descriptor is
			// closed once the player has been given it.
			fd.close();
			// prepare is synchronous, so the audio can be started as soon as this returns.
			mediaPlayer.prepare();
		} catch (IOException e) {
			return false;
		}
		playingPOI = poiPoint;
		playingAudioPath = poiPoint.audio.url;
		loaded = false;
		return true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void start() {
		mediaPlayer.start();
		loaded = true;
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public String getPlayingAudioPath() {
		return playingAudioPath;
	}

	public PoiPoint getPlayingPOI() {
		return playingPOI;
	}

	/** The listener stays through every audio, since the one player is only reset. */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mediaPlayer.setOnCompletionListener(listener);
	}

	public void release() {
		mediaPlayer.release();
	}
}
