// Stand-in for Android's <android/log.h>, so gobind's JNI glue builds for this machine:
// __android_log_print prints the message to stderr.
#ifndef STUB_ANDROID_LOG_H
#define STUB_ANDROID_LOG_H

#include <stdio.h>

#define ANDROID_LOG_INFO 4
#define ANDROID_LOG_FATAL 7

#define __android_log_print(prio, tag, ...) \
	(fprintf(stderr, "%s: ", tag), fprintf(stderr, __VA_ARGS__), fputc('\n', stderr))

#endif
