/*
 * Stand-in for the analytics servers that nd.analytics posts its binary protocol to (the hosts its
 * actions name, path /api2.ashx). It reads the 16-byte request header (version, encryption,
 * action, app id, platform, network, check code) and the body (gzip and 3DES as the header says),
 * keeps every decoded report, and answers as the client's response decoder reads it: encoding
 * byte, action id, result code 0, then a JSON body in the request's encoding. Startup (5) and
 * enter (1) get the client settings below; the other actions get "{}".
 */
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AnalyticsEndpoints {

    public static final String PATH = "/api2.ashx";

    /** The protocol's 24-byte 3DES key, before the action id is folded into it. */
    private static final byte[] KEY = { 0x01, 0x2c, 0x64, 0x2f, 0x3e, 0x54, 0x4d, 0x68, 0x14,
            0x51, 0x12, 0x10, 0x7d, 0x2d, 0x0c, 0x37, 0x2d, 0x38, 0x78, 0x03, 0x00, 0x5e, 0x51, 0x79 };

    /** Settings answered to startup and enter: the kinds collected (bits 1..1024), upload policy. */
    public static volatile int collectSwitch = 0x7FF;
    public static volatile int sendPolicy = 0;
    public static volatile int sendInterval = 24 * 60;
    public static volatile int sendNetwork = 0;
    public static volatile int revision = 1;

    /** One request as the server decoded it. */
    public static final class Report {
        public final int version;
        public final int encrypt;
        public final int action;
        public final int appId;
        public final int platform;
        public final int network;
        public final int checkPos;
        public final String checkCode;
        public final String body;

        Report(byte[] data, String body) {
            version = data[0];
            encrypt = data[1];
            action = data[2];
            appId = (data[3] & 0xFF) | (data[4] & 0xFF) << 8 | (data[5] & 0xFF) << 16
                    | (data[6] & 0xFF) << 24;
            platform = data[7];
            network = data[8];
            checkPos = data[9];
            checkCode = new String(data, 10, 4, StandardCharsets.US_ASCII);
            this.body = body;
        }
    }

    private static final List<Report> reports = new ArrayList<>();

    private AnalyticsEndpoints() {
    }

    public static void install() {
        GameServer.register(PATH, AnalyticsEndpoints::answer);
    }

    /** The reports received for action, oldest first. */
    public static synchronized List<Report> reports(int action) {
        List<Report> out = new ArrayList<>();
        for (Report r : reports) {
            if (r.action == action) {
                out.add(r);
            }
        }
        return out;
    }

    /** Forgets the reports and restores the default settings. */
    public static synchronized void reset() {
        reports.clear();
        collectSwitch = 0x7FF;
        sendPolicy = 0;
        sendInterval = 24 * 60;
        sendNetwork = 0;
        revision = 1;
    }

    private static byte[] answer(GameServer.Request request) throws IOException {
        byte[] data = request.body;
        if (data.length < 16) {
            throw new IOException("short header: " + data.length + " bytes");
        }
        int encrypt = data[1];
        int action = data[2];
        byte[] body = new byte[data.length - 16];
        System.arraycopy(data, 16, body, 0, body.length);
        if (body.length > 0) {
            if ((encrypt & 2) != 0) {
                body = des(Cipher.DECRYPT_MODE, action, body);
            }
            if ((encrypt & 1) != 0) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
        }
        synchronized (AnalyticsEndpoints.class) {
            reports.add(new Report(data, new String(body, StandardCharsets.UTF_8)));
        }

        String json = "{}";
        if (action == 5 || action == 1) {
            json = String.format("{\"Revision\":%d,\"SendNetwork\":%d,\"SendPolicy\":%d,"
                    + "\"SendInterval\":%d,\"CollectSwitch\":%d}", revision, sendNetwork,
                    sendPolicy, sendInterval, collectSwitch);
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        if ((encrypt & 1) != 0) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(out);
            }
            out = zipped.toByteArray();
        }
        if ((encrypt & 2) != 0) {
            out = des(Cipher.ENCRYPT_MODE, action, out);
        }
        byte[] answer = new byte[16 + out.length];
        answer[0] = (byte) encrypt;
        answer[1] = (byte) action;
        // bytes 2..5: result code 0, little-endian
        System.arraycopy(out, 0, answer, 16, out.length);
        return answer;
    }

    /** 3DES/CBC/PKCS5 with a zero IV, the key's byte at action % 24 masked with the action id. */
    private static byte[] des(int mode, int action, byte[] data) throws IOException {
        byte[] key = KEY.clone();
        key[action % key.length] &= (byte) action;
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
