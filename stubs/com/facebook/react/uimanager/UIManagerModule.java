// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.List;

/** The native view hierarchy's owner: runs UI blocks and takes view sizes from native code. */
public class UIManagerModule extends ReactContextBaseJavaModule {
    private final List<ViewManager> mViewManagers;
    private final NativeViewHierarchyManager mNativeViewHierarchyManager;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        mViewManagers = viewManagers;
        mNativeViewHierarchyManager = new NativeViewHierarchyManager(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    /** The view manager of the JavaScript component with this name, or null. */
    public ViewManager getViewManager(String name) {
        for (ViewManager viewManager : mViewManagers) {
            if (viewManager.getName().equals(name)) return viewManager;
        }
        return null;
    }

    public void addUIBlock(UIBlock block) {
        UiThreadUtil.runOnUiThread(() -> block.execute(mNativeViewHierarchyManager));
    }

    /** Lays the view out at the size native code measured, as the next layout pass would. */
    public void updateNodeSize(int nodeViewTag, int newWidth, int newHeight) {
        UiThreadUtil.runOnUiThread(() -> {
            View view = mNativeViewHierarchyManager.resolveView(nodeViewTag);
            if (view != null) {
                view.layout(view.getLeft(), view.getTop(), view.getLeft() + newWidth, view.getTop() + newHeight);
            }
        });
    }
}
