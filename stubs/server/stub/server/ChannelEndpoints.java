/*
 * The channel SDK's part of the game-server stand-in (com.lh.cn): the game server's order request
 * (/order) and the platform server's packet interface (real-name check, account binding, phone
 * binding, promoter binding) and promoter page. It answers from what each request carries and
 * keeps the bindings it is given. install() points the settings "lh.domain" and "lh.api.host" at
 * this server.
 */
package stub.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public final class ChannelEndpoints {

    private static int s_lastOrderId = 0;
    /** Bound account, bound phone and the day it was bound, and promoter, per account. */
    private static final Map<String, String> s_accounts = new HashMap<>();
    private static final Map<String, String> s_phones = new HashMap<>();
    private static final Map<String, String> s_phoneDates = new HashMap<>();
    private static final Map<String, String> s_promoters = new HashMap<>();

    private ChannelEndpoints() {
    }

    public static void install() {
        System.setProperty("lh.domain", GameServer.url());
        System.setProperty("lh.api.host", GameServer.url());
        GameServer.register("/order", request -> bytes(order(request.form())));
        GameServer.register("/simple/interface/packet/default.ashx", request -> bytes(packet(request.form())));
        GameServer.register("/extension", request -> bytes("<html><body>Promoter page: " + request.query + "</body></html>"));
    }

    private static synchronized String order(Map<String, String> f) {
        if (f.get("AccountId").isEmpty() || Integer.parseInt(f.get("TotalRmbCent")) <= 0) {
            return "{\"FLAG\":\"F\",\"OrderId\":\"\"}";
        }
        return "{\"FLAG\":\"K\",\"OrderId\":\"" + (++s_lastOrderId) + "\"}";
    }

    private static synchronized String packet(Map<String, String> f) {
        String account = f.get("AccountId");
        if (account.isEmpty() || f.get("SessionId").isEmpty()) {
            return answer(-1, "not logged in", "");
        }
        switch (f.get("Act")) {
            case "verified": // state 2: verified
                return answer(2, "verified", "");
            case "channelBind": // state 0: this channel's accounts are to be bound; 1: no binding asked
                return s_accounts.containsKey(account)
                        ? answer(1, "account already bound", s_accounts.get(account)) : answer(0, "bind your account", "");
            case "bindAccount":
                if (f.get("BindAccountId").isEmpty() || f.get("Verification").isEmpty()) {
                    return answer(0, "account and verification needed", "");
                }
                s_accounts.put(account, f.get("BindAccountId"));
                return answer(1, "account bound", "");
            case "checkBindPhone":
                return s_phones.containsKey(account)
                        ? "{\"result\":1,\"data\":\"" + s_phones.get(account) + "\",\"BindDate\":\"" + s_phoneDates.get(account) + "\"}"
                        : answer(2, "no phone bound", "");
            case "bindPhone":
                if (!f.get("Phone").matches("\\d{11}")) {
                    return answer(0, "not a phone number", "");
                }
                s_phones.put(account, f.get("Phone"));
                s_phoneDates.put(account, LocalDate.now().toString());
                return answer(1, "phone bound", f.get("Phone"));
            case "bindExtension":
                if (f.get("ExtensionAccount").isEmpty()) {
                    return answer(0, "promoter needed", "");
                }
                s_promoters.put(account, f.get("ExtensionAccount"));
                return answer(1, "promoter bound", f.get("ExtensionAccount"));
            case "isBindExtension":
                return s_promoters.containsKey(account) ? answer(1, "bound", s_promoters.get(account)) : answer(0, "not bound", "");
            default:
                return answer(-1, "unknown act", "");
        }
    }

    private static String answer(int result, String msg, String data) {
        return "{\"result\":" + result + ",\"msg\":\"" + msg + "\",\"data\":\"" + data + "\"}";
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
