/*
 * Checks TextInputViewUiBridge, the engine-facing handle for an on-screen text field. Each call
 * must reach the TextInputView on the UI thread, and edits must come back as engine callbacks. The
 * field is made with createInstance, its view is read from the bridge, and the log is cleared
 * after setup.
 */
package com.renverel.android.tools.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.ea.games.simsfreeplay.EngineLog;
import com.ea.games.simsfreeplay.GameActivity;
import com.ea.games.simsfreeplay.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextInputViewUiBridgeTest
{
	private GameActivity activity;
	private ITextInputView field;
	private TextInputView view;

	@Before
	public void createField() throws Exception
	{
		activity = StartedApp.start();
		field = TextInputViewUiBridge.createInstance();
		// The bridge's view field is read directly so the test can act on the widget as a user
		// would.
		view = (TextInputView) ((TextInputViewUiBridge<?>) field).view;
		EngineLog.clear();
	}

	@Test
	public void fieldIsAddedStyledTypedIntoFinishedDismissedHiddenAndRemoved() throws Exception
	{
		field.setBounds(10, 20, 300, 40);
		field.add();
		field.setStyle(ITextInputView.TextInputStyleNumeric);
		field.setTextColor(Color.RED);
		field.focus();
		field.setTextS("42");
		// IME_ACTION_DONE gives OnTextEditFinished, and the back key seen before the IME gives
		// OnTextEditDismissed.
		view.onEditorAction(EditorInfo.IME_ACTION_DONE);
		view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertSame(activity.getViewParent(), view.getParent());
		// The bounds map to the left and top margins and to the width and height of the
		// RelativeLayout params.
		assertArrayEquals(new int[] {10, 20, 300, 40}, new int[] {params.leftMargin, params.topMargin, params.width, params.height});
		assertEquals(InputType.TYPE_CLASS_NUMBER, view.getInputType());
		assertEquals(Color.RED, view.getCurrentTextColor());
		assertTrue(field.hasFocus());
		// Focusing sets the window to adjust nothing for the soft keyboard, so the layout stays
		// put when the keyboard appears.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING,
				activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		assertEquals("42", field.getTextS());
		// setTextS reports its text through OnTextChanged, just as a typed edit does.
		assertEquals(Arrays.asList("engine: TextInputViewUiBridge.OnTextChanged(42)", "engine: TextInputViewUiBridge.OnTextEditFinished()",
				"engine: TextInputViewUiBridge.OnTextEditDismissed()"), EngineLog.lines());
		field.setVisible(false);
		assertEquals(View.GONE, view.getVisibility());
		field.remove();
		assertNull(view.getParent());
	}

	@Test
	public void emojiInsertionsAndTextBeyondTheMaxLengthAreRejected()
	{
		field.setMaxLength(4);
		field.setTextS("a");
		// An insertion holding an emoji is refused whole, so even its "b" is lost.
		view.append("b\uD83D\uDE00");
		// Text past the limit is cut rather than refused: "a" plus "bcdef" keeps only "abcd".
		view.append("bcdef");
		assertEquals("abcd", view.getTextS());
	}

	@Test
	public void enterFinishesTheEditOnlyAfterAChange() throws Exception
	{
		field.setTextS("a");
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The second Enter finds no change since the first, so it reports nothing.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(Arrays.asList("engine: TextInputViewUiBridge.OnTextChanged(a)", "engine: TextInputViewUiBridge.OnTextEditFinished()"),
				EngineLog.lines());
	}

	@Test
	public void callsFromAnotherThreadWaitUntilTheUiThreadRunsThem() throws Exception
	{
		Thread engine = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// This call blocks the thread until the main looper runs it.
				field.setTextS("late");
			}
		});
		engine.start();
		engine.join(200);
		assertTrue(engine.isAlive());
		// After 200 ms the call is still waiting and has not changed the text.
		assertEquals("", view.getTextS());
		// Drains the main looper up to 200 times, 10 ms apart, until the thread finishes.
		for (int i = 0; i < 200 && engine.isAlive(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			engine.join(10);
		}
		assertFalse(engine.isAlive());
		assertEquals("late", view.getTextS());
	}
}
