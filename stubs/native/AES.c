/* Stand-in for the native library AES (JNIUtils), not the maker's code: it reads the headset stand-in's
 * PLAIN frames (no encryption is guessed), keeps the night's samples and reports through JNIUtils' callbacks.
 *
 * Frames (device -> app, on the notify characteristic; multi-byte values big-endian):
 *   A5 5A 01 seq wear batt hr spo2 posture tempHi tempLo x y z n s1Hi s1Lo .. snHi snLo 55 AA
 *       data: wear 1 = worn; batt %; hr bpm; spo2 %; posture 1..7; temp = forehead degC x10;
 *       x y z = head angles (signed degrees, not passed on); n samples of EEG, signed int16 in 0.1 uV (250 Hz)
 *   A5 5A 02 seq 55 AA                 end of recording (answer to STOP): the night's file is ready
 *   A5 5A 03 wear batt 55 AA           status (answer to QUERY)
 *   A5 5A A1 00 00 00 00 55 AA         the device is switching off
 *   A5 5A A2 batt 00 00 00 55 AA       battery too low, the device is switching off
 * decrypt returns 0 (frame read), 0x10 (switching off), 0x11 (low battery), 0x12 (length wrong),
 * 0x13 (header or trailer wrong). The recording (one CSV line per data frame) is written beside the
 * BleSleepManager's temp file and moved onto it when the end frame comes; then onFileReady is called. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

#define RING 1024
#define RATE 250.0

static float ring[RING];
static long count;
static char temp_path[1024], part_path[1040];
static FILE *part;
static jobject utils;

static jobject callbacks(JNIEnv *env) {
    if (!utils) {
        jclass c = (*env)->FindClass(env, "com/eldatia/activity/util/JNIUtils");
        jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
        utils = (*env)->NewGlobalRef(env, o);
    }
    return utils;
}

static void call(JNIEnv *env, const char *name, const char *sig, ...) {
    jobject o = callbacks(env);
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig), args);
    va_end(args);
}

/* A new session: the samples kept so far are dropped and the recording starts empty. */
JNIEXPORT void JNICALL Java_com_eldatia_activity_util_JNIUtils_createKey(JNIEnv *env, jclass cls) {
    jclass m = (*env)->FindClass(env, "com/eldatia/activity/service/BleSleepManager");
    jobject manager = (*env)->CallStaticObjectMethod(env, m,
            (*env)->GetStaticMethodID(env, m, "getInstance", "()Lcom/eldatia/activity/service/BleSleepManager;"));
    jobject file = (*env)->GetObjectField(env, manager, (*env)->GetFieldID(env, m, "tempFile", "Ljava/io/File;"));
    jstring path = (*env)->CallObjectMethod(env, file,
            (*env)->GetMethodID(env, (*env)->FindClass(env, "java/io/File"), "getPath", "()Ljava/lang/String;"));
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(temp_path, sizeof temp_path, "%s", p);
    snprintf(part_path, sizeof part_path, "%s.part", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (part) fclose(part);
    part = fopen(part_path, "w");
    memset(ring, 0, sizeof ring);
    count = 0;
}

/* Amplitude (uV) of one frequency over the last second of samples (Goertzel). */
static float band(double hz) {
    int n = (int) RATE;
    double w = 2 * M_PI * hz / RATE, c = 2 * cos(w), s1 = 0, s2 = 0;
    for (int i = 0; i < n; i++) {
        double s0 = ring[(count - n + i + RING * 4) % RING] + c * s1 - s2;
        s2 = s1; s1 = s0;
    }
    return (float) (2 * sqrt(s1 * s1 + s2 * s2 - c * s1 * s2) / n);
}

JNIEXPORT jint JNICALL Java_com_eldatia_activity_util_JNIUtils_decrypt(JNIEnv *env, jclass cls, jint mode, jbyteArray data, jfloatArray wave) {
    jsize len = (*env)->GetArrayLength(env, data);
    unsigned char f[512];
    if (len < 6 || len > (jsize) sizeof f) return 0x12;
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) f);
    if (f[0] != 0xA5 || f[1] != 0x5A || f[len - 2] != 0x55 || f[len - 1] != 0xAA) return 0x13;
    switch (f[2]) {
    case 0xA1: return len == 9 ? 0x10 : 0x12;
    case 0xA2: call(env, "batteryPercent", "(I)V", (jint) f[3]); return len == 9 ? 0x11 : 0x12;
    case 0x03: call(env, "batteryPercent", "(I)V", (jint) f[4]); call(env, "isValid", "(I)V", (jint) f[3]); return 0;
    case 0x02:
        if (part) {
            fclose(part);
            part = NULL;
            rename(part_path, temp_path);
            call(env, "onFileReady", "()V");
        }
        return 0;
    case 0x01: break;
    default: return 0x13;
    }
    int n = f[14];
    if (len != 17 + 2 * n) return 0x12;
    int wear = f[4], battery = f[5], hr = f[6], spo2 = f[7], posture = f[8];
    float temp = ((f[9] << 8) | f[10]) / 10.0f;
    if (part) fprintf(part, "%d,%d,%d,%d,%d,%d,%.1f", f[3], wear, battery, hr, spo2, posture, temp);
    for (int i = 0; i < n; i++) {
        float uv = (short) ((f[15 + 2 * i] << 8) | f[16 + 2 * i]) / 10.0f;
        ring[count++ % RING] = uv;
        if (part) fprintf(part, ",%.1f", uv);
        call(env, "waveValue", "(F)V", (jfloat) uv);
    }
    if (part) fputc('\n', part);
    static const double centers[8] = {1.5, 3, 6, 10, 16, 25, 35, 45};
    float bands[8];
    for (int i = 0; i < 8; i++) bands[i] = band(centers[i]);
    (*env)->SetFloatArrayRegion(env, wave, 0, (*env)->GetArrayLength(env, wave) < 8 ? (*env)->GetArrayLength(env, wave) : 8, bands);
    call(env, "batteryPercent", "(I)V", (jint) battery);
    call(env, "bodyData", "(IIIF)V", (jint) hr, (jint) spo2, (jint) posture, (jfloat) temp);
    /* degree feeds the app's spectrum (focus, relax, stress fractions): the beta, alpha and gamma shares */
    float total = 1e-6f;
    for (int i = 0; i < 8; i++) total += bands[i];
    call(env, "degree", "(FFF)V", (bands[4] + bands[5]) / total, bands[3] / total, (bands[6] + bands[7]) / total);
    if (mode != 0x22) { /* in mode 0x22 the manager hands the filled wave array on itself */
        jfloatArray power = (*env)->NewFloatArray(env, 8);
        (*env)->SetFloatArrayRegion(env, power, 0, 8, bands);
        call(env, "power", "([F)V", power);
    }
    call(env, "isValid", "(I)V", (jint) wear);
    return 0;
}

/* The latest samples, oldest first, as many as the array holds. */
JNIEXPORT void JNICALL Java_com_eldatia_activity_util_JNIUtils_getWave(JNIEnv *env, jclass cls, jfloatArray wave) {
    jsize n = (*env)->GetArrayLength(env, wave);
    float out[RING];
    if (n > RING) n = RING;
    for (int i = 0; i < n; i++) out[i] = ring[(count - n + i + RING * 4) % RING];
    (*env)->SetFloatArrayRegion(env, wave, 0, n, out);
}
