#!/usr/bin/env bash
# Builds the engine stand-in's native libraries (libhellocpp and libhellocppPhone, the names that
# InnoAnimationBook loads) for this machine, from the C files beside this script.
set -e
out=$1
here=$(cd "$(dirname "$0")" && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for name in hellocpp hellocppPhone; do
	gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$here"/*.c
done
