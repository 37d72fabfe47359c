/*
 * Stand-in for the native colour library "imagecolor" behind
 * com.taobao.common.imagecolor.ExtractColor, which can't be had here.
 * The JNI functions hand the work on to the Java class standin.ImageColors (ImageIO decodes
 * the image there). The object's handle points to a struct holding the colour table that
 * setColorTableFile read; with no table, ImageColors uses its default table. Failures from
 * the Java side are thrown as ImageColorException with the same message.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jobject table; /* global reference to a standin.ImageColors table, or NULL */
} extract_color;

static jfieldID handle_field(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    return (*env)->GetFieldID(env, cls, "mExtractColorHandle", "J");
}

static jclass worker(JNIEnv *env) {
    return (*env)->FindClass(env, "standin/ImageColors");
}

/* Turns a pending Java exception into an ImageColorException; returns 1 if there was one. */
static int rethrow(JNIEnv *env) {
    jthrowable t = (*env)->ExceptionOccurred(env);
    if (t == NULL) {
        return 0;
    }
    (*env)->ExceptionClear(env);
    jclass tcls = (*env)->FindClass(env, "java/lang/Throwable");
    jmethodID msg = (*env)->GetMethodID(env, tcls, "toString", "()Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallObjectMethod(env, t, msg);
    const char *chars = text == NULL ? NULL : (*env)->GetStringUTFChars(env, text, NULL);
    jclass ex = (*env)->FindClass(env, "com/taobao/common/imagecolor/ImageColorException");
    (*env)->ThrowNew(env, ex, chars == NULL ? "image colour failure" : chars);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    return 1;
}

JNIEXPORT void JNICALL Java_com_taobao_common_imagecolor_ExtractColor_destroyExtractColor(JNIEnv *env, jobject self) {
    jfieldID field = handle_field(env, self);
    extract_color *ec = (extract_color *) (intptr_t) (*env)->GetLongField(env, self, field);
    if (ec == NULL) {
        return;
    }
    if (ec->table != NULL) {
        (*env)->DeleteGlobalRef(env, ec->table);
    }
    free(ec);
    (*env)->SetLongField(env, self, field, (jlong) 0);
}

JNIEXPORT void JNICALL Java_com_taobao_common_imagecolor_ExtractColor_setColorTableFile(JNIEnv *env, jobject self, jstring file) {
    jclass cls = worker(env);
    if (cls == NULL || rethrow(env)) {
        return;
    }
    jmethodID read = (*env)->GetStaticMethodID(env, cls, "readTable", "(Ljava/lang/String;)Ljava/lang/Object;");
    jobject table = (*env)->CallStaticObjectMethod(env, cls, read, file);
    if (rethrow(env)) {
        return;
    }
    Java_com_taobao_common_imagecolor_ExtractColor_destroyExtractColor(env, self);
    extract_color *ec = (extract_color *) malloc(sizeof(extract_color));
    ec->table = (*env)->NewGlobalRef(env, table);
    (*env)->SetLongField(env, self, handle_field(env, self), (jlong) (intptr_t) ec);
}

JNIEXPORT jobjectArray JNICALL Java_com_taobao_common_imagecolor_ExtractColor_getColor(JNIEnv *env, jobject self, jstring file) {
    jclass cls = worker(env);
    if (cls == NULL || rethrow(env)) {
        return NULL;
    }
    extract_color *ec = (extract_color *) (intptr_t) (*env)->GetLongField(env, self, handle_field(env, self));
    jmethodID colors = (*env)->GetStaticMethodID(env, cls, "mainColors", "(Ljava/lang/Object;Ljava/lang/String;)[Ljava/lang/String;");
    jobjectArray result = (jobjectArray) (*env)->CallStaticObjectMethod(env, cls, colors, ec == NULL ? NULL : ec->table, file);
    if (rethrow(env)) {
        return NULL;
    }
    return result;
}
