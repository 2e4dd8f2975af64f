/*
 * Tests ToolModule taken from the React Native host's own registered packages, calling each method
 * the way JavaScript would and reading the settled promise through settle. setUp builds a resumed
 * MainActivity whose layout holds the tagged EditText, and a ReactApplicationContext whose mocked
 * bridge resolves TAG to that view and treats the activity as current. Tests that need the
 * no-activity path call onHostDestroy on that context partway through. Checks that need the
 * activity must come before that call.
 */
package com.pridenix.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.pridenix.MainActivity;
import com.pridenix.MainApplication;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/**
 * ToolModule as the app registers it, with the tests playing React Native's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolModuleTest {
    /**
     * Only this view tag resolves on the mocked UI manager; any other tag, such as TAG + 1 below,
     * resolves to null.
     */
    private static final int TAG = 7;
    /**
     * Expected settle result when the module rejects because there is no current activity, as
     * after onHostDestroy; the text must match the module's message exactly.
     */
    private static final String NO_ACTIVITY = "rejected: currentActivity为空";
    /**
     * Expected settle result when the tag resolves to no view.
     */
    private static final String NO_VIEW = "rejected: 没找到viewTag对应的view";

    private MainActivity activity;
    private ReactApplicationContext reactContext;
    private ToolModule module;
    private EditText editText;

    @Before
    public void setUp() {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        reactContext = new ReactApplicationContext(application);
        // The module comes from the packages the host really registers, so a change in that
        // registration fails here. get() throws if no module answers to the name ToolModule. The
        // module is built on this test's own context, not on the instance manager's.
        module = (ToolModule) application.getReactNativeHost().getReactInstanceManager().getPackages().stream()
            .filter(p -> p instanceof ToolPackage)
            .flatMap(p -> p.createNativeModules(reactContext).stream())
            .filter(m -> "ToolModule".equals(m.getName()))
            .findFirst().get();

        activity = Robolectric.setupActivity(MainActivity.class);
        // An untagged EditText comes first in the layout, so the tagged view is not the only
        // focusable one, and focus landing on it shows the tag was resolved.
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(new EditText(activity));
        editText = new EditText(activity);
        layout.addView(editText);
        activity.setContentView(layout);

        UIManagerModule uiManager = mock(UIManagerModule.class);
        // Unstubbed tags return Mockito's default null, which the module reports as NO_VIEW.
        when(uiManager.resolveView(TAG)).thenReturn(editText);
        CatalystInstance catalystInstance = mock(CatalystInstance.class, RETURNS_DEEP_STUBS);
        // Deep stubs answer the other bridge calls, so only the UI manager lookup needs real
        // behaviour.
        doReturn(uiManager).when(catalystInstance).getNativeModule(UIManagerModule.class);
        reactContext.initializeWithInstance(catalystInstance);
        // Makes the activity the module's current activity until a test calls onHostDestroy.
        reactContext.onHostResume(activity);
    }

    /** Plays the JS side of a promise: the value resolved, or "rejected: " and the error's message. */
    private static Object settle(Consumer<Promise> call) {
        // The one-element array lets the lambda write the result; "unsettled" stays if the method
        // never calls the promise.
        Object[] settled = {"unsettled"};
        // This answer serves every Promise method and records its first argument. A Throwable is
        // recorded as its message, so resolve(null) yields null, while a reject whose first
        // argument is a code string records that string.
        call.accept(mock(Promise.class, invocation -> {
            Object argument = invocation.getArgument(0);
            settled[0] = argument instanceof Throwable ? "rejected: " + ((Throwable) argument).getMessage() : argument;
            return null;
        }));
        return settled[0];
    }

    @Test
    public void constantsHoldTheChannelNameOnlyWithAnActivity() {
        // channelName is present only while an activity is current; after onHostDestroy the key is
        // absent altogether, not merely empty.
        assertEquals("official", module.getConstants().get("channelName"));
        reactContext.onHostDestroy();
        assertFalse(module.getConstants().containsKey("channelName"));
    }

    @Test
    public void keyboardIsForbiddenAndAllowedOnTheWindow() {
        // Both methods resolve with null after changing FLAG_ALT_FOCUSABLE_IM on the activity's
        // window: forbidding sets it and allowing clears it.
        assertNull(settle(module::forbiddenKeyboard));
        assertTrue(altFocusableIm());
        assertNull(settle(module::allowKeyboard));
        assertFalse(altFocusableIm());

        reactContext.onHostDestroy();
        // With no current activity the window cannot be reached, and the promise rejects.
        assertEquals(NO_ACTIVITY, settle(module::forbiddenKeyboard));
    }

    private boolean altFocusableIm() {
        // Nonzero only when the flag bit is set in the window's current layout params.
        return 0 != (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Test
    public void focusMovesToAndFromTheTaggedView() {
        // Tag 7 resolves to the second EditText, which takes focus and then loses it; tag 8
        // resolves to nothing.
        assertNull(settle(promise -> module.requestFocus(TAG, promise)));
        assertTrue(editText.isFocused());
        assertNull(settle(promise -> module.requestBlur(TAG, promise)));
        assertFalse(editText.isFocused());

        assertEquals(NO_VIEW, settle(promise -> module.requestFocus(TAG + 1, promise)));
    }

    @Test
    public void softKeyboardShowsAndHides() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing focuses the view and makes the shadowed input method report the soft keyboard as
        // visible.
        assertNull(settle(promise -> module.showKeyBoard(TAG, promise)));
        assertTrue(editText.isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // The boolean decides focus: true hides the keyboard but leaves the view focused, while
        // false also clears focus.
        assertNull(settle(promise -> module.hideKeyboard(TAG, true, promise)));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(editText.isFocused());
        assertNull(settle(promise -> module.hideKeyboard(TAG, false, promise)));
        assertFalse(editText.isFocused());
    }

    @Test
    public void contentNameComesFromTheProvider() {
        // Registers NamesProvider under the authority used in the URIs below.
        Robolectric.setupContentProvider(NamesProvider.class, "com.pridenix.names");
        assertEquals("report.pdf", settle(promise -> module.getContentName("content://com.pridenix.names/report.pdf", promise)));
        // A file URI and a content URI with no path segment both resolve to an empty string; the
        // second reaches the provider but gets a cursor with no rows.
        assertEquals("", settle(promise -> module.getContentName("file:///sdcard/report.pdf", promise)));
        assertEquals("", settle(promise -> module.getContentName("content://com.pridenix.names", promise)));
        // served holds the cursor from the last query, the empty one, so this checks that the
        // module closes its cursor on the no-row path too.
        assertTrue(NamesProvider.served.isClosed());
    }

    /** Serves each URI's last segment as its display name, and no row for a URI without one. */
    public static class NamesProvider extends ContentProvider {
        /**
         * The last cursor handed out, kept so a test can check afterwards whether the caller
         * closed it.
         */
        static MatrixCursor served;

        /**
         * Returning true marks the provider as loaded; the other operations do nothing, since only
         * queries are exercised.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            served = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            if (null != uri.getLastPathSegment()) {
                served.addRow(new Object[] {uri.getLastPathSegment()});
            }
            return served;
        }
    }

    @Test
    public void htmlClipsAreRelabelledWhileIntercepting() {
        ClipboardManager clipboard = (ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard gives an empty label.
        assertEquals("", settle(module::getPrimaryClipLabel));

        // While interception is on, an HTML clip labelled html reads back with the label
        // sample-editor, and its plain and HTML text are unchanged.
        module.startInterceptClipboard();
        clipboard.setPrimaryClip(ClipData.newHtmlText("html", "bold", "<b>bold</b>"));
        // String.valueOf is needed because the label may come back as a CharSequence that is not a
        // String, which assertEquals would not match.
        assertEquals("sample-editor", String.valueOf(settle(module::getPrimaryClipLabel)));
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        assertEquals("bold", item.getText().toString());
        assertEquals("<b>bold</b>", item.getHtmlText());

        // After stopping, a fresh clip keeps its own label.
        module.stopInterceptClipboard();
        clipboard.setPrimaryClip(ClipData.newHtmlText("html", "bold", "<b>bold</b>"));
        assertEquals("html", String.valueOf(settle(module::getPrimaryClipLabel)));
    }

    @Test
    public void buglyStartsWithTheAppId() {
        // initBugly starts the crash reporter with this app id, read back through CrashReport.
        module.initBugly();
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }
}
