/*
 * Stand-in for the iFlytek speech SDK (outside code that no registry serves): the recognizer. It cannot recognize speech; it answers from the audio it was given: the
 * length of the WAV data in seconds (at the sample_rate parameter, 16-bit mono), on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechRecognizer {

    private static final int WAV_HEADER = 44;
    private static final int ERROR_NO_AUDIO = 10118;

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private RecognizerListener listener;

    private SpeechRecognizer(final InitListener initListener) {
        main.post(new Runnable() {
            public void run() {
                initListener.onInit(0);
            }
        });
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        return new SpeechRecognizer(initListener);
    }

    /** A null value removes the parameter ("params", null clears them all). */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public boolean isListening() {
        return listener != null;
    }

    public int startListening(RecognizerListener recognizerListener) {
        listener = recognizerListener;
        audio.reset();
        return 0;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        audio.write(data, offset, length);
        return 0;
    }

    public void stopListening() {
        final RecognizerListener done = listener;
        listener = null;
        final int pcm = audio.size() - WAV_HEADER;
        String rate = parameters.get("sample_rate");
        final double seconds = pcm / 2.0 / Integer.parseInt(rate == null ? "16000" : rate);
        main.post(new Runnable() {
            public void run() {
                if (pcm <= 0) {
                    done.onError(new SpeechError(ERROR_NO_AUDIO, "no audio"));
                    return;
                }
                String words = String.format(Locale.US, "%.2f s", seconds);
                done.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"" + words + "\"}]}]}"), true);
            }
        });
    }

    public void cancel() {
        listener = null;
    }
}
