// Stand-in for react-native-iap (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.dooboolab.RNIap;

import com.facebook.react.ReactPackage;

public class RNIapPackage implements ReactPackage {
}
