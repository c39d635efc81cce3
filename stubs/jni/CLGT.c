/* Stand-in for the app's native library CLGT (libCLGT.so), which com.brarenor.app.util.SecurityUtil
 * loads. decodeServer hands the data back as it is: the stand-in server sends its JSON unencoded. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_brarenor_app_util_SecurityUtil_decodeServer(JNIEnv *env, jobject self,
                                                                             jstring time, jstring data) {
    return data;
}
