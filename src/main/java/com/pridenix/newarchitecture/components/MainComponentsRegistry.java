package com.pridenix.newarchitecture.components;

import com.facebook.jni.HybridData;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

/**
 * Class responsible to load the custom Fabric Components. This class has native methods and needs a
 * corresponding C++ implementation to work correctly.
 */
public class MainComponentsRegistry {
  static {
    // This library must be loaded before initHybrid runs, because the native methods live in it.
    SoLoader.loadLibrary("fabricjni");
  }

  /**
   * Holds the C++ counterpart, which stays alive as long as this object keeps the field.
   */
  private final HybridData mHybridData;

  private MainComponentsRegistry(ComponentFactory componentFactory) {
    mHybridData = initHybrid(componentFactory);
  }

  public static MainComponentsRegistry register(ComponentFactory componentFactory) {
    return new MainComponentsRegistry(componentFactory);
  }

  private native HybridData initHybrid(ComponentFactory componentFactory);
}
