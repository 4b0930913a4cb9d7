// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
