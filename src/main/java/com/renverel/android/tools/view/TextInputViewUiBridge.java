/*
 * Exposes a text input view to native code. Each setter is forwarded through _run, which executes
 * it on the UI thread and waits. Events raised by the inner view come back through getEventsBridge
 * and are passed on to native methods. The inner view is created in the base constructor, so
 * getEventsBridge is called there, before this class's own field initializers run. The last text
 * seen is cached in sText so that reads need no thread switch.
 */
package com.renverel.android.tools.view;

import androidx.annotation.Keep;

import com.ea.games.simsfreeplay.GameActivity;
import com.renverel.android.tools.AndroidTools;

/**
 * <p>
 * A TextField bridge (C++ <-> Java) that forwards calls to an inner
 * text input view and reports its events to native code.
 * </p>
 */
@Keep
abstract public class TextInputViewUiBridge<TView extends ITextInputView> extends ViewUiBridge<TView> implements ITextInputView {
	/*
	 * The last text reported by the inner view.
	 */
	private String sText = "";

	public TextInputViewUiBridge(final GameActivity gameActivity) {
		super(gameActivity);
	}

	/**
	 * Kept from shrinking so it can be looked up by name; returns an anonymous bridge whose inner
	 * view is a TextInputView wired to this bridge's events.
	 */
	@Keep
	public final static ITextInputView createInstance() {
		return new TextInputViewUiBridge<ITextInputView>(AndroidTools.getActivity()) {
			@Override
			public ITextInputView createInnerView() {
				// activity is already set here, because the base constructor assigns it before
				// calling _run.
				return new TextInputView(activity, getEventsBridge());
			}
		};
	}

	@Override
	public void enableAutoCapitalization(final boolean value) {
		_run(new Runnable() {
			@Override
			public void run() {
				view.enableAutoCapitalization(value);
			}
		});
	}

	@Override
	public void enableAutoCorrect(final boolean value) {
		_run(new Runnable() {
			@Override
			public void run() {
				view.enableAutoCorrect(value);
			}
		});
	}

	@Override
	public void focus() {
		_run(new Runnable() {
			@Override
			public void run() {
				view.focus();
			}
		});
	}

	@Override
	public int[] getBounds() {
		// Reads on the calling thread without _run, and so does hasFocus below.
		return view.getBounds();
	}

	@Override
	public String getTextS() {
		// Returns the cached copy instead of reading the view, so a call from any thread avoids
		// the UI thread.
		return sText;
	}

	@Override
	public boolean hasFocus() {
		return view.hasFocus();
	}

	@Override
	public void setBounds(final int x, final int y, final int width, final int height) {
		_run(new Runnable() {
			@Override
			public void run() {
				view.setBounds(x, y, width, height);
			}
		});
	}

	@Override
	public void setFont(final int nativeFontID) {
		_run(new Runnable() {
			@Override
			public void run() {
				view.setFont(nativeFontID);
			}
		});
	}

	@Override
	public void setMaxLength(final int length) {
		_run(new Runnable() {
			@Override
			public void run() {
				view.setMaxLength(length);
			}
		});
	}

	@Override
	public void setPrompt(final String prompt) {
		_run(new Runnable() {
			@Override
			public void run() {
				view.setPrompt(prompt);
			}
		});
	}

	@Override
	public void setStyle(final int nativeStyle) {
		_run(new Runnable() {
			@Override
			public void run() {
				view.setStyle(nativeStyle);
			}
		});
	}

	@Override
	public void setTextColor(final int value) {
		_run(new Runnable() {
			@Override
			public void run() {
				view.setTextColor(value);
			}
		});
	}

	@Override
	public void setTextS(final String s) {
		_run(new Runnable() {
			@Override
			public void run() {
				view.setTextS(s);
			}
		});
	}

	@Override
	public void setVisible(final boolean visible) {
		_run(new Runnable() {
			@Override
			public void run() {
				view.setVisible(visible);
			}
		});        
	}

	@Override
	public void unfocus() {
		_run(new Runnable() {
			@Override
			public void run() {
				view.unfocus();
			}
		});
	}

	@Override
	public ITextInputViewEvents getEventsBridge() {
		// Returns a new object on each call; the one created during the base constructor is the
		// one handed to the view.
		return new ITextInputViewEvents() {

			@Override
			public void OnTextChanged(final String sText) {
				// _callBack runs the task at once, so native code receives the event on the thread
				// where the view raised it.
				_callBack(new Runnable() {
					@Override
					public void run() {
						// The text is cached before native code is notified, so a getTextS call
						// made from the native handler already sees the new text.
						TextInputViewUiBridge.this.sText = sText;
						TextInputViewUiBridge.this.OnTextChanged(sText);
					}
				});
			}

			@Override
			public void OnTextEditDismissed() {
				_callBack(new Runnable() {
					@Override
					public void run() {
						TextInputViewUiBridge.this.OnTextEditDismissed();
					}
				});
			}

			@Override
			public void OnTextEditFinished() {
				_callBack(new Runnable() {
					@Override
					public void run() {
						TextInputViewUiBridge.this.OnTextEditFinished();
					}
				});
			}
			
		};
		
	}

	/**
	 * Implemented in native code; the event methods above are the only callers.
	 */
	private native void OnTextChanged(final String sText);

	private native void OnTextEditDismissed();

	private native void OnTextEditFinished();

}
