package teltarix.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件辅助类: the folder of the face pictures, and the free space for downloads.
 */
public class FileHelper {

	/**
	 * The face-picture folder, made if missing, ending in "/".
	 */
	public static String getPhotoPath(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "pictures");
		}
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	public static boolean checkExists(String fullPath) {
		return fullPath != null && fullPath.length() > 0 && new File(fullPath).exists();
	}

	/**
	 * Writes bitmap as PNG to getPhotoPath(context)+fileName, overwriting; false for a null bitmap.
	 */
	public static boolean writePNGFile(Context context, Bitmap bitmap, String fileName) {
		if (bitmap == null || context == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getPhotoPath(context) + fileName);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Free bytes on the external storage, where the downloaded APK goes.
	 */
	public static long getFreeDiskSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}
}
