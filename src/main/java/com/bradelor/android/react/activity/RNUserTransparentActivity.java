/*
 * Same component launch as RNUserCommonActivity, but with a transparent layout and root view
 * background.
 */
package com.bradelor.android.react.activity;

import android.os.Bundle;

public class RNUserTransparentActivity extends RNUserCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

}
