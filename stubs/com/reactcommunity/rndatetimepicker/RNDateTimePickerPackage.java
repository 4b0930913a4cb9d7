// Stand-in for @react-native-community/datetimepicker (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.reactcommunity.rndatetimepicker;

import com.facebook.react.ReactPackage;

public class RNDateTimePickerPackage implements ReactPackage {
}
