/*
 * Draws a bitmap map at three zoom levels and keeps the screen offset of its top-left corner
 * (ltMapX, ltMapY) as its only scroll state. Every conversion from a full-size map pixel to a
 * screen pixel shifts right by MAX_LEVEL_INDEX minus level and then adds that offset. Centring,
 * dragging and zooming all move the offset and then clamp it with check, so the map either covers
 * the view or sits centred in it. setMapData, setPopView and setPoiTapListener must be called
 * before the view is sized or touched, because the drawing and touch code uses them without
 * checks.
 */
package com.tc.sg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.tc.sg.SGData.MapData;
import com.tc.sg.SGData.MapData.GpsPoint;
import com.tc.sg.SGData.MapData.MapPoint;
import com.tc.sg.SGData.MapData.ScreenPoint;
import com.tc.sg.SGData.PoiData.PoiPoint;
import com.tc.sg.SGData.RouteData.Route;
import com.tc.sg.SGData.SiteType;

import java.io.IOException;
import java.io.InputStream;

/**
 * The site map. Level MAX_LEVEL_INDEX draws the map image at full size, each level below halves
 * it. Over the map it draws the current route, the markers of the checked site types and the
 * location marker. A drag scrolls the map, a tap on a marker shows its POI.
 */
public class ImageMapView extends View {

	public interface PoiListener {
		public void poiShow(PoiPoint poiPoint);

		public void poiHide();

		public void poiMove(PoiPoint poiPoint);
	}

	/**
	 * Levels run from 0 to 2: level 2 is full size, 1 is half size and 0 is a quarter. The view
	 * starts at level 1.
	 */
	public static final int MAX_LEVEL_INDEX = 2;
	/** The marker's width. Its tip, on the POI's map point, is at POI_POINT_X, POI_POINT_Y in it. */
	public static final int POI_TOUCH_WIDTH = 24;
	public static final int POI_POINT_X = 12;
	/**
	 * The marker rect is POI_POINT_Y tall and rises from the tip. For example, a tip at screen
	 * (100, 200) gives the rect from 88,168 to 112,200.
	 */
	public static final int POI_POINT_Y = 32;
	/**
	 * A marker's colour comes from its site type's index in siteTypes and cycles through these
	 * three, so a fourth type uses red again.
	 */
	private static final int[] POI_COLORS = { Color.RED, Color.MAGENTA, Color.rgb(255, 128, 0) };

	/**
	 * Drawn as blue segments between consecutive POIs; null draws no route. Set it through
	 * setRoute so that the view redraws.
	 */
	public Route ROUTE;

	private MapData mapData;
	private Bitmap mapBitmap;
	private int mapWidth;
	private int mapHeight;
	private int level = 1;
	/** The screen position of the map's top-left corner. */
	private int ltMapX;
	private int ltMapY;
	private MapPoint locationPoint;
	private PoiListener poiListener;
	private View popView;
	private Paint paint = new Paint();

	/**
	 * downX and downY mark where the press began, which tells taps from drags. lastX and lastY
	 * hold the previous move, so each move scrolls only by its own delta.
	 */
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	/**
	 * Set once the finger has gone beyond the touch slop. A release without it counts as a tap.
	 */
	private boolean dragged;

