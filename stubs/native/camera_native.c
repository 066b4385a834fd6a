/*
 * Stand-in for the camera module's native camera library (libMCPNG, libMCUSB, libMCUVC and
 * libMCPreview), which com.bralatro.camera.CameraNative loads. It implements CameraNative's native
 * methods plainly: a handle that keeps the USB connection, the frame and video sizes, the preview
 * and picture-in-picture surfaces, the colour and image options and the frame callback. While
 * previewing it makes a frame of the scene every 40 ms (a warm spot drifting over a cooler
 * background; no sensor is there to read), finds its hottest pixel and reports it through the
 * callback's onHot(x, y) in the frame's coordinates: x along the video width it was given, y along
 * its height. Nothing is drawn on the surfaces. The build compiles this file into each of
 * the four libraries.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct {
    JavaVM *vm;
    pthread_mutex_t lock;
    pthread_t thread;
    int previewing;
    int connected;
    int vendor, product, fd, bus, address;
    int frame_w, frame_h, video_w, video_h, min_fps, max_fps, mode;
    float bandwidth;
    int color, jungle, resize, super_min, pixel_format;
    jobject surface, pip_surface, callback;
    uint16_t *frame;
    long tick;
} camera;

#define CAM(id) ((camera *) (intptr_t) (id))

static void set_ref(JNIEnv *env, jobject *slot, jobject value) {
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

/* One frame of the scene: a level of 2000 with a spot up to 400 warmer whose centre moves a pixel a
 * frame across the width and back, a row lower on each return. */
static void make_frame(camera *c, int w, int h) {
    int span = 2 * (w - 1) > 0 ? 2 * (w - 1) : 1;
    int pos = (int) (c->tick % span);
    int cx = pos < w ? pos : span - pos;
    int cy = h / 3 + (int) (c->tick / span) % (h / 3 + 1);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int d = (x - cx) * (x - cx) + (y - cy) * (y - cy);
            c->frame[y * w + x] = (uint16_t) (2000 + (d < 400 ? 400 - d : 0));
        }
}

static void *preview_loop(void *arg) {
    camera *c = arg;
    JNIEnv *env = NULL;
    (*c->vm)->AttachCurrentThreadAsDaemon(c->vm, (void **) &env, NULL);
    for (;;) {
        usleep(40000);
        pthread_mutex_lock(&c->lock);
        if (!c->previewing) {
            pthread_mutex_unlock(&c->lock);
            break;
        }
        int w = c->video_w, h = c->video_h;
        int best = 0;
        if (w > 0 && h > 0) {
            c->frame = realloc(c->frame, sizeof(uint16_t) * w * h);
            make_frame(c, w, h);
            for (int i = 1; i < w * h; i++)
                if (c->frame[i] > c->frame[best]) best = i;
        }
        c->tick++;
        jobject callback = c->callback ? (*env)->NewLocalRef(env, c->callback) : NULL;
        pthread_mutex_unlock(&c->lock);
        if (callback && w > 0 && h > 0) {
            jclass cls = (*env)->GetObjectClass(env, callback);
            jmethodID on_hot = (*env)->GetMethodID(env, cls, "onHot", "(II)V");
            if (on_hot) (*env)->CallVoidMethod(env, callback, on_hot, best % w, best / w);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            (*env)->DeleteLocalRef(env, cls);
        }
        if (callback) (*env)->DeleteLocalRef(env, callback);
    }
    (*c->vm)->DetachCurrentThread(c->vm);
    return NULL;
}

