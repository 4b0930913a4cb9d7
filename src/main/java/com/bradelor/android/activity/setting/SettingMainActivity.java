/*
 * Shows the settings screen. onCreate hides the progress overlay and hands the settings
 * RecyclerView to a MainSettingsView, and onResume asks that view to refresh on every return to
 * the screen. The options menu gives the action bar a cyan settings title on a white background.
 */
package com.bradelor.android.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.view.MainSettingsView;

/**
 * 設定画面
 */
public class SettingMainActivity extends BaseActivity {
	private MainSettingsView mSettingsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideProgressBar();
		mSettingsView = new MainSettingsView();
		mSettingsView.initSettings(getApplicationContext(), (RecyclerView) findViewById(R.id.settings_recycler_view));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSettingsView != null) {
			mSettingsView.refreshSettings();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.setActionBarMargin();
		getMenuInflater().inflate(R.menu.actionbar_menu, menu);
		MenuItem titleItem = menu.findItem(R.id.action_title);
		if (titleItem != null) {
			int colorCyan = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_text_cyan);
			View actionBarView = titleItem.getActionView();
			TextView titleView = (TextView) actionBarView.findViewById(R.id.title);
			String title = getString(R.string.coinjinja_my_setting_settings);
			titleView.setText(title);
			titleView.setTextColor(colorCyan);
			actionBarView.findViewById(R.id.action_bar_layout).setBackgroundColor(Color.WHITE);
		}
		return true;
	}

	private void showProgressBar() {
		View processBar = findViewById(R.id.progress_bar_layout);
		if (processBar != null) {
			// Both visibility changes are posted through runOnUiThread, so the method may be
			// called from a background thread.
			runOnUiThread(() -> {
				processBar.setVisibility(View.VISIBLE);
				processBar.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
			});
		}
	}

	/**
	 * Hides the whole overlay layout and also its indicator child.
	 */
	private void hideProgressBar() {
		View processBar = findViewById(R.id.progress_bar_layout);
		if (processBar != null) {
			runOnUiThread(() -> {
				processBar.setVisibility(View.GONE);
				processBar.findViewById(R.id.indicator).setVisibility(View.GONE);
			});
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Must come after finish() so that the pop_in/pop animations replace the default closing
		// transition.
		overridePendingTransition(R.anim.pop_in, R.anim.pop);
	}


	@Override
	protected int layoutResourceId() {
		// Layout for this screen; the findViewById calls in onCreate expect it to be in place once
		// super.onCreate returns.
		return R.layout.activity_setting_main;
	}


}
