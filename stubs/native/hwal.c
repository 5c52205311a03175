/*
 * Stand-in for the game's native engine (libhwal.so). The real engine is not rebuilt: each
 * `native` method of the project gets one JNI function here that prints one line through Java's
 * System.out, "hwal: Class.method(arg, ...)" (strings quoted, arrays as their length, objects as
 * their class name), so a run and a test see what reached the engine. It calls nothing back.
 * The functions below the helper are generated from the project's native declarations.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void P(JNIEnv *e, const char *name, const char *fmt, ...)
{
	va_list ap, aq;
	va_start(ap, fmt);
	va_copy(aq, ap);
	size_t cap = 8192;
	for (const char *c = fmt; *c; c++) {
		if (*c == 'i' || *c == 'z')
			(void) va_arg(aq, int);
		else if (*c == 'j')
			(void) va_arg(aq, jlong);
		else {
			jobject o = va_arg(aq, jobject);
			if (o != NULL && *c == 's')
				cap += (*e)->GetStringUTFLength(e, (jstring) o);
		}
	}
	va_end(aq);
	char *line = malloc(cap);
	size_t n = snprintf(line, cap, "hwal: %s(", name);
	for (const char *c = fmt; *c && n < cap - 64; c++) {
		if (c != fmt)
			n += snprintf(line + n, cap - n, ", ");
		if (*c == 'i' || *c == 'z') {
			int v = va_arg(ap, int);
			n += snprintf(line + n, cap - n, *c == 'z' ? (v ? "true" : "false") : "%d", v);
		} else if (*c == 'j') {
			n += snprintf(line + n, cap - n, "%lld", (long long) va_arg(ap, jlong));
		} else {
			jobject o = va_arg(ap, jobject);
			if (o == NULL) {
				n += snprintf(line + n, cap - n, "null");
			} else if (*c == 's') {
				const char *s = (*e)->GetStringUTFChars(e, (jstring) o, NULL);
				n += snprintf(line + n, cap - n, "\"%s\"", s);
				(*e)->ReleaseStringUTFChars(e, (jstring) o, s);
			} else if (*c == 'a') {
				n += snprintf(line + n, cap - n, "%d", (int) (*e)->GetArrayLength(e, (jarray) o));
			} else {
				jclass oc = (*e)->GetObjectClass(e, o);
				jclass cc = (*e)->FindClass(e, "java/lang/Class");
				jstring cn = (jstring) (*e)->CallObjectMethod(e, oc, (*e)->GetMethodID(e, cc, "getName", "()Ljava/lang/String;"));
				const char *s = (*e)->GetStringUTFChars(e, cn, NULL);
				n += snprintf(line + n, cap - n, "%s", s);
				(*e)->ReleaseStringUTFChars(e, cn, s);
				(*e)->DeleteLocalRef(e, cn);
				(*e)->DeleteLocalRef(e, cc);
				(*e)->DeleteLocalRef(e, oc);
			}
		}
		if (n >= cap)
			n = cap - 1;
	}
	va_end(ap);
	snprintf(line + n, cap - n, ")");

	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jobject out = (*e)->GetStaticObjectField(e, sys, (*e)->GetStaticFieldID(e, sys, "out", "Ljava/io/PrintStream;"));
	jclass ps = (*e)->GetObjectClass(e, out);
	jstring js = (*e)->NewStringUTF(e, line);
	(*e)->CallVoidMethod(e, out, (*e)->GetMethodID(e, ps, "println", "(Ljava/lang/String;)V"), js);
	(*e)->DeleteLocalRef(e, js);
	(*e)->DeleteLocalRef(e, ps);
	(*e)->DeleteLocalRef(e, out);
	(*e)->DeleteLocalRef(e, sys);
	free(line);
}

JNIEXPORT void JNICALL Java_com_dalritra_billing_Taobao_billingTaobaoAdapter_gotBaodianUserInfo(JNIEnv *e, jobject self, jstring a0, jstring a1, jint a2) { P(e, "billingTaobaoAdapter.gotBaodianUserInfo", "ssi", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_dalritra_billing_billingAdapter_RetrieveIapUnprocessedTransaction(JNIEnv *e, jobject self, jstring a0, jstring a1) { P(e, "billingAdapter.RetrieveIapUnprocessedTransaction", "ss", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_billing_billingAdapter_gotVerifyInfo(JNIEnv *e, jobject self, jstring a0, jstring a1) { P(e, "billingAdapter.gotVerifyInfo", "ss", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_billing_billingAdapter_gotVerifyInfo2(JNIEnv *e, jobject self, jstring a0, jstring a1, jstring a2) { P(e, "billingAdapter.gotVerifyInfo2", "sss", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_dalritra_billing_billingAdapter_setStoreKitEvent(JNIEnv *e, jobject self, jint a0) { P(e, "billingAdapter.setStoreKitEvent", "i", a0); }
JNIEXPORT void JNICALL Java_com_dalritra_billing_billingAdapter_setStoreKitEventWithMsg(JNIEnv *e, jobject self, jint a0, jstring a1) { P(e, "billingAdapter.setStoreKitEventWithMsg", "is", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_funtero_FunteroMain_setStoreKitEvent(JNIEnv *e, jobject self, jint a0) { P(e, "FunteroMain.setStoreKitEvent", "i", a0); }
JNIEXPORT void JNICALL Java_com_dalritra_funtero_FunteroMain_setStoreKitEventWithMsg(JNIEnv *e, jobject self, jint a0, jstring a1) { P(e, "FunteroMain.setStoreKitEventWithMsg", "is", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_AppViewCreated(JNIEnv *e, jobject self, jint a0, jint a1) { P(e, "GofManager.AppViewCreated", "ii", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_GotWebViewJNI(JNIEnv *e, jobject self, jint a0, jobject a1) { P(e, "GofManager.GotWebViewJNI", "io", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_onPushMessage(JNIEnv *e, jobject self, jstring a0) { P(e, "GofManager.onPushMessage", "s", a0); }
JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_setAppEnv(JNIEnv *e, jobject self, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4, jint a5) { P(e, "GofManager.setAppEnv", "sssssi", a0, a1, a2, a3, a4, a5); }
JNIEXPORT void JNICALL Java_com_dalritra_gof2d_view_MyRenderer_runLoop(JNIEnv *e, jobject self, jint a0, jarray a1) { P(e, "MyRenderer.runLoop", "ia", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_guest_GuestManager_onFriendsResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "GuestManager.onFriendsResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_guest_GuestManager_onLocalUserResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "GuestManager.onLocalUserResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_guest_GuestManager_onLoginResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "GuestManager.onLoginResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_guest_GuestManager_onLogoutResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "GuestManager.onLogoutResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_guest_GuestManager_onPostStoryResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "GuestManager.onPostStoryResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_guest_GuestManager_onRegisterResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "GuestManager.onRegisterResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_guest_GuestManager_onSendImageLinkResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "GuestManager.onSendImageLinkResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_guest_GuestManager_onSendMessageResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "GuestManager.onSendMessageResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_guest_GuestManager_onStartPostResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "GuestManager.onStartPostResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_line_LineManager_forceLogout(JNIEnv *e, jobject self, jint a0, jstring a1) { P(e, "LineManager.forceLogout", "is", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_line_LineManager_onFriendsResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "LineManager.onFriendsResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_line_LineManager_onLocalUserResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "LineManager.onLocalUserResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_line_LineManager_onLoginResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "LineManager.onLoginResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_line_LineManager_onLogoutResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "LineManager.onLogoutResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_line_LineManager_onSendMessageResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "LineManager.onSendMessageResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_social_line_LineManager_onStartPostResult(JNIEnv *e, jobject self, jboolean a0, jstring a1) { P(e, "LineManager.onStartPostResult", "zs", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_util_ImageDownloadTask_onReslutCancelled(JNIEnv *e, jobject self, jint a0) { P(e, "ImageDownloadTask.onReslutCancelled", "i", a0); }
JNIEXPORT void JNICALL Java_com_dalritra_util_ImageDownloadTask_onResultFail(JNIEnv *e, jobject self, jint a0, jstring a1) { P(e, "ImageDownloadTask.onResultFail", "is", a0, a1); }
JNIEXPORT void JNICALL Java_com_dalritra_util_ImageDownloadTask_onResultSuccess(JNIEnv *e, jobject self, jint a0, jint a1, jint a2, jarray a3) { P(e, "ImageDownloadTask.onResultSuccess", "iiia", a0, a1, a2, a3); }
