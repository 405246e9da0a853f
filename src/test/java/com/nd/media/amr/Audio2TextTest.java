/*
 * Checks that AudioToText, given an AMR path inside a folder that does not exist, leaves the
 * speech recognizer not listening.
 */
package com.nd.media.amr;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Audio2TextTest {

    @Test
    public void aWavThatCannotBeMadeEndsTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        Audio2Text convert = new Audio2Text();
        convert.init(context, "1001");
        convert.AudioToText(new File(context.getFilesDir(), "no-such-folder/voice.amr").getPath());
        // The recognizer is read by reflection from the field mIat after the call.
        SpeechRecognizer recognizer = ReflectionHelpers.getField(convert, "mIat");
        assertFalse(recognizer.isListening());
    }
}
