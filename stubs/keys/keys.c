/*
 * Stand-in for the app's native "keys" library, written for this project; only the two functions
 * Constant calls. Each returns an environment variable (KEYS_API, KEYS_MYADS) Base64-encoded,
 * or "" when the variable is unset.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char ALPHABET[] =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

/* Standard Base64 with '=' padding; the caller frees the result. */
static char *base64_encode(const unsigned char *in, size_t len)
{
    size_t out_len = 4 * ((len + 2) / 3);
    char *out = malloc(out_len + 1);
    size_t i = 0;
    size_t o = 0;

    if (out == NULL) {
        return NULL;
    }
    while (i + 2 < len) {
        unsigned long n = ((unsigned long) in[i] << 16) | (in[i + 1] << 8) | in[i + 2];
        out[o++] = ALPHABET[(n >> 18) & 63];
        out[o++] = ALPHABET[(n >> 12) & 63];
        out[o++] = ALPHABET[(n >> 6) & 63];
        out[o++] = ALPHABET[n & 63];
        i += 3;
    }
    if (i < len) {
        unsigned long n = (unsigned long) in[i] << 16;
        if (i + 1 < len) {
            n |= in[i + 1] << 8;
        }
        out[o++] = ALPHABET[(n >> 18) & 63];
        out[o++] = ALPHABET[(n >> 12) & 63];
        out[o++] = (i + 1 < len) ? ALPHABET[(n >> 6) & 63] : '=';
        out[o++] = '=';
    }
    out[o] = '\0';
    return out;
}

static jstring encoded_env(JNIEnv *env, const char *name)
{
    const char *value = getenv(name);
    char *encoded;
    jstring result;

    if (value == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    encoded = base64_encode((const unsigned char *) value, strlen(value));
    if (encoded == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    result = (*env)->NewStringUTF(env, encoded);
    free(encoded);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_melbeza_utilsApp_Constant_getAPI(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return encoded_env(env, "KEYS_API");
}

JNIEXPORT jstring JNICALL Java_com_melbeza_utilsApp_Constant_getMyads(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return encoded_env(env, "KEYS_MYADS");
}
