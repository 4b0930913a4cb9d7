/*
 * Shows a grid of installed apps that accept an ACTION_SEND intent, and launches the chosen app
 * with a title, text, URL and optional image. queryTargetIntents must run first: it fills the
 * sorted target list and the mail package names, which the adapter, showShareDialog and
 * startShareIntent all read. showShareDialog stores the extras and either opens the dialog or,
 * when there is a single target, sends straight to it. A grid tap goes through onItemClick to
 * startShareIntent, which builds and starts the intent and then closes the dialog. Icons load on a
 * background task for each bound cell.
 */
package com.bradelor.android.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradelor.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions"})
public class ShareGridDialog implements AdapterView.OnItemClickListener {
	private static final String LOG_TAG = ShareGridDialog.class.getName();
	private static final int THUMB_SIZE = 144;
	private Activity mActivity;
	private AlertDialog mAlertDialog;
	private GridView mGrid;
	private ShareGridAdapter mAdapter;
	private PackageManager mPm;
	
	// Launcher large-icon size in pixels, read once from ActivityManager; each new grid cell's
	// icon view is forced to this square size.
	private int mIconSize;
	// Launcher icon density, used by getIcon so that app icons are decoded at launcher quality
	// rather than the screen's default density.
	private int mIconDpi;
	// Targets shown in the grid, replaced on each queryTargetIntents; an adapter position is used
	// directly as an index into this list.
	private List<ResolveInfo> mResolveList;
	// Lower-cased package names that answer a message/rfc822 send; isMailPackage checks against it
	// to choose the mail intent layout.
	private List<String> mMailPackages;
	
	private Uri mImageUri;
	private String mExtraTitle;
	private String mExtraText;
	private String mExtraUrl;
	
	// Builds the dialog and grid once. The adapter reads mResolveList live, so a later query only
	// needs a data-changed notification, not a new adapter.
	public ShareGridDialog(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		mActivity = activity;
		mResolveList = new ArrayList<>();
		mMailPackages = new ArrayList<>();
		mPm = mActivity.getPackageManager();
		mIconDpi = am.getLauncherLargeIconDensity();
		mIconSize = am.getLauncherLargeIconSize();
		
		// Inflated without a parent because the AlertDialog hosts the view through setView.
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_share_grid, null);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        dialogBuilder.setView(view);
        mAlertDialog = dialogBuilder.create();
		
