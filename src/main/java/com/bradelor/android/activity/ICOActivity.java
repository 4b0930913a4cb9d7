/*
 * Shows ICO listings from the web base URL in a single WebView, switched by three tabs and a
 * search field. The nested adapter only supplies tab titles and per-tab query paths to the
 * ViewPager behind MaterialTabs. Its pages are empty Views, and selecting a tab reloads the
 * WebView. Searching loads a query URL, and closing the search goes back to the current tab's URL.
 * A progress bar appears only if loading lasts past a short delay, and it is hidden when loading
 * completes or after five seconds.
 */
package com.bradelor.android.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;

import com.bradelor.android.R;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.view.WebView;

import io.karim.MaterialTabs;

import java.util.ArrayList;

public class ICOActivity extends BaseActivity {
  private Handler mLoadHandler;
  private Runnable mProgressRunnable;
  private WebView mIcoWebView;
  private String mLastIcoUrl;

  /**
   * mTitles and mUrls are parallel lists by index, so position 0 holds the ongoing tab and its
   * path. getCount follows the titles, so both lists must stay the same length.
   */
  public class ICOPagerAdapter extends PagerAdapter {
    private ArrayList<String> mTitles;
    private ArrayList<String> mUrls;

    ICOPagerAdapter() {
      mTitles = new ArrayList<>();
      mUrls = new ArrayList<>();
      mTitles.add(getString(R.string.coinjinja_ico_ongoing));
      mTitles.add(getString(R.string.coinjinja_ico_upcoming));
      mTitles.add(getString(R.string.coinjinja_ico_succeeded));
      mUrls.add("/?incoming=false&succeeded=false&failed=false&sort=startDesc");
      mUrls.add("/?ongoing=false&succeeded=false&failed=false&sort=startAsc");
      mUrls.add("/?incoming=false&ongoing=false&failed=false&sort=endDesc");
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return mTitles.get(position);
    }

    String getPageUrl(int position) {
      return mUrls.get(position);
    }

    @Override
    public int getCount() {
      return mTitles.size();
    }

    /**
     * Pages are blank placeholder Views; the listing itself is drawn in mIcoWebView, not inside
     * the pager.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view = new View(ICOActivity.this);
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
      container.removeView((View) o);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      return view.equals(o);
    }

    /**
     * POSITION_NONE makes the pager rebuild every page whenever the data set changes.
     */
    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }
  }

  /**
   * The runnable and handler are made in the constructor, and the Handler binds to the
   * constructing thread's looper. The runnable looks up views only when it runs, after the layout
   * exists.
   */
  public ICOActivity() {
    super();
    mProgressRunnable = () -> {
      View processBar = findViewById(R.id.progress_bar_layout);
      if (processBar != null) {
        processBar.setVisibility(View.VISIBLE);
        processBar.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
      }
    };
    mLoadHandler = new Handler();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getActionBar() != null) {
      getActionBar().hide();
    }
    mIcoWebView = (WebView) findViewById(R.id.main_web_view);
    mIcoWebView.setScrollbarFadingEnabled(true);
    mIcoWebView.setVerticalScrollBarEnabled(false);
    mIcoWebView.setBackgroundColor(Color.TRANSPARENT);
    ICOPagerAdapter adapter = bindSearchEvent();
    // The first tab's URL is stored so that the search close listener can skip a reload when the
    // tab URL has not changed.
    mLastIcoUrl = APIClient.getWebBaseUrl() + adapter.getPageUrl(0);
    mIcoWebView.loadPath(mLastIcoUrl);
    showProgressBar();
    (new Handler()).postDelayed(() -> hideProgressBar(), 5 * 1000);
  }

  private ICOPagerAdapter bindSearchEvent() {
    View actionBar = findViewById(R.id.actionbar_ico);
    SearchView searchView = (SearchView) actionBar.findViewById(R.id.search_view);
    searchView.setMaxWidth(Integer.MAX_VALUE);
    final ICOPagerAdapter adapter = new ICOPagerAdapter();
    final ViewPager viewPager = (ViewPager) actionBar.findViewById(R.id.view_pager);
    viewPager.setAdapter(adapter);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String keyword) {
        // The keyword is URI-encoded, so spaces or "&" in a search cannot break the query string.
        // Returning false leaves the SearchView's default submit handling in place.
        mLastIcoUrl = APIClient.getWebBaseUrl() + "/?q=" + Uri.encode(keyword);
        mIcoWebView.loadPath(mLastIcoUrl);
        return false;
      }

      @Override
      public boolean onQueryTextChange(String s) {
        return false;
      }
    });
    searchView.setOnCloseListener(() -> {
      int position = viewPager.getCurrentItem();
      String icoNewUrl = APIClient.getWebBaseUrl() + adapter.getPageUrl(position);
      // Example: closing the search on tab 0 right after the screen opens finds the URL equal to
      // mLastIcoUrl, so the page does not reload.
      if (!icoNewUrl.equals(mLastIcoUrl)) {
        mLastIcoUrl = icoNewUrl;
        mIcoWebView.loadPath(mLastIcoUrl);
      }
      return false;
    });
    try {
      // getIdentifier returns 0 when the platform id is not found, so an icon is changed only for
      // ids that exist. A lookup or cast error is swallowed and the default icons stay.
      int searchCloseId = getResources().getIdentifier("android:id/search_close_btn", null, null);
      int searchButtonId = getResources().getIdentifier("android:id/search_button", null, null);
      if (searchCloseId > 0) {
        ((ImageView) searchView.findViewById(searchCloseId))
            .setImageResource(R.drawable.icon_setup_delete);
      }
      if (searchButtonId > 0) {
        ((ImageView) searchView.findViewById(searchButtonId))
            .setImageResource(R.drawable.icon_setup_search_active);
      }
    } catch (Exception ignore) {
    }
    MaterialTabs materialTabs = (MaterialTabs) actionBar.findViewById(R.id.material_tabs);
    materialTabs.setViewPager(viewPager);
    materialTabs.setTypefaceUnselected(Typeface.DEFAULT_BOLD);
    materialTabs.setOnTabSelectedListener((position) -> {
      mLastIcoUrl = APIClient.getWebBaseUrl() + adapter.getPageUrl(position);
      mIcoWebView.loadPath(mLastIcoUrl);
    });
    return adapter;
  }

  private void showProgressBar() {
    // The show is delayed 0x320 (800) milliseconds, so a page that finishes loading sooner never
    // shows the bar.
    mLoadHandler.postDelayed(mProgressRunnable, 0x320);
  }

  @Override
  protected void setLoadComplete() {
    hideProgressBar();
  }

  /**
   * Removing the pending runnable first stops a delayed show from bringing the bar back after it
   * has been hidden.
   */
  private void hideProgressBar() {
    mLoadHandler.removeCallbacks(mProgressRunnable);
    View processBar = findViewById(R.id.progress_bar_layout);
    if (processBar != null) {
      processBar.setVisibility(View.GONE);
      processBar.findViewById(R.id.indicator).setVisibility(View.GONE);
    }
  }

  @Override
  protected int layoutResourceId() {
    return R.layout.activity_ico;
  }
}
