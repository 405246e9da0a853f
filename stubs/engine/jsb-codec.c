/*
 * Stand-in for libjsb-codec, the engine's AMR decoder (see engine.h). convert() writes a valid
 * WAV file (8 kHz, 16-bit mono, silent) as long as the AMR-NB input: 20 ms per 32-byte frame.
 */
#include "engine.h"
#include <stdint.h>

static void put32(FILE *f, uint32_t v) { fputc(v, f); fputc(v >> 8, f); fputc(v >> 16, f); fputc(v >> 24, f); }
static void put16(FILE *f, uint16_t v) { fputc(v, f); fputc(v >> 8, f); }

JNIEXPORT jint JNICALL Java_com_nd_media_amr_Amr2WavDecoder_convert(JNIEnv *env, jclass cls,
                                                                    jstring amrPath, jstring wavPath)
{
    engine_log(env, "convert", "%S, %S", amrPath, wavPath);
    const char *amr = (*env)->GetStringUTFChars(env, amrPath, NULL);
    const char *wav = (*env)->GetStringUTFChars(env, wavPath, NULL);
    jint ret = -1;
    FILE *in = fopen(amr, "rb");
    FILE *out = in ? fopen(wav, "wb") : NULL;
    if (out) {
        fseek(in, 0, SEEK_END);
        long size = ftell(in);
        if (size > 6) size -= 6;                 /* "#!AMR\n" */
        uint32_t samples = (uint32_t) (size / 32) * 160;
        uint32_t bytes = samples * 2;
        fputs("RIFF", out); put32(out, 36 + bytes); fputs("WAVE", out);
        fputs("fmt ", out); put32(out, 16); put16(out, 1); put16(out, 1);
        put32(out, 8000); put32(out, 16000); put16(out, 2); put16(out, 16);
        fputs("data", out); put32(out, bytes);
        for (uint32_t i = 0; i < bytes; i++) fputc(0, out);
        fclose(out);
        ret = 0;
    }
    if (in) fclose(in);
    (*env)->ReleaseStringUTFChars(env, amrPath, amr);
    (*env)->ReleaseStringUTFChars(env, wavPath, wav);
    return ret;
}
