/*
 * Stand-in for the game's native engine (a host program that is not rebuilt here).
 * Shared by the four libraries the Java code loads; each native method it serves prints one
 * line, "engine: <Method>(<args>)", to standard output so a run shows what reached the engine,
 * and appends it to the file the ENGINE_LOG environment variable names, where tests read it.
 */
#ifndef ENGINE_STANDIN_H
#define ENGINE_STANDIN_H

#include <jni.h>
#include <stdio.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

/* Prints "engine: name(args)"; fmt takes %d, %f, %ld as printf, and %S for a jstring. */
static void engine_log(JNIEnv *env, const char *name, const char *fmt, ...)
{
    char line[4096];
    size_t n = snprintf(line, sizeof line, "engine: %s(", name);
    va_list ap;
    va_start(ap, fmt);
    for (const char *p = fmt; *p && n < sizeof line - 64; p++) {
        if (*p != '%') { line[n++] = *p; continue; }
        p++;
        if (*p == 'S') {
            jstring s = va_arg(ap, jstring);
            if (s == NULL) { n += snprintf(line + n, sizeof line - n, "null"); continue; }
            const char *c = (*env)->GetStringUTFChars(env, s, NULL);
            n += snprintf(line + n, sizeof line - n, "\"%.1000s\"", c);
            (*env)->ReleaseStringUTFChars(env, s, c);
        } else if (*p == 'd') {
            n += snprintf(line + n, sizeof line - n, "%d", va_arg(ap, int));
        } else if (*p == 'f') {
            n += snprintf(line + n, sizeof line - n, "%g", va_arg(ap, double));
        } else if (*p == 'l') {
            p++;
            n += snprintf(line + n, sizeof line - n, "%lld", (long long) va_arg(ap, jlong));
        }
    }
    va_end(ap);
    if (n > sizeof line - 3) n = sizeof line - 3;
    line[n++] = ')';
    line[n++] = '\n';
    line[n] = 0;
    fputs(line, stdout);
    fflush(stdout);
    const char *log = getenv("ENGINE_LOG");
    FILE *f = log ? fopen(log, "a") : NULL;
    if (f) {
        fputs(line, f);
        fclose(f);
    }
}

#endif
