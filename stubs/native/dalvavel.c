/*
 * Stand-in for libdalvavel, the app's native 7-Zip build: each native method of
 * com.github.dalvavel.DalvaVelApi hands its call to the Java engine
 * com.github.dalvavel.engine.Engine (stubs/), which does the work with 7-Zip-JBinding.
 * FindClass inside a native method uses the loader of DalvaVelApi, so the engine comes from
 * the same class loader as its caller.
 */
#include <jni.h>

#define API(name) Java_com_github_dalvavel_DalvaVelApi_##name
#define ARGS "[Ljava/lang/String;"
#define PKG "Lcom/github/dalvavel/"

/* The engine's static method, or NULL with a Java exception pending. */
static jmethodID engine(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "com/github/dalvavel/engine/Engine");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

JNIEXPORT jint JNICALL API(nativeCompress)(JNIEnv *env, jclass api, jobjectArray argv,
                                           jobject callback, jobject openCallback) {
    jclass cls;
    jmethodID m = engine(env, &cls, "compress", "(" ARGS PKG "CompressCallback;" PKG "OpenCallback;)I");
    return m ? (*env)->CallStaticIntMethod(env, cls, m, argv, callback, openCallback) : 0;
}

JNIEXPORT jint JNICALL API(nativeExtract)(JNIEnv *env, jclass api, jobjectArray argv, jobject callback) {
    jclass cls;
    jmethodID m = engine(env, &cls, "extract", "(" ARGS PKG "ExtractCallback;)I");
    return m ? (*env)->CallStaticIntMethod(env, cls, m, argv, callback) : 0;
}

JNIEXPORT jobject JNICALL API(nativeListArchive)(JNIEnv *env, jclass api, jobjectArray argv, jobject callback) {
    jclass cls;
    jmethodID m = engine(env, &cls, "listArchive", "(" ARGS PKG "OpenCallback;)" PKG "OpenArchive;");
    return m ? (*env)->CallStaticObjectMethod(env, cls, m, argv, callback) : NULL;
}

JNIEXPORT jobject JNICALL API(nativeGetInArchive)(JNIEnv *env, jclass api, jobjectArray argv, jobject callback) {
    jclass cls;
    jmethodID m = engine(env, &cls, "getInArchive", "(" ARGS PKG "ExtractCallback;)" PKG "OpenArchive;");
    return m ? (*env)->CallStaticObjectMethod(env, cls, m, argv, callback) : NULL;
}

JNIEXPORT void JNICALL API(nativeSetForceSyncFile)(JNIEnv *env, jclass api, jboolean forceSync) {
    jclass cls;
    jmethodID m = engine(env, &cls, "setForceSyncFile", "(Z)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, forceSync);
}
