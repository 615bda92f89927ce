/*
 * Drives the guide app end to end under Robolectric: each test launches the manifest's launcher
 * activity, which must be SGMapActivity, taps and drags the ImageMapView with synthetic touch
 * events, clicks buttons and checks views, toasts, dialogs and the next activity started. The
 * helpers idle the main looper after each click, so posted work runs before the asserts; idle
 * moves the looper clock forward for animations and playback ends. SG_DATA, the recorded analytics
 * events and the Weibo posts are static and outlive a single test. Tests therefore read them
 * relative to what they find, or clear them first.
 */
package com.tc.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.alsato.android.tiananmen.R;

import com.flurry.android.FlurryAgent;
import com.tc.TCData;
import com.tc.sg.SGData.MapData.GpsPoint;
import com.tc.sg.SGData.MapData.ScreenPoint;
import com.tc.sg.SGData.PoiData.PoiPoint;
import com.tc.weibo.WeiboActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import weibo.Weibo;

/** Each job run from the start on the sample site, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { SGMapActivityTest.ShadowFlurryAgent.class, SGMapActivityTest.ShadowMediaScanner.class })
public class SGMapActivityTest {

	/** Records the events instead of handing them to the uninitialised SDK. */
	@Implements(FlurryAgent.class)
	public static class ShadowFlurryAgent {
		/**
		 * Static, and every click that logs adds to it in any test, so a test that checks it
		 * clears it first.
		 */
		static List<String> events = new ArrayList<String>();

		@Implementation
		protected static com.flurry.android.FlurryEventRecordStatus logEvent(String id) {
			events.add(id);
			// Only the id is kept; the status handed back is always null.
			return null;
		}
	}

	/** The device's media scanner: a photo's file keeps its file uri. */
	@Implements(MediaStore.class)
	public static class ShadowMediaScanner {

		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// The uri is the file's own file uri, so a path read from it is the photo file's path.
			return Uri.fromFile(file);
		}
	}

	// Built in start and torn down in destroy; some tests also pause and resume through it to
	// exercise location and settings handling.
	private ActivityController<? extends Activity> controller;
	private SGMapActivity activity;
	private ImageMapView map;
	private View popViewLayout;

	@Before
	public void start() throws Exception {
		// The host's media decoder stand-in: every audio that opens plays for 1 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The launch intent comes from the manifest, as in Start, and setup runs create, start and
		// resume; the cast to SGMapActivity throws ClassCastException if the launcher is another
		// activity.
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
		activity = (SGMapActivity) controller.get();
		map = activity.findViewById(R.id.imageMap);
		popViewLayout = activity.findViewById(R.id.popViewLayout);
	}

	@After
	public void destroy() {
		// Completes the lifecycle the controller began, so the activity is destroyed before the
		// next test builds its own.
		controller.pause().stop().destroy();
	}

	private PoiPoint poi(int id) {
		// Looks a POI up by id in the shared SG_DATA; the tests use ids 1 to 6 of the sample site.
		return SGBaseActivity.SG_DATA.getPoiPoint(id);
	}

	private void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0; the event goes through
		// dispatchTouchEvent, as a real touch does.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(float x, float y) {
		// A down and an up at one point with no move between reads as a tap, not a drag.
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_UP, x, y);
	}

	/** A tap in the middle of the POI's marker. */
	private void tapPoi(int id) {
		ScreenPoint screenPoint = map.toScreenPoint(poi(id).mapPoint);
		// The marker stands on its point and rises POI_POINT_Y above it, as the pop view position
		// check shows, so half that height aims at the marker's middle.
		tap(screenPoint.x, screenPoint.y - ImageMapView.POI_POINT_Y / 2);
	}

	private void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling runs whatever the click posted, such as dialogs and view updates, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickBar(int id) {
		// The bar and the pop view both hold a view with id playButton, so the lookup starts from
		// audioController to reach the bar's one.
		activity.findViewById(R.id.audioController).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View popView(int id) {
		return popViewLayout.findViewById(id);
	}

	private int icon(View imageView) {
		// The shadow keeps the resource id the drawable was built from, which tells the play and
		// pause icons apart.
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	private <T extends Activity> T next(Class<T> screen) {
		// Takes the next intent the map activity started and checks its target, then builds that
		// screen with it; intents started by other screens are not seen here.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private void idle(int millis) {
		// Moves the main looper's clock forward and runs delayed messages that fall due, such as
		// animation ends and playback completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private int pixel(float x, float y) {
		// Draws the whole map into a fresh bitmap on every call, so the pixel reflects the current
		// level, offset and markers; coordinates are truncated to whole pixels.
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) x, (int) y);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void opensTheSiteMap() {
		assertEquals("Willow Park", SGBaseActivity.SG_DATA.SG_NAME);
		// Six POIs on the site, though the search and guide lists below open with four.
		assertEquals(6, SGBaseActivity.SG_DATA.SITE_DATA.mapData.poiData.poiPoints.size());
		assertEquals("Garden walk", map.ROUTE.name);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.locationButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.audioButton).getVisibility());
		// The audio button starts disabled; a successful play is what enables it, as the audio bar
		// test shows.
		assertFalse(activity.findViewById(R.id.audioButton).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.zoominButton).getVisibility());
		assertEquals(View.GONE, popViewLayout.getVisibility());
		// The Lotus Pond, at the map's centre, shows its marker in the view's centre.
		ScreenPoint screenPoint = map.toScreenPoint(poi(2).mapPoint);
		assertEquals(map.getWidth() / 2, screenPoint.x);
		assertEquals(map.getHeight() / 2, screenPoint.y);
		// Five pixels above the point lies inside the marker, which is drawn in red.
		assertEquals(Color.RED, pixel(screenPoint.x, screenPoint.y - 5));
	}

	@Test
	public void tapOnAPoiShowsItsPopViewAboveIt() {
		tapPoi(4);
		assertEquals(View.VISIBLE, popViewLayout.getVisibility());
		assertEquals("East Restroom", ((TextView) popView(R.id.nameText)).getText().toString());
		// The restroom's pop view has no play button.
		assertEquals(View.GONE, popView(R.id.playButton).getVisibility());
		View popView = ((AbsoluteLayout) popViewLayout).getChildAt(0);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) popView.getLayoutParams();
		ScreenPoint screenPoint = map.toScreenPoint(poi(4).mapPoint);
		// The pop view is centred on the point's x, and its bottom edge sits at the marker's top,
		// POI_POINT_Y above the point.
		assertEquals(screenPoint.x, params.x + params.width / 2);
		assertEquals(screenPoint.y - ImageMapView.POI_POINT_Y, params.y + params.height);

		// A drag moves the pop view with the map.
		touch(map, MotionEvent.ACTION_DOWN, 100, 300);
		// Moving from (100, 300) to (140, 320) drags by (40, 20), and the pop view's layout
		// position shifts by the same amount.
		touch(map, MotionEvent.ACTION_MOVE, 140, 320);
		AbsoluteLayout.LayoutParams moved = (AbsoluteLayout.LayoutParams) popView.getLayoutParams();
		assertEquals(params.x + 40, moved.x);
		assertEquals(params.y + 20, moved.y);
		// An up after a move ends a drag rather than tapping, so the pop view stays open.
		touch(map, MotionEvent.ACTION_UP, 140, 320);
		assertEquals(View.VISIBLE, popViewLayout.getVisibility());

		// (20, 200) is off every marker, so this tap closes the pop view.
		tap(20, 200);
		assertEquals(View.GONE, popViewLayout.getVisibility());
	}

	@Test
	public void detailButtonOpensThePoiWithItsAudio() {
		tapPoi(2);
		// The detail button is in the pop view, so it only exists for the POI just tapped.
		click(activity, R.id.detailButton);
		SGPoiActivity poiScreen = next(SGPoiActivity.class);
		assertEquals("Lotus Pond", ((TextView) poiScreen.findViewById(R.id.titleText)).getText().toString());
		assertEquals(poi(2).introduction,
				((TextView) poiScreen.findViewById(R.id.descriptionText)).getText().toString());
		click(poiScreen, R.id.playButton);
		// Playback state is held in the shared MY_AUDIO, so the map screen and the POI screen see
		// the same player.
		assertTrue(SGBaseActivity.SG_DATA.MY_AUDIO.isPlaying());
		assertEquals(R.drawable.pause, icon(poiScreen.findViewById(R.id.playButton)));
		click(poiScreen, R.id.playButton);
		assertFalse(SGBaseActivity.SG_DATA.MY_AUDIO.isPlaying());

		// A POI whose audio could not be loaded gets no play button.
		tapPoi(3);
		click(activity, R.id.detailButton);
		// The first SGPoiActivity intent was consumed above, so next reads the one started by this
		// second click.
		assertEquals(View.GONE, next(SGPoiActivity.class).findViewById(R.id.playButton).getVisibility());
	}

	@Test
	public void playButtonPlaysPausesAndResumes() {
		View barPlayButton = activity.findViewById(R.id.audioController).findViewById(R.id.playButton);
		tapPoi(2);
		// A click through the activity lookup; the bar's button, held separately, shows that both
		// icons follow it.
		click(activity, R.id.playButton);
		assertTrue(SGBaseActivity.SG_DATA.MY_AUDIO.isPlaying());
		assertEquals(R.drawable.pause, icon(popView(R.id.playButton)));
		assertEquals(R.drawable.pause, icon(barPlayButton));
		click(activity, R.id.playButton);
		assertFalse(SGBaseActivity.SG_DATA.MY_AUDIO.isPlaying());
		assertEquals(R.drawable.play, icon(popView(R.id.playButton)));
		assertEquals(R.drawable.play, icon(barPlayButton));
		// A third click plays again, so the button keeps toggling.
		click(activity, R.id.playButton);
		assertTrue(SGBaseActivity.SG_DATA.MY_AUDIO.isPlaying());
	}

	@Test
	public void poiWhoseAudioIsAbsentShowsTheAudioErrorTip() {
		tapPoi(3);
		click(activity, R.id.playButton);
		// The tip is a toast, read as the text of the latest one shown.
		assertEquals(activity.getString(R.string.sg_audio_error), toast());
		assertNull(SGBaseActivity.SG_DATA.MY_AUDIO.getPlayingAudioPath());
		// Nothing became playable, so the audio button stays disabled.
		assertFalse(activity.findViewById(R.id.audioButton).isEnabled());
	}

	@Test
	public void audioBarTogglesAndCentresThePlayingPoi() {
		View bar = activity.findViewById(R.id.audioController);
		tapPoi(2);
		click(activity, R.id.playButton);
		// Enabled only now that a play succeeded.
		assertTrue(activity.findViewById(R.id.audioButton).isEnabled());
		click(activity, R.id.audioButton);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("Lotus Pond", ((TextView) bar.findViewById(R.id.audioNameText)).getText().toString());

		// The bar's button drives the same player as the pop view's, so pausing from the bar
		// switches both icons.
		clickBar(R.id.playButton);
		assertFalse(SGBaseActivity.SG_DATA.MY_AUDIO.isPlaying());
		assertEquals(R.drawable.play, icon(bar.findViewById(R.id.playButton)));
		assertEquals(R.drawable.play, icon(popView(R.id.playButton)));
		clickBar(R.id.playButton);
		assertEquals(R.drawable.pause, icon(popView(R.id.playButton)));

		// Away from the POI, the info button brings the map and the pop view back to it.
		tap(20, 200);
		touch(map, MotionEvent.ACTION_DOWN, 100, 300);
		touch(map, MotionEvent.ACTION_MOVE, 160, 360);
		touch(map, MotionEvent.ACTION_UP, 160, 360);
		// The info button centres the map on the playing POI's x and reopens its pop view.
		clickBar(R.id.infoButton);
		assertEquals(map.getWidth() / 2, map.toScreenPoint(poi(2).mapPoint).x);
		assertEquals(View.VISIBLE, popViewLayout.getVisibility());

		// At the end of playback both icons show play.
		idle(1500);
		// Playback resumed at the second bar click with the 1000 ms duration set in start, so 1500
		// ms of looper time passes its end and completion fires.
		assertFalse(SGBaseActivity.SG_DATA.MY_AUDIO.isPlaying());
		assertEquals(R.drawable.play, icon(bar.findViewById(R.id.playButton)));
		assertEquals(R.drawable.play, icon(popView(R.id.playButton)));

		click(activity, R.id.audioButton);
		// The bar hides with an animation, so it reads GONE only after 500 ms of looper time.
		idle(500);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void searchFiltersThePoisAndShowsThePickedOne() {
		// The search button sits in the slide-out menu, so the menu is opened first.
		click(activity, R.id.menuButton);
		click(activity, R.id.searchButton);
		// The search UI is the latest dialog, and its list and edit text are looked up in it
		// rather than in the activity.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView searchList = dialog.findViewById(R.id.searchList);
		EditText searchEdit = dialog.findViewById(R.id.searchEdit);
		// The list opens with 4 entries, while an empty filter text below lists all 6.
		assertEquals(4, searchList.getAdapter().getCount());

		// Upper-case LOTUS still finds Lotus Pond, so matching ignores case.
		searchEdit.setText("LOTUS");
		assertEquals(1, searchList.getAdapter().getCount());
		assertEquals(poi(2), searchList.getAdapter().getItem(0));
		searchEdit.setText("tower");
		assertEquals(0, searchList.getAdapter().getCount());
		searchEdit.setText("");
		assertEquals(6, searchList.getAdapter().getCount());

		searchEdit.setText("pond");
		// After filtering to pond, position 0 of the filtered adapter is the Lotus Pond; the click
		// passes no row view.
		searchList.performItemClick(null, 0, 0);
		// Closing the dialog and moving the map finish within 500 ms of looper time.
		idle(500);
		assertFalse(dialog.isShowing());
		assertEquals(map.getHeight() / 2, map.toScreenPoint(poi(2).mapPoint).y);
		assertEquals(View.VISIBLE, popViewLayout.getVisibility());
		assertEquals("Lotus Pond", ((TextView) popView(R.id.nameText)).getText().toString());
		// Picking also closes the menu.
		assertEquals(View.GONE, activity.findViewById(R.id.menu).getVisibility());
	}

	@Test
	public void gpsTrackingMovesTheLocationMarker() {
		click(activity, R.id.locationButton);
		// The location button registers one location listener.
		assertEquals(1, gpsListeners());
		// Map pixel (720, 400) at level 1, with the map's top-left at (-80, -85) on screen.
		assertTrue(Color.CYAN != pixel(280, 115));
		// With the bounds probed in the bounds test (latitude 30.25 to 30.26, longitude 120.14 to
		// 120.15), this position is 0.75 of the way east and (30.26 − 30.256875) / 0.01 = 0.3125
		// of the way down from the north edge; 0.3125 × 1280 px of image height = 400, the map row
		// named above, and at level 1 that gives 400 / 2 − 85 = 115 on screen, with x = 720 / 2 −
		// 80 = 280.
		fix(30.256875, 120.1475);
		assertEquals(Color.CYAN, pixel(280, 115));

		controller.pause();
		// Pausing removes the listener, and resuming adds it back while tracking is on.
		assertEquals(0, gpsListeners());
		controller.resume();
		assertEquals(1, gpsListeners());

		// A position outside the map bounds gives the sg_location_bad toast and ends tracking: the
		// listener is removed and a later resume does not add it back.
		fix(31, 121);
		assertEquals(activity.getString(R.string.sg_location_bad), toast());
		assertEquals(0, gpsListeners());
		controller.pause();
		controller.resume();
		assertEquals(0, gpsListeners());
	}

	private LocationManager locationManager() {
		return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	private int gpsListeners() {
		// Counts the listeners the shadow LocationManager holds.
		return shadowOf(locationManager()).getLocationUpdateListeners().size();
	}

	private void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The shadow hands the location to the registered listeners; idling then runs anything
		// they posted before the caller reads pixels.
		shadowOf(locationManager()).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void zoomButtonsChangeTheLevelAroundTheCentre() {
		// The map opens at level 1.
		assertEquals(1, map.getLevel());
		click(activity, R.id.zoomoutButton);
		// The second zoom-out finds level 0 reached and leaves it there.
		click(activity, R.id.zoomoutButton);
		assertEquals(0, map.getLevel());
		// The Lotus Pond lies 520 px below the North Gate on the map image.
		assertEquals(520 / 4, map.toScreenPoint(poi(2).mapPoint).y - map.toScreenPoint(poi(1).mapPoint).y);
		// At level 0 the 520 px image gap shows as 130 px, a quarter scale; at MAX_LEVEL_INDEX it
		// is the full 520, one screen pixel per image pixel.
		click(activity, R.id.zoominButton);
		click(activity, R.id.zoominButton);
		click(activity, R.id.zoominButton);
		assertEquals(ImageMapView.MAX_LEVEL_INDEX, map.getLevel());
		assertEquals(520, map.toScreenPoint(poi(2).mapPoint).y - map.toScreenPoint(poi(1).mapPoint).y);
		ScreenPoint screenPoint = map.toScreenPoint(poi(2).mapPoint);
		// Zooming keeps the view's centre, so the Lotus Pond, centred at start, stays in the
		// middle.
		assertEquals(map.getWidth() / 2, screenPoint.x);
		assertEquals(map.getHeight() / 2, screenPoint.y);
	}

	@Test
	public void mapStaysOnItsEdgesAndMakesRoomAbovePoisAtTheTop() {
		// The North Gate lies 120 px below the map's top edge: centring on it stops at the edge.
		map.update(poi(1).mapPoint);
		// checkLtMapY gives the map's top on screen; 0 means the map's top edge sits on the view's
		// top, because centring the gate would leave a gap above the map.
		assertEquals(0, map.checkLtMapY());
		assertEquals(map.getWidth() / 2, map.toScreenPoint(poi(1).mapPoint).x);
		// At level 1 its pop view would stand above the view, so the map zooms out to level 0,
		// where it is smaller than the view and centred in it.
		tapPoi(1);
		assertEquals(0, map.getLevel());
		// At level 0 the 1280 px image is 320 px tall, and (view height − 320) / 2 centres it; for
		// a view 800 px tall that is 240.
		assertEquals((map.getHeight() - 1280 / 4) / 2, map.checkLtMapY());
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) ((AbsoluteLayout) popViewLayout)
				.getChildAt(0).getLayoutParams();
		// The pop view's top is on screen.
		assertTrue(params.y >= 0);
	}

	@Test
	public void gpsPointsMapLinearlyInsideTheMapBounds() {
		// The corner 30.26, 120.14 counts as inside, and so does a point just inside the opposite
		// corner; each false case steps 0.0001 past one edge: south, east, north, then west.
		assertTrue(map.gpsPointInMap(new GpsPoint(30.26, 120.14)));
		assertTrue(map.gpsPointInMap(new GpsPoint(30.2501, 120.1499)));
		assertFalse(map.gpsPointInMap(new GpsPoint(30.2499, 120.145)));
		assertFalse(map.gpsPointInMap(new GpsPoint(30.255, 120.1501)));
		assertFalse(map.gpsPointInMap(new GpsPoint(30.2601, 120.145)));
		assertFalse(map.gpsPointInMap(new GpsPoint(30.255, 120.1399)));
	}

	@Test
	public void menuSlidesAndBackAsksBeforeExit() {
		View menu = activity.findViewById(R.id.menu);
		View window = activity.getWindow().getDecorView();
		// Menu key down and up through the decor view open the slide-out menu, as a hardware key
		// would.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(activity, R.id.menuButton);
		// The menu slides out, so it reads GONE only after 500 ms of looper time.
		idle(500);
		assertEquals(View.GONE, menu.getVisibility());

		click(activity, R.id.menuButton);
		// Back with the menu open only closes the menu and asks nothing.
		activity.onBackPressed();
		assertEquals(View.GONE, menu.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the menu closed, back asks before leaving.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tc_exit_question), shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		// The negative button keeps the activity; the next back asks again, and the positive
		// button finishes it.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsTakeEffectBackOnTheMap() {
		click(activity, R.id.settingButton);
		SGSettingActivity settings = next(SGSettingActivity.class);
		((RadioGroup) settings.findViewById(R.id.radioGroup)).check(2);
		// The third checkbox is the Restrooms type; unchecking it hides restroom POIs, and
		// unchecking buttonToggleButton hides the zoom buttons.
		LinearLayout types = settings.findViewById(R.id.poiSettingLayout);
		assertEquals("Restrooms", ((CheckBox) types.getChildAt(2)).getText().toString());
		((CheckBox) types.getChildAt(2)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.buttonToggleButton)).setChecked(false);

		// The map takes up the settings on resume, so a pause and resume brings them in; checking
		// the radio button with id 2 chose the Short loop route.
		controller.pause().resume();
		assertEquals("Short loop", map.ROUTE.name);
		assertEquals(View.GONE, activity.findViewById(R.id.zoominButton).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.zoomoutButton).getVisibility());
		tapPoi(4);
		// East Restroom's marker is hidden, so tapping its place opens nothing, while the Lotus
		// Pond still opens.
		assertEquals(View.GONE, popViewLayout.getVisibility());
		tapPoi(2);
		assertEquals(View.VISIBLE, popViewLayout.getVisibility());
	}

	@Test
	public void guideListsTheRouteAndOpensAPoi() {
		click(activity, R.id.guideButton);
		SGGuideActivity guide = next(SGGuideActivity.class);
		ListView list = guide.findViewById(R.id.guideListview);
		// The guide lists 4 entries, not all 6 POIs; entry 3 is POI 6, the Willow Pavilion.
		assertEquals(4, list.getAdapter().getCount());
		// getView builds the row straight from the adapter, without laying out the list.
		View item = list.getAdapter().getView(3, null, list);
		assertEquals("Willow Pavilion", ((TextView) item.findViewById(R.id.guideItemName)).getText().toString());
		assertEquals(poi(6).introduction,
				((TextView) item.findViewById(R.id.guideItemDescription)).getText().toString());
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(SGPoiActivity.class.getName(), intent.getComponent().getClassName());
		// Position 1 opens SGPoiActivity for POI 2, passed in the poi_point_id extra; a missing
		// extra would read as the default 0.
		assertEquals(2, intent.getIntExtra("poi_point_id", 0));
	}

	@Test
	public void moreListsTheEntriesAndShowsTheText() {
		click(activity, R.id.moreButton);
		SGMoreActivity more = next(SGMoreActivity.class);
		ListView list = more.findViewById(R.id.moreListview);
		// The entries are plain strings, and clicking one shows its text in an alert dialog.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Tickets", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		assertEquals("Entry is free.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void weiboPostsTheStatus() {
		click(activity, R.id.weiboButton);
		WeiboActivity weibo = next(WeiboActivity.class);
		EditText statusEdit = weibo.findViewById(R.id.statusEdit);
		// The status starts filled in with the site's SG_NAME.
		assertEquals("I am at Willow Park. Come and see it with me.", statusEdit.getText().toString());
		statusEdit.setText("At the pond");
		click(weibo, R.id.sendButton);
		// POSTS is static and keeps earlier posts, so the newest is read from its end.
		Weibo.Post post = Weibo.POSTS.get(Weibo.POSTS.size() - 1);
		assertEquals("At the pond", post.status);
		// Without a camera photo the post has no file.
		assertNull(post.photo);
		assertEquals(weibo.getString(R.string.weibo_send_success), toast());
	}

	@Test
	public void emptyWeiboStatusIsNotPosted() {
		click(activity, R.id.weiboButton);
		WeiboActivity weibo = next(WeiboActivity.class);
		((EditText) weibo.findViewById(R.id.statusEdit)).setText("");
		// Counts before and after rather than expecting zero, since POSTS may already hold posts
		// from other tests.
		int posts = Weibo.POSTS.size();
		click(weibo, R.id.sendButton);
		assertEquals(posts, Weibo.POSTS.size());
		assertEquals(weibo.getString(R.string.weibo_content_null_error), toast());
	}

	@Test
	public void photoTakenIsSharedOnWeibo() throws Exception {
		click(activity, R.id.cameraButton);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		// The camera button starts image capture, with EXTRA_OUTPUT pointing at the file TCData
		// gives for the camera photo.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = TCData.getCameraFile(activity);
		assertEquals(photo.getPath(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());

		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A cancelled result offers no sharing dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		try (FileOutputStream out = new FileOutputStream(photo)) {
			// An 8 by 8 PNG is written to that file before the OK result, and the preview below
			// decodes it.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.weibo_tip), shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		WeiboActivity weibo = next(WeiboActivity.class);
		// The positive button opened WeiboActivity, whose preview shows the 8 px wide image.
		assertEquals(8, ((ImageView) weibo.findViewById(R.id.photoPreview)).getDrawable().getIntrinsicWidth());
		click(weibo, R.id.sendButton);
		// The post carries the same file the camera wrote to.
		assertEquals(photo, Weibo.POSTS.get(Weibo.POSTS.size() - 1).photo);
	}

	@Test
	public void buttonsLogTheirEvents() {
		// Other tests log events too, so the list is cleared before this one records.
		ShadowFlurryAgent.events.clear();
		click(activity, R.id.zoominButton);
		click(activity, R.id.locationButton);
		// searchButton is clicked without opening the menu and still logs its event.
		click(activity, R.id.searchButton);
		// Events are kept in click order.
		assertEquals("[SGMapActivityZoomIn, SGMapActivityLocation, SGMapActivitySearch]",
				ShadowFlurryAgent.events.toString());
	}
}
