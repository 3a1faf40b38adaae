/*
 * Checks how CrossGLSurfaceView turns platform touch events into CrossMotionEvent callbacks. An
 * anonymous subclass records each callback as "type index x,y count", with " pad" added in pointer
 * mode. The touch helper builds MotionEvents for a chosen input source, with one pointer per
 * coordinate pair.
 */
package com.renverel.android.main.crossActivity;

import static org.junit.Assert.assertEquals;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.ea.games.simsfreeplay.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrossGLSurfaceViewTest
{
	/**
	 * Pointer index 1 shifted into the action's index bits, so ACTION_POINTER_DOWN | SECOND means
	 * the second pointer went down or up.
	 */
	private static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	private final List<String> received = new ArrayList<String>();
	private CrossGLSurfaceView view;

	@Before
	public void createView()
	{
		view = new CrossGLSurfaceView(StartedApp.start())
		{
			@Override
			public boolean onCrossTouch(CrossMotionEvent e)
			{
				received.add(e.type + " " + e.touchIndex + " " + (int) e.x + "," + (int) e.y + " " + e.touchCount + (e.pointerMode ? " pad" : ""));
				return true;
			}
		};
	}

	/** Sends a touch with one pointer per x, y pair. */
	private void touch(int source, int action, float... xy)
	{
		// Pointer ids equal their indexes, and a trailing odd coordinate is dropped by the integer
		// division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Event time, meta state and flags are zero and precision is 1 on both axes; only the
		// source changes between tests.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, source, 0));
	}

	@Test
	public void subclassReceivesDownMoveBeyondTheSlopSecondPointerAndUp()
	{
		int screen = InputDevice.SOURCE_TOUCHSCREEN;
		touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
		// A 10 px move from the down point gives no callback, while the 30 px move below is
		// reported as type 2.
		touch(screen, MotionEvent.ACTION_MOVE, 110, 100);
		touch(screen, MotionEvent.ACTION_MOVE, 130, 100);
		touch(screen, MotionEvent.ACTION_POINTER_DOWN | SECOND, 130, 100, 300, 200);
		touch(screen, MotionEvent.ACTION_POINTER_UP | SECOND, 130, 100, 300, 200);
		touch(screen, MotionEvent.ACTION_UP, 130, 100);
		// The types read 0 for down, 1 for up and 2 for move, and each pointer event carries its
		// index and the count of touches at that moment.
		assertEquals(Arrays.asList("0 0 100,100 1", "2 0 130,100 1", "0 1 300,200 2", "1 1 300,200 2", "1 0 130,100 1"), received);
	}

	@Test
	public void touchpadTouchesArePointerModeAndSmallMovesPassWhileASecondFingerIsDown()
	{
		int pad = InputDevice.SOURCE_TOUCHPAD;
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_POINTER_DOWN | SECOND, 100, 100, 200, 100);
		// A 1 px move is reported because a second finger is down, with one callback per pointer.
		touch(pad, MotionEvent.ACTION_MOVE, 101, 100, 201, 100);
		assertEquals(Arrays.asList("0 0 100,100 1 pad", "0 1 200,100 2 pad", "2 0 101,100 2 pad", "2 1 201,100 2 pad"), received);
	}
}
