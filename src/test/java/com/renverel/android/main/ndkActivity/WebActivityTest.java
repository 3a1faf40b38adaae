/*
 * Checks that the URL helpers in AndroidTools start WebActivity with the page and an optional
 * language, and that external links open through ACTION_VIEW. shownPage runs the started intent
 * through a full WebActivity lifecycle and reads the WebView it shows.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ea.games.simsfreeplay.GameActivity;
import com.ea.games.simsfreeplay.StartedApp;
import com.renverel.android.tools.AndroidTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest
{
	private static WebView shownPage(Intent intent)
	{
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// Assumes the WebView is the first child of the content frame; otherwise the cast fails.
		return (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void aUrlOpensWebActivityShowingThatPageInTheGivenLanguage()
	{
		GameActivity activity = StartedApp.start();
		AndroidTools.OpenURLEx("https://example.com/help", "fr");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		WebView page = shownPage(intent);
		assertEquals("https://example.com/help", shadowOf(page).getLastLoadedUrl());
		// The language goes out as an Accept-Language header on the load.
		assertEquals("fr", shadowOf(page).getLastAdditionalHttpHeaders().get("Accept-Language"));

		AndroidTools.OpenURL("https://example.com/news");
		page = shownPage(shadowOf(activity).getNextStartedActivity());
		assertEquals("https://example.com/news", shadowOf(page).getLastLoadedUrl());
		// Without a language, no extra headers are sent at all.
		assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().isEmpty());
	}

	@Test
	public void onlyStoreLinksOpenExternallyInANewTask()
	{
		GameActivity activity = StartedApp.start();
		AndroidTools.OpenURLExternal("market://details?id=example");
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// A store link must start in a new task, while the plain web link below must not.
		assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		AndroidTools.OpenURLExternal("https://example.com/");
		assertFalse((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
