/*
 * Converts an AMR file into a WAV file beside it through the native convert function of the
 * jsb-codec library, which is loaded when the class is first used.
 */
package com.nd.media.amr;

import java.io.File;
import java.io.IOException;

public class Amr2WavDecoder {
	static {
		System.loadLibrary("jsb-codec");
	}

	public static String translateFile(String amrPath) {
		File file = new File(amrPath);
		// Drops the last four characters, so "/sdcard/a.amr" becomes "/sdcard/a.wav"; an older WAV
		// at that path is replaced.
		String basePath = amrPath.substring(0,amrPath.length() - 4);
		File wavFile = new File(basePath + ".wav");
		if (wavFile.exists()) {
			wavFile.delete();
		}
		try {
			wavFile.createNewFile();
			convert(file.getPath(),wavFile.getPath());
			return wavFile.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public native static int convert(String amrpath,String wavpath);
}
