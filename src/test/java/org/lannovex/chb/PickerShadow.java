package org.lannovex.chb;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** Counts the input method pickers that the system would show. */
@Implements(InputMethodManager.class)
public class PickerShadow extends ShadowInputMethodManager {

	/**
	 * This is static, so every tests' setUp resets it to 0 before use.
	 */
	static int shown;

	@Implementation
	protected void showInputMethodPicker() {
		// The call is counted here, and no picker is shown.
		shown++;
	}
}
