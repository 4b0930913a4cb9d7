// Stand-in for react-native-randombytes (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.bitgo.randombytes;

import com.facebook.react.ReactPackage;

public class RandomBytesPackage implements ReactPackage {
}
