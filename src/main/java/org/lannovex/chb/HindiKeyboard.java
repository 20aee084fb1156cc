package org.lannovex.chb;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.InputConnection;

/**
 * The app's own Hindi keyboard, which the search screen asks for. Each key commits its character
 * to the focused field; delete removes the character before the cursor and done closes the
 * keyboard.
 */
public class HindiKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

	@Override
	public View onCreateInputView() {
		KeyboardView inputView = (KeyboardView) getLayoutInflater().inflate(R.layout.input, null);
		inputView.setKeyboard(new Keyboard(this, R.xml.qwerty));
		inputView.setOnKeyboardActionListener(this);
		return inputView;
	}

	/**
	 * Every code other than delete and done is committed as one UTF-16 char, so a key's code must
	 * fit in a char. The cast keeps only the low 16 bits of a larger code.
	 */
	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();
		// With no field bound there is nothing to type into, so the key press is dropped.
		if (ic == null) {
			return;
		}
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// This removes one char before the cursor and none after. A conjunct such as "प्र" is
			// three chars, so it takes three presses.
			ic.deleteSurroundingText(1, 0);
		} else if (primaryCode == Keyboard.KEYCODE_DONE) {
			requestHideSelf(0);
		} else {
			ic.commitText(String.valueOf((char) primaryCode), 1);
		}
	}

	public void onText(CharSequence text) {
	}

	public void onPress(int primaryCode) {
	}

	public void onRelease(int primaryCode) {
	}

	public void swipeLeft() {
	}

	public void swipeRight() {
	}

	public void swipeDown() {
	}

	public void swipeUp() {
	}
}
