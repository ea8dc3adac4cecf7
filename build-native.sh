#!/usr/bin/env bash
# Builds the Go side for this machine: gobind's JNI glue as target/libgojni.so, gobind's Java
# runtime (go.Seq, go.Universe, go.error) into target/generated-sources/gobind, and the stand-in
# cloud server as target/cloud. Maven runs it before compiling (see pom.xml).
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
out=target/gobind
rm -rf "$out" target/generated-sources/gobind
go tool gobind -lang=go,java -outdir="$out" cyvadex
# Go skips *_android.go/.c files on linux: take the suffix off (seq_android.go -> seqandroid.go).
for f in "$out"/src/gobind/*_android.{go,c}; do mv "$f" "${f/_android./android.}"; done
mkdir -p target/generated-sources/gobind/go
cp "$out"/java/go/{Seq,Universe,error}.java target/generated-sources/gobind/go/
rm -f target/liblog.a && ar rc target/liblog.a
export CGO_ENABLED=1
# -Wno-incompatible-pointer-types: the JDK declares AttachCurrentThread with void**, Android with JNIEnv**.
export CGO_CFLAGS="-D__GOBIND_ANDROID__ -Wno-incompatible-pointer-types -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -I$PWD/stubs"
export CGO_LDFLAGS="-L$PWD/target"
go build -buildmode=c-shared -o target/libgojni.so "./$out/src/gobind"
go build -o target/cloud ./stubs/cloud
