/*
 * Builds a new Cipher from the stored key and the IV on each call and uses it once, so no cipher
 * state carries from one message to the next.
 */
package nd.analytics.internal.protocol;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (CBC, PKCS5 padding) over the protocol's 24-byte key. The IV is the given bytes,
 * zero-filled to the 8-byte block, so an empty IV is eight zeros.
 */
public class DESede {
	private final byte[] mKey;

	public DESede(byte[] key) {
		// The array is kept, not copied, so later changes to it affect ciphers built afterwards.
		mKey = key;
	}

	public byte[] encrypt(byte[] iv, byte[] data) throws InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		return cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
	}

	public byte[] decrypt(byte[] iv, byte[] data, int offset, int length) throws InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		// Only data[offset, offset+length) is decrypted; that length has to be a multiple of 8, or
		// doFinal throws IllegalBlockSizeException.
		return cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, offset, length);
	}

	private Cipher cipher(int mode, byte[] iv) throws InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
		byte[] block = new byte[8];
		// IVs longer than 8 bytes are cut to their first 8.
		System.arraycopy(iv, 0, block, 0, Math.min(iv.length, block.length));
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(mKey, "DESede"), new IvParameterSpec(block));
		return cipher;
	}
}
