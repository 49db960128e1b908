/*
 * Static helpers for URL encoding, timestamp strings, path splitting and size display.
 */
package teltarix.comm;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringHelper {

	public static String urlEncoder(String str) {
		String re = str;
		try {
			re = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// 编码失败时返回原字符串
		}
		return re;
	}

	@SuppressLint("SimpleDateFormat")
	public static String nowDateTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new Date());
	}

	@SuppressLint("SimpleDateFormat")
	public static String numberCode() {
		// Timestamps have one-second resolution, so two calls in the same second return the same
		// code.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return sDateFormat.format(new Date());
	}

	/**
	 * Returns the text after the last "/", so "a/b/c.jpg" gives "c.jpg". split drops trailing
	 * empty strings, so "a/b/" gives "b".
	 */
	public static String getFileName(String file) {
		String[] p = file.split("\\/");
		String fileName;
		if (p.length > 1) {
			fileName = p[p.length - 1];
		} else {
			fileName = file;
		}
		return fileName;
	}

	/**
	 * "x.tar.gz" gives "gz" and a name without a dot gives "". ".bashrc" splits into "" and
	 * "bashrc", so it gives "bashrc".
	 */
	public static String getFileExtension(String file) {
		String ext = "";
		String[] f = file.split("\\.");
		if (f.length > 1) {
			ext = f[f.length - 1];
		}
		return ext;
	}

	/**
	 * 检测字符串是否为null
	 * 
	 * @param str
	 * @return 为null则返回true，否则返回false
	 */
	public static boolean isNull(String str) {
		return str == null;

	}

	/**
	 * Sizes below 1 MiB are shown in whole truncated kilobytes, so 1536 gives "1K". Larger sizes
	 * get one decimal, so 1572864 gives "1.5M".
	 */
	public static String formatStoreSize(long size) {
		String ret;
		if (size < 1024 * 1024)
			ret = String.format("%dK", size / 1024);
		else
			ret = String.format("%.1fM", (double) size / 1024 / 1024);
		return ret;
	}

	/**
	 * n must lie between 0 and the string length, or substring throws.
	 */
	public static String getRightString(String str, int n) {
		return str.substring(str.length() - n);
	}
}
