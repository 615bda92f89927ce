/*
 * A bar view that mirrors the one shared MyAudio player. setAudio must run before any click or
 * setAudioStatusListener, since both use the audio field. A play click toggles the player, redraws
 * the icon through setAudio and notifies the POIBarStatusListener so that other play icons match.
 * The info button acts only after inMap() has been called. Both listeners are called without
 * checks, so they must be set before the bar is used.
 */
package com.tc.sg;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alsato.android.tiananmen.R;

/**
 * The audio bar: the playing POI's title, a play button that toggles the audio and an info button
 * that, on the map, centres the map on the playing POI.
 */
public class AudioController extends LinearLayout implements View.OnClickListener {

	/**
	 * Told whenever the play state changes in this bar, so that other play icons can be redrawn.
	 */
	public interface POIBarStatusListener {
		public void refreshUI();
	}

	public interface POICenterListener {
		public void setPOICenter();
	}

	private MyAudio audio;
	private boolean inMap;
	private TextView audioNameText;
	private ImageView playButton;
	private POIBarStatusListener poiBarStatusListener;
	private POICenterListener poiCenterListener;

	public AudioController(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.audio_controller, this);
		audioNameText = (TextView) findViewById(R.id.audioNameText);
		playButton = (ImageView) findViewById(R.id.playButton);
		playButton.setOnClickListener(this);
		findViewById(R.id.infoButton).setOnClickListener(this);
	}

	public void setPOIBarStatusListener(POIBarStatusListener poiBarStatusListener) {
		this.poiBarStatusListener = poiBarStatusListener;
	}

	public void setPOICenterListener(POICenterListener poiCenterListener) {
		this.poiCenterListener = poiCenterListener;
	}

	/**
	 * Shows the audio's POI title and its state once the current event is handled, since the map
	 * sets the audio before it starts or pauses it.
	 */
	public void setAudio(final MyAudio audio) {
		this.audio = audio;
		post(new Runnable() {

			@Override
			public void run() {
				// Before any audio has been loaded there is no POI, and the text keeps whatever it
				// showed before.
				if (audio.getPlayingPOI() != null)
					audioNameText.setText(audio.getPlayingPOI().title);
				playButton.setImageResource(audio.isPlaying() ? R.drawable.pause : R.drawable.play);
			}
		});
	}

	/** At the end of playback the bar and the listener's icons show play. */
	public void setAudioStatusListener() {
		audio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Runs when the player reaches the end of the audio. The listener stays on the
				// player for every later audio.
				playButton.setImageResource(R.drawable.play);
				poiBarStatusListener.refreshUI();
			}
		});
	}

	public void inMap() {
		inMap = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playButton:
			if (audio.isPlaying()) {
				audio.pause();
			} else {
				audio.start();
			}
			// Redraws the icon after the state change. setAudio posts its update, so the icon is
			// read after start or pause has taken effect.
			setAudio(audio);
			poiBarStatusListener.refreshUI();
			break;
		case R.id.infoButton:
			// Outside the map the info button does nothing.
			if (inMap)
				poiCenterListener.setPOICenter();
			break;
		}
	}
}
