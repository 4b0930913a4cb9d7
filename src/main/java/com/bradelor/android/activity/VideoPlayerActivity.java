/*
 * Plays the video whose address comes in the "url" extra, showing a cancelable "Loading..." dialog
 * until the player is prepared. Playback starts only in the prepared callback. The activity closes
 * when the video completes, when no extras or no "url" value are given, or when an
 * "app-notification" broadcast carries event "close_to_root", which goes through onBackPressed.
 */
package com.bradelor.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradelor.android.R;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {
    private VideoView mVideoView;
    private ProgressDialog mProgressDialog;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNotificationEvent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        mVideoView = (VideoView) findViewById(R.id.video_view);
        // The dialog is indeterminate and cancelable, so back dismisses only the dialog, not the
        // activity.
        mProgressDialog = ProgressDialog.show(this, "", "Loading...", true, true);

        String path = null;
        if (getIntent().getExtras() != null) {
            path = getIntent().getExtras().getString("url");

            if (!TextUtils.isEmpty(path)) {
                mVideoView.setMediaController(new MediaController(this));
                // Starting inside the prepared callback means start is never called on a player
                // that is not ready yet.
                mVideoView.setOnPreparedListener(mediaPlayer -> {
                    mProgressDialog.dismiss();
                    mVideoView.start();
                });
                mVideoView.setOnCompletionListener(this);
                mVideoView.setVideoURI(Uri.parse(path));
            }
        }

        // Only a null path closes the activity here; an empty string skips player setup but does
        // not finish.
        if (path == null) {
            finish();
            return;
        }

        // Registration happens only after a path is known, so an activity that finished above
        // never receives broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("app-notification"));
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        // The dialog is dismissed if it is still showing, such as when the activity ends before
        // the video is prepared, so no window outlives the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    private void onNotificationEvent(Intent intent) {
        String event = intent.getStringExtra("event");
        if ("close_to_root".equals(event)) {
            onBackPressed();
        }
    }

}
