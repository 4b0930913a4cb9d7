// Stand-in for @react-native-community/async-storage (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.ReactPackage;

public class AsyncStoragePackage implements ReactPackage {
}
