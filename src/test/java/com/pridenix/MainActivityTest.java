/*
 * Boots MainActivity under Robolectric and checks three things: that it reaches RESUMED, that its
 * application serves a MainApplicationReactNativeHost, and that the host's instance manager
 * carries ToolPackage and RNCWebViewPackage among its packages.
 */
package com.pridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.pridenix.module.ToolPackage;
import com.pridenix.newarchitecture.MainApplicationReactNativeHost;
import com.reactnativecommunity.webview.RNCWebViewPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startsWithTheAppsHostAndPackages() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());

    // The cast holds for MainApplication and for any subclass of it.
    ReactNativeHost host = ((MainApplication) activity.getApplication()).getReactNativeHost();
    assertTrue(host instanceof MainApplicationReactNativeHost);
    // getPackages reads the list the instance manager was built with, so this checks what the host
    // actually registers rather than the package classes alone.
    List<ReactPackage> packages = host.getReactInstanceManager().getPackages();
    assertTrue(packages.stream().anyMatch(p -> p instanceof ToolPackage));
    assertTrue(packages.stream().anyMatch(p -> p instanceof RNCWebViewPackage));
  }
}
