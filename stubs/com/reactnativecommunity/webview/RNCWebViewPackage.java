// Stand-in for react-native-webview (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.reactnativecommunity.webview;

import com.facebook.react.ReactPackage;

public class RNCWebViewPackage implements ReactPackage {
}
