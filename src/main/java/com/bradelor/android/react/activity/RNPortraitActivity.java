/*
 * A React Native activity whose onCreate only calls RNBaseActivity's, adding nothing else.
 */
package com.bradelor.android.react.activity;

import android.os.Bundle;

public class RNPortraitActivity extends RNBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
