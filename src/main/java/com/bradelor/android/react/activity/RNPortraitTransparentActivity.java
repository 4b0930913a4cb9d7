/*
 * A subclass of RNPortraitActivity that overrides isTransparent to return true; its onCreate only
 * calls the parent's.
 */
package com.bradelor.android.react.activity;

import android.os.Bundle;

public class RNPortraitTransparentActivity extends RNPortraitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }
}
