package nd.analytics.internal.protocol;

/**
 * Byte order of the protocol's header fields: ints travel as 4 bytes, low byte first.
 */
public class FormatTransfer {

	/** 4 bytes, little-endian: 0x01020304 gives {4, 3, 2, 1}. */
	public static byte[] toLH(int n) {
		return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
	}

	/** The int held in the first 4 bytes, little-endian. */
	public static int lBytesToInt(byte[] b) {
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
	}
}
