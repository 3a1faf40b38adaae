/*
 * KeyEvent subclass built as a copy of an existing event, then passed to the onCross key hooks.
 */
package com.renverel.android.main.crossActivity;

import android.view.KeyEvent;

public class CrossKeyEvent extends KeyEvent
{
	public CrossKeyEvent(KeyEvent keyEvent)
	{
		super(keyEvent);
	}
}
