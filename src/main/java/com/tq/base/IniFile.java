package com.tq.base;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * An ini file: "[section]" lines, each followed by its "key=value" lines; lines starting with ';'
 * or '#' are comments. A file that cannot be read holds no values.
 */
public class IniFile {

	private final Map<String, Map<String, String>> mSections = new HashMap<String, Map<String, String>>();

	public IniFile(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			Map<String, String> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int equals = line.indexOf('=');
				if (line.startsWith(";") || line.startsWith("#")) {
					continue;
				} else if (line.startsWith("[") && line.endsWith("]")) {
					section = new HashMap<String, String>();
					mSections.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (section != null && equals > 0) {
					section.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
				}
			}
		} catch (IOException e) {
			Log.e("sjmy", "IniFile " + file + ": " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The value of key in section, or defaultValue when either is absent.
	 */
	public String get(String section, String key, String defaultValue) {
		Map<String, String> values = mSections.get(section);
		if (values == null || !values.containsKey(key)) {
			return defaultValue;
		}
		return values.get(key);
	}
}
