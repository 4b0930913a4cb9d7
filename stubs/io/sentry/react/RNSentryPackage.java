// Stand-in for @sentry/react-native (a React Native package; its JavaScript and native parts cannot run here): offers no module.
package io.sentry.react;

import com.facebook.react.ReactPackage;

public class RNSentryPackage implements ReactPackage {
}
