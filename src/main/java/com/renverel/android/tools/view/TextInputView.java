/*
 * Wraps a platform EditText as a text field that the caller places by absolute pixel bounds inside
 * the activity's view parent. The constructor strips the background and padding and installs a
 * filter that rejects emoji-like characters. When the events object also implements
 * ITextInputViewEvents, it adds text-change, editor-action and key listeners that report changes,
 * finishes and dismissals. add() and setBounds() share the bounds array, so bounds set before
 * add() decide where the field first appears. Input-type flags are combined bit by bit, except in
 * setStyle, which replaces them all.
 */
package com.renverel.android.tools.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ea.games.simsfreeplay.GameActivity;
import com.renverel.android.tools.AndroidTools;

/**
 * Text input that is mutable
 */
public class TextInputView extends EditText implements ITextInputView {

	/**
	 * Rejects the whole insertion when any character in it is an other-symbol or surrogate char,
	 * and returns null to keep the source unchanged. Example: pasting "ok" plus an emoji made of a
	 * surrogate pair drops all of it, "ok" included, because the method returns an empty
	 * replacement.
	 */
	public class EmojiFilter implements InputFilter {

		private EmojiFilter() {
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				final int type = Character.getType(source.charAt(i));
				if (type == Character.OTHER_SYMBOL || type == Character.SURROGATE) {
					return "";
				}
			}

