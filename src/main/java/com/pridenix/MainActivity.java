package com.pridenix;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
  /**
   * The name of the main component registered from JavaScript, used to render the app.
   */
  @Override
  protected String getMainComponentName() {
    // Must match the name the JavaScript side registers its root component under.
    return "pridenix";
  }
}
