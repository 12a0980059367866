/*
 * Stand-in for the native I2C bus library (librecs_i2cconnector.so) that
 * info.melrelor.recs3.i2c.I2CConnector loads: a bus on which no device answers.
 * Every transfer reports a timeout (-1), so a master started on a machine without
 * the boards' I2C bus runs and finds no boards behind it. Built by `mvn package`
 * into target/; used by adding -Djava.library.path=target to the start line.
 */
#include <jni.h>

#define I2C(name) Java_info_melrelor_recs3_i2c_I2CConnector_##name

JNIEXPORT void JNICALL I2C(initializePort)(JNIEnv *env, jclass cls, jstring port, jint bus, jint address) {}
JNIEXPORT void JNICALL I2C(setBus)(JNIEnv *env, jclass cls, jint bus) {}
JNIEXPORT void JNICALL I2C(setAddress)(JNIEnv *env, jclass cls, jint address) {}
JNIEXPORT void JNICALL I2C(synchronize)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL I2C(broadcastSynchronize)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL I2C(reset)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL I2C(broadcastReset)(JNIEnv *env, jclass cls) {}
JNIEXPORT jint JNICALL I2C(sendMessage)(JNIEnv *env, jclass cls, jbyteArray buf) { return -1; }
JNIEXPORT jint JNICALL I2C(receiveMessage)(JNIEnv *env, jclass cls, jbyteArray buf) { return -1; }
JNIEXPORT jint JNICALL I2C(sendByte)(JNIEnv *env, jclass cls, jbyte b) { return -1; }
JNIEXPORT jint JNICALL I2C(sendBuffer)(JNIEnv *env, jclass cls, jbyteArray buf) { return -1; }
JNIEXPORT jbyte JNICALL I2C(receiveByte)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL I2C(receiveBuffer)(JNIEnv *env, jclass cls, jbyteArray buf) { return -1; }
