/*
 * Every site screen runs this onCreate first, so SG_ID and SG_DATA are set before the subclass
 * code uses them, and the screen size in TCData is refreshed on each creation.
 */
package com.tc.sg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.com.alsato.android.tiananmen.R;

import com.tc.TCData;

/**
 * Superclass of every site screen. The first screen created loads the site's data, which stays in
 * SG_DATA until the map screen is destroyed.
 */
public class SGBaseActivity extends Activity {

	/**
	 * Loaded once and then shared by every screen; a later onCreate keeps the data that is already
	 * loaded.
	 */
	public static SGData SG_DATA;
	public static String SG_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SG_ID = getString(R.string.app_guideid);
		if (SG_DATA == null) {
			SG_DATA = new SGData(this, SG_ID);
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		TCData.SCREEN_WIDTH = metrics.widthPixels;
		TCData.SCREEN_HEIGHT = metrics.heightPixels;
	}

	/**
	 * These helpers start cls from the given activity, not necessarily from this one.
	 */
	public void startActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public void startActivity(Activity activity, Class<?> cls, Bundle extras) {
		activity.startActivity(new Intent(activity, cls).putExtras(extras));
	}
}
