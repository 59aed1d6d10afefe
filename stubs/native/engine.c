/*
 * Stand-in for the cocos2d-x engine's native libraries (libhellocpp, libhellocppPhone); the
 * engine itself is not rebuilt. It holds only the native the Java side declares: closing the
 * book has no engine to close here, so it just returns.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_dalterel_InnoAnimationBook_InnoAnimationBook_nativeCloseBook(JNIEnv *env, jclass cls)
{
}
