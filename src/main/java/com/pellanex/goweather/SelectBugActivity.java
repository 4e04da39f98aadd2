/*
 * Lets the user pick a feedback category from a list of labels loaded from a string array
 * resource, with the chosen index kept in Global rather than in this activity. The adapter draws
 * every label and marks the row whose position equals Global.getBugType(); tapping a row stores
 * that index and redraws the list. Pressing back passes the chosen label to the open
 * FeedbackActivity as its subtitle before closing. While the screen exists, a broadcast receiver
 * registered in onCreate and unregistered in onDestroy forwards four app actions to Global helpers
 * that show or close city dialogs.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellanex.goweather.data.Global;

import java.util.ArrayList;

public class SelectBugActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnKeyListener {
	private BugListAdapter list_adapter;
	private LayoutInflater inflater;
	ListView listV;
	ArrayList<String> bugLabelList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter itf = new IntentFilter();
		itf.addAction("showToAddCityActS");
		itf.addAction("showToAddCityActD");
		itf.addAction("showSelectCityAlertDialog");
		itf.addAction("closeTheAlertDialog");
		// Registration must come before the screen can receive broadcasts; onDestroy unregisters
		// this same receiver.
		Global.registerAppReceiver(this, selBugActReceiver, itf);

		inflater = getLayoutInflater();
		setContentView(R.layout.feedback_list);
		listV = (ListView) findViewById(R.id.bug_type_list);

		bugLabelList = new ArrayList<String>();
		list_adapter = new BugListAdapter();
		listV.setAdapter(list_adapter);
		listV.setOnItemClickListener(this);

		// Runs after the adapter is attached; the adapter reads bugLabelList directly, so filling
		// it here is enough for the first layout pass to show the labels.
		setContent();
	}

	public void setContent() {
		// Loads the labels only while the list is empty, so repeated calls never add duplicates.
		if (bugLabelList.size() == 0) {
			String[] strings = this.getResources().getStringArray(
					R.array.bug_list_label);

			for (int i = 0; i < strings.length; i++) {
				bugLabelList.add(strings[i]);
			}

		} else {
			return;
		}

	}

	private class BugListAdapter extends BaseAdapter {
		public int getCount() {
			// The row count follows the label list size, so positions passed to getView are always
			// valid indexes into it.
			return (bugLabelList != null) ? bugLabelList.size() : 0;
		}

		public Object getItem(int position) {
			return new Integer(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (bugLabelList != null && bugLabelList.size() > 0) {
				View v;
				if (convertView == null) {
					v = inflater.inflate(R.layout.feedback_list_item, parent,
							false);

				} else {
					v = convertView;
				}

				TextView tv = (TextView) v.findViewById(R.id.bug_title);
				tv.setText(bugLabelList.get(position));

				ImageView imgV = (ImageView) v
						.findViewById(R.id.bug_select_icon);

				// mark the currently selected bug type
				if (position == Global.getBugType()) {
					imgV.setImageResource(R.drawable.presence_on);
				} else {
					imgV.setImageResource(R.drawable.presence_off);
				}
				return v;
			} else
				return null;

		}
	}

	private BroadcastReceiver selBugActReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionRec = intent.getAction();
			if (actionRec.equals("showToAddCityActS")) {
				// Defaults to 2 when the broadcast carries no "type" extra; failures from the
				// Global call are swallowed.
				int type = intent.getIntExtra("type", 2);
				try {
					Global.showToAddCityActS(SelectBugActivity.this, type);
				} catch (Exception e) {
				}

			} else if (actionRec.equals("showToAddCityActD")) {
				// This action and the city-selection dialog only act when
				// Global.getMyLocationStatus reports true.
				if (Global.getMyLocationStatus(SelectBugActivity.this)) {
					int type = intent.getIntExtra("type", 2);
					try {
						Global.showToAddCityActD(SelectBugActivity.this, type);
					} catch (Exception e) {
					}
				}
			} else if (actionRec.equals("showSelectCityAlertDialog")) {
				if (Global.getMyLocationStatus(SelectBugActivity.this)) {
					String[] chCities = intent.getStringArrayExtra("strings");
					try {
						Global.showSelectAlert(SelectBugActivity.this,
								chCities);
					} catch (Exception e) {
					}
				}
			} else if (actionRec.equals("closeTheAlertDialog")) {
				Global.closeAlert();

			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		WeatherApp.lastScreen = 10;
		Global.analyticsOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Global.analyticsOnPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(selBugActReceiver);
		super.onDestroy();
	}

	public void onClick(View v) {

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only indexes inside the label list are stored; notifyDataSetChanged then redraws rows so
		// the selection mark moves to the tapped row.
		if (bugLabelList != null && position >= 0
				&& position < bugLabelList.size()) {
			Global.setButType(position);
			list_adapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The range check keeps bugLabelList.get from throwing when the stored type is unset
			// or out of range; FeedbackActivity.instance may be null if that screen is not open.
			if (FeedbackActivity.instance != null && Global.getBugType() <= bugLabelList.size() - 1
					&& Global.getBugType() >= 0)
				FeedbackActivity.instance.changeSubTitle(bugLabelList
						.get(Global.getBugType()));
			finish();
		}
		// The back key is still passed to the superclass after finish(), so default back handling
		// also runs.
		return super.onKeyDown(keyCode, event);
	}

	public void gotoFeedbackScreen(String bugType) {

		Intent intent = new Intent();
		intent.setClass(this, FeedbackActivity.class);
		// Passes the label string, not its index, under this extra key.
		intent.putExtra("com.pellanex.goweather.bugtype", bugType);
		startActivity(intent);
	}

	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}
}
