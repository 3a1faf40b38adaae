/*
 * Lazily created singleton whose only hook is onCreate; each activity it is handed gets the volume
 * stream set again.
 */
package com.ea.ironmonkey.components;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

/**
 * Makes the volume keys control the game's music and effects stream while the game is shown.
 */
public class AudioComponent extends GameComponent
{
	private static AudioComponent s_instance = null;

	public static AudioComponent GetInstance() {
		return (s_instance == null) ? (s_instance = new AudioComponent()) : s_instance;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Without this, the volume keys change the ringer volume whenever no sound is playing.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
