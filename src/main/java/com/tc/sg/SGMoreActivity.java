/*
 * Lists the site's extra entries by name. A tap opens a dialog with the entry's name as the title
 * and its text as the message. The rows are built from moreItems in order, so a row's position is
 * the item's index.
 */
package com.tc.sg;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.alsato.android.tiananmen.R;

import com.tc.sg.SGData.MoreItem;

import java.util.ArrayList;
import java.util.List;

/** The names of the site's extra information entries. A tap shows the entry's text. */
public class SGMoreActivity extends SGBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_more);

		final List<MoreItem> moreItems = SG_DATA.SITE_DATA.moreItems;
		List<String> names = new ArrayList<String>();
		for (MoreItem item : moreItems) {
			names.add(item.name);
		}
		ListView moreListview = (ListView) findViewById(R.id.moreListview);
		moreListview.setAdapter(new ArrayAdapter<String>(this, R.layout.sg_more_item,
				R.id.moreItemName, names));
		moreListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No buttons are set, so the dialog closes only when it is cancelled.
				new AlertDialog.Builder(SGMoreActivity.this).setTitle(moreItems.get(position).name)
						.setMessage(moreItems.get(position).text).show();
			}
		});
	}
}
