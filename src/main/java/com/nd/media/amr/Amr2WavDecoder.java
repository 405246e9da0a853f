package com.nd.media.amr;

import java.io.File;
import java.io.IOException;

public class Amr2WavDecoder {
	static {
		System.loadLibrary("jsb-codec");
	}

	public static String translateFile(String amrPath) {
		File file = new File(amrPath);
		// Strips a four-character extension, so "a/b.amr" gives "a/b.wav" beside the source. Any
		// existing .wav there is replaced.
		String strAmrPath = amrPath.substring(0,amrPath.length() - 4);
		File mAudioPath = new File(strAmrPath + ".wav");
		if (mAudioPath.exists()) {
			mAudioPath.delete();
		}
		try {
			mAudioPath.createNewFile();
			convert(file.getPath(),mAudioPath.getPath());
			return mAudioPath.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public native static int convert(String amrpath,String wavpath);
}
