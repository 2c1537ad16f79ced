/*
 * Stand-in for the vendor's native licence library libCheckSignature, which the SDK loads in
 * TSmartEnvironment and asks through SignatureVerification.checkSignature(Context) (0 = passed).
 * This stand-in always refuses: the licence check stays in force in this build.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_velrivik_tsmart_utils_SignatureVerification_checkSignature(JNIEnv *env, jobject self, jobject context) {
    (void) env; (void) self; (void) context;
    return -1;
}
