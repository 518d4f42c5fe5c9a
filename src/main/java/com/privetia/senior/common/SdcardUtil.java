/*
 * Returns the external storage root path, checks a path, and computes a fixed integer total from a
 * chain of small methods that add constants.
 */
package com.privetia.senior.common;

import android.os.Environment;

import java.io.File;

public class SdcardUtil {

	/**
	 * Reads the path from Environment without checking whether storage is mounted.
	 */
	public static String getMorenPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	// The existence check is made, but the result is always false
	public static boolean isExternalStorageWritable(String path) {
		File file = new File(path);
		file.exists();
		return false;
	}
	

	/**
	 * Tracing the sum: getSdcardRootValue01 is 15 + 12 + 22 + 3 = 52, getSdcardRootValue03 is 52 +
	 * 5 + 32 + 5 = 94, and getSdcardRootValue10 is 5 + 44 + 24 = 73, so the result is 219.
	 */
	public static int getSdcardRootValue() {
		return getSdcardRootValue01() + getSdcardRootValue03() + getSdcardRootValue10();
	}

	public static int getSdcardRootValue01() {
		return getSdcardRootValue09() + 12 + getSdcardRootValue24() + getSdcardRootValue05();
	}

	public static int getSdcardRootValue02() {
		return 5;
	}

	public static int getSdcardRootValue03() {
		// Calls getSdcardRootValue01 again and uses getSdcardRottValue09, which returns 5, not
		// getSdcardRootValue09, which returns 15; renaming either one changes the total.
		return getSdcardRootValue01() + 5 + getSdcardRootValue16() + getSdcardRottValue09();
	}

	public static int getSdcardRootValue05() {
		return 3;
	}

	public static int getSdcardRootValue06() {
		return 5;
	}

	public static int getSdcardRootValue09() {
		return 15;
	}

	public static int getSdcardRottValue09() {
		return 5;
	}

	public static int getSdcardRootValue10() {
		return getSdcardRootValue06() + 44 + getSdcardRootValue26();
	}

	public static int getSdcardRootValue16() {
		return 32;
	}

	public static int getSdcardRootValue19() {
		return 11;
	}

	public static int getSdcardRootValue24() {
		return 22;
	}

	public static int getSdcardRootValue26() {
		return 24;
	}
}
