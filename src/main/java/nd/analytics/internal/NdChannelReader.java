/*
 * Finds the distribution channel id by reading three sources on every call: an XML file at
 * channelpath, the NdChannelId.xml asset, and channel.ini in app-private storage. compareChannelId
 * sets the precedence: an existing channelpath file wins first, then a non-blank asset value, then
 * the channel.ini value, which may be null.
 */
package nd.analytics.internal;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NdChannelReader {
	public static String channelpath;

	public static String readChannelExt(Context context) {
		return readXMLs(context);
	}

	private static String readXMLs(Context context) {

		return compareChannelId(context);

	}
	
	/**
	 * Example: with channelpath unset, a blank chl in the asset and abc in channel.ini, id3 is
	 * null and id1 is blank, so abc is returned. The XML parser returns an empty string rather
	 * than null, so any readable channelpath file wins even without a chl tag.
	 */
	private static String compareChannelId(Context context) {
		String id1 = getChannelIdFromAssets(context);
		String id2 = getChannelIdFromFiles(context);
		String id3 = getChannelIdFromSdCard(context,channelpath);
		if (id3 != null) {
			return id3;
		}
		if (!channelIsEmpty(id1)) {
			return id1;
		}
		String channelId = "";
		if (channelIsEmpty(id1)) {
			channelId= id2;
		}else if (!channelIsEmpty(id1)) {
			channelId= id1;
		}
		if (!channelIsEmpty(id1)) {
			id1.equals(id2);
		}
		return channelId;

	}

	private static boolean channelIsEmpty(String channelId) {
		return channelId == null || "".equals(channelId.trim());
	}

	@SuppressWarnings("unused")
	private static void saveChannelIdToFiles(Context context, String channelId) {
		try {
			FileOutputStream fos = context.openFileOutput("channel.ini",
					Context.MODE_PRIVATE);
			fos.write(channelId.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception ex) {
		}
	}

	private static String getChannelIdFromFiles(Context context) {
		try {
			return getNdChannelIdIni(context.openFileInput("channel.ini"));
		} catch (FileNotFoundException ex) {
		}
		return null;
	}

	private static String getChannelIdFromSdCard(Context context, String path) {
		String channelId = null;
		if(path == null)
			return channelId;
		File file = new File(path);
		if (file.isFile() && file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				channelId = getNdChannelIdXml(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return channelId;
	}

	private static String getChannelIdFromAssets(Context context) {
		try (InputStream in = context.getAssets().open("NdChannelId.xml")) {
			return getNdChannelIdXml(in);
		} catch (IOException ex) {
		}
		return null;
	}

	private static String getNdChannelIdIni(InputStream in) {
		String channelId = "";

		try {
			byte[] buffer = new byte[256];
			// This is a single read of at most 256 bytes, so longer content is cut off. An empty
			// file makes read return -1, the String constructor then throws, and the empty default
			// is kept.
			int count = in.read(buffer);
			channelId = new String(buffer, 0, count);
			channelId = channelId.trim();
		} catch (Exception ex) {
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return channelId;
	}

	/**
	 * Walks the whole document and keeps the trimmed text of the last chl element, matched
	 * case-insensitively. On a parse or I/O error it returns whatever it found before the error,
	 * or an empty string.
	 */
	private static String getNdChannelIdXml(InputStream in) {
		String channelId = "";
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new BufferedReader(new InputStreamReader(in)));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("chl".equalsIgnoreCase(name)) {
						channelId = parser.nextText();
						channelId = channelId.trim();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return channelId;
	}
}
