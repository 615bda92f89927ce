/*
 * Lists the POIs to visit, each with its title and introduction. It uses the saved route when the
 * site has routes and every POI otherwise. Tapping a row opens SGPoiActivity with the POI's id and
 * whether its type is attract, which that screen needs before it offers playback.
 */
package com.tc.sg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.alsato.android.tiananmen.R;

import com.tc.sg.SGData.PoiData.PoiPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The route's POIs in order, all POIs when the site has no routes. A tap opens the details. */
public class SGGuideActivity extends SGBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_guide);

		// The saved index is used as it is, so it must lie within the route list. It is 0 until a
		// route is chosen in the settings.
		final List<PoiPoint> poiPoints = SG_DATA.SITE_DATA.routeData.routes.size() > 0
				? SG_DATA.SITE_DATA.routeData.routes.get(SGSettings.getRouteIndex(this, SG_ID)).poiPoints
				: SG_DATA.SITE_DATA.mapData.poiData.poiPoints;
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (PoiPoint poiPoint : poiPoints) {
			// These keys match the from-array of the adapter below, which binds them in order to
			// the two text views.
			Map<String, String> item = new HashMap<String, String>();
			item.put("title", poiPoint.title);
			item.put("introduction", poiPoint.introduction);
			data.add(item);
		}

		ListView guideListview = (ListView) findViewById(R.id.guideListview);
		guideListview.setAdapter(new SimpleAdapter(this, data, R.layout.sg_guide_item,
				new String[] { "title", "introduction" },
				new int[] { R.id.guideItemName, R.id.guideItemDescription }));
		guideListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle extras = new Bundle();
				// position indexes poiPoints directly, because the rows were built from that list
				// in the same order.
				extras.putInt("poi_point_id", poiPoints.get(position).id);
				extras.putBoolean("POI_IS_ATTRACT", poiPoints.get(position).type.equals("attract"));
				startActivity(SGGuideActivity.this, SGPoiActivity.class, extras);
			}
		});
	}
}
