/*
 * Shows a site map in an ImageMapView and layers controls over it: a pop view pinned above the
 * chosen POI, a menu that slides up in the bottom bar, an audio controller that slides down in the
 * top bar, a POI search dialog and GPS tracking. onCreate loads map, route and feature flags from
 * SG_DATA.SITE_DATA into the map view. onResume re-reads the route index, POI-type visibility and
 * zoom-button setting from SGSettings. The selected POI is kept as the tag of popView, and
 * onClick, onResume and the audio callbacks read it back from there. locationState decides whether
 * GPS updates are registered again on resume, and onDestroy releases the audio and clears SG_DATA.
 */
package com.tc.sg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alsato.android.tiananmen.R;

import com.flurry.android.FlurryAgent;
import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.sg.ImageMapView.PoiListener;
import com.tc.sg.SGData.MapData.GpsPoint;
import com.tc.sg.SGData.MapData.MapPoint;
import com.tc.sg.SGData.MapData.ScreenPoint;
import com.tc.sg.SGData.PoiData.PoiPoint;
import com.tc.sg.SGData.SiteType;
import com.tc.weibo.WeiboActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every button gets this activity as both click and touch listener: onClick performs the action
 * and onTouch only dims the button while it is pressed.
 */
public class SGMapActivity extends SGBaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private static final String TAG = SGMapActivity.class.getSimpleName();
	/**
	 * Used as the camera request code and also as the dialog id: onActivityResult calls showDialog
	 * with this value, and onCreateDialog maps it to the post dialog.
	 */
	private static final int TAKE_CAMERA_REQUEST_CODE = 1000;

	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;

	private TextView nameText;
	private ImageMapView imageMapView;
	private AbsoluteLayout popViewLayout;

	private ImageView detailButton;

	private ImageView locationButton;
	private ImageView audioButton;
	private ImageView cameraButton;
	private ImageView menuButton;
	private ImageView moreButton;
	private ImageView settingButton;
	private ImageView searchButton;
	private ImageView zoominButton;
	private ImageView zoomoutButton;
	private ImageView weiboButton;

	private ImageView playButton;
	private ImageView guideButton;

	private View popView;

	private LinearLayout menuLinearLayout;
	private AudioController audioController;
	private LocationManager locationManager;
	private Animation animation;

	/**
	 * Reads the poiPoints field each time it is asked, so replacing that list and calling
	 * notifyDataSetChanged is enough to refresh the search results. Rows show only the POI title;
	 * the icon and description views are hidden on every bind, including recycled rows.
	 */
	private BaseAdapter searchAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = TCUtil.getLayoutInflater(SGMapActivity.this)
						.inflate(R.layout.cg_search_list_item, null);
			}
			SGData.PoiData.PoiPoint item = (PoiPoint) getItem(position);
			convertView.findViewById(R.id.infoIcon).setVisibility(View.GONE);
			TextView infoName = (TextView) convertView
					.findViewById(R.id.infoName);
			infoName.setText(item.title);
			convertView.findViewById(R.id.infoDescription).setVisibility(
					View.GONE);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return poiPoints.get(position);
		}

		@Override
		public int getCount() {
			return poiPoints.size();
		}
	};

	/**
	 * Adds a placeholder item so the options menu exists and opening it reaches onMenuOpened.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returning false keeps the system menu from showing; the custom slide-up menu is toggled
	 * instead.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		showMenu();
		return false;
	}

	/**
	 * Back first closes the custom menu if it is open; only when it is closed does back offer to
	 * exit.
	 */
	public void onBackPressed() {
		if (menuLinearLayout.isShown()) {
			menuLinearLayout.setVisibility(View.GONE);
		} else {
			TCUtil.showExitDialog(this);
		}
	}

	/**
	 * Shared by the search dialog and searchAdapter; stays null until showSearchDialog first runs.
	 */
	private List<SGData.PoiData.PoiPoint> poiPoints;

	/**
	 * Builds a fresh dialog on every call and sizes it to the full screen width and to the screen
	 * height minus the status bar. For example, a height of 800 with a status bar of 38 gives 762.
	 */
	private void showSearchDialog(Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.cg_search_dialog);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		Rect rect = new Rect();
		// The top of the visible display frame equals the height taken by the status bar.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		lp.width = TCData.SCREEN_WIDTH;
		lp.height = TCData.SCREEN_HEIGHT - statusBarHeight;
		dialog.getWindow().setAttributes(lp);
		dialog.onWindowAttributesChanged(lp);

		EditText searchEdit = (EditText) dialog.findViewById(R.id.searchEdit);
		searchEdit.setHint(getString(R.string.sg_input_to_search));
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit rebuilds the list from all map POIs with a case-insensitive substring
				// match, so empty text matches every POI. This differs from the first list, which
				// uses the route's POIs when routes exist.
				poiPoints = new ArrayList<SGData.PoiData.PoiPoint>();
				for (SGData.PoiData.PoiPoint item : SG_DATA.SITE_DATA.mapData.poiData.poiPoints) {
					if (item.title.toLowerCase().contains(
							s.toString().toLowerCase())) {
						poiPoints.add(item);
					}
				}
				searchAdapter.notifyDataSetChanged();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		ListView searchList = (ListView) dialog.findViewById(R.id.searchList);
		searchList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes poiPoints directly, which works because searchAdapter reads
				// the same list.
				PoiPoint item = poiPoints.get(position);
				// The tag is set before the map moves, so any later read of popView's tag sees
				// this POI as the selection.
				popView.setTag(item);
				imageMapView.update(item.mapPoint);

				dialog.dismiss();

				// If the menu is open, the bottom bar slides down by the menu's share of its
				// height and the menu is hidden at the end, as in the hide branch of showMenu.
				if (menuLinearLayout.isShown()) {
					// With RELATIVE_TO_SELF the end Y is a fraction of bottomLayout's height. For
					// example, a menu 120 px tall in a 200 px bar moves down by 0.6 of the bar.
					animation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF,
							menuLinearLayout.getHeight() * 1.0f
									/ bottomLayout.getHeight());
					animation.setDuration(300);
					bottomLayout.startAnimation(animation);
					animation
							.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// The animation is cleared before the menu is set to GONE, so
									// the bar returns to its laid-out place once the menu has left
									// the layout.
									bottomLayout.clearAnimation();
									menuLinearLayout.setVisibility(View.GONE);
								}
							});
				}
			}
		});

		// Fills the first list with the current text, which is empty on a new dialog, so every
		// candidate matches.
		poiPoints = new ArrayList<SGData.PoiData.PoiPoint>();
		// When the site has routes, the first list comes from the active route's POIs rather than
		// from the whole map.
		if (SG_DATA.SITE_DATA.routeData.routes.size() > 0) {
			for (SGData.PoiData.PoiPoint item : imageMapView.ROUTE.poiPoints) {
				if (item.title.toLowerCase().contains(
						searchEdit.getText().toString().toLowerCase())) {
					poiPoints.add(item);
				}
			}
		} else {
			for (SGData.PoiData.PoiPoint item : SG_DATA.SITE_DATA.mapData.poiData.poiPoints) {
				if (item.title.toLowerCase().contains(
						searchEdit.getText().toString().toLowerCase())) {
					poiPoints.add(item);
				}
			}
		}

		// The adapter is attached only after poiPoints is filled, so the first layout already has
		// rows.
		searchList.setAdapter(searchAdapter);

		dialog.show();
	}

	/**
	 * Only changes visibility when the layer is showing; the pop view itself stays attached to
	 * popViewLayout.
	 */
	private void hidePopView() {
		if (popViewLayout.isShown())
			popViewLayout.setVisibility(View.GONE);
	}

	/**
	 * Forwards each fix to updateLocation; the status and provider callbacks do nothing.
	 */
	private LocationListener listener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}
	};

	/**
	 * True while the user has GPS tracking on. It survives onPause, so onResume can register for
	 * updates again.
	 */
	private boolean locationState;

	/**
	 * Ignores fixes unless tracking is on. A fix inside the map moves the location marker. A fix
	 * outside the map shows a tip, drops the updates and turns tracking off, so later fixes are
	 * not processed until the button is pressed again.
	 */
	private void updateLocation(Location location) {
		if (location != null) {
			Log.i(TAG, location.toString());
			if (locationState) {
				GpsPoint gpsPoint = new GpsPoint(location.getLatitude(),
						location.getLongitude());
				if (imageMapView.gpsPointInMap(gpsPoint)) {
					imageMapView.locationUpdate(gpsPoint);
				} else {
					TCUtil.showTip(this, R.string.sg_location_bad);
					locationManager.removeUpdates(listener);
					locationState = false;
				}
			}
		} else {
			Log.i(TAG, "location == null");
		}
	}

	PoiPoint showPoiPoint;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Route selection depends on the stored route index being within routeData.routes.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_map);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);

		imageMapView = (ImageMapView) findViewById(R.id.imageMap);
		imageMapView.setMapData(SG_DATA.SITE_DATA.mapData);
		if (SG_DATA.SITE_DATA.routeData.routes.size() > 0) {
			int routeIndex = SGSettings.getRouteIndex(SGMapActivity.this, SG_ID);
			imageMapView.setRoute(SG_DATA.SITE_DATA.routeData.routes.get(routeIndex));
		}
		imageMapView.setPoiTapListener(poiTapListener);

		popViewLayout = (AbsoluteLayout) findViewById(R.id.popViewLayout);
		popViewLayout.setVisibility(View.GONE);
		// The pop view is inflated once and reused for every POI; the map view gets a reference to
		// it through setPopView.
		popView = getLayoutInflater().inflate(R.layout.sg_pop_view, null);
		popView.setDrawingCacheEnabled(true);
		imageMapView.setPopView(popView);

		playButton = (ImageView) popView.findViewById(R.id.playButton);
		playButton.setOnClickListener(this);
		playButton.setOnTouchListener(this);
		detailButton = (ImageView) popView.findViewById(R.id.detailButton);
		detailButton.setVisibility(View.VISIBLE);
		detailButton.setOnClickListener(this);
		detailButton.setOnTouchListener(this);
		nameText = (TextView) popView.findViewById(R.id.nameText);

		// audioController is only looked up and wired when the site has audio. refreshUI re-syncs
		// the play icon with whatever POI popView currently holds.
		if(SG_DATA.SITE_DATA.audio) {
			audioController = (AudioController) findViewById(R.id.audioController);
			audioController.setPOIBarStatusListener(new AudioController.POIBarStatusListener() {
	
				public void refreshUI() {
					if (popView != null && popView.getTag() != null)
						refreshPOIBar((PoiPoint) popView.getTag());
				}
			});
			audioController.setPOICenterListener(new AudioController.POICenterListener() {
	
				@Override
				public void setPOICenter() {
					// Makes the playing POI the selection and centres the map on it.
					popView.setTag(SG_DATA.MY_AUDIO.getPlayingPOI());
					MapPoint mapPoint = new MapPoint(SG_DATA.MY_AUDIO.getPlayingPOI().mapPoint);
					imageMapView.update(mapPoint);
				}
			});
			audioController.setAudio(SG_DATA.MY_AUDIO);
		}

		locationButton = (ImageView) findViewById(R.id.locationButton);
		// Sites without location or audio hide the button; INVISIBLE keeps its space in the
		// layout.
		if(SG_DATA.SITE_DATA.location) {
			locationButton.setOnClickListener(this);
			locationButton.setOnTouchListener(this);
		} else {
			locationButton.setVisibility(View.INVISIBLE);
		}

		audioButton = (ImageView) findViewById(R.id.audioButton);
		if(SG_DATA.SITE_DATA.audio) {
			audioButton.setOnClickListener(this);
			audioButton.setOnTouchListener(this);
		} else {
			audioButton.setVisibility(View.INVISIBLE);
		}
		cameraButton = (ImageView) findViewById(R.id.cameraButton);
		cameraButton.setOnClickListener(this);
		cameraButton.setOnTouchListener(this);
		menuButton = (ImageView) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);
		menuButton.setOnTouchListener(this);
		settingButton = (ImageView) findViewById(R.id.settingButton);
		settingButton.setOnClickListener(this);
		settingButton.setOnTouchListener(this);
		searchButton = (ImageView) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);
		searchButton.setOnTouchListener(this);
		guideButton = (ImageView) findViewById(R.id.guideButton);
		guideButton.setOnClickListener(this);
		guideButton.setOnTouchListener(this);
		weiboButton = (ImageView) findViewById(R.id.weiboButton);
		weiboButton.setOnClickListener(this);
		weiboButton.setOnTouchListener(this);
		moreButton = (ImageView) findViewById(R.id.moreButton);
		moreButton.setOnClickListener(this);
		moreButton.setOnTouchListener(this);
		zoomoutButton = (ImageView) findViewById(R.id.zoomoutButton);
		zoomoutButton.setOnClickListener(this);
		zoomoutButton.setOnTouchListener(this);
		zoominButton = (ImageView) findViewById(R.id.zoominButton);
		zoominButton.setOnClickListener(this);
		zoominButton.setOnTouchListener(this);

		menuLinearLayout = (LinearLayout) findViewById(R.id.menu);
	}

	@Override
	protected void onPause() {
		// Updates are removed but locationState is kept, so onResume restores tracking.
		if(locationState) {
			locationManager.removeUpdates(listener);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The route is re-read on every resume, so a changed stored route index takes effect on
		// return.
		if (SG_DATA.SITE_DATA.routeData.routes.size() > 0) {
			int routeIndex = SGSettings.getRouteIndex(SGMapActivity.this, SG_ID);
			imageMapView.setRoute(SG_DATA.SITE_DATA.routeData.routes.get(routeIndex));
		}
		if(locationState) {
			// Requests GPS fixes every 1000 ms with no minimum distance.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0.0f, listener);
		}
		if (SG_DATA.MY_AUDIO != null) {
			audioController.setAudio(SG_DATA.MY_AUDIO);
			audioController.inMap();
		}

		// This local shadows the field of the same name; the selection comes from popView's tag.
		PoiPoint showPoiPoint = (PoiPoint) popView.getTag();
		if (showPoiPoint != null)
			refreshPOIBar(showPoiPoint);

		// With no audio loaded the audio button is disabled and drawn at half alpha (128 of 255).
		if (SG_DATA.MY_AUDIO != null) {
			if (SG_DATA.MY_AUDIO.getPlayingAudioPath() == null) {
				audioButton.setClickable(false);
				audioButton.setEnabled(false);
				audioButton.setAlpha(128);
			} else {
				audioButton.setClickable(true);
				audioButton.setEnabled(true);
				audioButton.setAlpha(255);
			}
		}
		// Each site type's isCheck flag is refreshed from the stored per-type setting.
		for (int i = 0; i < SG_DATA.SITE_DATA.mapData.siteTypes.size(); i++) {
			SiteType siteType = SG_DATA.SITE_DATA.mapData.siteTypes.get(i);
			siteType.isCheck = SGSettings.getPoiShow(SGMapActivity.this, SG_ID,
					siteType.type);
		}
		if (SGSettings.getZoomButtonShow(SGMapActivity.this, SG_ID)) {
			zoomoutButton.setVisibility(View.VISIBLE);
			zoominButton.setVisibility(View.VISIBLE);
		} else {
			zoomoutButton.setVisibility(View.GONE);
			zoominButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Audio is released before SG_DATA is cleared, because MY_AUDIO is reached through
		// SG_DATA.
		imageMapView.clearBuffer();
		if (SG_DATA.MY_AUDIO != null) {
			SG_DATA.MY_AUDIO.release();
		}
		SG_DATA = null;
		super.onDestroy();
	}

	/**
	 * When confirmed, opens WeiboActivity with has_camera set and a status text built from the
	 * site name between two string resources.
	 */
	private Dialog createWeiboDialog() {
		Dialog dialog = TCUtil.createPositiveDialog(this, getString(R.string.weibo_tip), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
    			Bundle extras = new Bundle();
    			extras.putBoolean("has_camera", true);
    			extras.putString("status", getString(R.string.weibo_me_at) + SG_DATA.SG_NAME + ". " + getString(R.string.weibo_content_tip));
    			startActivity(SGMapActivity.this, WeiboActivity.class, extras);
			}
		});
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only TAKE_CAMERA_REQUEST_CODE yields a dialog; any other id returns null.
		switch (id) {
		case TAKE_CAMERA_REQUEST_CODE:
			dialog = createWeiboDialog();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		Bundle extras = new Bundle();
		// The play and detail buttons live inside popView, so for them the POI in its tag, set by
		// showPopView or the search, is what they act on.
		PoiPoint showPoiPoint = (PoiPoint) popView.getTag();

		switch (v.getId()) {
		case R.id.playButton:
			// If the POI's audio cannot be set, only a tip is shown. Otherwise the audio button is
			// enabled. The first press on unloaded audio registers the status listener and starts
			// it; later presses toggle pause and play, and the icon shows the action that is now
			// available.
			if (!SG_DATA.MY_AUDIO.setAudio(showPoiPoint)) {
				TCUtil.showTip(this, R.string.sg_audio_error);
			} else {
				audioButton.setClickable(true);
				audioButton.setEnabled(true);
				audioButton.setAlpha(255);

				audioButton.setOnClickListener(this);
				audioController.setAudio(SG_DATA.MY_AUDIO);
				if (!SG_DATA.MY_AUDIO.isLoaded()) {
					audioController.setAudioStatusListener();
					SG_DATA.MY_AUDIO.start();
					playButton.setImageResource(R.drawable.pause);
				} else {
					if (SG_DATA.MY_AUDIO.isPlaying()) {
						SG_DATA.MY_AUDIO.pause();
						playButton.setImageResource(R.drawable.play);
					} else {
						SG_DATA.MY_AUDIO.start();
						playButton.setImageResource(R.drawable.pause);
					}
				}
			}
			break;
		case R.id.detailButton:
			// Passes the POI id and whether its type is "attract"; audio is prepared first when
			// the POI has any.
			extras.putInt("poi_point_id", showPoiPoint.id);
			extras.putBoolean("POI_IS_ATTRACT", showPoiPoint.type
					.equals("attract"));
			if (showPoiPoint.audio != null)
				SG_DATA.MY_AUDIO.setAudio(showPoiPoint);
			startActivity(this, SGPoiActivity.class, extras);
			break;
		case R.id.locationButton:
			FlurryAgent.logEvent("SGMapActivityLocation");
			// Toggles tracking. Turning it off also resets the button image; turning it on leaves
			// the image as it is.
			if (locationState) {
				locationManager.removeUpdates(listener);
				locationState = false;
				locationButton.setImageResource(R.drawable.location_n);
			} else {
				locationManager
						.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 1000, 0.0f,
								listener);
				locationState = true;
			}
			break;
		case R.id.audioButton:
			// The button's own visibility is reasserted, then the audio controller slides in or
			// out.
			v.setVisibility(View.VISIBLE);
			showAudioController();
			break;
		case R.id.settingButton:
			FlurryAgent.logEvent("SGMapActivitySetting");
			startActivity(this, SGSettingActivity.class);
			break;
		case R.id.searchButton:
			FlurryAgent.logEvent("SGMapActivitySearch");
			showSearchDialog(this);
			break;
		case R.id.guideButton:
			FlurryAgent.logEvent("SGMapActivityGuide");
			startActivity(this, SGGuideActivity.class);
			break;
		case R.id.weiboButton:
			FlurryAgent.logEvent("SGMapActivityWeibo");
			extras.putString("status", getString(R.string.weibo_me_at) + SG_DATA.SG_NAME + ". " + getString(R.string.weibo_content_tip));
			startActivity(this, WeiboActivity.class, extras);
			break;
		case R.id.moreButton:
			FlurryAgent.logEvent("SGMapActivityMore");
			startActivity(this, SGMoreActivity.class, extras);
			break;
		case R.id.zoomoutButton:
			FlurryAgent.logEvent("SGMapActivityZoomOut");
			imageMapView.zoomOut(true);
			break;
		case R.id.zoominButton:
			FlurryAgent.logEvent("SGMapActivityZoomIn");
			imageMapView.zoomIn(true);
			break;
		case R.id.cameraButton:
			FlurryAgent.logEvent("SGMapActivityCamera");
			// The result arrives in onActivityResult under the same request code.
			TCUtil.startCameraForResult(this, TAKE_CAMERA_REQUEST_CODE);
			break;
		case R.id.menuButton:
			showMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the menu by sliding bottomLayout. Hiding runs from 0 to the menu's share of the
	 * bar's height and sets GONE at the end. Showing first makes the menu VISIBLE and then slides
	 * up from below.
	 */
	private void showMenu() {
		if (menuLinearLayout.isShown()) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF,
					menuLinearLayout.getHeight() * 1.0f
							/ bottomLayout.getHeight());
			animation.setDuration(300);
			bottomLayout.startAnimation(animation);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bottomLayout.clearAnimation();
					menuLinearLayout.setVisibility(View.GONE);
				}
			});
		} else {
			menuLinearLayout.setVisibility(View.VISIBLE);
			// The menu may not be measured yet right after it is made visible; then its height
			// reads 0 and 100 px is used instead. For example, 100 / 300 starts the bar 0.33 of
			// its height lower.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, (menuLinearLayout.getHeight() == 0 ? 100
							: menuLinearLayout.getHeight()) * 1.0f
							/ bottomLayout.getHeight(),
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(300);
			bottomLayout.startAnimation(animation);
		}
	}

	/**
	 * Uses absolute pixels on topLayout. Hiding moves it up by the controller's height and sets
	 * GONE at the end. Showing starts it that far up, or 150 px when the height is still 0, and
	 * drops it to 0.
	 */
	private void showAudioController() {
		if (audioController.isShown()) {
			animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, -audioController.getHeight());
			animation.setDuration(300);
			topLayout.startAnimation(animation);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					topLayout.clearAnimation();
					audioController.setVisibility(View.GONE);
				}
			});
		} else {
			audioController.setVisibility(View.VISIBLE);
			animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, audioController.getHeight() == 0 ? -150: -audioController.getHeight(),
					Animation.ABSOLUTE, 0.0f);
			animation.setDuration(300);
			topLayout.startAnimation(animation);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful camera result opens the post dialog; super is still called for every
		// result.
		if (resultCode == RESULT_OK && requestCode == TAKE_CAMERA_REQUEST_CODE) {
			showDialog(TAKE_CAMERA_REQUEST_CODE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Callbacks from the map view. A tap centres the map and then places the pop view, a move only
	 * repositions it, and a hide removes the layer.
	 */
	private PoiListener poiTapListener = new PoiListener() {

		@Override
		public void poiShow(PoiPoint poiPoint) {
			MapPoint mapPoint = new MapPoint(poiPoint.mapPoint);
			imageMapView.update(mapPoint);
			showPopView(poiPoint);
		}

		@Override
		public void poiHide() {
			hidePopView();
		}

		@Override
		public void poiMove(PoiPoint poiPoint) {
			showPopView(poiPoint);
		}
	};

	/**
	 * Converts the POI to screen coordinates, fills the pop view and places its bottom centre on
	 * the marker tip. It zooms out when the view would extend past the top of the screen.
	 */
	private void showPopView(PoiPoint poiPoint) {
			ScreenPoint screenPoint = imageMapView.toScreenPoint(poiPoint.mapPoint);
			// Moves the anchor from the POI's map position to the marker's tip. x shifts by
			// POI_TOUCH_WIDTH / 2 - POI_POINT_X, and y moves up by POI_POINT_Y. For example, 40 /
			// 2 - 10 gives +10 px.
			screenPoint.x += imageMapView.POI_TOUCH_WIDTH / 2
					- imageMapView.POI_POINT_X;
			screenPoint.y += -imageMapView.POI_POINT_Y;

			// The play button appears only for POIs that carry audio.
			if (poiPoint.audio != null) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}

			nameText.setText(poiPoint.title);

			popView.setTag(poiPoint);

			// measure(0, 0) passes UNSPECIFIED specs, so the measured size is the content's
			// natural size.
			popView.measure(0, 0);
			int popViewWidth = popView.getMeasuredWidth();
			int popViewHeight = popView.getMeasuredHeight();

			// Place the pop view horizontally centred just above the POI
			int x = screenPoint.x - popViewWidth / 2;
			// For example, a tip at (200, 150) with a 160×80 pop view gives x = 120 and y = 70.
			int y = screenPoint.y - popViewHeight;
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					popViewWidth, popViewHeight, x, y);

			// The first show attaches the view at index 0; while it is showing, only its layout
			// params are replaced.
			if (!popViewLayout.isShown()) {
				popViewLayout.removeAllViews();
				popViewLayout.addView(popView, 0, layoutParams);
				popViewLayout.setVisibility(View.VISIBLE);
			} else {
				popViewLayout.updateViewLayout(popView, layoutParams);
			}

			Log.v("imageMapView.getLevel()", "" + imageMapView.getLevel());
			Log.v("imageMapView.MAX_LEVEL_INDEX", ""
					+ imageMapView.MAX_LEVEL_INDEX);
			// A negative y means the pop view's top is off screen. When checkLtMapY() returns 0
			// and the level is above 0, the map zooms out one step and re-centres on the POI.
			if (y < 0 && imageMapView.checkLtMapY() == 0 && imageMapView.getLevel() > 0) {
				imageMapView.zoomOut(false);
				MapPoint mapPoint = new MapPoint(poiPoint.mapPoint);
				imageMapView.update(mapPoint);
			}
	}

	/**
	 * Shows pause only when audio is playing and its path equals this POI's audio URL; otherwise
	 * shows play. POIs without audio leave the icon unchanged.
	 */
	private void refreshPOIBar(PoiPoint poiPoint) {
		if (poiPoint.audio != null)
			if (SG_DATA.MY_AUDIO.isPlaying()) {
				if (SG_DATA.MY_AUDIO.getPlayingAudioPath().equals(
						poiPoint.audio.url))
					playButton.setImageResource(R.drawable.pause);
				else
					playButton.setImageResource(R.drawable.play);
			} else {
				playButton.setImageResource(R.drawable.play);
			}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.playButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
			break;
		case R.id.detailButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
			break;
		case R.id.locationButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
			break;
		case R.id.audioButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
			break;
		case R.id.settingButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
			break;
		case R.id.searchButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
			break;
		case R.id.guideButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
			break;
		case R.id.weiboButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
			break;
		case R.id.moreButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
		case R.id.zoomoutButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
		case R.id.zoominButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
		case R.id.cameraButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
		case R.id.menuButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) view).setAlpha(255);
			}
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}
}
