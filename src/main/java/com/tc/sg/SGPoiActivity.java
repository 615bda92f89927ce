/*
 * Shows the title and introduction of the POI whose id comes in the extras. The play button
 * controls the shared MyAudio. It appears only when the POI is an attraction whose audio is the
 * one currently prepared in the player, and is hidden otherwise.
 */
package com.tc.sg;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alsato.android.tiananmen.R;

import com.tc.sg.SGData.PoiData.PoiPoint;

/**
 * A POI's details. An attraction whose audio the map has loaded gets a play/pause button for it.
 */
public class SGPoiActivity extends SGBaseActivity implements View.OnClickListener {

	private ImageView playButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_poi);
		Bundle extras = getIntent().getExtras();
		PoiPoint poiPoint = SG_DATA.getPoiPoint(extras.getInt("poi_point_id"));
		((TextView) findViewById(R.id.titleText)).setText(poiPoint.title);
		((TextView) findViewById(R.id.descriptionText)).setText(poiPoint.introduction);

		playButton = (ImageView) findViewById(R.id.playButton);
		// This screen never calls setAudio, so comparing with the prepared path keeps the button
		// from controlling another POI's audio.
		if (extras.getBoolean("POI_IS_ATTRACT") && poiPoint.audio != null
				&& poiPoint.audio.url.equals(SG_DATA.MY_AUDIO.getPlayingAudioPath())) {
			playButton.setImageResource(SG_DATA.MY_AUDIO.isPlaying() ? R.drawable.pause
					: R.drawable.play);
			playButton.setOnClickListener(this);
		} else {
			playButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The icon shows the action that the next tap will take: pause while the audio is playing,
		// play otherwise.
		if (SG_DATA.MY_AUDIO.isPlaying()) {
			SG_DATA.MY_AUDIO.pause();
			playButton.setImageResource(R.drawable.play);
		} else {
			SG_DATA.MY_AUDIO.start();
			playButton.setImageResource(R.drawable.pause);
		}
	}
}
