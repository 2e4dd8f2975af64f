/*
 * Application for the React Native app: it builds one ReactNativeHost when the application object
 * is constructed, returns that same instance from every getReactNativeHost call, and initializes
 * SoLoader in onCreate.
 */
package com.pridenix;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.pridenix.newarchitecture.MainApplicationReactNativeHost;

public class MainApplication extends Application implements ReactApplication {
  private final ReactNativeHost mReactNativeHost = new MainApplicationReactNativeHost(this);

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.init(this, false);
  }
}
