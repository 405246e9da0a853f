package com.tq.my;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/** Reads what reached the engine stand-in: the file its ENGINE_LOG variable names. */
public final class EngineLog {

    private static final File FILE = new File(System.getenv("ENGINE_LOG"));

    private EngineLog() {
    }

    /** Where the log ends now; calls after this are read from here. */
    public static long mark() {
        return FILE.length();
    }

    /** The engine lines written since mark. */
    public static String since(long mark) throws IOException {
        if (!FILE.exists()) {
            return "";
        }
        try (RandomAccessFile in = new RandomAccessFile(FILE, "r")) {
            byte[] bytes = new byte[(int) Math.max(0, in.length() - mark)];
            in.seek(mark);
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** Waits up to 10 s for a line "engine: <call>..." written since mark, and returns it. */
    public static String waitFor(long mark, String call) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            for (String line : since(mark).split("\n")) {
                if (line.startsWith("engine: " + call)) {
                    return line;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        fail("no engine call " + call + " in:\n" + since(mark));
        return null;
    }
}