		mGrid = (GridView) view.findViewById(R.id.resolver_grid);
		mAdapter = new ShareGridAdapter(mActivity);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(this);
		mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true marks the long press as handled, so it neither launches a target
				// nor acts further.
				return true;
			}
		});
	}
	
	// Rebuilds the target list. The image/jpeg type is set when a URI is given, and text/plain
	// otherwise.
	public void queryTargetIntents(Uri uri) {
		mImageUri = uri;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mImageUri != null ? "image/jpeg" : "text/plain");
		mResolveList = mPm.queryIntentActivities(intent, 0);
		// Sorting by display label only matters with two or more entries; the null check guards
		// the list passed on to the adapter.
		if (mResolveList != null && mResolveList.size() > 1) {
			ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(mPm);
			Collections.sort(mResolveList, rComparator);
		}
		
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		List<ResolveInfo> resInfo = mPm.queryIntentActivities(intent, 0);
		// Every package with a mail-capable send activity is recorded in lower case to match the
		// lookup in isMailPackage.
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				mMailPackages.add(info.activityInfo.packageName.toLowerCase());
			}
		}
	}
	
	public void showShareDialog(Bitmap screenshot, String extraTitle, String extraText, String extraUrl) {
		// Calls made while the activity is finishing or the dialog is already visible are ignored,
		// so a second call cannot change the extras behind an open dialog.
		if (!mActivity.isFinishing() && !mAlertDialog.isShowing()) {
			mExtraTitle = extraTitle;
			mExtraText = extraText;
			mExtraUrl = extraUrl;
			
			// With no targets nothing is shown or sent. With exactly one, it is launched directly
			// through position 0 without the grid.
			if (mResolveList == null || mResolveList.size() == 0) return;
			if (mResolveList.size() > 1) {				
				// The list may have been replaced by a query since the last show, so the grid is
				// refreshed before display.
				mAdapter.notifyDataSetChanged();
				mGrid.invalidateViews();
				mAlertDialog.show();
			} else {
				startShareIntent(0);
			}
		}
	}
	
	public void dismissDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}
	
	public boolean isShowing() {
		return mAlertDialog != null && mAlertDialog.isShowing();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is a direct index into mResolveList, matching getItem and getItemId.
		startShareIntent(position);
	}

	// Adapter over the outer mResolveList; its count and items follow whatever list the latest
	// query stored.
	private class ShareGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public ShareGridAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mResolveList.size();
		}

		@Override
		public Object getItem(int position) {
			return mResolveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
            // Only newly inflated cells get their icon resized; recycled cells already have that
            // size.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.item_share_grid, parent, false);
                if (view != null) {
	                ImageView icon = (ImageView) view.findViewById(R.id.icon);
	                ViewGroup.LayoutParams lp = icon.getLayoutParams();
	                if (lp != null) {
	                    lp.width = lp.height = mIconSize;
	                    icon.setLayoutParams(lp);
	                }
                }
            } else {
                view = convertView;
            }

            bindView(view, mResolveList.get(position));
            return view;
		}

		/**
		 * Sets the label synchronously, hides the subtitle, and fills the icon later from a
		 * background task.
		 */
		private void bindView(View view, ResolveInfo info) {
            TextView text = (TextView) view.findViewById(R.id.item_title);
            TextView text2 = (TextView) view.findViewById(R.id.item_subtitle);
            final ImageView icon = (ImageView) view.findViewById(R.id.icon);
            text.setText(info.loadLabel(mPm));
            text2.setText("");
            text2.setVisibility(View.GONE);
            
            // Load the app icon off the UI thread
            new AsyncTask<ResolveInfo, Void, Drawable>() {
				@Override
				protected Drawable doInBackground(ResolveInfo... params) {
					ResolveInfo resolveInfo = params[0];
					return loadIconForResolveInfo(resolveInfo);
				}
				
				@Override
				protected void onPostExecute(Drawable result) {
					icon.setImageDrawable(result);
				}
			}.execute(info);
        }
		
		/**
		 * Tries the resolving package's icon first, then the icon resource from the activity's own
		 * package, each at mIconDpi. If both give nothing, or a package lookup throws
		 * NameNotFoundException, it falls back to loadIcon at the default density.
		 */
		private Drawable loadIconForResolveInfo(ResolveInfo ri) {
	        Drawable icon;
	        try {
	        	if (ri.resolvePackageName != null && ri.icon != 0) {
	        		icon = getIcon(mPm.getResourcesForApplication(ri.resolvePackageName), ri.icon);
	                if (icon != null) {
	                    return icon;
	                }
	            }
	            final int iconRes = ri.getIconResource();
	            if (iconRes != 0 && ri.activityInfo != null) {
	                icon = getIcon(mPm.getResourcesForApplication(ri.activityInfo.packageName), iconRes);
	                if (icon != null) {
	                    return icon;
	                }
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	            Log.e(LOG_TAG, "Couldn't find resources for package", e);
	        }
	        icon = ri.loadIcon(mPm);
	        return icon;
	    }
		
		/**
		 * Returns null instead of throwing when the resource is missing, so the caller can try the
		 * next source.
		 */
		private Drawable getIcon(Resources res, int resId) {
	        Drawable result = null;
	        try {
	            result = res.getDrawableForDensity(resId, mIconDpi);
	        } catch (Resources.NotFoundException e) {
	            result = null;
	        }
	        return result;
	    }
	}
	
	// Targets the exact activity at the position by package and class name. Mail apps get the
	// title as EXTRA_SUBJECT and text plus URL as the body. Other apps get title, text and URL
	// joined by spaces, e.g. "Price", "up 5%", "u" gives "Price up 5% u"; a null extra appears as
	// "null". With an image, either path switches the type to image/jpeg, attaches the URI as
	// EXTRA_STREAM and grants the receiver read access.
	private void startShareIntent(int position) {
		ResolveInfo info = mResolveList.get(position);		
		String packageName = info.activityInfo == null ? null : info.activityInfo.packageName;
		String className = info.activityInfo == null ? null : info.activityInfo.name;
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		if (packageName != null) {
			JSONObject json = new JSONObject();
			try {
				json.putOpt("type", info.loadLabel(mPm));
				json.putOpt("package", packageName);
			} catch (JSONException e) {}
			intent.setClassName(packageName, info.activityInfo.name);
			if (isMailPackage(packageName.toLowerCase())) {
				String message = String.format("%s %s", mExtraText, mExtraUrl);
				intent.putExtra(Intent.EXTRA_SUBJECT, mExtraTitle);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				intent.setType("message/rfc822");
				if (mImageUri != null) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// Set after message/rfc822, so an attached image replaces the mail type.
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				mActivity.startActivity(intent);
			} else {
				String message = String.format("%s %s %s", mExtraTitle, mExtraText, mExtraUrl);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				intent.setType("text/plain");
				
				if (mImageUri != null) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				mActivity.startActivity(intent);
			}
		}
		// Runs even when the entry has no activity info and nothing was started.
		dismissDialog();
	}
	
	// Decodes the file at the URI's path and scales it to a thumbSize square, recycling the
	// full-size bitmap. A non-square image is stretched, not cropped. Returns null when there is
	// no URI or decoding fails.
	private Bitmap getShareImage(int thumbSize) {
		Bitmap bmp = null;
		if (mImageUri != null) {
			try {
				bmp = BitmapFactory.decodeFile(mImageUri.getPath());
			} catch (Exception e) {

			}
		}
		if (bmp != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
			bmp.recycle();
			bmp = thumbBmp;
		}
		return bmp;
	}
	
	// Expects a lower-cased name, because mMailPackages is filled in lower case.
	private boolean isMailPackage(String packageName) {
		return mMailPackages.contains(packageName);
	}
}
