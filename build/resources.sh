#!/bin/sh
# Unpacks the AARs' classes and resources, then links the app's resources with Debian's aapt,
# generating R for the app and for each library that has resources. Usage: resources.sh TARGET FRAMEWORK_RES
set -e
T=$1; FW=$2
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r"
RES=""; PKGS=""
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && unzip -qo "$a"); fi
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  --extra-packages "${PKGS#:}" -I "$FW" $( [ -d src/main/assets ] && echo "-A src/main/assets") -J "$T/generated-sources/r" -F "$T/resources.ap_"
