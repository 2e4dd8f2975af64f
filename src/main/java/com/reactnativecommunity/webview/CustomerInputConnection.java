/*
 * Routes soft-keyboard edits for a web view: selection changes are refused, deletions become a
 * Delete key press, and multi-line text is either typed and then followed by Enter, or handed to
 * the page as a JSON message.
 */
package com.reactnativecommunity.webview;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomerInputConnection extends InputConnectionWrapper {
  RNCWebViewManager.RNCWebView rncWebView;

  public CustomerInputConnection(InputConnection target, RNCWebViewManager.RNCWebView rncWebView) {

    super(target, false);
    this.rncWebView = rncWebView;
  }

  @Override
  public boolean setSelection(int start, int end) {
    return false;
  }

  @Override
  public boolean deleteSurroundingText(int beforeLength, int afterLength) {
    //以删除键事件代替删除周围文字
    sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    return false;
  }

  @Override
  public boolean commitText(CharSequence text, int newCursorPosition) {
    String textString = text.toString();
    // Single-character input, even a lone newline, skips both special cases and is committed
    // unchanged.
    if (textString.length() > 1 && textString.contains("\n")) {
      int length = textString.length();
      int i = textString.indexOf("\n");
      int j = textString.lastIndexOf("\n");
      // Example: "hi\n" has its only newline at index 2, which equals length-1, so "hi" is
      // committed and Enter follows about 10 ms later on another thread.
      if(i == j && j == length -1) {
        textString = textString.substring(0, j);
        //先输入文字,稍后再发送回车键
        new Thread(() -> {
          try {
            Thread.sleep(10);
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
          } catch (InterruptedException exception) {
            exception.printStackTrace();
          }
        }).start();
        return super.commitText(textString, newCursorPosition);
      } else {
        // Text like "a\nb" or "a\n\n" reaches here; the page gets it as a message and nothing is
        // inserted locally.
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "typewritingClipBoardPaste");
        map.put("value", textString);
        rncWebView.onMessage(new JSONObject(map).toString());
        return false;
      }
    }
    return super.commitText(text, newCursorPosition);
  }

}
