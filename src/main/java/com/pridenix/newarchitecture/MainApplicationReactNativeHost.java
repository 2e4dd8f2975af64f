/*
 * Configures the React Native host for the new architecture. It supplies the autolinked package
 * list, a TurboModule delegate builder, and a JSI module package whose single spec installs Fabric
 * as the UIManager. The Fabric provider is built only when the framework asks for it. It combines
 * core and app component registrations in one ComponentFactory with view managers taken from this
 * host's ReactInstanceManager.
 */
package com.pridenix.newarchitecture;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.CoreComponentsRegistry;
import com.facebook.react.fabric.EmptyReactNativeConfig;
import com.facebook.react.fabric.FabricJSIModuleProvider;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.pridenix.newarchitecture.components.MainComponentsRegistry;
import com.pridenix.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationReactNativeHost extends ReactNativeHost {
  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  protected List<ReactPackage> getPackages() {
        // 返回由getPackages自动生成的默认列表
        return new PackageList(this).getPackages();
  }

  @Override
  protected ReactPackageTurboModuleManagerDelegate.Builder
  getReactPackageTurboModuleManagerDelegateBuilder() {
    // The framework uses this builder to create the native-backed delegate that resolves
    // TurboModules from the packages.
    return new MainApplicationTurboModuleManagerDelegate.Builder();
  }

  @Override
  protected JSIModulePackage getJSIModulePackage() {
    return new JSIModulePackage() {

      @Override
      public List<JSIModuleSpec> getJSIModules(
          final ReactApplicationContext reactApplicationContext,
          final JavaScriptContextHolder jsContext) {
        final List<JSIModuleSpec> specs = new ArrayList<>();

        specs.add(
            new JSIModuleSpec() {
              @Override
              public JSIModuleType getJSIModuleType() {
                return JSIModuleType.UIManager;
              }

              @Override
              public JSIModuleProvider<UIManager> getJSIModuleProvider() {
                final ComponentFactory componentFactory = new ComponentFactory();
                // Core components are registered before the app's own registry so that both sets
                // share the one factory handed to the Fabric provider.
                CoreComponentsRegistry.register(componentFactory);

                // Register Components
                MainComponentsRegistry.register(componentFactory);

                // Create the JSIModuleProvider associated with this JSIModuleType
                final ReactInstanceManager reactInstanceManager = getReactInstanceManager();
                // View managers come from the instance manager's packages for this context, so the
                // Fabric provider sees the same managers as the rest of the host.
                ViewManagerRegistry viewManagerRegistry =
                    new ViewManagerRegistry(
                        reactInstanceManager.getOrCreateViewManagers(reactApplicationContext));

                return new FabricJSIModuleProvider(
                    reactApplicationContext,
                    componentFactory,
                    new EmptyReactNativeConfig(),
                    viewManagerRegistry);
              }
            });

        return specs;
      }
    };
  }

  @Override
  protected String getJSMainModuleName() {
        // Name of the entry module requested from the JavaScript bundle.
        return "index";
  }

  @Override
  public boolean getUseDeveloperSupport() {
        // Developer support is disabled in every build, so the packaged JavaScript bundle is used
        // rather than a development server.
        return false;
  }
}
