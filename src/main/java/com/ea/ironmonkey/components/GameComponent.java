/*
 * Subclasses override only the hooks they need. GameActivity triggers onCreate and createSurface
 * once from its onCreate, surfaceCreated for each surface, onNewIntent for each intent, and
 * onResume and onPause only after initalise().
 */
package com.ea.ironmonkey.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * A part of the game that follows the activity's lifecycle. ComponentManager hands each call on
 * to every registered component; the defaults do nothing.
 */
public class GameComponent
{
	public void onCreate(Activity activity, Bundle savedInstanceState) { }

	public void createSurface(SurfaceView view, ViewGroup group) { }

	public void surfaceCreated(SurfaceHolder holder) { }

	public void onNewIntent(Intent intent) { }

	public void onResume() { }

	public void onPause() { }
}
