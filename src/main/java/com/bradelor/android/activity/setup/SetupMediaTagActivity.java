/*
 * Shows the news list for one tag named in the launching intent and lets the user toggle that
 * tag's favorite state from two buttons in the action bar. onCreate builds a TagData from the
 * extras "news_key", "news_name" and "favorite" and gives the key to the NewsRecyclerView.
 * onCreateOptionsMenu sets the title and inserts the buttons. onClick flips the favorite flag,
 * swaps which button shows and tells the list. Pausing sends "switch_news_tag", the event name
 * SetupTagsActivity reacts to by rebuilding its list.
 */
package com.bradelor.android.activity.setup;

import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.datasource.NewsResource;
import com.bradelor.android.datasource.TagData;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.view.NewsRecyclerView;

public class SetupMediaTagActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected int layoutResourceId() {
		return R.layout.layout_news_recycler;
	}

	private RelativeLayout mAddButton;
	private RelativeLayout mAddedButton;

	/**
	 * Built in onCreate only when the intent has extras; id 0 keeps it out of the negative marker
	 * ids used by SetupTagsActivity.
	 */
	private TagData mTagData;
	private NewsRecyclerView mNewsRecyclerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNewsRecyclerView = ( NewsRecyclerView )findViewById( R.id.news_ptr_layout );
		String newsKey = null;
		if (getIntent() != null && getIntent().getExtras() != null) {
			newsKey = getIntent().getExtras().getString("news_key");
			mTagData = new TagData(0);
			mTagData.name = newsKey;
			mTagData.displayName = getIntent().getExtras().getString("news_name");
			mTagData.favorite = getIntent().getExtras().getBoolean("favorite",false);
		}
		// A missing extras bundle and an empty key both land here, so the activity closes instead
		// of showing a list with no tag.
		if (!TextUtils.isEmpty(newsKey)) {
			mNewsRecyclerView.setNewsKey( newsKey ,false,mTagData.favorite);
		} else {
			finish();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.setActionBarMargin();
		getMenuInflater().inflate(R.menu.actionbar_menu, menu);
		
		MenuItem item = menu.findItem(R.id.action_title);
		if(item != null) {
			int activeColor = ContextCompat.getColor(getApplicationContext(), 
					R.color.coin_jinja_text_cyan);
			View view = item.getActionView();
			// The action view is tagged with its own menu item before the buttons are added to it.
			view.setTag(item);
			addActionView(item);
			TextView actionView = (TextView) view.findViewById(R.id.title);
			actionView.setText(mTagData.displayName);
			actionView.setTextColor(activeColor);
			view.findViewById(R.id.action_bar_layout).setBackgroundColor(Color.WHITE);
		}
		return true; 
	}
	
	@Override
	protected void onPause() {
		NotificationManager.sendNotification(getApplicationContext(), "switch_news_tag");
		super.onPause();
	}
	
	private void addActionView(MenuItem item) {
		LinearLayout actionbar_title = (LinearLayout) item.getActionView().findViewById(R.id.actionbar_title);
		
		// With scaledDensity 2.0 this gives a 56 px button height, 16 px top and bottom margins
		// and a 32 px right margin.
		float density = getResources().getDisplayMetrics().scaledDensity;
		int actionButtonHeight = (int)(28 * density);
		int actionButtonMargin = (int)(density * 8);
		
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		mAddButton = (RelativeLayout)inflater.inflate(R.layout.btn_tag_add, actionbar_title, false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , 
				actionButtonHeight );
		lp.topMargin = actionButtonMargin;
		lp.bottomMargin = actionButtonMargin;
		lp.rightMargin = actionButtonMargin * 2;
		// Both buttons are inserted at index 1, so the one added second ends up before this one.
		actionbar_title.addView( mAddButton , 1 , lp );
		
		mAddedButton = (RelativeLayout)inflater.inflate(R.layout.btn_tag_added, actionbar_title, false);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , 
				actionButtonHeight );
		lp.topMargin = actionButtonMargin;
		lp.bottomMargin = actionButtonMargin;
		lp.rightMargin = actionButtonMargin * 2;
		actionbar_title.addView( mAddedButton , 1 , lp );
		
		mAddButton.setOnClickListener(this);
		mAddedButton.setOnClickListener(this);
		
		// Only the button matching the current state is made visible here; the other keeps
		// whatever visibility its layout gives it.
		if(mTagData.favorite){
			mAddedButton.setVisibility( View.VISIBLE );
		}else{
			mAddButton.setVisibility( View.VISIBLE );
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mAddButton){
			// updateTag receives the tag while favorite still holds the old value, because the
			// flip happens on the next line.
			NewsResource.getInstance().updateTag(mTagData);
			mTagData.favorite = !mTagData.favorite;
			mAddButton.setVisibility( View.GONE );
			mAddedButton.setVisibility( View.VISIBLE );
		}else if(v == mAddedButton){
			NewsResource.getInstance().updateTag(mTagData);
			mTagData.favorite = !mTagData.favorite;
			mAddButton.setVisibility( View.VISIBLE );
			mAddedButton.setVisibility( View.GONE );
		}
		// Runs after either branch so the list learns the flag's new value.
		mNewsRecyclerView.setFavorited( mTagData.favorite );
	}
}
