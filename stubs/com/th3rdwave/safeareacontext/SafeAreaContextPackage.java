// Stand-in for react-native-safe-area-context (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.th3rdwave.safeareacontext;

import com.facebook.react.ReactPackage;

public class SafeAreaContextPackage implements ReactPackage {
}