	public ImageMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMapData(MapData mapData) {
		this.mapData = mapData;
		// The image is read from the site's asset folder, and a missing file becomes a
		// RuntimeException. The image is decoded at full size, and that size defines the full-size
		// pixels that MapPoint uses.
		try {
			InputStream in = getContext().getAssets().open(
					SGBaseActivity.SG_ID + "/" + mapData.image);
			mapBitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		mapWidth = mapBitmap.getWidth();
		mapHeight = mapBitmap.getHeight();
	}

	public void setRoute(Route route) {
		ROUTE = route;
		invalidate();
	}

	public void setPoiTapListener(PoiListener poiListener) {
		this.poiListener = poiListener;
	}

	public void setPopView(View popView) {
		this.popView = popView;
	}

	public int getLevel() {
		return level;
	}

	public ScreenPoint toScreenPoint(MapPoint mapPoint) {
		ScreenPoint screenPoint = new ScreenPoint();
		// For example, at level 1 (shift 1) with ltMapX = -50, a map x of 400 lands at -50 + 200 =
		// 150.
		screenPoint.x = ltMapX + (mapPoint.x >> shift());
		screenPoint.y = ltMapY + (mapPoint.y >> shift());
		return screenPoint;
	}

	/** Centres the map on the point, and the pop view follows the POI in its tag. */
	public void update(MapPoint mapPoint) {
		center(mapPoint.x, mapPoint.y);
		// Here the pop view's tag, not whether the view is shown, decides whether poiMove runs.
		if (popView.getTag() != null)
			poiListener.poiMove((PoiPoint) popView.getTag());
	}

	private void center(int x, int y) {
		// (x, y) is a full-size map pixel. For example, in a 480-wide view at level 1 with x =
		// 1000, ltMapX = 240 - 500 = -260 before clamping.
		ltMapX = getWidth() / 2 - (x >> shift());
		ltMapY = getHeight() / 2 - (y >> shift());
		checkLtMapX();
		checkLtMapY();
		invalidate();
	}

	/**
	 * A map smaller than the view is centred in it, a larger one covers it. Returns the map's
	 * top-left y on screen.
	 */
	public int checkLtMapY() {
		return ltMapY = check(ltMapY, mapHeight >> shift(), getHeight());
	}

	private int checkLtMapX() {
		return ltMapX = check(ltMapX, mapWidth >> shift(), getWidth());
	}

	private static int check(int lt, int mapSize, int viewSize) {
		// For example, with a map 800 px wide at this level in a 480 px view, lt is kept within
		// -320..0, so 10 becomes 0 and -400 becomes -320. A map 300 px wide in the same view
		// always gets (480 - 300) / 2 = 90.
		if (mapSize <= viewSize)
			return (viewSize - mapSize) / 2;
		return Math.max(viewSize - mapSize, Math.min(0, lt));
	}

	/** How many times the map image is halved at the current level. */
	private int shift() {
		return MAX_LEVEL_INDEX - level;
	}

	/** Lowers the level: the map shrinks about the view's centre. */
	public void zoomOut(boolean animate) {
		zoom(level - 1, animate ? 2 : 1);
	}

	/** Raises the level: the map grows about the view's centre. */
	public void zoomIn(boolean animate) {
		zoom(level + 1, animate ? 0.5f : 1);
	}

	private void zoom(int newLevel, float fromScale) {
		// Levels outside the range are ignored, so zooming past 0 or MAX_LEVEL_INDEX does nothing.
		if (newLevel < 0 || newLevel > MAX_LEVEL_INDEX)
			return;
		// This finds the full-size pixel at the view's centre using the old shift, before the
		// level changes, so the same spot stays centred afterwards. For example, with width 480,
		// ltMapX = -260 and level 1, x = 500 << 1 = 1000, and at level 2 ltMapX becomes 240 - 1000
		// = -760.
		int x = (getWidth() / 2 - ltMapX) << shift();
		int y = (getHeight() / 2 - ltMapY) << shift();
		level = newLevel;
		center(x, y);
		if (popView.isShown())
			poiListener.poiMove((PoiPoint) popView.getTag());
		// The map has already been redrawn at the new level. The animation starts at double or
		// half size and scales to 1 about the view's centre, so the map appears to shrink or grow
		// into place.
		if (fromScale != 1) {
			Animation animation = new ScaleAnimation(fromScale, 1, fromScale, 1,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(300);
			startAnimation(animation);
		}
	}

	/** Linear between the GPS points of the map's corners and its pixels at full size. */
	private MapPoint toMapPoint(GpsPoint gpsPoint) {
		GpsPoint lt = mapData.ltGpsPoint;
		GpsPoint rb = mapData.rbGpsPoint;
		// This is linear in each axis: a longitude halfway between the two corners gives x =
		// mapWidth / 2. Points beyond the corners give negative or too-large values, which
		// gpsPointInMap rejects. The cast truncates toward zero.
		return new MapPoint((int) ((gpsPoint.lon - lt.lon) / (rb.lon - lt.lon) * mapWidth),
				(int) ((gpsPoint.lat - lt.lat) / (rb.lat - lt.lat) * mapHeight));
	}

	public boolean gpsPointInMap(GpsPoint gpsPoint) {
		MapPoint mapPoint = toMapPoint(gpsPoint);
		return mapPoint.x >= 0 && mapPoint.x < mapWidth && mapPoint.y >= 0
				&& mapPoint.y < mapHeight;
	}

	public void locationUpdate(GpsPoint gpsPoint) {
		locationPoint = toMapPoint(gpsPoint);
		invalidate();
	}

	public void clearBuffer() {
		// Frees the bitmap, after which onDraw draws nothing until setMapData loads it again.
		// mapWidth and mapHeight keep their values.
		if (mapBitmap != null) {
			mapBitmap.recycle();
			mapBitmap = null;
		}
	}

	private SiteType getSiteType(PoiPoint poiPoint) {
		// Matches on the type string. The first site type with that string wins, and the method
		// returns null when none matches.
		for (SiteType siteType : mapData.siteTypes) {
			if (siteType.type.equals(poiPoint.type))
				return siteType;
		}
		return null;
	}

	/** The marker on screen, its tip on the POI's map point. */
	private Rect getPoiRect(PoiPoint poiPoint) {
		ScreenPoint screenPoint = toScreenPoint(poiPoint.mapPoint);
		int left = screenPoint.x - POI_POINT_X;
		return new Rect(left, screenPoint.y - POI_POINT_Y, left + POI_TOUCH_WIDTH, screenPoint.y);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Every size change centres the map again and drops any scroll. This also gives the map
		// its first position once the view has a size.
		center(mapWidth / 2, mapHeight / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mapBitmap == null)
			return;
		// A null source rect takes the whole bitmap and scales it into the level's size.
		canvas.drawBitmap(mapBitmap, null, new Rect(ltMapX, ltMapY, ltMapX
				+ (mapWidth >> shift()), ltMapY + (mapHeight >> shift())), paint);
		if (ROUTE != null) {
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(4);
			// The loop starts at 1 so that each segment joins a POI to the one before it; a route
			// with one POI draws no line.
			for (int i = 1; i < ROUTE.poiPoints.size(); i++) {
				ScreenPoint from = toScreenPoint(ROUTE.poiPoints.get(i - 1).mapPoint);
				ScreenPoint to = toScreenPoint(ROUTE.poiPoints.get(i).mapPoint);
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
		}
		// Markers are filled rects drawn over the route in POI order, so a later POI covers an
		// earlier one where they overlap.
		for (PoiPoint poiPoint : mapData.poiData.poiPoints) {
			SiteType siteType = getSiteType(poiPoint);
			if (siteType.isCheck) {
				paint.setColor(POI_COLORS[mapData.siteTypes.indexOf(siteType)
						% POI_COLORS.length]);
				canvas.drawRect(getPoiRect(poiPoint), paint);
			}
		}
		// The location marker is drawn last, above everything else, and stays hidden until
		// locationUpdate supplies a point.
		if (locationPoint != null) {
			ScreenPoint screenPoint = toScreenPoint(locationPoint);
			paint.setColor(Color.CYAN);
			canvas.drawCircle(screenPoint.x, screenPoint.y, 10, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The distance from the press is the sum of the x and y distances. Once it passes the
			// slop, the gesture stays a drag until the next press.
			if (Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > ViewConfiguration
					.get(getContext()).getScaledTouchSlop())
				dragged = true;
			if (dragged) {
				// Moves the map by the finger's delta since the last event and then clamps it.
				ltMapX += Math.round(event.getX() - lastX);
				ltMapY += Math.round(event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				checkLtMapX();
				checkLtMapY();
				invalidate();
				if (popView.isShown())
					poiListener.poiMove((PoiPoint) popView.getTag());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged)
				tap(event.getX(), event.getY());
			break;
		}
		// Returning true keeps the move and up events of this gesture coming to this view.
		return true;
	}

	/** A tap inside a shown marker shows its POI, one elsewhere hides the pop view. */
	private void tap(float x, float y) {
		// POIs are checked in list order and the first marker that contains the tap wins. Types
		// that are not checked are skipped, so their hidden markers can't be tapped.
		for (PoiPoint poiPoint : mapData.poiData.poiPoints) {
			if (getSiteType(poiPoint).isCheck && getPoiRect(poiPoint).contains((int) x, (int) y)) {
				poiListener.poiShow(poiPoint);
				return;
			}
		}
		poiListener.poiHide();
	}
}
