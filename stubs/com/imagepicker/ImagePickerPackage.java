// Stand-in for react-native-image-picker (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.imagepicker;

import com.facebook.react.ReactPackage;

public class ImagePickerPackage implements ReactPackage {
}
