/*
 * Builds the settings screen from the site data: one radio button per route, one check box per
 * site type, and a fixed check box for the zoom buttons. Each control starts from the value in
 * SGSettings and writes back to it on every change, keyed by SG_ID.
 */
package com.tc.sg;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.alsato.android.tiananmen.R;

import com.tc.sg.SGData.SiteType;

import java.util.List;

/**
 * The route to follow, the POI types that show and whether the zoom buttons show. Each choice is
 * saved at once; the map reads them on resume.
 */
public class SGSettingActivity extends SGBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_setting);

		// A route's radio button has the id of its index plus one.
		List<SGData.RouteData.Route> routes = SG_DATA.SITE_DATA.routeData.routes;
		if (routes.size() > 0) {
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
			for (int i = 0; i < routes.size(); i++) {
				RadioButton radioButton = new RadioButton(this);
				// Using index + 1 keeps every id positive. The listener subtracts 1 to get the
				// index back.
				radioButton.setId(i + 1);
				radioButton.setText(routes.get(i).name);
				radioGroup.addView(radioButton);
			}
			// The group is checked before its listener is set, so restoring the saved route writes
			// nothing back.
			radioGroup.check(SGSettings.getRouteIndex(this, SG_ID) + 1);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					SGSettings.setRouteIndex(SGSettingActivity.this, SG_ID, checkedId - 1);
				}
			});
		} else {
			// A site without routes hides the whole route section.
			findViewById(R.id.routeSettingLayout).setVisibility(View.GONE);
		}

		LinearLayout poiSettingLayout = (LinearLayout) findViewById(R.id.poiSettingLayout);
		for (final SiteType siteType : SG_DATA.SITE_DATA.mapData.siteTypes) {
			CheckBox checkBox = new CheckBox(this);
			checkBox.setText(siteType.name);
			// The box shows the saved preference. Only the preference is written here;
			// SiteType.isCheck is left as it is.
			checkBox.setChecked(SGSettings.getPoiShow(this, SG_ID, siteType.type));
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each box writes under its own type's key.
					SGSettings.setPoiShow(SGSettingActivity.this, SG_ID, siteType.type, isChecked);
				}
			});
			poiSettingLayout.addView(checkBox);
		}

		CheckBox buttonToggleButton = (CheckBox) findViewById(R.id.buttonToggleButton);
		// The box is set before its listener, so restoring the saved state writes nothing.
		buttonToggleButton.setChecked(SGSettings.getZoomButtonShow(this, SG_ID));
		buttonToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SGSettings.setZoomButtonShow(SGSettingActivity.this, SG_ID, isChecked);
			}
		});
	}
}
