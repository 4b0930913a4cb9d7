/*
 * Declares six lifecycle callbacks, created through destroyed, all with empty bodies, so calling
 * any of them does nothing unless a subclass overrides it.
 */
package com.bradelor.android.react.utils;

public class RNActivityLifecycleHandler {

    public void onCreated() {

    }

    public void onStarted() {

    }

    public void onResumed() {

    }

    public void onPaused() {

    }

    public void onStopped() {

    }

    public void onDestroyed() {

    }
}
