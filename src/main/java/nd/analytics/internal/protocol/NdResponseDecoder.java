/*
 * Parses a server reply made of a 16-byte header and an optional body. Header byte 0 gives the
 * body encoding, byte 1 the action id used for the 3DES key, and bytes 2..5 the response code read
 * by FormatTransfer.lBytesToInt. decode must run before getCode or getBody. It reverses the
 * encoder's steps, 3DES first and then gzip for mode 3, and keeps the body as UTF-8 text.
 */
package nd.analytics.internal.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.util.ByteArrayBuffer;

public class NdResponseDecoder {
    public static final int DECRYPT_RAW = 0;
    public static final int DECRYPT_GZIP = 1;
    public static final int DECRYPT_3DES = 2;
    public static final int DECRYPT_3DES_GZIP = 3;
    private static final int HEADER_SIZE = 16;
    private byte[] mPayload;
    /**
     * Integer.MIN_VALUE shows that decode has not read a code yet.
     */
    private int mResponseCode = Integer.MIN_VALUE;
    private String mBody = "";

    public NdResponseDecoder(byte[] payload) {
        mPayload = payload;
    }

    public boolean decode() {
        // Input shorter than the header is rejected, and the code stays at MIN_VALUE.
        if (mPayload == null || mPayload.length < HEADER_SIZE) {
            return false;
        }

        byte[] buffer = new byte[4];
        System.arraycopy(mPayload, 2, buffer, 0, 4);
        mResponseCode = FormatTransfer.lBytesToInt(buffer);
        
        int bodyLen = mPayload.length - HEADER_SIZE;

        // Exactly 16 bytes means a code with no body; that counts as success, and the body stays
        // empty.
        if (bodyLen <= 0) {
            return true;
        }

        byte encrypt = mPayload[0];
        byte actId = mPayload[1];

        byte[] body = null;
        // An encoding byte outside 0..3 leaves body null, so decode returns false even though the
        // response code was read.
        switch (encrypt) {
        case DECRYPT_RAW:
            body = new byte[bodyLen];
            System.arraycopy(mPayload, HEADER_SIZE, body, 0, bodyLen);
            break;

        case DECRYPT_GZIP:
            body = decryptGzip(mPayload, HEADER_SIZE, bodyLen);
            break;

        case DECRYPT_3DES:
            body = decrypt3Des(mPayload, HEADER_SIZE, bodyLen, actId);
            break;

        case DECRYPT_3DES_GZIP:
            body = decrypt3Des(mPayload, HEADER_SIZE, bodyLen, actId);
            // If 3DES fails it passes null on, decryptGzip returns null, and the whole decode
            // fails.
            body = decryptGzip(body, 0, body == null ? 0 : body.length);
            break;
        }

        if (body != null) {
            try {
                mBody = new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // True when the body bytes were recovered; a failed UTF-8 conversion still returns true
        // with the empty body.
        return body != null;
    }

    /**
     * Reads the gzip stream in 1024-byte chunks until end of stream; returns null for null input
     * or any IOException, such as corrupt data.
     */
    private static byte[] decryptGzip(byte[] data, int offset, int length) {
        if (data == null) {
            return null;
        }
        try {
            GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(data, offset, length));
            int lineSize = 1024;
            byte[] line = new byte[lineSize];
            int read = -1;
            ByteArrayBuffer bab = new ByteArrayBuffer(lineSize);
            while ((read = gzipIn.read(line)) != -1) {
                bab.append(line, 0, read);
            }
            gzipIn.close();
            return bab.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same key as the encoder's 3DES step, so byte 1 must hold the request's action id;
     * returns null on any exception.
     */
    private static byte[] decrypt3Des(byte[] data, int offset, int size, byte actId) {
        if (data == null) {
            return null;
        }
        
        byte key[] = { 0x01, 0x2c, 0x64, 0x2f, 0x3e, 0x54, 0x4d, 0x68, 0x14, 0x51, 0x12, 0x10,
                0x7d, 0x2d, 0x0c, 0x37, 0x2d, 0x38, 0x78, 0x03, 0x00, 0x5e, 0x51, 0x79 };
        int code = actId % key.length;
        key[code] = (byte) (actId & key[code]);
        DESede des = new DESede(key);
        try {
            return des.decrypt(new byte[] {}, data, offset, size);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getCode() {
        return mResponseCode;
    }

    public String getBody() {
        return mBody;
    }
}
