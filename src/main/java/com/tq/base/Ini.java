package com.tq.base;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * "key=value" lines, such as version.dat and recover_version.dat.
 */
public class Ini {

	private final Properties mValues = new Properties();

	public Ini(InputStream in) throws IOException {
		try {
			mValues.load(in);
		} finally {
			in.close();
		}
	}

	public Ini(String strFilePath) throws IOException {
		this(new FileInputStream(strFilePath));
	}

	/**
	 * The value with surrounding blanks removed, or "" when the key is absent.
	 */
	public String getValue(String strKey) {
		return mValues.getProperty(strKey, "").trim();
	}
}