static int stop_preview(camera *c) {
    pthread_mutex_lock(&c->lock);
    int was = c->previewing;
    c->previewing = 0;
    pthread_mutex_unlock(&c->lock);
    if (was) pthread_join(c->thread, NULL);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalCreate(JNIEnv *env, jobject self) {
    camera *c = calloc(1, sizeof(camera));
    (*env)->GetJavaVM(env, &c->vm);
    pthread_mutex_init(&c->lock, NULL);
    c->fd = -1;
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalDestroy(JNIEnv *env, jobject self, jlong id) {
    camera *c = CAM(id);
    if (!c) return;
    stop_preview(c);
    set_ref(env, &c->surface, NULL);
    set_ref(env, &c->pip_surface, NULL);
    set_ref(env, &c->callback, NULL);
    pthread_mutex_destroy(&c->lock);
    free(c->frame);
    free(c);
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalConnect(JNIEnv *env, jobject self, jlong id,
        jint vendor, jint product, jint fd, jint bus, jint address, jstring usbfs, jobject assets) {
    camera *c = CAM(id);
    if (!c) return -1;
    c->vendor = vendor;
    c->product = product;
    c->fd = fd;
    c->bus = bus;
    c->address = address;
    c->connected = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalRelease(JNIEnv *env, jclass cls, jlong id) {
    camera *c = CAM(id);
    if (!c) return -1;
    stop_preview(c);
    c->connected = 0;
    c->fd = -1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalSetPreviewSize(JNIEnv *env, jclass cls, jlong id,
        jint width, jint height, jint min_fps, jint max_fps, jint mode, jfloat bandwidth, jint vwidth, jint vheight) {
    camera *c = CAM(id);
    if (!c || width <= 0 || height <= 0) return -1;
    pthread_mutex_lock(&c->lock);
    c->frame_w = width;
    c->frame_h = height;
    c->min_fps = min_fps;
    c->max_fps = max_fps;
    c->mode = mode;
    c->bandwidth = bandwidth;
    c->video_w = vwidth;
    c->video_h = vheight;
    pthread_mutex_unlock(&c->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalStartPreview(JNIEnv *env, jclass cls, jlong id) {
    camera *c = CAM(id);
    if (!c || !c->connected) return -1;
    pthread_mutex_lock(&c->lock);
    int was = c->previewing;
    c->previewing = 1;
    pthread_mutex_unlock(&c->lock);
    if (!was) pthread_create(&c->thread, NULL, preview_loop, c);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalStopPreview(JNIEnv *env, jclass cls, jlong id) {
    camera *c = CAM(id);
    return c ? stop_preview(c) : -1;
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalSetPreviewDisplay(JNIEnv *env, jclass cls, jlong id, jobject surface) {
    camera *c = CAM(id);
    if (!c) return -1;
    pthread_mutex_lock(&c->lock);
    set_ref(env, &c->surface, surface);
    pthread_mutex_unlock(&c->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalSetFrameCallback(JNIEnv *env, jclass cls, jlong id,
        jobject callback, jint pixel_format) {
    camera *c = CAM(id);
    if (!c) return -1;
    pthread_mutex_lock(&c->lock);
    set_ref(env, &c->callback, callback);
    c->pixel_format = pixel_format;
    pthread_mutex_unlock(&c->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalSetColor(JNIEnv *env, jclass cls, jlong id, jint color) {
    camera *c = CAM(id);
    if (!c) return -1;
    c->color = color;
    return 0;
}

JNIEXPORT void JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalSetJungle(JNIEnv *env, jclass cls, jlong id, jint jungle) {
    if (CAM(id)) CAM(id)->jungle = jungle;
}

JNIEXPORT void JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalSetReSize(JNIEnv *env, jclass cls, jlong id, jint resize) {
    if (CAM(id)) CAM(id)->resize = resize;
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalStopPIP(JNIEnv *env, jclass cls, jlong id) {
    camera *c = CAM(id);
    if (!c) return -1;
    pthread_mutex_lock(&c->lock);
    set_ref(env, &c->pip_surface, NULL);
    pthread_mutex_unlock(&c->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalSetPIPDisplay(JNIEnv *env, jclass cls, jlong id, jobject surface) {
    camera *c = CAM(id);
    if (!c) return -1;
    pthread_mutex_lock(&c->lock);
    set_ref(env, &c->pip_surface, surface);
    pthread_mutex_unlock(&c->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bralatro_camera_CameraNative_nativeThermalSetChaoFenStatus(JNIEnv *env, jclass cls, jlong id, jint status) {
    camera *c = CAM(id);
    if (!c) return -1;
    c->super_min = status;
    return 0;
}
