// Stand-in for react-native-action-sheet (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.actionsheet;

import com.facebook.react.ReactPackage;

public class ActionSheetPackage implements ReactPackage {
}
