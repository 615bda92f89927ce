/*
 * Reads and writes one guide's settings in a private SharedPreferences file named by the guide id:
 * the chosen route index, whether each POI type shows, and whether the zoom buttons show. When
 * nothing has been saved, the route index is 0 and everything shows.
 */
package com.tc.sg;

import android.content.Context;
import android.content.SharedPreferences;

/** The settings of one guide, in SharedPreferences named after its id. */
public class SGSettings {

	private static SharedPreferences getPreferences(Context context, String id) {
		return context.getSharedPreferences(id, Context.MODE_PRIVATE);
	}

	public static int getRouteIndex(Context context, String id) {
		return getPreferences(context, id).getInt("route_index", 0);
	}

	public static void setRouteIndex(Context context, String id, int routeIndex) {
		// commit writes synchronously before it returns, so a screen that reads the setting right
		// afterwards sees the new value.
		getPreferences(context, id).edit().putInt("route_index", routeIndex).commit();
	}

	public static boolean getPoiShow(Context context, String id, String type) {
		// There is one key per type, made by appending the type string to the prefix.
		return getPreferences(context, id).getBoolean("poi_show_" + type, true);
	}

	public static void setPoiShow(Context context, String id, String type, boolean show) {
		getPreferences(context, id).edit().putBoolean("poi_show_" + type, show).commit();
	}

	public static boolean getZoomButtonShow(Context context, String id) {
		return getPreferences(context, id).getBoolean("zoom_button_show", true);
	}

	public static void setZoomButtonShow(Context context, String id, boolean show) {
		getPreferences(context, id).edit().putBoolean("zoom_button_show", show).commit();
	}
}
