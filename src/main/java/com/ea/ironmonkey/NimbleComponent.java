/*
 * Lazily created singleton that overrides no hook, so ComponentManager's calls reach only the base
 * class's empty defaults.
 */
package com.ea.ironmonkey;

import com.ea.ironmonkey.components.GameComponent;

/**
 * The Nimble library's place among the game components. The library itself is native code that
 * GameActivity loads; this component has nothing of its own to do with the lifecycle.
 */
public class NimbleComponent extends GameComponent
{
	private static NimbleComponent s_instance = null;

	public static NimbleComponent GetInstance() {
		return (s_instance == null) ? (s_instance = new NimbleComponent()) : s_instance;
	}
}
