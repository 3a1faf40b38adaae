package com.renverel.android.tools.view;

import androidx.annotation.Keep;

/**
 * Encapsulates the non-universal (for all platforms) operations available on an
 * editable text.
 */
@Keep
public interface ITextInputView extends IView {

	/**
	 * Values accepted by setStyle as nativeStyle. Callers pass the raw integers, so these numbers
	 * must stay stable.
	 */
	final int TextInputStyleDefault = 0, TextInputStyleEmail = 1, TextInputStyleNumeric = 2, TextInputStylePassword = 3,
			TextInputStyleURL = 4;

	/**
	 * Sets the currently set font.
	 */
	public abstract void setFont(int nativeFontID);

	/**
	 * Sets whether the user should be able to auto-capitalize text.
	 */
	public abstract void enableAutoCapitalization(boolean enable);

	/**
	 * Sets whether the user should be able to have the software auto-correct
	 * mispelled text.
	 */
	public abstract void enableAutoCorrect(boolean enable);

	/**
	 * Focuses the UI of user input on this Text
	 */
	public abstract void focus();

	/**
	 * Returns {x, y, width, height}, in the same order setBounds takes them.
	 */
	public abstract int[] getBounds();

	public abstract String getTextS();

	/**
	 * Returns whether this text is currently focused.
	 */
	public abstract boolean hasFocus();

	/**
	 * Sets the bounding box in physical pixels.
	 */
	public abstract void setBounds(int x, int y, final int width, final int height);

	/**
	 * Sets the maximum number of characters this string can hold.
	 * 
	 * @param length
	 */
	public abstract void setMaxLength(int length);

	/**
	 * Sets a text prompt that is shown if no text has yet been specified.
	 */
	public abstract void setPrompt(String prompt);

	/**
	 * Sets the style of the text field. On mobile, this adjusts the typing
	 * keyboard being used.
	 * 
	 * @param nativeStyle
	 *            a valid TextInputStyle value
	 */
	public abstract void setStyle(int nativeStyle);

	/**
	 * Sets the text color
	 * 
	 * @param value
	 *            32-bit ARGB value.
	 */
	public abstract void setTextColor(int value);

	public abstract void setTextS(String s);

	public abstract void setVisible(boolean value);

	/**
	 * Releases the edit and hides the keyboard. Pairs with focus().
	 */
	public void unfocus();

	public static interface ITextInputViewEvents extends IView.IViewEvents {

		/**
		 * The text of the input has changed.
		 * 
		 * @param text the current text
		 */
		public void OnTextChanged(String text);

		/**
		 * The edit was abandoned rather than accepted. TextInputView sends this when BACK is
		 * pressed.
		 */
		public void OnTextEditDismissed();

		/**
		 * The user has "accepted" the text, i.e. he pressed done on the software keyboard or
		 * enter.
		 */
		public void OnTextEditFinished();
	}

}
