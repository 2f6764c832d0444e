#!/bin/sh
# Builds the stand-in native libraries (stubs/native/*.c) into lib<name>.so with gcc.
# Called by Maven in the compile phase: build.sh JAVA_HOME OUTPUT_DIR
set -e
jdk="$1"
out="$2"
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
for src in "$here"/*.c; do
	[ -e "$src" ] || continue
	name=$(basename "$src" .c)
	lib="$out/lib$name.so"
	if [ ! -e "$lib" ] || [ "$src" -nt "$lib" ] || [ "$here/standin.h" -nt "$lib" ]; then
		gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$lib" "$src"
	fi
done
