// Stand-in for react-native-vector-icons (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package com.oblador.vectoricons;

import com.facebook.react.ReactPackage;

public class VectorIconsPackage implements ReactPackage {
}
