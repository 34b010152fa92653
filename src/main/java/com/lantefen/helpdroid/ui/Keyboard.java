/*
 * Shows or hides the soft keyboard through the input method service of the view's context; showing
 * first moves focus to the view, since the keyboard serves the focused one.
 */
package com.lantefen.helpdroid.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Keyboard {

	public static void showKeyboard(View view) {
		view.requestFocus();
		inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(View view) {
		inputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static InputMethodManager inputMethodManager(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
