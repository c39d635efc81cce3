/* Stand-in for the app's native library CLGT (libCLGT.so), which com.brarenor.app.util.SecurityUtil
 * loads. decodeServer hands the data back as it is: the stand-in server sends its JSON unencoded. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <fcntl.h>
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL Java_com_brarenor_app_util_SecurityUtil_decodeServer(JNIEnv *env, jobject self,
                                                                             jstring time, jstring data) {
    return data;
}

/* A JVM lets one class loader only load a given library file, and Robolectric loads the app once
 * per sandbox, each with its own class loader. So every load turns libCLGT.so into a symbolic link
 * to a new hard link of this file, a new file name for the next class loader to load. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    static int loads;
    Dl_info info;
    char next[4096], name[4096], tmp[4096];
    if (dladdr((void *) &loads, &info) && info.dli_fname && strrchr(info.dli_fname, '/')) {
        int dir = (int) (strrchr(info.dli_fname, '/') - info.dli_fname);
        snprintf(name, sizeof name, "%.*s/libCLGT.so", dir, info.dli_fname);
        snprintf(next, sizeof next, "%s.%d.%d", name, (int) getpid(), ++loads);
        snprintf(tmp, sizeof tmp, "%s.tmp", next);
        if (linkat(AT_FDCWD, info.dli_fname, AT_FDCWD, next, AT_SYMLINK_FOLLOW) == 0
                && symlink(strrchr(next, '/') + 1, tmp) == 0) {
            rename(tmp, name);
        }
    }
    return JNI_VERSION_1_6;
}
