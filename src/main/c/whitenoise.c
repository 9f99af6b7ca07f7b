/*
 * Native library "whitenoise": the sound generator (GeneratorNative) and the library's global
 * context (UtilsJNI). Sounds are written as .wnd files, the format WhiteNoiseData reads:
 *
 *   header, 5 little-endian int32: magic "wnd ", channel count, entry count (1),
 *          1 for a mono file (0 otherwise), checksum = low 32 bits of
 *          magic * file size * (entries + 1) * (mono field + 1) * channels
 *   entry,  7 little-endian int32: codec (1 = PCM16), 16, channel count, sample rate,
 *          data offset, data length, decoded length (= data length for PCM)
 *   data:   interleaved signed 16-bit little-endian PCM.
 *
 * The players loop the data, so both generators make a signal that is periodic over the file:
 * noise is shaped in the frequency domain over the whole loop and brought back with an inverse
 * FFT; a tone's frequency is rounded to a whole number of cycles per loop.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define WND_MAGIC 0x20646E77u /* "wnd " read little-endian */
#define WND_SAMPLE_RATE 44100
#define WND_HEADER_SIZE (5 * 4 + 7 * 4)
#define NOISE_LOOP_FRAMES (1 << 19) /* about 11.9 s at 44100 Hz */
#define FILTER_ORDER 4               /* Butterworth order of the low and high cut (24 dB/oct) */

static void put_le32(unsigned char *p, uint32_t v)
{
    p[0] = (unsigned char)(v & 0xFF);
    p[1] = (unsigned char)((v >> 8) & 0xFF);
    p[2] = (unsigned char)((v >> 16) & 0xFF);
    p[3] = (unsigned char)((v >> 24) & 0xFF);
}

/* Writes samples (frames * channels, interleaved) as a one-entry PCM16 .wnd file. */
static int write_wnd(const char *path, const int16_t *samples, uint32_t frames, uint32_t channels)
{
    unsigned char header[WND_HEADER_SIZE];
    uint32_t dataLength = frames * channels * 2;
    uint32_t fileSize = WND_HEADER_SIZE + dataLength;
    uint32_t mono = (channels == 1) ? 1 : 0;
    uint32_t entries = 1;
    uint32_t checksum = WND_MAGIC * fileSize * (entries + 1) * (mono + 1) * channels;
    unsigned char *data;
    uint32_t i;
    FILE *f;
    int ok;

    put_le32(header + 0, WND_MAGIC);
    put_le32(header + 4, channels);
    put_le32(header + 8, entries);
    put_le32(header + 12, mono);
    put_le32(header + 16, checksum);
    put_le32(header + 20, 1);               /* codec: PCM16 */
    put_le32(header + 24, 16);
    put_le32(header + 28, channels);
    put_le32(header + 32, WND_SAMPLE_RATE);
    put_le32(header + 36, WND_HEADER_SIZE); /* data offset */
    put_le32(header + 40, dataLength);
    put_le32(header + 44, dataLength);      /* decoded length */

    data = (unsigned char *)malloc(dataLength);
    if (data == NULL)
        return 0;
    for (i = 0; i < frames * channels; i++) {
        uint16_t s = (uint16_t)samples[i];
        data[2 * i] = (unsigned char)(s & 0xFF);
        data[2 * i + 1] = (unsigned char)(s >> 8);
    }

    f = fopen(path, "wb");
    if (f == NULL) {
        free(data);
        return 0;
    }
    ok = fwrite(header, 1, sizeof(header), f) == sizeof(header)
         && fwrite(data, 1, dataLength, f) == dataLength;
    ok = (fclose(f) == 0) && ok;
    free(data);
    if (!ok)
        remove(path);
    return ok;
}

/* In-place iterative radix-2 FFT of n (a power of two) complex values; sign -1 forward, +1 inverse
 * (unscaled). */
static void fft(double *re, double *im, uint32_t n, int sign)
{
    uint32_t i, j, len;

    for (i = 1, j = 0; i < n; i++) {
        uint32_t bit = n >> 1;
        for (; j & bit; bit >>= 1)
            j ^= bit;
        j ^= bit;
        if (i < j) {
            double t = re[i]; re[i] = re[j]; re[j] = t;
            t = im[i]; im[i] = im[j]; im[j] = t;
        }
    }
    for (len = 2; len <= n; len <<= 1) {
        double ang = sign * 2.0 * M_PI / (double)len;
        double wr = cos(ang), wi = sin(ang);
        for (i = 0; i < n; i += len) {
            double cr = 1.0, ci = 0.0;
            for (j = 0; j < len / 2; j++) {
                uint32_t a = i + j, b = i + j + len / 2;
                double xr = re[b] * cr - im[b] * ci;
                double xi = re[b] * ci + im[b] * cr;
                double t;
                re[b] = re[a] - xr; im[b] = im[a] - xi;
                re[a] += xr; im[a] += xi;
                t = cr * wr - ci * wi;
                ci = cr * wi + ci * wr;
                cr = t;
            }
        }
    }
}

/* xorshift64* generator; uniform in (0, 1). */
static double next_uniform(uint64_t *state)
{
    uint64_t x = *state;
    x ^= x >> 12;
    x ^= x << 25;
    x ^= x >> 27;
    *state = x;
    return ((double)((x * 2685821657736338717ULL) >> 11) + 0.5) / 9007199254740992.0;
}

/* Fills out[0..n) (n a power of two) with one period of noise whose power falls or rises by
 * slopeDb per octave (brown -6, pink -3, white 0, blue +3, violet +6), high-passed at lowCut and
 * low-passed at highCut, scaled to a peak of 0.9 of full scale. */
