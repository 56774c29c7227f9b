package util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {

	/**
	 * The default display's metrics, read afresh on every call.
	 */
	public static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
}
