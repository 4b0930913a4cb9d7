// Stand-in for @react-native-community/netinfo (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.reactnativecommunity.netinfo;

import com.facebook.react.ReactPackage;

public class NetInfoPackage implements ReactPackage {
}
