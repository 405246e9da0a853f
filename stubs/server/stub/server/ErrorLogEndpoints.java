/*
 * Part of the game-server stand-in (see GameServer): the error-log address the game posts its
 * error reports to. Each report is kept (its fields read back with Request.form()); the answer is
 * "ok".
 */
package stub.server;

import java.nio.charset.StandardCharsets;

public final class ErrorLogEndpoints {

    public static final String PATH = "/errorlog";

    private ErrorLogEndpoints() {
    }

    public static void install() {
        GameServer.register(PATH, request -> "ok".getBytes(StandardCharsets.UTF_8));
    }
}
