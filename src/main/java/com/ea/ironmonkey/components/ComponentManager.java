/*
 * Process-wide singleton that holds an ordered list of GameComponents. add skips a component
 * already in the list, judged by equals. Each lifecycle method walks the list from front to back
 * and calls the same method on every component. GameActivity calls onCreate and createSurface from
 * its own onCreate, then passes on surface creation, new intents, resume and pause.
 */
package com.ea.ironmonkey.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Keeps the registered components, each once, and hands them the lifecycle in the order they
 * were added.
 */
public class ComponentManager
{
	private static ComponentManager s_instance = null;

	private final ArrayList<GameComponent> m_Components = new ArrayList<GameComponent>();

	public static ComponentManager getInstance() {
		return (s_instance == null) ? (s_instance = new ComponentManager()) : s_instance;
	}

	public void add(GameComponent component) {
		// The singleton components use identity equality, so adding the same instance twice still
		// gives it one call per event.
		if (!m_Components.contains(component))
			m_Components.add(component);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// A component added after this runs misses onCreate for the current activity.
		for (GameComponent component : m_Components)
			component.onCreate(activity, savedInstanceState);
	}

	public void createSurface(SurfaceView view, ViewGroup group) {
		for (GameComponent component : m_Components)
			component.createSurface(view, group);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		for (GameComponent component : m_Components)
			component.surfaceCreated(holder);
	}

	public void onNewIntent(Intent intent) {
		for (GameComponent component : m_Components)
			component.onNewIntent(intent);
	}

	public void onResume() {
		for (GameComponent component : m_Components)
			component.onResume();
	}

	public void onPause() {
		for (GameComponent component : m_Components)
			component.onPause();
	}
}
