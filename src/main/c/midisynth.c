/*
 * midisynth: the JNI layer of net.raltenix.fluidsynth.FluidSynthService over FluidSynth.
 *
 * The device is the one stand-in: in place of the speaker, a thread renders the synth's audio in
 * real time into a WAV file, named by the Java system property midisynth.audio.file (default:
 * midisynth.wav in java.io.tmpdir). Its header is kept valid while it grows. While recording, the
 * same audio is also queued for fillRecordingBuffer.
 */
#include <jni.h>
#include <fluidsynth.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define BLOCK_FRAMES 512
#define RECORD_CAPACITY (48000 * 4 * 4)

typedef struct {
    fluid_settings_t *settings;
    fluid_synth_t *synth;
    pthread_t thread;
    volatile int running;
    FILE *out;
    uint32_t out_bytes;
    int sample_rate;
    pthread_mutex_t lock;
    volatile int recording;
    unsigned char *record;
    int record_len;
} Handle;

static int default_sample_rate = 44100;

static Handle *H(jlong handle) { return (Handle *) (intptr_t) handle; }

static void write_le32(FILE *f, uint32_t v) {
    unsigned char b[4] = { v & 0xff, (v >> 8) & 0xff, (v >> 16) & 0xff, (v >> 24) & 0xff };
    fwrite(b, 1, 4, f);
}

static void write_le16(FILE *f, uint16_t v) {
    unsigned char b[2] = { v & 0xff, (v >> 8) & 0xff };
    fwrite(b, 1, 2, f);
}

static void write_wav_header(FILE *f, int rate, uint32_t data_bytes) {
    fwrite("RIFF", 1, 4, f);
    write_le32(f, 36 + data_bytes);
    fwrite("WAVEfmt ", 1, 8, f);
    write_le32(f, 16);
    write_le16(f, 1);
    write_le16(f, 2);
    write_le32(f, rate);
    write_le32(f, rate * 4);
    write_le16(f, 4);
    write_le16(f, 16);
    fwrite("data", 1, 4, f);
    write_le32(f, data_bytes);
}

static void *audio_thread(void *arg) {
    Handle *h = arg;
    int16_t buf[BLOCK_FRAMES * 2];
    struct timespec next;
    long block_ns = (long) BLOCK_FRAMES * 1000000000L / h->sample_rate;
    clock_gettime(CLOCK_MONOTONIC, &next);
    while (h->running) {
        fluid_synth_write_s16(h->synth, BLOCK_FRAMES, buf, 0, 2, buf, 1, 2);
        if (h->out) {
            fwrite(buf, 1, sizeof buf, h->out);
            h->out_bytes += sizeof buf;
            long end = ftell(h->out);
            fseek(h->out, 0, SEEK_SET);
            write_wav_header(h->out, h->sample_rate, h->out_bytes);
            fseek(h->out, end, SEEK_SET);
            fflush(h->out);
        }
        if (h->recording) {
            pthread_mutex_lock(&h->lock);
            int n = sizeof buf;
            if (h->record_len + n > RECORD_CAPACITY) n = RECORD_CAPACITY - h->record_len;
            memcpy(h->record + h->record_len, buf, n);
            h->record_len += n;
            pthread_mutex_unlock(&h->lock);
        }
        next.tv_nsec += block_ns;
        while (next.tv_nsec >= 1000000000L) { next.tv_nsec -= 1000000000L; next.tv_sec++; }
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
    }
    return NULL;
}

/* The audio file named by midisynth.audio.file, or midisynth.wav in java.io.tmpdir. */
static char *audio_file_name(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "midisynth.audio.file"));
    const char *suffix = "";
    if (value == NULL) {
        value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "java.io.tmpdir"));
        suffix = "/midisynth.wav";
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *name = malloc(strlen(chars) + strlen(suffix) + 1);
    strcpy(name, chars);
    strcat(name, suffix);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return name;
}

