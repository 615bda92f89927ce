/*
 * Shows a prefilled status that the user may edit, plus the camera photo when has_camera is set,
 * and hands both to Weibo.post when the send button is pressed.
 */
package com.tc.weibo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.alsato.android.tiananmen.R;

import com.tc.TCData;
import com.tc.TCUtil;

import java.io.File;

import weibo.Weibo;

/**
 * Posts the status from the extras, which the user may edit. With has_camera the photo just taken
 * is shown and posted with it.
 */
public class WeiboActivity extends Activity implements View.OnClickListener {

	private EditText statusEdit;
	/**
	 * Stays null unless has_camera was set, so a text-only status passes null as the photo.
	 */
	private File photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_weibo);
		Bundle extras = getIntent().getExtras();
		statusEdit = (EditText) findViewById(R.id.statusEdit);
		statusEdit.setText(extras.getString("status"));
		ImageView photoPreview = (ImageView) findViewById(R.id.photoPreview);
		if (extras.getBoolean("has_camera")) {
			photo = TCData.getCameraFile(this);
			// The whole photo is decoded at full size for the preview.
			photoPreview.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
		} else {
			photoPreview.setVisibility(View.GONE);
		}
		findViewById(R.id.sendButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String status = statusEdit.getText().toString();
		// An empty status is refused with a tip; a status of only spaces still counts as text.
		if (status.length() == 0) {
			TCUtil.showTip(this, R.string.weibo_content_null_error);
		} else {
			Weibo.post(status, photo);
			// The tip appears right after post returns, and the screen stays open.
			TCUtil.showTip(this, R.string.weibo_send_success);
		}
	}
}
