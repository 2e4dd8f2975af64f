/*
 * Exposes to JavaScript a React Native module named ToolModule that controls the soft keyboard and
 * view focus, reads the display name of content URIs and the clipboard label, toggles a clipboard
 * listener, starts Bugly crash reporting and exports a channel-name constant. The keyboard and
 * focus methods share one pattern. They reject at once when no current Activity exists, then move
 * onto the UI thread, turn the React view tag into a native View through getViewFromViewTag, and
 * settle the promise there. The clipboard listener is a single field instance, so
 * startInterceptClipboard must be paired with stopInterceptClipboard to remove that same object.
 */
package com.pridenix.module;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.UIManagerModule;
import com.tencent.bugly.crashreport.CrashReport;
import com.pridenix.R;

import java.util.HashMap;
import java.util.Map;

public class ToolModule extends ReactContextBaseJavaModule {
    /**
     * Kept alongside the base-class context so that the clipboard listener field and
     * getViewFromViewTag can reach system services and the UIManager module.
     */
    ReactApplicationContext reactContext;
    public ToolModule(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
    }

    @Override
    public String getName() {
        return "ToolModule";
    }

    @ReactMethod
    public void hideKeyboard(int tag, boolean isBlur, Promise promise) {
        // Checked before posting to the UI thread because runOnUiThread needs an Activity; without
        // one the promise is rejected immediately.
        Activity activity = this.getCurrentActivity();
        if (null == activity) {
            promise.reject(new Exception("currentActivity为空"));
            return;
        }
        // View lookup, focus changes and input-method calls happen on the UI thread, so the
        // promise is settled asynchronously from inside this block.
        activity.runOnUiThread(() -> {
            View view = getViewFromViewTag(tag);
            if (null == view) {
                promise.reject(new Exception("没找到viewTag对应的view"));
                return;
            }
            // Focus is cleared only when isBlur is false; with isBlur true the view keeps focus
            // and only the keyboard is hidden.
            if (false == isBlur) {
                view.clearFocus();
            }
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the resolved view, so the keyboard is hidden for
            // whichever window that view is attached to.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            promise.resolve(null);
        });
    }

    @ReactMethod
    public void showKeyBoard(int tag, Promise promise) {
        Activity activity = this.getCurrentActivity();
        if (null == activity) {
            promise.reject(new Exception("currentActivity为空"));
            return;
        }
        activity.runOnUiThread(() -> {
            View view = getViewFromViewTag(tag);
            if (null == view) {
                promise.reject(new Exception("没找到viewTag对应的view"));
                return;
            }
            // Focus is requested first so that this view is the one the input method targets when
            // showSoftInput is called.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
            promise.resolve(null);
        });
    }

    @ReactMethod
    public void forbiddenKeyboard(Promise promise) {
        Activity activity = this.getCurrentActivity();
        if (null == activity) {
            promise.reject(new Exception("currentActivity为空"));
            return;
        }
        activity.runOnUiThread(() -> {
            // FLAG_ALT_FOCUSABLE_IM stays on the window until allowKeyboard clears it, so the two
            // calls act as a toggle over the whole window rather than over a single view.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            promise.resolve(null);
        });
    }

    @ReactMethod
    public void allowKeyboard(Promise promise) {
        Activity activity = this.getCurrentActivity();
        if (null == activity) {
            promise.reject(new Exception("currentActivity为空"));
            return;
        }
        activity.runOnUiThread(() -> {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            promise.resolve(null);
        });
    }

    @ReactMethod
    public void requestFocus(int tag, Promise promise) {
        Activity activity = this.getCurrentActivity();
        if (null == activity) {
            promise.reject(new Exception("currentActivity为空"));
            return;
        }
        activity.runOnUiThread(() -> {
            View view = getViewFromViewTag(tag);
            if (null == view) {
                promise.reject(new Exception("没找到viewTag对应的view"));
                return;
            }
            view.requestFocus();
            promise.resolve(null);
        });
    }

