/*
 * A subclass of RNLandscapeActivity that overrides isTransparent to return true; its onCreate adds
 * nothing to the parent's.
 */
package com.bradelor.android.react.activity;

import android.os.Bundle;

public class RNLandscapeTransparentActivity extends RNLandscapeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }
}
