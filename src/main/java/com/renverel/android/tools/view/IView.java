package com.renverel.android.tools.view;

import androidx.annotation.Keep;

/**
 * Basic operations available on a platform view.
 */
@Keep
public interface IView {
	
	/**
	 * Attaches the view to its parent at the current bounds.
	 */
	public void add();

	public int getHeight();

	public int getWidth();

	public void remove();

	public static interface IViewEvents {
		
	}

}
