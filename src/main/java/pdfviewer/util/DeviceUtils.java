/*
 * Reads the current resource configuration to report the screen size class and orientation; both
 * checks return false for a null context.
 */
package pdfviewer.util;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {
	
	public static boolean isTablet(Context context) {
		if (context == null) return false;
		// The mask isolates the size bits, so LARGE and XLARGE layouts pass the >= test while
		// SMALL and NORMAL return false.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Checks whether the device is in landscape orientation.
	 */
	public static boolean isLandscape(Context context) {
		if (context == null) return false;
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