JNIEXPORT jlong JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_initPlayback(JNIEnv *env, jobject thiz, jintArray cores) {
    Handle *h = calloc(1, sizeof(Handle));
    h->sample_rate = default_sample_rate;
    h->settings = new_fluid_settings();
    fluid_settings_setnum(h->settings, "synth.sample-rate", h->sample_rate);
    h->synth = new_fluid_synth(h->settings);
    pthread_mutex_init(&h->lock, NULL);
    h->record = malloc(RECORD_CAPACITY);
    char *name = audio_file_name(env);
    h->out = fopen(name, "wb");
    free(name);
    if (h->out) write_wav_header(h->out, h->sample_rate, 0);
    h->running = 1;
    pthread_create(&h->thread, NULL, audio_thread, h);
    return (jlong) (intptr_t) h;
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_destroyPlayback(JNIEnv *env, jobject thiz, jlong handle) {
    Handle *h = H(handle);
    h->running = 0;
    pthread_join(h->thread, NULL);
    if (h->out) fclose(h->out);
    delete_fluid_synth(h->synth);
    delete_fluid_settings(h->settings);
    pthread_mutex_destroy(&h->lock);
    free(h->record);
    free(h);
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_setDefaultStreamValues(JNIEnv *env, jobject thiz, jint sampleRate, jint framesPerBurst) {
    if (sampleRate > 0) default_sample_rate = sampleRate;
}

JNIEXPORT jint JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetSampleRate(JNIEnv *env, jobject thiz, jlong handle) {
    return H(handle)->sample_rate;
}

static int load(JNIEnv *env, jlong handle, jstring path, int reset) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int id = fluid_synth_sfload(H(handle)->synth, p, reset);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return id == FLUID_FAILED ? -1 : id;
}

JNIEXPORT jint JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeLoadSoundFont(JNIEnv *env, jobject thiz, jlong handle, jstring path) {
    return load(env, handle, path, 1);
}

JNIEXPORT jint JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeAddSoundFont(JNIEnv *env, jobject thiz, jlong handle, jstring path) {
    return load(env, handle, path, 0);
}

JNIEXPORT jboolean JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeAddSoundFonts(JNIEnv *env, jobject thiz, jlong handle, jobjectArray paths) {
    jboolean ok = JNI_TRUE;
    for (jsize i = 0; i < (*env)->GetArrayLength(env, paths); i++) {
        if (load(env, handle, (*env)->GetObjectArrayElement(env, paths, i), 0) < 0) ok = JNI_FALSE;
    }
    return ok;
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeUnloadAllSoundFonts(JNIEnv *env, jobject thiz, jlong handle) {
    fluid_synth_t *synth = H(handle)->synth;
    while (fluid_synth_sfcount(synth) > 0) {
        fluid_synth_sfunload(synth, fluid_sfont_get_id(fluid_synth_get_sfont(synth, 0)), 1);
    }
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeUnloadSoundFont(JNIEnv *env, jobject thiz, jlong handle, jint id) {
    fluid_synth_sfunload(H(handle)->synth, id, 1);
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_sendChannelEvent(JNIEnv *env, jobject thiz, jlong handle, jbyte evt, jbyte channel, jbyte data1, jbyte data2) {
    fluid_synth_t *synth = H(handle)->synth;
    int ch = channel & 0x0f, d1 = data1 & 0x7f, d2 = data2 & 0x7f;
    switch (evt & 0xf0) {
        case 0x80: fluid_synth_noteoff(synth, ch, d1); break;
        case 0x90: fluid_synth_noteon(synth, ch, d1, d2); break;
        case 0xB0: fluid_synth_cc(synth, ch, d1, d2); break;
        case 0xC0: fluid_synth_program_change(synth, ch, d1); break;
        case 0xD0: fluid_synth_channel_pressure(synth, ch, d1); break;
        case 0xE0: fluid_synth_pitch_bend(synth, ch, (d2 << 7) | d1); break;
    }
}

static jobject new_preset(JNIEnv *env, int sfont_id, fluid_preset_t *preset, int bank, int prog) {
    jclass cls = (*env)->FindClass(env, "net/raltenix/fluidsynth/Preset");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(IIILjava/lang/String;)V");
    const char *name = preset ? fluid_preset_get_name(preset) : "";
    return (*env)->NewObject(env, cls, init, sfont_id, bank, prog, (*env)->NewStringUTF(env, name));
}

static jobject new_sound_font(JNIEnv *env, fluid_sfont_t *sfont) {
    if (sfont == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "net/raltenix/fluidsynth/SoundFont");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    return (*env)->NewObject(env, cls, init, fluid_sfont_get_id(sfont), (*env)->NewStringUTF(env, fluid_sfont_get_name(sfont)));
}

JNIEXPORT jobject JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetChannelPreset(JNIEnv *env, jobject thiz, jlong handle, jint channel) {
    fluid_synth_t *synth = H(handle)->synth;
    int sfont_id = 0, bank = 0, prog = 0;
    fluid_synth_get_program(synth, channel, &sfont_id, &bank, &prog);
    fluid_sfont_t *sfont = fluid_synth_get_sfont_by_id(synth, sfont_id);
    return new_preset(env, sfont_id, sfont ? fluid_sfont_get_preset(sfont, bank, prog) : NULL, bank, prog);
}

JNIEXPORT jobjectArray JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetPresets(JNIEnv *env, jobject thiz, jlong handle) {
    fluid_synth_t *synth = H(handle)->synth;
    int count = 0;
    for (int i = 0; i < fluid_synth_sfcount(synth); i++) {
        fluid_sfont_t *sfont = fluid_synth_get_sfont(synth, i);
        fluid_sfont_iteration_start(sfont);
        while (fluid_sfont_iteration_next(sfont)) count++;
    }
    jobjectArray array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "net/raltenix/fluidsynth/Preset"), NULL);
    int n = 0;
    for (int i = 0; i < fluid_synth_sfcount(synth); i++) {
        fluid_sfont_t *sfont = fluid_synth_get_sfont(synth, i);
        fluid_preset_t *preset;
        fluid_sfont_iteration_start(sfont);
        while ((preset = fluid_sfont_iteration_next(sfont)) != NULL && n < count) {
            jobject p = new_preset(env, fluid_sfont_get_id(sfont), preset, fluid_preset_get_banknum(preset), fluid_preset_get_num(preset));
            (*env)->SetObjectArrayElement(env, array, n++, p);
            (*env)->DeleteLocalRef(env, p);
        }
    }
    return array;
}

JNIEXPORT jobject JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetSoundFont(JNIEnv *env, jobject thiz, jlong handle, jint index) {
    return new_sound_font(env, fluid_synth_get_sfont(H(handle)->synth, index));
}

JNIEXPORT jobject JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetSoundFontById(JNIEnv *env, jobject thiz, jlong handle, jint id) {
    return new_sound_font(env, fluid_synth_get_sfont_by_id(H(handle)->synth, id));
}

JNIEXPORT jint JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetSoundFontCount(JNIEnv *env, jobject thiz, jlong handle) {
    return fluid_synth_sfcount(H(handle)->synth);
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeAssignPreset(JNIEnv *env, jobject thiz, jlong handle, jint channel, jint bank, jint prog) {
    fluid_synth_bank_select(H(handle)->synth, channel, bank);
    fluid_synth_program_change(H(handle)->synth, channel, prog);
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeProgramSelect(JNIEnv *env, jobject thiz, jlong handle, jint channel, jint sfont, jint bank, jint prog) {
    fluid_synth_program_select(H(handle)->synth, channel, sfont, bank, prog);
}

JNIEXPORT jint JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetCc(JNIEnv *env, jobject thiz, jlong handle, jint channel, jint controller) {
    int value = -1;
    fluid_synth_get_cc(H(handle)->synth, channel, controller, &value);
    return value;
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSetCc(JNIEnv *env, jobject thiz, jlong handle, jint channel, jint controller, jint value) {
    fluid_synth_cc(H(handle)->synth, channel, controller, value);
}

JNIEXPORT jdouble JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetChorusDepth(JNIEnv *env, jobject thiz, jlong handle) {
    double v = -1; fluid_synth_get_chorus_group_depth(H(handle)->synth, -1, &v); return v;
}

JNIEXPORT jdouble JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetChorusLevel(JNIEnv *env, jobject thiz, jlong handle) {
    double v = -1; fluid_synth_get_chorus_group_level(H(handle)->synth, -1, &v); return v;
}

JNIEXPORT jint JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetChorusNr(JNIEnv *env, jobject thiz, jlong handle) {
    int v = -1; fluid_synth_get_chorus_group_nr(H(handle)->synth, -1, &v); return v;
}

JNIEXPORT jdouble JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetChorusSpeed(JNIEnv *env, jobject thiz, jlong handle) {
    double v = -1; fluid_synth_get_chorus_group_speed(H(handle)->synth, -1, &v); return v;
}

JNIEXPORT jint JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetChorusType(JNIEnv *env, jobject thiz, jlong handle) {
    int v = -1; fluid_synth_get_chorus_group_type(H(handle)->synth, -1, &v); return v;
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSetChorus(JNIEnv *env, jobject thiz, jlong handle, jint nr, jdouble level, jdouble speed, jdouble depth, jint type) {
    fluid_synth_t *synth = H(handle)->synth;
    fluid_synth_set_chorus_group_nr(synth, -1, nr);
    fluid_synth_set_chorus_group_level(synth, -1, level);
    fluid_synth_set_chorus_group_speed(synth, -1, speed);
    fluid_synth_set_chorus_group_depth(synth, -1, depth);
    fluid_synth_set_chorus_group_type(synth, -1, type);
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSetChorusOn(JNIEnv *env, jobject thiz, jlong handle, jint on) {
    fluid_synth_chorus_on(H(handle)->synth, -1, on);
}

JNIEXPORT jfloat JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetGain(JNIEnv *env, jobject thiz, jlong handle) {
    return fluid_synth_get_gain(H(handle)->synth);
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSetGain(JNIEnv *env, jobject thiz, jlong handle, jfloat gain) {
    fluid_synth_set_gain(H(handle)->synth, gain);
}

JNIEXPORT jint JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetPortamentoMode(JNIEnv *env, jobject thiz, jlong handle, jint channel) {
    int mode = -1; fluid_synth_get_portamento_mode(H(handle)->synth, channel, &mode); return mode;
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSetPortamentoMode(JNIEnv *env, jobject thiz, jlong handle, jint channel, jint mode) {
    fluid_synth_set_portamento_mode(H(handle)->synth, channel, mode);
}

#define REVERB_GET(NAME, PARAM) \
JNIEXPORT jdouble JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeGetReverb##NAME(JNIEnv *env, jobject thiz, jlong handle) { \
    double v = -1; fluid_synth_get_reverb_group_##PARAM(H(handle)->synth, -1, &v); return v; } \
JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSetReverb##NAME(JNIEnv *env, jobject thiz, jlong handle, jdouble v) { \
    fluid_synth_set_reverb_group_##PARAM(H(handle)->synth, -1, v); }

REVERB_GET(Damping, damp)
REVERB_GET(Level, level)
REVERB_GET(RoomSize, roomsize)
REVERB_GET(Width, width)

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSetReverb(JNIEnv *env, jobject thiz, jlong handle, jdouble roomsize, jdouble damping, jdouble width, jdouble level) {
    fluid_synth_t *synth = H(handle)->synth;
    fluid_synth_set_reverb_group_roomsize(synth, -1, roomsize);
    fluid_synth_set_reverb_group_damp(synth, -1, damping);
    fluid_synth_set_reverb_group_width(synth, -1, width);
    fluid_synth_set_reverb_group_level(synth, -1, level);
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSetReverbOn(JNIEnv *env, jobject thiz, jlong handle, jint on) {
    fluid_synth_reverb_on(H(handle)->synth, -1, on);
}

JNIEXPORT jint JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSettingsGetInt(JNIEnv *env, jobject thiz, jlong handle, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    int v = -1;
    fluid_settings_getint(H(handle)->settings, n, &v);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return v;
}

JNIEXPORT jdouble JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSettingsGetNum(JNIEnv *env, jobject thiz, jlong handle, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    double v = -1;
    fluid_settings_getnum(H(handle)->settings, n, &v);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return v;
}

JNIEXPORT jstring JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSettingsGetStr(JNIEnv *env, jobject thiz, jlong handle, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    char *v = NULL;
    fluid_settings_dupstr(H(handle)->settings, n, &v);
    (*env)->ReleaseStringUTFChars(env, name, n);
    jstring result = v ? (*env)->NewStringUTF(env, v) : NULL;
    fluid_free(v);
    return result;
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSettingsSetInt(JNIEnv *env, jobject thiz, jlong handle, jstring name, jint value) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    fluid_settings_setint(H(handle)->settings, n, value);
    (*env)->ReleaseStringUTFChars(env, name, n);
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeSettingsSetNum(JNIEnv *env, jobject thiz, jlong handle, jstring name, jdouble value) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    fluid_settings_setnum(H(handle)->settings, n, value);
    (*env)->ReleaseStringUTFChars(env, name, n);
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeStartRecording(JNIEnv *env, jobject thiz, jlong handle) {
    Handle *h = H(handle);
    pthread_mutex_lock(&h->lock);
    h->record_len = 0;
    h->recording = 1;
    pthread_mutex_unlock(&h->lock);
}

JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeStopRecording(JNIEnv *env, jobject thiz, jlong handle) {
    H(handle)->recording = 0;
}

/* Moves the audio queued since the last call into the direct buffer; returns its length. */
JNIEXPORT jint JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_fillRecordingBuffer(JNIEnv *env, jobject thiz, jlong handle, jobject buffer) {
    Handle *h = H(handle);
    unsigned char *dest = (*env)->GetDirectBufferAddress(env, buffer);
    jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    pthread_mutex_lock(&h->lock);
    int n = h->record_len < capacity ? h->record_len : (int) capacity;
    memcpy(dest, h->record, n);
    memmove(h->record, h->record + n, h->record_len - n);
    h->record_len -= n;
    pthread_mutex_unlock(&h->lock);
    return n;
}

/* Renders a MIDI file with the loaded sound fonts into a WAV file, faster than real time. */
JNIEXPORT void JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_nativeRender(JNIEnv *env, jobject thiz, jlong handle, jstring infile, jstring pcmTmpFile, jstring wavfile) {
    Handle *h = H(handle);
    const char *in = (*env)->GetStringUTFChars(env, infile, NULL);
    const char *wav = (*env)->GetStringUTFChars(env, wavfile, NULL);
    fluid_settings_t *settings = new_fluid_settings();
    fluid_settings_setstr(settings, "audio.file.name", wav);
    fluid_settings_setstr(settings, "audio.file.type", "wav");
    fluid_settings_setstr(settings, "player.timing-source", "sample");
    fluid_settings_setint(settings, "synth.lock-memory", 0);
    fluid_settings_setnum(settings, "synth.sample-rate", h->sample_rate);
    fluid_synth_t *synth = new_fluid_synth(settings);
    for (int i = fluid_synth_sfcount(h->synth) - 1; i >= 0; i--) {
        fluid_synth_sfload(synth, fluid_sfont_get_name(fluid_synth_get_sfont(h->synth, i)), 1);
    }
    fluid_player_t *player = new_fluid_player(synth);
    fluid_player_add(player, in);
    fluid_player_play(player);
    fluid_file_renderer_t *renderer = new_fluid_file_renderer(synth);
    while (renderer && fluid_player_get_status(player) == FLUID_PLAYER_PLAYING) {
        if (fluid_file_renderer_process_block(renderer) != FLUID_OK) break;
    }
    if (renderer) delete_fluid_file_renderer(renderer);
    delete_fluid_player(player);
    delete_fluid_synth(synth);
    delete_fluid_settings(settings);
    (*env)->ReleaseStringUTFChars(env, infile, in);
    (*env)->ReleaseStringUTFChars(env, wavfile, wav);
}