static int make_noise(double *out, uint32_t n, double slopeDb, double lowCut, double highCut,
                      uint64_t *rng)
{
    double *im = (double *)calloc(n, sizeof(double));
    double exponent = slopeDb / (20.0 * log10(2.0)); /* amplitude ~ f^exponent */
    double peak = 0.0;
    uint32_t k;

    if (im == NULL)
        return 0;
    memset(out, 0, n * sizeof(double));
    for (k = 1; k < n / 2; k++) {
        double freq = (double)k * WND_SAMPLE_RATE / (double)n;
        double amp = pow(freq / 1000.0, exponent);
        double u1 = next_uniform(rng), u2 = next_uniform(rng);
        double radius = sqrt(-2.0 * log(u1));
        double phase = 2.0 * M_PI * u2;

        amp /= sqrt(1.0 + pow(lowCut / freq, 2 * FILTER_ORDER));
        amp /= sqrt(1.0 + pow(freq / highCut, 2 * FILTER_ORDER));
        /* Gaussian complex bin, mirrored so that the inverse transform is real. */
        out[k] = amp * radius * cos(phase);
        im[k] = amp * radius * sin(phase);
        out[n - k] = out[k];
        im[n - k] = -im[k];
    }
    fft(out, im, n, +1);
    free(im);

    for (k = 0; k < n; k++)
        if (fabs(out[k]) > peak)
            peak = fabs(out[k]);
    if (peak <= 0.0)
        return 0;
    for (k = 0; k < n; k++)
        out[k] *= 0.9 / peak;
    return 1;
}

static int16_t to_pcm(double v)
{
    double s = v * 32767.0;
    if (s > 32767.0) s = 32767.0;
    if (s < -32768.0) s = -32768.0;
    return (int16_t)lrint(s);
}

int wn_generate_noise(const char *path, int stereo, double slopeDb, double lowCut, double highCut)
{
    uint32_t n = NOISE_LOOP_FRAMES, channels = stereo ? 2 : 1, c, i;
    double *wave = (double *)malloc(n * sizeof(double));
    int16_t *pcm = (int16_t *)malloc((size_t)n * channels * sizeof(int16_t));
    uint64_t rng = 0x9E3779B97F4A7C15ULL;
    int ok = wave != NULL && pcm != NULL;

    if (highCut < lowCut)
        highCut = lowCut;
    for (c = 0; ok && c < channels; c++) {
        ok = make_noise(wave, n, slopeDb, lowCut, highCut, &rng);
        for (i = 0; ok && i < n; i++)
            pcm[i * channels + c] = to_pcm(wave[i]);
    }
    ok = ok && write_wnd(path, pcm, n, channels);
    free(wave);
    free(pcm);
    return ok;
}

int wn_generate_tone(const char *path, double seconds, double leftHz, double rightHz)
{
    uint32_t frames = (uint32_t)lrint(seconds * WND_SAMPLE_RATE);
    uint32_t channels = (leftHz == rightHz) ? 1 : 2, c, i;
    int16_t *pcm;
    int ok;

    if (frames == 0)
        return 0;
    pcm = (int16_t *)malloc((size_t)frames * channels * sizeof(int16_t));
    if (pcm == NULL)
        return 0;
    for (c = 0; c < channels; c++) {
        /* A whole number of cycles per loop, so the end joins the start. */
        double hz = (c == 0) ? leftHz : rightHz;
        double cycles = floor(hz * frames / WND_SAMPLE_RATE + 0.5);
        for (i = 0; i < frames; i++)
            pcm[i * channels + c] = to_pcm(0.5 * sin(2.0 * M_PI * cycles * i / frames));
    }
    ok = write_wnd(path, pcm, frames, channels);
    free(pcm);
    return ok;
}

/* ---- JNI: com.zenvira.whitenoise.generator.GeneratorNative ---- */

JNIEXPORT jboolean JNICALL
Java_com_zenvira_whitenoise_generator_GeneratorNative_generateNoise(JNIEnv *env, jclass cls,
        jstring path, jboolean stereo, jint gain, jint lowCut, jint highCut)
{
    const char *cpath;
    int ok;

    if (path == NULL)
        return JNI_FALSE;
    cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath == NULL)
        return JNI_FALSE;
    ok = wn_generate_noise(cpath, stereo == JNI_TRUE, gain, lowCut, highCut);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_zenvira_whitenoise_generator_GeneratorNative_generateTone(JNIEnv *env, jclass cls,
        jstring path, jdouble duration, jfloat leftFrequency, jfloat rightFrequency)
{
    const char *cpath;
    int ok;

    if (path == NULL)
        return JNI_FALSE;
    cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath == NULL)
        return JNI_FALSE;
    ok = wn_generate_tone(cpath, duration, leftFrequency, rightFrequency);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- JNI: com.zenvira.library.UtilsJNI ---- */

static jobject g_context = NULL;
static char *g_cache_path = NULL;
static jlong g_cache_free_space = 0;

JNIEXPORT void JNICALL
Java_com_zenvira_library_UtilsJNI_setNativeContext(JNIEnv *env, jclass cls, jobject context)
{
    if (g_context != NULL)
        (*env)->DeleteGlobalRef(env, g_context);
    g_context = (context != NULL) ? (*env)->NewGlobalRef(env, context) : NULL;
}

JNIEXPORT void JNICALL
Java_com_zenvira_library_UtilsJNI_setGlobalCachePath(JNIEnv *env, jclass cls, jstring path,
        jlong freeSpace)
{
    const char *cpath = (path != NULL) ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;

    free(g_cache_path);
    g_cache_path = (cpath != NULL) ? strdup(cpath) : NULL;
    g_cache_free_space = freeSpace;
    if (cpath != NULL)
        (*env)->ReleaseStringUTFChars(env, path, cpath);
}
