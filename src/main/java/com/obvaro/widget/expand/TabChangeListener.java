/*
 * Callback carrying a tab position, an int value and its text.
 */
package com.obvaro.widget.expand;

public interface TabChangeListener {
    void onTabChangeListener(int position, int value, String text);
}
