/* Stand-in for the native library check (SignalCheck), not the maker's code: it judges the EEG samples
 * it is given with a plain rule. The samples are in uV, as the AES stand-in reads them from the headset's
 * frames (signed int16 in 0.1 uV, see AES.c). Good (1) when the spread is that of a scalp EEG: standard
 * deviation between 3 and 100 uV and no sample further than 250 uV from the mean; else 0 (flat line,
 * loose electrode or movement). */
#include <jni.h>
#include <math.h>

JNIEXPORT jint JNICALL Java_com_eldatia_activity_util_SignalCheck_checkSingle(JNIEnv *env, jclass cls, jfloatArray a, jfloatArray b) {
    jfloatArray arrays[2] = {a, b};
    double sum = 0, sq = 0, peak = 0;
    long n = 0;
    float buf[4096];
    for (int k = 0; k < 2; k++) {
        jsize len = (*env)->GetArrayLength(env, arrays[k]);
        if (len > 4096) len = 4096;
        (*env)->GetFloatArrayRegion(env, arrays[k], 0, len, buf);
        for (int i = 0; i < len; i++) { sum += buf[i]; sq += (double) buf[i] * buf[i]; n++; }
    }
    if (n == 0) return 0;
    double mean = sum / n, sd = sqrt(sq / n - mean * mean);
    for (int k = 0; k < 2; k++) {
        jsize len = (*env)->GetArrayLength(env, arrays[k]);
        if (len > 4096) len = 4096;
        (*env)->GetFloatArrayRegion(env, arrays[k], 0, len, buf);
        for (int i = 0; i < len; i++) if (fabs(buf[i] - mean) > peak) peak = fabs(buf[i] - mean);
    }
    return sd >= 3 && sd <= 100 && peak <= 250 ? 1 : 0;
}
