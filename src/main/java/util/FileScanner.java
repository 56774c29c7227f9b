package util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class FileScanner {

	/**
	 * Has the media scanner add the file to the gallery.
	 */
	public FileScanner(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
	}
}
