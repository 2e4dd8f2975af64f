/*
 * Tests the input connection that RNCWebView hands the keyboard. It wraps a real EditText's
 * connection so that whatever the wrapper passes on shows up as the EditText's text, and spies on
 * the web view so that its outgoing messages land in messages. Deletion and a trailing newline
 * take effect only after the main looper runs. Text with a newline inside is sent to the page as
 * one JSON paste message and never reaches the EditText.
 */
package com.reactnativecommunity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.pridenix.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's side of the web view: what RNCWebView's input connection does with what is typed.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerInputConnectionTest {
    /**
     * Each onMessage payload the web view would send to its page, in order.
     */
    private final List<String> messages = new ArrayList<>();
    private RNCWebViewManager.RNCWebView webView;
    private EditText editText;
    private CustomerInputConnection connection;

    @Before
    public void setUp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ReactApplicationContext reactContext = new ReactApplicationContext(activity.getApplication());
        // Deep stubs let the web view be built without a running bridge.
        reactContext.initializeWithInstance(mock(CatalystInstance.class, RETURNS_DEEP_STUBS));
        // The spy keeps the real web view, including onCreateInputConnection, while allowing
        // onMessage to be replaced.
        webView = spy(new RNCWebViewManager.RNCWebView(new ThemedReactContext(reactContext, activity)));
        // The web page's stand-in: records the messages that would reach its JS.
        doAnswer(invocation -> messages.add(invocation.getArgument(0))).when(webView).onMessage(anyString());

        editText = new EditText(activity);
        activity.setContentView(editText);
        // The EditText is focused, in a focused window, before its connection is created, which is
        // the state a keyboard types into.
        editText.requestFocus();
        controller.windowFocusChanged(true);
        // The wrapper forwards to the EditText's own connection and reports to the spied web view.
        connection = new CustomerInputConnection(editText.onCreateInputConnection(new EditorInfo()), webView);
    }

    @Test
    public void webViewTypesThroughCustomerInputConnection() {
        // The web view's own keyboard connection is of the wrapper type, so the behaviour tested
        // below is what typing into the web view gets.
        assertTrue(webView.onCreateInputConnection(new EditorInfo()) instanceof CustomerInputConnection);
    }

    @Test
    public void deleteSendsOneDelKeyInstead() {
        connection.commitText("abc", 1);
        // Asked to delete two characters before the cursor, the connection returns false yet
        // removes only one, and only once the main looper is idled: abc becomes ab.
        assertFalse(connection.deleteSurroundingText(2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ab", editText.getText().toString());
    }

    @Test
    public void trailingNewlineCommitsTheTextThenEnter() throws Exception {
        // The text before the newline commits at once and the call returns true; the newline
        // arrives later.
        assertTrue(connection.commitText("ab\n", 1));
        assertEquals("ab", editText.getText().toString());
        // Polls up to 200 times, 10 ms apart, idling the looper each time until the newline
        // arrives, which gives about two seconds at most.
        for (int i = 0; i < 200 && editText.getText().length() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ab\n", editText.getText().toString());
    }

    @Test
    public void innerNewlineGoesToTheWebPageAsAPaste() throws Exception {
        // The call returns false and leaves the EditText empty; instead, exactly one message goes
        // out, with type typewritingClipBoardPaste and the whole text as its value.
        assertFalse(connection.commitText("a\nb", 1));
        assertEquals("", editText.getText().toString());
        assertEquals(1, messages.size());
        JSONObject message = new JSONObject(messages.get(0));
        assertEquals("typewritingClipBoardPaste", message.getString("type"));
        assertEquals("a\nb", message.getString("value"));
    }

    @Test
    public void selectionIsRefusedAndOtherTextCommitsUnchanged() {
        // setSelection is refused. Text without a newline, and a lone newline, commit straight
        // away with no message to the page, unlike the trailing-newline case above.
        assertFalse(connection.setSelection(0, 0));
        assertTrue(connection.commitText("a", 1));
        assertTrue(connection.commitText("\n", 1));
        assertEquals("a\n", editText.getText().toString());
        assertTrue(messages.isEmpty());
    }
}
