// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.bridge;

/** An interface of the JavaScript side; calls on it go to the listeners of ReactContext.addJSEventListener. */
public interface JavaScriptModule {
}
