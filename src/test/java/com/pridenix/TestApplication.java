package com.pridenix;

import com.facebook.soloader.SoLoader;

/**
 * MainApplication for Robolectric: SoLoader's test mode turns native library loads into no-ops,
 * since React Native's native libraries cannot load on the JVM.
 */
public class TestApplication extends MainApplication {
  @Override
  public void onCreate() {
    // Must run before super.onCreate, because that is where SoLoader.init is called.
    SoLoader.setInTestMode();
    super.onCreate();
  }
}
