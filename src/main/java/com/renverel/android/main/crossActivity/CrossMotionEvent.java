/*
 * Immutable value for one pointer: action, index, position and pointer count, plus the touchpad
 * flag, all set once by the constructor.
 */
package com.renverel.android.main.crossActivity;

/**
 * A touch or trackball event as CrossGLSurfaceView hands it to its subclasses.
 */
public class CrossMotionEvent
{
	/** MotionEvent action: ACTION_DOWN, ACTION_UP, ACTION_MOVE or ACTION_CANCEL. */
	public final int type;
	public final int touchIndex;
	public final float x;
	public final float y;
	public final int touchCount;
	/** True for touchpad events. */
	public final boolean pointerMode;

	public CrossMotionEvent(int type, int touchIndex, float x, float y, int touchCount, boolean pointerMode)
	{
		this.type = type;
		this.touchIndex = touchIndex;
		this.x = x;
		this.y = y;
		this.touchCount = touchCount;
		this.pointerMode = pointerMode;
	}
}
