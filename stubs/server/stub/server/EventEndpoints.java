/*
 * Stand-in for the server of the second analytics stack (com.nd.analytics): "event" and
 * "batchEvent" under BASE. Each checks the request's checksum the way the client makes it (MD5 of
 * the plain fields sorted by name as "name=value" joined by "&", followed by the app key) and
 * answers {"state":"SUCCESS"} or, on a mismatch, {"state":"CHECKSUM_ERROR"}.
 */
package stub.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventEndpoints {

    /** Path of the analytics base address on GameServer. */
    public static final String BASE = "/ndanalytics/";

    /** The key the server holds for the app. */
    public static String appKey = "";

    private EventEndpoints() {
    }

    public static void install() {
        GameServer.register(BASE + "event", EventEndpoints::answer);
        GameServer.register(BASE + "batchEvent", EventEndpoints::answer);
    }

    private static byte[] answer(GameServer.Request request) {
        try {
            JSONObject body = new JSONObject(request.text());
            TreeMap<String, Object> signed = new TreeMap<>();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = body.get(key);
                if (!key.equals("checksum") && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                    signed.put(key, value);
                }
            }
            StringBuilder sign = new StringBuilder();
            signed.forEach((key, value) -> sign.append(sign.length() > 0 ? "&" : "").append(key).append('=').append(value));
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((sign + appKey).getBytes(StandardCharsets.UTF_8));
            String checksum = String.format("%032x", new BigInteger(1, digest));
            boolean ok = checksum.equals(body.optString("checksum"));
            return new JSONObject().put("state", ok ? "SUCCESS" : "CHECKSUM_ERROR")
                    .put("stateMsg", ok ? "accepted" : "checksum mismatch")
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