			return null;
		}
	}

	/**
	 * When set, the window stays put while the soft keyboard shows, so the keyboard may cover the
	 * field; otherwise the platform moves the window to keep the focused field in view.
	 */
	public static boolean hideUnderSoftKeyboard = false;

	/**
	 * Holds x, y, width and height in that order; add() reads it and setBounds() compares against
	 * it.
	 */
	private final int[]      bounds = new int[4];
	private final GameActivity gameActivity;
	private final ViewGroup  parent;
	private boolean          visible;
	/**
	 * Tracks only focus() and unfocus() calls; the clearFocus() calls in the DONE and BACK
	 * handlers leave it as it is.
	 */
	private boolean _hasFocus;
	private IViewEvents _events;
	/**
	 * Set by every text change and cleared when ENTER reports a finish, so an ENTER with no edit
	 * since the last report sends nothing.
	 */
	private boolean textEditedFlag;

	private final void _hideSoftInputPanel() {
		((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private final boolean _passKeyToApp(int keyCode, KeyEvent event) {
		return false;
	}

	public TextInputView(final GameActivity gameActivity, IViewEvents events) {
		super(gameActivity);

		this.gameActivity = gameActivity;
		parent = gameActivity.getViewParent();
		visible = true;
		_hasFocus = false;
		_events = events;
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		setBackgroundDrawable(null);
		setPadding(0, 0, 0, 0);
		
		// Keeps the input method from replacing the game screen with its full-screen extracted
		// editor, for example in landscape.
		this.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		// setMaxLength replaces the whole filter array, so every array it sets also includes a new
		// EmojiFilter.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new EmojiFilter();
		this.setFilters(filterArray);

		// Single-line mode makes ENTER act as an action instead of a newline; it is skipped when
		// the tools' device check returns true.
		if (!gameActivity.getTools().isAmazonKindleFire()) {
			this.setSingleLine();
		}
		
		// Only an events object of the text-input kind gets change and finish reports; any other
		// kind gets just the ENTER and BACK handling in the else branch.
		if (events instanceof ITextInputViewEvents) {
			final ITextInputViewEvents textEvents = (ITextInputViewEvents) events;
			
			addTextChangedListener(new TextWatcher() {
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					textEditedFlag = true;
					textEvents.OnTextChanged(s.toString());
				}
			});
			
			
			this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						clearFocus();
						textEvents.OnTextEditFinished();
						InputMethodManager imm = (InputMethodManager)gameActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						
						return true;
					}
					
					// Other editor actions return false so the platform handles them.
					return false;
				}
			});

			this.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					// ENTER is consumed on both down and up, but work happens only on down, so one
					// press is handled once.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							_hideSoftInputPanel();
							
							if (textEditedFlag) {
								textEditedFlag = false;
								textEvents.OnTextEditFinished();
							}
						}
						
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						return _passKeyToApp(keyCode, event);
					} else if (keyCode == KeyEvent.KEYCODE_TAB) {
						// Consumed so the platform takes no action on TAB.
						return true;
					}
					
					return false;
				}
			});

		} else {
			this.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							_hideSoftInputPanel();
						}
						
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						return _passKeyToApp(keyCode, event);
					}
					return false;
				}
			});
		}

	}

	/**
	 * Builds the view for the activity that AndroidTools returns.
	 */
	public static final ITextInputView createInstance(IViewEvents events) {
		return new TextInputView(AndroidTools.getActivity(), events);
	}

	@Override
	public void add() {
		// Width and height come from bounds[2] and bounds[3]; before any setBounds call these are
		// 0, which gives a zero-size field.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds[2], bounds[3]);
		params.leftMargin = bounds[0];
		params.topMargin = bounds[1];
		parent.addView(this, params);
	}

	public void enableAutoCapitalization(final boolean value) {
		final int t = getInputType();
		// Sets or clears only the cap-words bit and keeps the other bits; a later setStyle call
		// resets it.
		setInputType(value ? InputType.TYPE_TEXT_FLAG_CAP_WORDS | t : ~InputType.TYPE_TEXT_FLAG_CAP_WORDS & t);
	}

	public void enableAutoCorrect(final boolean value) {
		final int t = getInputType();
		setInputType(value ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | t : ~InputType.TYPE_TEXT_FLAG_AUTO_CORRECT & t);
	}
	
	@Override
	public void focus() {
		// The adjust mode is set on the whole window and is not restored here.
		if (hideUnderSoftKeyboard) {
			gameActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}
		requestFocus();
		
		InputMethodManager im = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(TextInputView.this, InputMethodManager.SHOW_IMPLICIT);
		_hasFocus = true;
	}

	@Override
	public int[] getBounds() {
		// Returns the internal array itself, so callers see later changes, and writing to it
		// changes the stored bounds without moving the view.
		return bounds;
	}

	public String getTextS() {
		return getText().toString();
	}

	/**
	 * Returns whether this text is currently focused.
	 */
	public boolean hasFocus() {
		return _hasFocus;
	}

	/*
	 * The BACK key dismisses the edit before the input method handles it. The press is reported
	 * once, on its down event.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		ITextInputViewEvents textInputEvents;
		// BACK is consumed whatever its action, and focus is cleared on both down and up; the
		// dismissal is reported on down only.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_events instanceof ITextInputViewEvents) {
				textInputEvents = (ITextInputViewEvents) _events;
				if (textInputEvents != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					textInputEvents.OnTextEditDismissed();
				}
			}
			
			clearFocus();
			return true;
		}
		
		return false;
	}

	@Override
	public void remove() {
		parent.removeView(this);
	}

	@Override
	public void setBounds(int x, int y, final int width, final int height) {
		// An unchanged box returns early and avoids a layout pass.
		if ((x == bounds[0]) && (y == bounds[1]) && (width == bounds[2]) && (height == bounds[3]))
			return;
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = width;
		bounds[3] = height;

		// Before add(), only the array changes; add() applies it later.
		if (getParent() != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.leftMargin = x;
			params.topMargin = y;
			setLayoutParams(params);
		}
	}

	/**
	 * Sets the currently set font. Not supported by this view.
	 */
	public void setFont(final int nativeFontID) {
	}

	public void setMaxLength(final int length) {
		// A negative length means no limit, which leaves only the emoji filter.
		if (length < 0) {
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new EmojiFilter();
			this.setFilters(filterArray);
		} else {
			final InputFilter[] array = new InputFilter[2];
			// A length of 0 lets no text in. Suggestions are turned off whenever a limit is set,
			// and they stay off if the limit is later removed.
			array[0] = new InputFilter.LengthFilter(length);
			array[1] = new EmojiFilter();
			this.setFilters(array);
			this.setInputType(this.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
	}

	@Override
	public void setPrompt(final String prompt) {
		setHint(prompt);
	}

	/**
	 * Sets the style of the text field. Only the numeric style changes the keyboard;
	 * every other style uses plain text input.
	 */
	public void setStyle(final int nativeStyle) {
		// Replaces the whole input type and drops the flags set by enableAutoCapitalization,
		// enableAutoCorrect and setMaxLength, so it must run before them for those flags to hold.
		if (nativeStyle != TextInputStyleNumeric) {
			setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	@Override
	public void setTextColor(int value) {
		super.setTextColor(value);
	}

	public void setTextS(final String text) {
		setText(text);
	}

	public void setVisible(final boolean value) {
		if (visible != value) {
			visible = value;
			// GONE also removes the field from layout; the cached flag skips the call when nothing
			// changes.
			setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Hides the keyboard and clears the flag, but does not clear the view's platform focus.
	 */
	public void unfocus() {
		// hide keyboard
		_hideSoftInputPanel();

		setFocusableInTouchMode(true);

		_hasFocus = false;
	}

}
