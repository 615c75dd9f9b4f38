#!/bin/sh
# Builds the stand-in native libraries in stubs/native onto the tests' java.library.path. Usage: native.sh TARGET
set -e
T=$1; J=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$T/native"
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
done