    @ReactMethod
    public void requestBlur(int tag, Promise promise) {
        Activity activity = this.getCurrentActivity();
        if (null == activity) {
            promise.reject(new Exception("currentActivity为空"));
            return;
        }
        activity.runOnUiThread(() -> {
            View view = getViewFromViewTag(tag);
            if (null == view) {
                promise.reject(new Exception("没找到viewTag对应的view"));
                return;
            }
            view.clearFocus();
            promise.resolve(null);
        });
    }

    @ReactMethod
    public void getContentName(String uri, Promise promise) {
        Uri contentUri = Uri.parse(uri);
        if (ContentResolver.SCHEME_CONTENT.equals(contentUri.getScheme())) {
            // A null projection returns every column, so DISPLAY_NAME is looked up by index
            // afterward.
            Cursor cursor = this.getReactApplicationContext().getContentResolver().query(contentUri, null, null, null, null);
            if (null != cursor && 0 < cursor.getCount()) {
                cursor.moveToFirst();
                // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column, which
                // leads to the empty-string branch.
                int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (0 <= column) {
                    promise.resolve(cursor.getString(column));
                }
                else {
                    promise.resolve("");
                }
                // The cursor is closed after resolving in both branches. A null or empty result
                // also resolves to an empty string, so this method never rejects its promise.
                cursor.close();
            }
            else {
                if (null != cursor) {
                    cursor.close();
                }
                promise.resolve("");
            }
        }
        else {
            promise.resolve("");
        }
    }

    @ReactMethod
    public void startInterceptClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same listener field is passed here and in stopInterceptClipboard, so removal finds
        // the instance that was added.
        clipboardManager.addPrimaryClipChangedListener(primaryClipChangeListener);
    }

    @ReactMethod
    public void stopInterceptClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.removePrimaryClipChangedListener(primaryClipChangeListener);
    }


    @ReactMethod
    public void getPrimaryClipLabel(Promise promise) {
        ClipboardManager clipboardManager = (ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (null != clipData && null != clipData.getDescription()) {
            // The label is resolved as it is and may itself be null; an empty string is used only
            // when there is no clip or no description.
            promise.resolve(clipData.getDescription().getLabel());
        }
        else {
            promise.resolve("");
        }
    }

    @ReactMethod
    public void initBugly() {
        ReactApplicationContext context = this.getReactApplicationContext();
        if (null != context) {
            // Skipped when the context is null; the final argument turns off Bugly's debug mode.
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        }
    }

    private View getViewFromViewTag(int tag) {
        // Returns null both when the UIManager module is unavailable and when resolveView throws,
        // for example on an unknown or already unmounted tag; callers turn null into a rejection.
        UIManagerModule uiManager = this.reactContext.getNativeModule(UIManagerModule.class);
        if (null == uiManager) {
            return null;
        }
        View view = null;
        try {
            view = uiManager.resolveView(tag);
        }
        catch (Exception e) {
        }
        return view;
    }

    // Re-labels HTML clips copied elsewhere so they carry this app's own label
    private ClipboardManager.OnPrimaryClipChangedListener primaryClipChangeListener = () -> {
        // Runs on every primary-clip change while registered. The replacement clip carries a label
        // other than html, so the change notification it triggers does not match again and the
        // replacement does not loop. Only the first item's text and HTML are carried over.
        ClipboardManager clipboardManager = (ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (null != clipData && null != clipData.getDescription()) {
            if (TextUtils.equals(clipData.getDescription().getLabel(), "html")) {
                clipboardManager.setPrimaryClip(ClipData.newHtmlText("sample-editor", clipData.getItemAt(0).getText(), clipData.getItemAt(0).getHtmlText()));
            }
        }
    };

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        Activity activity = this.getCurrentActivity();
        if (null != activity) {
            // channelName is added only if an Activity exists when the constants are collected;
            // otherwise the map is empty and the key is absent on the JavaScript side.
            constants.put("channelName", activity.getResources().getString(R.string.CHANNEL_NAME));
        }
        return constants;
    }
}
