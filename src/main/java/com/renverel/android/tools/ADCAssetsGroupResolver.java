/*
 * Sorts the device screen into one of three asset groups and a content scale, based on the real
 * display size converted to density-independent units. The three public getters each rerun
 * getAssetGroupScale and read one field of its result, so nothing is cached or shared between
 * calls. resolveResolution reports the raw pixel size separately, in a ScreenResolution whose
 * equality ignores orientation.
 */
package com.renverel.android.tools;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.ea.games.simsfreeplay.GameActivity;

import java.lang.reflect.Method;

public final class ADCAssetsGroupResolver
{
	private static final int ASSET_GROUP_LARGE = 1;
	private static final int ASSET_GROUP_SMALL = 2;
	private static final int ASSET_GROUP_EXTRA_LARGE = 3;

	private static final float LEGACY_SMALL_WIDTH = 970f;
	private static final float LEGACY_SMALL_HEIGHT = 600f;
	private static final float SMALL_MIN_WIDTH = 725f;
	private static final float SMALL_MIN_HEIGHT = 460f;

	private static final float PHABLET_ASPECT_THRESHOLD = 1.6166667f;
	private static final float MEDIUM_MIN_WIDTH = 1200f;
	private static final float MEDIUM_MIN_HEIGHT = 730f;

	/**
	 * Result of one classification; scale is the content scale that getContentScale returns.
	 */
	public static class AssetGroupScale
	{
		public int assetGroup;
		public float scale;
		public boolean isPhablet;

		public AssetGroupScale(int assetGroup, float scale, boolean isPhablet)
		{
			this.assetGroup = assetGroup;
			this.scale = scale;
			this.isPhablet = isPhablet;
		}
	};

	public static boolean checkIsPhablet(GameActivity activity)
	{
		AssetGroupScale assetGroupScale = getAssetGroupScale(activity);
		return assetGroupScale.isPhablet;
	}

	public static int getAssetGroup(GameActivity activity)
	{
		AssetGroupScale assetGroupScale = getAssetGroupScale(activity);
		return assetGroupScale.assetGroup;
	}

	/**
	 * Uses the long and short screen axes rather than width and height, so the result does not
	 * depend on orientation.
	 */
	private static AssetGroupScale getAssetGroupScale(GameActivity activity)
	{
		int deviceWidth = 0;
		int deviceHeight = 0;
		int assetGroup = -1;
		float greaterDimensionInDip = -1;
		float smallerDimensionInDip = -1;
		boolean isPhablet = false;

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		deviceWidth = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;

		// get the real resolution including things like the soft nav bar
		try
		{
			// API 17 and later read the real size, soft navigation bar included; older versions
			// call the hidden raw-size getters by reflection. If either path throws, the sizes
			// from getMetrics stay in use.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				display.getRealMetrics(metrics);
				deviceWidth = metrics.widthPixels;
				deviceHeight = metrics.heightPixels;
			}
			else
			{
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				deviceWidth = (Integer) mGetRawW.invoke(display);
				deviceHeight = (Integer) mGetRawH.invoke(display);
			}
		}
		catch (Exception e)
		{

		}
		// These still hold pixels until they are divided by factor below.
		greaterDimensionInDip = Math.max(deviceWidth, deviceHeight);
		smallerDimensionInDip = Math.min(deviceWidth, deviceHeight);

		String model = Build.MODEL;
		float densityContinuous = metrics.xdpi / 160f;
		float densityRounded = metrics.density;

		// Above a rounded density of 2 the continuous density is used
		float factor = (densityRounded <= 2f) ? densityRounded : densityContinuous;

		greaterDimensionInDip /= factor;
		smallerDimensionInDip /= factor;

		// Decide whether it is a tablet, phone, phablet or something else
		final float tabletOrPhabletLongAxisThreshold = LEGACY_SMALL_WIDTH;
		final float tabletOrPhoneShortAxisThreshold = LEGACY_SMALL_HEIGHT;

