/*
 * Reads the whole site.json into memory and builds a tree of plain public holders: the map with
 * its corner GPS points, POIs and site types, then the routes, the extra entries and the feature
 * flags. Routes hold the same PoiPoint objects as the POI list, looked up by id, so the POIs are
 * read before the routes. Any I/O or JSON error is rethrown unchecked, which stops the screen that
 * loads the data. A MyAudio is created only when the site's audio flag is set.
 */
package com.tc.sg;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of one site, read from assets/&lt;guide id&gt;/site.json. The map image and the audio
 * files lie beside it and are named relative to that folder.
 */
public class SGData {

	public static final String DATA_FILE = "site.json";

	public String SG_NAME;
	public SiteData SITE_DATA = new SiteData();
	/** Null when the site has no audio. */
	public MyAudio MY_AUDIO;

	public static class SiteData {
		public MapData mapData = new MapData();
		public RouteData routeData = new RouteData();
		public List<MoreItem> moreItems = new ArrayList<MoreItem>();
		public boolean audio;
		public boolean location;
	}

	public static class MapData {
		public String image;
		/** The GPS points of the map image's top-left and bottom-right corners. */
		public GpsPoint ltGpsPoint;
		public GpsPoint rbGpsPoint;
		public PoiData poiData = new PoiData();
		/**
		 * The order of this list sets each type's marker colour in ImageMapView.
		 */
		public List<SiteType> siteTypes = new ArrayList<SiteType>();

		public static class GpsPoint {
			public double lat;
			public double lon;

			public GpsPoint(double lat, double lon) {
				this.lat = lat;
				this.lon = lon;
			}
		}

		/** A pixel of the map image at full size. */
		public static class MapPoint {
			public int x;
			public int y;

			public MapPoint(int x, int y) {
				this.x = x;
				this.y = y;
			}

			public MapPoint(MapPoint mapPoint) {
				this(mapPoint.x, mapPoint.y);
			}
		}

		/** A pixel of the map view. */
		public static class ScreenPoint {
			public int x;
			public int y;
		}
	}

	public static class PoiData {
		public List<PoiPoint> poiPoints = new ArrayList<PoiPoint>();

		public static class PoiPoint {
			public int id;
			public String title;
			public String type;
			public String introduction;
			/** Null when the POI has no audio. */
			public Audio audio;
			public MapData.MapPoint mapPoint;
		}

		public static class Audio {
			/** The audio file, relative to the site's folder. */
			public String url;
		}
	}

	public static class RouteData {
		public List<Route> routes = new ArrayList<Route>();

		public static class Route {
			public String name;
			public List<PoiData.PoiPoint> poiPoints = new ArrayList<PoiData.PoiPoint>();
		}
	}

	public static class SiteType {
		public String type;
		public String name;
		/**
		 * Decides whether markers of this type are drawn and can be tapped. It starts as true.
		 */
		public boolean isCheck = true;
	}

	public static class MoreItem {
		public String name;
		public String text;
	}

	public SGData(Context context, String id) {
		try {
			InputStream in = context.getAssets().open(id + "/" + DATA_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the stream in 4 KB chunks until read reports the end.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			// The bytes are decoded only after the whole file has been read, so multi-byte UTF-8
			// characters split across chunks stay whole.
			JSONObject site = new JSONObject(out.toString("UTF-8"));

			SG_NAME = site.getString("name");
			SITE_DATA.audio = site.getBoolean("audio");
			SITE_DATA.location = site.getBoolean("location");

			JSONObject map = site.getJSONObject("map");
			MapData mapData = SITE_DATA.mapData;
			mapData.image = map.getString("image");
			JSONArray lt = map.getJSONArray("lt");
			JSONArray rb = map.getJSONArray("rb");
			// Each corner is an array of [lat, lon], in that order.
			mapData.ltGpsPoint = new MapData.GpsPoint(lt.getDouble(0), lt.getDouble(1));
			mapData.rbGpsPoint = new MapData.GpsPoint(rb.getDouble(0), rb.getDouble(1));

			// Every key read with a get method is required, and a missing one throws
			// JSONException.
			JSONArray types = site.getJSONArray("types");
			for (int i = 0; i < types.length(); i++) {
				SiteType siteType = new SiteType();
				siteType.type = types.getJSONObject(i).getString("type");
				siteType.name = types.getJSONObject(i).getString("name");
				mapData.siteTypes.add(siteType);
			}

			JSONArray pois = site.getJSONArray("pois");
			for (int i = 0; i < pois.length(); i++) {
				JSONObject poi = pois.getJSONObject(i);
				PoiData.PoiPoint poiPoint = new PoiData.PoiPoint();
				poiPoint.id = poi.getInt("id");
				poiPoint.title = poi.getString("title");
				poiPoint.type = poi.getString("type");
				poiPoint.introduction = poi.getString("introduction");
				// x and y are full-size map pixels, not GPS values.
				poiPoint.mapPoint = new MapData.MapPoint(poi.getInt("x"), poi.getInt("y"));
				// The audio key is optional; without it, audio stays null.
				if (poi.has("audio")) {
					poiPoint.audio = new PoiData.Audio();
					poiPoint.audio.url = poi.getString("audio");
				}
				mapData.poiData.poiPoints.add(poiPoint);
			}

			JSONArray routes = site.getJSONArray("routes");
			for (int i = 0; i < routes.length(); i++) {
				RouteData.Route route = new RouteData.Route();
				route.name = routes.getJSONObject(i).getString("name");
				JSONArray ids = routes.getJSONObject(i).getJSONArray("pois");
				for (int j = 0; j < ids.length(); j++) {
					// An id with no matching POI adds null to the route.
					route.poiPoints.add(getPoiPoint(ids.getInt(j)));
				}
				SITE_DATA.routeData.routes.add(route);
			}

			JSONArray more = site.getJSONArray("more");
			for (int i = 0; i < more.length(); i++) {
				MoreItem item = new MoreItem();
				item.name = more.getJSONObject(i).getString("name");
				item.text = more.getJSONObject(i).getString("text");
				SITE_DATA.moreItems.add(item);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		if (SITE_DATA.audio) {
			// The application context is used because the player lives in the static data and
			// outlasts any one screen.
			MY_AUDIO = new MyAudio(context.getApplicationContext(), id);
		}
	}

	public PoiData.PoiPoint getPoiPoint(int id) {
		// A linear search that returns the first POI with the id, or null. Routes are built with
		// it, so it is only useful once the POI list is filled.
		for (PoiData.PoiPoint poiPoint : SITE_DATA.mapData.poiData.poiPoints) {
			if (poiPoint.id == id)
				return poiPoint;
		}
		return null;
	}
}
