/*
 * Supplies React Native with a single native module, a ToolModule, and no view managers;
 * PackageList puts it among the app's packages.
 */
package com.pridenix.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native module ToolModule with React Native.
 */
public class ToolPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built on each call, bound to the context passed in, and the returned
        // list cannot be modified.
        return Collections.singletonList(new ToolModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
