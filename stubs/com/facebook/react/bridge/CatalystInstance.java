// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.bridge;

import com.facebook.react.bridge.queue.ReactQueueConfiguration;

public interface CatalystInstance {
    ReactQueueConfiguration getReactQueueConfiguration();
}
