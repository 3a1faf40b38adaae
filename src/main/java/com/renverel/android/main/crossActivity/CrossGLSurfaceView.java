/*
 * GLSurfaceView that turns Android key, touch and trackball input into CrossKeyEvent and
 * CrossMotionEvent objects and passes them to overridable onCross hooks, which here all return
 * false. Each pointer's touch position is packed into one int and kept in one of two four-slot
 * arrays, one for touchpad input and one for other touches. A move within a density-based slop of
 * the last kept position is dropped, until a second pointer goes down or a move leaves the slop;
 * after that every move passes until up or cancel.
 */
package com.renverel.android.main.crossActivity;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class CrossGLSurfaceView extends GLSurfaceView
{
	/**
	 * Last kept packed position per touch index, with x in the upper 16 bits and y in the lower
	 * 16; altPointerPositions plays the same role for touchpad events.
	 */
	public final int[] pointerPositions = new int[4];
	public final int[] altPointerPositions = new int[4];
	/**
	 * Set when a second pointer goes down or a move leaves the slop; while it is set, moves skip
	 * the slop check.
	 */
	public boolean pointerActive = false;
	public final int touchSlop;

	public Method getSourceMethod = null;

	public CrossGLSurfaceView(Context context)
	{
		super(context);

		setFocusable(true);
		setFocusableInTouchMode(true);

		try
		{
			// looked up reflectively; stays null where MotionEvent has no getSource
			getSourceMethod = Class.forName("android.view.MotionEvent").getMethod("getSource");
		}
		catch(Exception e)
		{
		}

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Slop distance in the same units as the event coordinates; densities not listed use 16.
		switch(displayMetrics.densityDpi)
		{
		case DisplayMetrics.DENSITY_HIGH: touchSlop = 32; break;
		case DisplayMetrics.DENSITY_LOW: touchSlop = 8; break;
		case DisplayMetrics.DENSITY_MEDIUM: touchSlop = 16; break;
		case DisplayMetrics.DENSITY_TV:  touchSlop = 16; break;
		default: touchSlop = 16;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return onCrossKeyDown(keyCode, new CrossKeyEvent(event));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return onCrossKeyUp(keyCode, new CrossKeyEvent(event));
	}

	public boolean isTouchpadEvent(MotionEvent event)
	{
		// touchpad events report InputDevice.SOURCE_TOUCHPAD as their source
      	if(getSourceMethod != null)
      	{
      		try
      		{
      			return ((Integer)getSourceMethod.invoke(event)).intValue() == InputDevice.SOURCE_TOUCHPAD;
      		}
      		catch(Exception e)
      		{
      			e.printStackTrace();
      			return false;
      		}
      	}
		return false;
	}

	public final boolean isWithinTouchSlop(int first, int second)
	{
		// Example: x 100 and y 200 pack to 6553800; moving to x 120, y 215 gives a distance of 25,
		// inside a slop of 32, so that move is dropped.
		int x1 = first >> 16;
		int y1 = first & 0xffff;
		int x2 = second >> 16;
		int y2 = second & 0xffff;
		double distance = Math.hypot(x2 - x1, y2 - y1);
		return distance <= touchSlop;
	}
	
	public final CrossMotionEvent buildTouchEvent(int type, int touchIndex, float x, float y, int touchCount, boolean pointerMode)
	{
		int position = (Math.round(x) << 16) | (Math.round(y) & 0xffff);
		int[] positions = pointerMode ? altPointerPositions : pointerPositions;

		switch(type)
		{
			case MotionEvent.ACTION_DOWN:
				positions[touchIndex] = position;
				if(touchIndex > 0)
					pointerActive = true;
				break;
			
			case MotionEvent.ACTION_UP:
				pointerActive = false;
				break;

			case MotionEvent.ACTION_CANCEL:
				pointerActive = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// A move that passes stores its position and sets pointerActive, so later moves
				// skip the slop check until up or cancel.
				if(pointerActive || !isWithinTouchSlop(positions[touchIndex], position))
				{
					positions[touchIndex] = position;
					pointerActive = true;
				}
				else {
					return null;
				}
				break;						
		}

		return new CrossMotionEvent(type, touchIndex, x, y, touchCount, pointerMode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Capped at 4 to match the size of the position arrays.
		int touchCount = Math.min(event.getPointerCount(), 4);
		int type = event.getAction() & MotionEvent.ACTION_MASK;
		int touchIndex = 0;

		switch(type)
		{
			case MotionEvent.ACTION_DOWN:
				touchIndex = 0;
				type = MotionEvent.ACTION_DOWN;
				break;
			// A secondary pointer going down or up is always reported as touch index 1.
			case MotionEvent.ACTION_POINTER_DOWN:
				touchIndex = 1;
				type = MotionEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_UP:
				type = MotionEvent.ACTION_UP;
				touchIndex = 0;
			    break;
			case MotionEvent.ACTION_POINTER_UP:
				type = MotionEvent.ACTION_UP;
				touchIndex = 1;
			    break;
		}
		
		boolean pointerMode = isTouchpadEvent(event);
		if (type == MotionEvent.ACTION_UP || type == MotionEvent.ACTION_DOWN)
		{
			CrossMotionEvent e = buildTouchEvent(type, touchIndex, event.getX(touchIndex), event.getY(touchIndex), touchCount, pointerMode);
			if (e != null)
				onCrossTouch(e);
		}
		else
		{
			// Other actions, such as moves, are sent once for each tracked pointer, with the raw
			// action value.
			for (int i = 0; i < touchCount; i++)
			{
				CrossMotionEvent e = buildTouchEvent(event.getAction(), i, event.getX(i), event.getY(i), touchCount, pointerMode);
				if (e != null)
					onCrossTouch(e);
			}
		}
		
		// The event is always consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		onCrossTrackball(new CrossMotionEvent(event.getAction(), 0, event.getX(), event.getY(), 1, false));
		// Returning false leaves the trackball event unconsumed.
		return false;
	}

	public boolean onCrossKeyDown(int keyCode, CrossKeyEvent event)
	{
		return false;
	}

	public boolean onCrossKeyUp(int keyCode, CrossKeyEvent event)
	{
		return false;
	}
	
	public boolean onCrossTouch(CrossMotionEvent motionEvent)
	{
		return false;
	}
	
	public boolean onCrossTrackball(CrossMotionEvent motionEvent)
	{
		return false;
	}
	
	public void setRenderer(CrossRenderer renderer)
	{
		super.setRenderer(renderer);
	}
}
