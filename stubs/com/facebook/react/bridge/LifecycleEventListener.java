// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.bridge;

/** Native modules implementing this hear the host activity's lifecycle. */
public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
