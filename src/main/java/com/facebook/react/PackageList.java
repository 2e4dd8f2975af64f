package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import com.pridenix.module.ToolPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The autolinked package list that React Native's CLI generates in a Gradle build, written by hand
 * for this Maven build.
 */
public class PackageList {
  /**
   * The host argument is ignored; the package set is fixed by the list below.
   */
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    // Every call builds new package instances; Arrays.asList returns a fixed-size list, so callers
    // cannot add to it.
    return Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new RNCWebViewPackage(),
      new ToolPackage()
    );
  }
}
