// Stand-in for react-native-linear-gradient (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.BV.LinearGradient;

import com.facebook.react.ReactPackage;

public class LinearGradientPackage implements ReactPackage {
}
