package util;

import android.content.res.Resources;

public class ScreenSizeUtil {

	/**
	 * True when the screen is at least widthDp density-independent pixels wide, as a banner slot
	 * of that width needs.
	 */
	public static boolean isScreenAtLeast(int widthDp, Resources resources) {
		return resources.getConfiguration().screenWidthDp >= widthDp;
	}
}