		// For example, 2560x1600 px at factor 2 gives 1280x800 dip, which meets both the 970/600
		// and the 1200/730 minimums, so the group is EXTRA_LARGE with scale 2.
		if (greaterDimensionInDip >= tabletOrPhabletLongAxisThreshold && smallerDimensionInDip >= tabletOrPhoneShortAxisThreshold)
		{
			if (greaterDimensionInDip >= MEDIUM_MIN_WIDTH && smallerDimensionInDip >= MEDIUM_MIN_HEIGHT)
			{
				assetGroup = ASSET_GROUP_EXTRA_LARGE;
			}
			else
			{
				assetGroup = ASSET_GROUP_LARGE;
			}
			isPhablet = false;
		}
		else if (greaterDimensionInDip >= SMALL_MIN_WIDTH && smallerDimensionInDip >= SMALL_MIN_HEIGHT)
		{
			// In the middle band, squarer screens are scaled by the long axis against 970 and
			// longer screens by the short axis against 600. For example, 1920x1080 px at factor 2
			// gives 960x540 dip with an aspect of about 1.78, so the scale is 540/600 = 0.9, times
			// 2 = 1.8. That is at least 1, so the result is LARGE, a phablet, with a content scale
			// of 1.8.
			final float aspect = greaterDimensionInDip / smallerDimensionInDip;
			float scale = 1f;

			if (aspect < PHABLET_ASPECT_THRESHOLD)
			{
				if (greaterDimensionInDip < tabletOrPhabletLongAxisThreshold)
				{
					scale = (greaterDimensionInDip / tabletOrPhabletLongAxisThreshold);
				}
			}
			else
			{
				if (smallerDimensionInDip < tabletOrPhoneShortAxisThreshold)
				{
					scale = (smallerDimensionInDip / tabletOrPhoneShortAxisThreshold);
				}
			}

			scale *= factor;

			if (scale >= 1f)
			{
				assetGroup = ASSET_GROUP_LARGE;
				factor = scale;
				isPhablet = true;
			}
			else
			{
				assetGroup = ASSET_GROUP_SMALL;
				isPhablet = false;
			}
		}
		else
		{
			assetGroup = ASSET_GROUP_SMALL;
			isPhablet = false;
		}

		// These models are forced to ASSET_GROUP_SMALL
		if (model.startsWith("SM-N985") || model.startsWith("SM-N986"))
		{
			assetGroup = ASSET_GROUP_SMALL;
		}

		if (assetGroup == ASSET_GROUP_LARGE || assetGroup == ASSET_GROUP_SMALL || assetGroup == ASSET_GROUP_EXTRA_LARGE)
		{
			// valid asset group
		}
		else
		{
			Log.e("ADCAssetsGroupResolver", "unknown assetGroup " + assetGroup);
		}

		// scale is the density factor, unless the phablet branch replaced it.
		AssetGroupScale assetGroupScale = new AssetGroupScale(assetGroup, factor, isPhablet);

		return assetGroupScale;
	}

	public static float getContentScale(GameActivity activity)
	{
		AssetGroupScale assetGroupScale = getAssetGroupScale(activity);
		return assetGroupScale.scale;
	}

	public final static class ScreenResolution
	{
		public final int width, height;

		public ScreenResolution(int width, int height)
		{
			this.width = width;
			this.height = height;
		}

		@Override
		public boolean equals(Object object)
		{
			if (!(object instanceof ScreenResolution))
			{
				return false;
			}
			ScreenResolution that = (ScreenResolution) object;
			// Width and height match in either order, so a portrait and a landscape reading of the
			// same display compare equal.
			return ((this.width == that.width && this.height == that.height) || (this.width == that.height && this.height == that.width));
		}

		@Override
		public String toString()
		{
			return width + "x" + height;
		}
	};

	/**
	 * The display's real size in pixels, including any soft navigation bar.
	 */
	public static ScreenResolution resolveResolution(GameActivity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		ScreenResolution screenResolution = new ScreenResolution(metrics.widthPixels, metrics.heightPixels);

		return screenResolution;
	}
}
